/*
 * Runs a gym interval timer on a display screen, driven by dash-separated commands that arrive
 * over a Pubnub channel named after the gym. callPubnub subscribes to that channel and, on the UI
 * thread, turns settimerconfig messages into phase lengths and a station strip, and turns
 * settimerupdate messages into start, pause, resume or stop. buildWorkCounter and buildRestCounter
 * create CountDownTimers whose onFinish builds and starts the other phase when that phase has a
 * length. The end of each rest calls moveScrollView, which advances round and station counters and
 * calls stopTimer after the last station. All timer progress lives in static AppConstantData
 * fields that these methods both read and rewrite, so the order of their updates matters, and
 * joinPubnub makes the screen present on its own gym-and-screen channel.
 */
package com.JallaRix.android;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are dereferenced without null checks by startScrollView, the counter builders
 * and stopTimer, so they must refer to laid-out views before the first command is handled.
 */
public class BaseActivity extends Activity {
	
	/**
	 * workCounter runs the work phase (see buildWorkCounter) and restCounter runs the rest phase
	 * (see buildRestCounter). Static, so a new instance can cancel the countdowns of the one it
	 * replaces.
	 */
	static CountDownTimer workCounter,restCounter;
	/**
	 * Reassigned on every buzzer by playStart and playStop; the initial player is never prepared
	 * or started here.
	 */
	MediaPlayer mp = new MediaPlayer();
	FrameLayout frame;
	FrameLayout timerframe;
	RelativeLayout mainLayout,timermainLayout,scrollImageLayout,timerLogoLayout,timerTextLayout;
	LinearLayout mainLayout1;
	/**
	 * Station cells of the strip; startScrollView shows the first scrollcount of them, so at most
	 * 27 stations can be drawn.
	 */
	TextView timertext1,timertext2,timertext3,timertext4,timertext5,timertext6,timertext7,timertext8,timertext9,
	timertext10,timertext11,timertext12,timertext13,timertext14,timertext15,timertext16,timertext17,timertext18,
	timertext19,timertext20,timertext21,timertext22,timertext23,timertext24,timertext25,timertext26,timertext27;
	/**
	 * timertextview and staymovetext show the countdown and the station label on both screens; the
	 * fields ending in 1 are second copies updated only on the video screen.
	 */
	TextView timertextview1,staymovetext1,timertextview,staymovetext;
	/**
	 * Client for the screen's own channel, created with the object and used by joinPubnub for
	 * presence, subscription and state.
	 */
	Pubnub pubnubtimer = new Pubnub("YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY",false);
	/**
	 * The gym-wide channel's client, set by callPubnub or callPubnubmain and unsubscribed in
	 * onDestroy with pubnubtimer, so a screen that was left no longer handles the gym's commands
	 * nor stays present on its own channel.
	 */
	Pubnub pubnub;
	
	/**
	 * pubnub is null unless callPubnub ran, hence the check; pubnubtimer always exists because it
	 * is built with the object.
	 */
	protected void onDestroy(){
		super.onDestroy();
		if(pubnub != null)
			pubnub.unsubscribeAll();
		pubnubtimer.unsubscribeAll();
	}
		
	public void callPubnub(){
		// A new client is built on each call and subscribes to channel "gym-" plus the gym id, so
		// every screen of one gym receives the same commands.
		pubnub = new Pubnub("gym-"+AppConstantData.gym_id,"YOUR_PUBNUB_SUBSCRIBE_KEY");

    // Any exception from subscribe is only printed, leaving the screen without commands.
    try{
    	pubnub.subscribe("gym-"+AppConstantData.gym_id,new Callback() {
	    	
			@Override
	        public void connectCallback(String channel, Object message) {
				Log.v("callback", "connect");
	            Log.i("Received msg : ", "SUBSCRIBE : " + "CONNECT on channel:" + channel  
	                + " : " + message.getClass() + " : "  + message.toString());
	        }

	        public void disconnectCallback(String channel, Object message) {
	        	Log.v("callback", "disconnect");
	            Log.i("Received msg : ", "SUBSCRIBE : " + "DISCONNECT on channel:" + channel  
	                + " : " + message.getClass() + " : " + message.toString());
	        }

	        public void reconnectCallback(String channel, Object message) {
	        	Log.v("callback", "reconnect");
	            Log.i("Received msg : ", "SUBSCRIBE : " + "RECONNECT on channel:" + channel  
	                + " : " + message.getClass() + " : " + message.toString());
	        }

	        @Override
	        public void successCallback(String channel, final Object message) {
	        	Log.v("callback", "successconnect");
	        	Log.i("Received msg : ", "SUBSCRIBE : " + channel + " : "
	            + message.getClass() + " : " + message.toString());
	        	// Views may only be changed on the UI thread, so all command handling, including
	        	// building the counters, is posted there.
	        	BaseActivity.this.runOnUiThread(new Runnable() {
									
				@Override
						public void run() {
					
							// Commands are acted on only while the timer screen is shown; on any
							// other screen they are logged above and dropped.
							if(AppConstantData.is_screen.equals("timer"))
							{
					
								// Messages are dash-separated: command-field1-field2-...
								String timermsg[] = message.toString().split("-");
								try
								{
					
								// Format settimerconfig-work-rest-rounds-stations, with lengths in
								// seconds. Example: settimerconfig-45-15-3-10 gives s1 =
								// timercount = 46000 ms, s2 = 16, restcount = 16000 ms, 3 rounds
								// per station and 10 stations. All four fields are parsed before
								// any state is written, so a non-numeric one leaves the old setup
								// intact.
								if(timermsg.length >= 5 && timermsg[0].equals("settimerconfig"))
								{
									Log.v("starttimer","timer screen");
									int duration = Integer.valueOf(timermsg[1]);
									int rest = Integer.valueOf(timermsg[2]);
									int rounds = Integer.valueOf(timermsg[3]);
									int stations = Integer.valueOf(timermsg[4]);
									// One extra second is added because the display shows the
									// remainder divided by 1000 and truncated, so a 46000 ms
									// counter first shows 45 rather than 44.
									AppConstantData.s1 = (duration+1) * 1000;
									AppConstantData.timercount = (duration+1) * 1000;
									// s2 holds seconds at this point; the rest counter's ticks
									// later overwrite it with milliseconds.
									AppConstantData.s2 = rest+1;
									AppConstantData.restcount = AppConstantData.s2*1000;
									AppConstantData.timerround = rounds;
									AppConstantData.scrollcount = stations;
									// Progress restarts at the first station's first round, with
									// the strip image at the left edge.
									AppConstantData.scrollPos = 0;
									AppConstantData.stationcount = 1;
									AppConstantData.timerround_current = 1;
									// Lays out scrollcount station cells; because timercount
									// equals s1 right here, the image is reset to margin 0 at once
									// rather than after a delay.
									startScrollView();
									// is_started is 1 while a work phase runs and 2 during rest,
									// as set by the builders, so this cancels whichever phase was
									// running under the old setup.
									if(AppConstantData.is_started == 1 && workCounter != null)
									{
										workCounter.cancel();
								    }
									else if(AppConstantData.is_started == 2 && restCounter != null)
									{
										workCounter.cancel();
										restCounter.cancel();
									}
							    }
								
								// Format settimerupdate-running-servertime-paused with an optional
								// fifth field. Start is true-<ms>-false, pause is
								// true-previous-true-<ms>, resume is true-previous-false, and stop
								// is false-anything-false.
								if(timermsg.length >= 4 && timermsg[0].equals("settimerupdate"))
								{
									if(timermsg[1].equals("true") && !timermsg[2].equals("previous") && timermsg[3].equals("false"))
								    {
										Log.v("updatetimer","timer screen");
										// This reading and the formatted server time are computed
										// only for the log.
										Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT")); 
										long system_time =  cal.getTimeInMillis();
										Log.v("system time",String.valueOf(system_time));
										SimpleDateFormat df = new SimpleDateFormat("hh:ss MM/dd/yyyy");
										df.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
										String server_time_1 = df.format( Long.valueOf(timermsg[2]) );
										Log.v("server time",String.valueOf(server_time_1));
										
										// getTimeInMillis gives epoch milliseconds whatever the
										// time zone, and utc_time is subtracted as a correction to
										// the device clock. time_diff is how late the command is
										// acted on; example: server 1000000 and corrected device
										// 1000700 give time_diff = 700, so an s1 of 46000 becomes
										// 45300 and screens stay in step.
										AppConstantData.server_time = Long.valueOf(timermsg[2]);
										cal = Calendar.getInstance(TimeZone.getTimeZone("GMT")); 
										AppConstantData.device_time =  cal.getTimeInMillis()- AppConstantData.utc_time;
										long time_diff = AppConstantData.device_time - AppConstantData.server_time;
										AppConstantData.s1 = AppConstantData.s1 - time_diff;
										Log.v("time",String.valueOf(time_diff)+"--"+AppConstantData.s1);
										// The screen announces itself on a fresh start, tested
										// before buildWorkCounter sets is_started.
										if(AppConstantData.is_paused == 0 && AppConstantData.is_started == 0)
										{
											joinPubnub();
										}
										// A start while a phase runs replaces it, so only one
										// countdown ticks.
										if(workCounter != null)
											workCounter.cancel();
										if(restCounter != null)
											restCounter.cancel();
										// buildWorkCounter only builds the counter; the start call is what
										// runs it.
										buildWorkCounter(AppConstantData.s1, 1000);
										workCounter.start();
									}
								
								   // Pause carries its server time in the fifth field, hence the
								   // length check.
								   if(timermsg.length >= 5 && timermsg[1].equals("true") && timermsg[2].equals("previous") && timermsg[3].equals("true"))
								   {
									   Log.v("pausetimer","timer screen");
									   Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT")); 
								       long system_time =  cal.getTimeInMillis();
								       Log.v("system time",String.valueOf(system_time));
								       
								       AppConstantData.server_time = Long.valueOf(timermsg[4]);
								       cal = Calendar.getInstance(TimeZone.getTimeZone("GMT")); 
								       AppConstantData.device_time =  cal.getTimeInMillis()- AppConstantData.utc_time;
								       long time_diff = AppConstantData.device_time - AppConstantData.server_time;
								       Log.v("time",String.valueOf(time_diff)+"--"+AppConstantData.s1+"--"+AppConstantData.s2);
										// A second pause while already paused changes nothing.
										if(AppConstantData.is_paused !=  1)
										{
										    AppConstantData.is_paused = 1;
										    // Both remainders are reduced by the delay, once, so that a
										    // later resume starts from where the server paused.
										    AppConstantData.s1 = AppConstantData.s1 - time_diff;
										    AppConstantData.s2 = AppConstantData.s2 - time_diff;
										// is_maintimer tells which phase was running: 1 for work,
										// 0 for rest.
										if(AppConstantData.is_maintimer == 1 && workCounter != null)
										{
										 workCounter.cancel();
								        }
								        else if(restCounter != null)
								        {
										 restCounter.cancel();
								        }
							    	    }
								     }
									
									// Acted on only after a pause; a new counter is built from the
									// saved remainder because restarting the cancelled one would
									// run its full original length.
									if(timermsg[1].equals("true") && timermsg[2].equals("previous") && timermsg[3].equals("false"))
									{
										Log.v("unpausetimer","timer screen");
										if(AppConstantData.is_paused == 1)
										{
										 AppConstantData.is_paused = 0;
										  // buildWorkCounter also sounds the start buzzer when a
										  // rest phase is configured, so resuming work plays it
										  // again.
										  if(AppConstantData.is_maintimer == 1)
										  {
										 	buildWorkCounter(AppConstantData.s1, 1000);
										 	workCounter.start();
										  }
								          else
								          {
										 	buildRestCounter(AppConstantData.s2, 1000);
										 	restCounter.start();
								          }
									    }
										
								    }
									
									// Stop needs no time field and acts whatever the third field
									// holds.
									if(timermsg[1].equals("false") && timermsg[3].equals("false"))
						            {
										Log.v("stoptimer","timer screen");
						                stopTimer();
							        }
								
								}
								}
								catch (NumberFormatException e)
								{
									// State written before the failing parse stays as set.
									Log.v("timer message", "invalid message : " + message.toString());
								}
							}
						}
			        });
		        	
	        }

	        public void errorCallback(String channel, PubnubError error) {
	        	Log.v("callback", "errorconnect");
	            Log.i("Received msg : ", "SUBSCRIBE : " + "ERROR on channel " + channel  
	                + " : " + error.toString());
	        }
	    }
           );
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    }
	}

	
	protected void joinPubnub(){
	   
		// The client's uuid is set back explicitly, and the same value goes to setState so the
		// state is attached to this client.
		String uuid = pubnubtimer.uuid();
	    Log.v("uuid",uuid);
	    pubnubtimer.setUUID(uuid);
		
		// Used by the presence call below; every callback only logs.
		Callback subscribe_callback = new  Callback(){

            @Override
            public void connectCallback(String channel, Object message) {
                Log.d("PUBNUB", "CONNECT on channel:" + channel  
                    + " : " + message.getClass() + " : "   + message.toString());
            }

            @Override
            public void disconnectCallback(String channel, Object message) {
                Log.d("PUBNUB", "DISCONNECT on channel:" + channel  
                    + " : " + message.getClass() + " : "  + message.toString());
            }

            @Override
            public void reconnectCallback(String channel, Object message) {
                Log.d("PUBNUB", "RECONNECT on channel:" + channel  
                    + " : " + message.getClass() + " : "  + message.toString());
            }

            @Override
            public void successCallback(String channel, Object response) {
                Log.d("PUBNUB", channel + " : "
                    + response.getClass() + " : " + response.toString());
            }

            @Override
            public void errorCallback(String channel, PubnubError error) {
                Log.d("PUBNUB", "ERROR on channel " + channel  
                    + " : " + error.toString());
            }
        };
        try {
	 		// Both calls use channel "<gym_id>-<screen_id>"; each failure is logged and the next
	 		// step still runs.
	 		pubnubtimer.presence(AppConstantData.gym_id+"-"+AppConstantData.screen_id, subscribe_callback);
		} catch (PubnubException e1) {
	 		Log.d("PUBNUB",e1.toString());
	 	}
	    try {
	 		// Subscribing makes this client a member of the channel, which the presence listener
	 		// above then reports.
	 		pubnubtimer.subscribe(AppConstantData.gym_id+"-"+AppConstantData.screen_id,new Callback() {

	            @Override
		        public void connectCallback(String channel, Object message) {
		            Log.d("PUBNUB", "SUBSCRIBE : " + "CONNECT on channel:" + channel  
		                + " : " + message.getClass() + " : " + message.toString());
		        }

		        public void disconnectCallback(String channel, Object message) {
		            Log.d("PUBNUB", "SUBSCRIBE : " + "DISCONNECT on channel:" + channel  
		                + " : " + message.getClass() + " : " + message.toString());
		        }

		        public void reconnectCallback(String channel, Object message) {
		            Log.d("PUBNUB", "SUBSCRIBE : " + "RECONNECT on channel:" + channel  
		                + " : " + message.getClass() + " : " + message.toString());
		        }

		        @Override
		        public void successCallback(String channel, Object response) {
		            Log.d("PUBNUB", "SUBSCRIBE : " + channel + " : "
		                + response.getClass() + " : " + response.toString());
		        }

		        public void errorCallback(String channel, PubnubError error) {
		            Log.d("PUBNUB", "SUBSCRIBE : " + "ERROR on channel " + channel  
		                + " : " + error.toString());
		        }


	 		}
           );
	 	} catch (PubnubException e) {
	 		Log.d("PUBNUB",e.toString());
	 	}
	    // Runs even if presence or subscribe threw.
	    setState(uuid);
  }
  
  private void setState(String uuid) {
        Callback callback = new Callback() {
            @Override
            public void successCallback(String channel, Object response) {
                Log.d("PUBNUB",response.toString());
            }
            @Override
            public void errorCallback(String channel, PubnubError error) {
                 Log.d("PUBNUB",error.toString());
            } 
        };
        // The state object holds one fixed pair; JSONObject.put throws only for a null key or a
        // non-finite number, so the catch is not reached here.
        JSONObject jso = new JSONObject();
        try {
            jso.put("a", "b");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    // Asynchronous; the result or error is only logged by the callback above.
    pubnubtimer.setState(AppConstantData.gym_id+"-"+AppConstantData.screen_id,uuid,jso,callback);
  }
	
	public void startScrollView()
	{
		// Stays 0 when no stations are configured, and then the loop below shows no cell.
		int textwidth = 0;
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		if(AppConstantData.scrollcount != 0)
	    {
		    // Example: a 1280 px wide display with 10 stations gives (1280 - 55) / 10 = 122 px per
		    // cell, with integer division.
		    textwidth = (int) ((width-55)/AppConstantData.scrollcount);
		    Log.v("textwidth", String.valueOf(textwidth));
	    }
		
	   
		// All 27 cells are hidden first so that a smaller station count than before leaves no
		// earlier cells visible.
		timertext1.setVisibility(View.GONE);
		timertext2.setVisibility(View.GONE);
		timertext3.setVisibility(View.GONE);
		timertext4.setVisibility(View.GONE);
		timertext5.setVisibility(View.GONE);
		timertext6.setVisibility(View.GONE);
		timertext7.setVisibility(View.GONE);
		timertext8.setVisibility(View.GONE);
		timertext9.setVisibility(View.GONE);
		timertext10.setVisibility(View.GONE);
		timertext11.setVisibility(View.GONE);
		timertext12.setVisibility(View.GONE);
		timertext13.setVisibility(View.GONE);
		timertext14.setVisibility(View.GONE);
		timertext15.setVisibility(View.GONE);
		timertext16.setVisibility(View.GONE);
		timertext17.setVisibility(View.GONE);
		timertext18.setVisibility(View.GONE);
		timertext19.setVisibility(View.GONE);
		timertext20.setVisibility(View.GONE);
		timertext21.setVisibility(View.GONE);
		timertext22.setVisibility(View.GONE);
		timertext23.setVisibility(View.GONE);
		timertext24.setVisibility(View.GONE);
		timertext25.setVisibility(View.GONE);
		timertext26.setVisibility(View.GONE);
		timertext27.setVisibility(View.GONE);
		
		// For counts above 27 the extra iterations match no branch and do nothing.
		for(int i=1;i<=AppConstantData.scrollcount;i++)
		{
			 if(i == 1)
	   		 {
				timertext1.setVisibility(View.VISIBLE);
	   			 timertext1.getLayoutParams().width = textwidth;
	   		 }
			 else if(i == 2)
	   		 {
				timertext2.setVisibility(View.VISIBLE);
	   			 timertext2.getLayoutParams().width = textwidth;
	   		 }
			 else if(i == 3)
	   		 {
				timertext3.setVisibility(View.VISIBLE);
	   			 timertext3.getLayoutParams().width = textwidth;
	   		 }
			 else if(i == 4)
	   		 {
				timertext4.setVisibility(View.VISIBLE);
	   			 timertext4.getLayoutParams().width = textwidth;
	   		 }
			 else if(i == 5)
	   		 {
				timertext5.setVisibility(View.VISIBLE);
	   			 timertext5.getLayoutParams().width = textwidth;
	   		 }
		   else if(i == 6)
	   		 {
				timertext6.setVisibility(View.VISIBLE);
	   			 timertext6.getLayoutParams().width = textwidth;
	   		 }
		  else if(i == 7)
	   		 {
				timertext7.setVisibility(View.VISIBLE);
	   			 timertext7.getLayoutParams().width = textwidth;
	   		 }
			 else if(i == 8)
	   		 {
				timertext8.setVisibility(View.VISIBLE);
	   			 timertext8.getLayoutParams().width = textwidth;
	   		 }
			 else if(i == 9)
	   		 {
				timertext9.setVisibility(View.VISIBLE);
	   			 timertext9.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 10)
	   		 {
				timertext10.setVisibility(View.VISIBLE);
	   			 timertext10.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 11)
	   		 {
				timertext11.setVisibility(View.VISIBLE);
	   			 timertext11.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 12)
	   		 {
				timertext12.setVisibility(View.VISIBLE);
	   			 timertext12.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 13)
	   		 {
				timertext13.setVisibility(View.VISIBLE);
	   			 timertext13.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 14)
	   		 {
				timertext14.setVisibility(View.VISIBLE);
	   			 timertext14.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 15)
	   		 {
				timertext15.setVisibility(View.VISIBLE);
	   			 timertext15.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 16)
	   		 {
				timertext16.setVisibility(View.VISIBLE);
	   			 timertext16.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 17)
	   		 {
				timertext17.setVisibility(View.VISIBLE);
	   			 timertext17.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 18)
	   		 {
				timertext18.setVisibility(View.VISIBLE);
	   			 timertext18.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 19)
	   		 {
				timertext19.setVisibility(View.VISIBLE);
	   			 timertext19.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 20)
	   		 {
				timertext20.setVisibility(View.VISIBLE);
	   			 timertext20.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 21)
	   		 {
				timertext21.setVisibility(View.VISIBLE);
	   			 timertext21.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 22)
	   		 {
				timertext22.setVisibility(View.VISIBLE);
	   			 timertext22.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 23)
	   		 {
				timertext23.setVisibility(View.VISIBLE);
	   			 timertext23.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 24)
	   		 {
				timertext24.setVisibility(View.VISIBLE);
	   			 timertext24.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 25)
	   		 {
				timertext25.setVisibility(View.VISIBLE);
	   			 timertext25.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 26)
	   		 {
				timertext26.setVisibility(View.VISIBLE);
	   			 timertext26.getLayoutParams().width = textwidth;
	   		 }
			else if(i == 27)
	   		 {
				timertext27.setVisibility(View.VISIBLE);
	   			 timertext27.getLayoutParams().width = textwidth;
	   		 }
	   	}
		
		 // s1 equals timercount right after a config, when both are the full work length, and
		 // after stopTimer, when both are 0; then the image goes to the left edge at once.
		 if(AppConstantData.timercount == AppConstantData.s1)
		 {
		  RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollImageLayout.getLayoutParams();
		  lp.setMargins(0, 0, 0, 0);
		  scrollImageLayout.setLayoutParams(lp);
		 }
		 else
		 {
			 // Otherwise the image moves to scrollPos after 5 s; the wait runs on a worker thread
			 // so the UI thread is not blocked, and the layout change is posted back to the UI
			 // thread.
			 new Thread(new Runnable()
			 {
				 @Override
			 	 public void run()
			 	 {
					 try
					 {
						 Thread.sleep(5000);
					
						 BaseActivity.this.runOnUiThread(new Runnable()
						 {
				 		     @Override
				 		     public void run()
							 {
				 			     RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollImageLayout.getLayoutParams();
				 			     lp.setMargins(AppConstantData.scrollPos, 0, 0, 0);
				 			     scrollImageLayout.setLayoutParams(lp);
							 }
						 });
					 }
			         catch (InterruptedException e)
					 {
						 e.printStackTrace();
					 }
				 }
			   }).start();
		 }
	}
	
	/**
	 * Builds but does not start the work-phase counter; callers must call workCounter.start(). The
	 * phase flags are set here, at build time.
	 */
	protected void buildWorkCounter(long millisInFuture,long countDownInterval)
	{ 
			 // Set before the views change so a pause or stop that follows knows a work phase is
			 // current.
			 AppConstantData.is_maintimer = 1;
			 AppConstantData.is_started = 1;
		     // restcount is 0 when no rest phase is set or after stopTimer, and then no start
		     // buzzer plays.
		     if(AppConstantData.restcount != 0)
		    	playStart();
		     if(AppConstantData.is_screen.equals("timer"))
		     {
		      mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.redblue));
		      staymovetext.setText("");
		     }
		     else if(AppConstantData.is_screen.equals("video"))
		     {
		      mainLayout1.setVisibility(View.VISIBLE);
		      timermainLayout.setVisibility(View.GONE);
		      timerframe.setVisibility(View.VISIBLE);
			  frame.setVisibility(View.GONE);
		      mainLayout1.setBackgroundColor(getResources().getColor(R.color.blue_bg));
		      timermainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.redblue));
		      staymovetext.setText("");
		      staymovetext1.setText("");
		      // On the video screen the logo and text layouts go back to the left edge, undoing
		      // the 200 px shift of the rest phase.
		      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) timerLogoLayout.getLayoutParams();
		      lp.setMargins(0, 0, 0, 0);
		      timerLogoLayout.setLayoutParams(lp);
		      FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) timerTextLayout.getLayoutParams();
		      lp1.setMargins(0, 0, 0, 0);
		      timerTextLayout.setLayoutParams(lp1);
		      
		     }
			 workCounter = new CountDownTimer(millisInFuture, countDownInterval) {
		    @Override
		    public void onTick(long millisUntilFinished) {
		    	
		    	// The remainder is saved on every tick so that pause and resume can rebuild the
		    	// counter from it. In the last second it is set back to the full work length, so a
		    	// pause from then on resumes a whole new work phase.
		    	AppConstantData.s1 = millisUntilFinished;
		    	if(AppConstantData.s1 <= 1000)
		    		  AppConstantData.s1 = AppConstantData.timercount;
		    	if(AppConstantData.is_screen.equals("timer"))
		        {
		    		timertextview.setText(""+(millisUntilFinished/1000));
		    	}
		    	else if(AppConstantData.is_screen.equals("video"))
		        {
		    		// On the video screen the big timer layout replaces the video layout for the
		    		// last four seconds.
		    		if(AppConstantData.s1 <= 4000)
		    		{
		    		 mainLayout1.setVisibility(View.GONE);
		    		 timermainLayout.setVisibility(View.VISIBLE);
		    		}
		    		timertextview.setText(""+(millisUntilFinished/1000));
		    		timertextview1.setText(""+(millisUntilFinished/1000));
		    	}
		      }
		      @Override
		      public void onFinish() {
		    	  workCounter.cancel();
		    	  // With no rest phase set the cycle ends here; otherwise the stop buzzer plays
		    	  // and rest runs for its full length.
		    	  if(AppConstantData.restcount != 0)
		    	  {
		    		  playStop();
		    	      buildRestCounter(AppConstantData.restcount, 1000);
		    	      restCounter.start();
		    	  }
		    	  
		      }
		   };
	}
	
	/**
	 * Builds but does not start the rest-phase counter; callers must call restCounter.start().
	 */
	protected void buildRestCounter(long millisInFuture,long countDownInterval)
	{
		AppConstantData.is_maintimer = 0;
		AppConstantData.is_started = 2;
		if(AppConstantData.is_screen.equals("timer"))
        {
          mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.red));
          // Example with 3 rounds: rounds 1 and 2 show Stay In Station and round 3 shows Move
          // Station; a single round always shows Move Station. timerround_current is advanced by
          // moveScrollView at the end of each rest.
          if(AppConstantData.timerround == AppConstantData.timerround_current || AppConstantData.timerround == 1)
          {
        	  staymovetext.setText("Move Station");
          }
          else
          {
        	  staymovetext.setText("Stay In Station");
          }
        }
          else if(AppConstantData.is_screen.equals("video"))
		  {
		      mainLayout1.setVisibility(View.VISIBLE);
		      timermainLayout.setVisibility(View.GONE);
		      mainLayout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.red));
		      timermainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.red));
		      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) timerLogoLayout.getLayoutParams();
		      // The logo and text layouts shift 200 px right during rest on the video screen.
		      lp.setMargins(200, 0, 0, 0);
		      timerLogoLayout.setLayoutParams(lp);
		      FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) timerTextLayout.getLayoutParams();
		      lp1.setMargins(200, 0, 0, 0);
		      timerTextLayout.setLayoutParams(lp1);
		      if(AppConstantData.timerround == AppConstantData.timerround_current || AppConstantData.timerround == 1)
		      {
		    	  staymovetext.setText("Move Station");
		    	  staymovetext1.setText("Move Station");
		      }
		      else
		      {
		    	  staymovetext.setText("Stay In Station");
		    	  staymovetext1.setText("Stay In Station");
		      }
		  }
		  restCounter = new CountDownTimer(millisInFuture, countDownInterval) {
		    
		    @Override
		    public void onTick(long millisUntilFinished) {
		    	
		    	// As with s1, the rest remainder is saved each tick and, in the last second, set
		    	// back to the full rest length.
		    	AppConstantData.s2 = millisUntilFinished;
		    	if(AppConstantData.s2 <= 1000)
		    		  AppConstantData.s2 = AppConstantData.restcount;
		    	if(AppConstantData.is_screen.equals("timer"))
		        {
		    	   timertextview.setText(""+(millisUntilFinished/1000));
			    }
		    	else if(AppConstantData.is_screen.equals("video"))
		        {
		    		if(AppConstantData.s2 <= 4000)
		    		{
		    			mainLayout1.setVisibility(View.GONE);
		    			timermainLayout.setVisibility(View.VISIBLE);
		    		}
		    		timertextview.setText(""+(millisUntilFinished/1000));
		    		timertextview1.setText(""+(millisUntilFinished/1000));
		    	}
		      }
		      @Override
		      public void onFinish() {
		    	  // Round and station counters advance before the next work phase is built, so
		    	  // buildRestCounter labels the following rest correctly.
		    	  moveScrollView();
		    	  restCounter.cancel();
		    	  // After the last station moveScrollView zeroes timercount through stopTimer, so
		    	  // this check is what ends the cycle.
		    	  if(AppConstantData.timercount != 0)
		    	  {
			    	  buildWorkCounter(AppConstantData.timercount, 1000);
			    	  workCounter.start();
		    	  }
		    	  
		      }
		   };
	}
	
	/** Releases a buzzer's player once its sound has played. */
	MediaPlayer.OnCompletionListener release = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			// Runs once the sound has finished, so each player is freed by its own completion.
			player.release();
		}
	};
	
	/**
	 * A new MediaPlayer is created for every play and replaces the previous reference in mp. Each
	 * is released once it has played, and the asset's descriptor is closed once it is handed on.
	 */
	protected void playStart() {
		try
		{
	        // openFd throws an IOException for an asset stored compressed, which the catch below
	        // prints.
	        AssetFileDescriptor afd = getAssets().openFd("music/basketball_buzzer.mp3");
	        mp = new MediaPlayer();
	        mp.setOnCompletionListener(release);
	        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	        afd.close();
	        // prepare is synchronous, so start can follow at once.
	        mp.prepare();
	        mp.start();
	    } 
	    catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (SecurityException e) {
	         e.printStackTrace();
	    } catch (IllegalStateException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
	
	
	/**
	 * Runs on its own thread so the 2 s gap between the two buzzers does not block the UI thread.
	 * Both players share one descriptor and are released as in playStart.
	 */
	protected void playStop() {
		 
		 new Thread(new Runnable()
		 {
			 @Override
			 public void run()
			 {
			    try
	            {
				  AssetFileDescriptor afd = getAssets().openFd("music/buzzer.mp3");
		          mp = new MediaPlayer();
		          mp.setOnCompletionListener(release);
		          mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		          // prepare blocks this worker thread rather than the UI thread.
		          mp.prepare();
		          mp.start();
		          Thread.sleep(2000);
		          mp = new MediaPlayer();
		          mp.setOnCompletionListener(release);
		          mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		          afd.close();
			      mp.prepare();
			      mp.start();
			      mp.start();
	            } 
	            catch (IllegalArgumentException e) {
	            	e.printStackTrace();
	            } 
	            catch (SecurityException e) {
			     e.printStackTrace();
			    } 
	            catch (IllegalStateException e) {
			      e.printStackTrace();
			    } 
	            catch (IOException e) {
			      e.printStackTrace();
			    } 
		        catch (InterruptedException e) {
			      e.printStackTrace();
			    }
			   
			  }
			 }).start();
		}
	
	public void moveScrollView()
	{
		Log.v("move to scroll",String.valueOf(AppConstantData.timerround)+"--"+AppConstantData.timerround_current);
		// Runs at the end of every rest. The strip advances only after the last round at the
		// current station, and the scrollcount check also keeps the divisions below from dividing
		// by zero.
		if(AppConstantData.timerround == AppConstantData.timerround_current && AppConstantData.scrollcount != 0)
	    {
		 Display display = getWindowManager().getDefaultDisplay();
	     int width = display.getWidth();
	     // Set to 0 because the increment at the end of this method brings it back to 1 for the
	     // next station.
	     AppConstantData.timerround_current = 0;
	     // Each step is one cell width less a correction that grows as stations get fewer.
	     // Example: 1280 px and 10 stations fall in the 7 to 12 band, so scrollPos grows by 122 -
	     // 7 = 115 px per station.
	     if(AppConstantData.scrollcount <= 27 && AppConstantData.scrollcount > 18)
	     {
	    	 AppConstantData.scrollPos = AppConstantData.scrollPos + (int) ((width-55)/AppConstantData.scrollcount) - 2;
	     }
		 else if(AppConstantData.scrollcount <= 18 && AppConstantData.scrollcount > 12)
	     {
			 AppConstantData.scrollPos = AppConstantData.scrollPos + (int) ((width-55)/AppConstantData.scrollcount) - 4;
	     }
		 else if(AppConstantData.scrollcount <= 12 && AppConstantData.scrollcount > 6)
	     {
	    	 AppConstantData.scrollPos = AppConstantData.scrollPos + (int) ((width-55)/AppConstantData.scrollcount) - 7;	 
	     }
		 else if(AppConstantData.scrollcount <= 6 && AppConstantData.scrollcount > 3)
	     {
			 AppConstantData.scrollPos = AppConstantData.scrollPos + (int) ((width-55)/AppConstantData.scrollcount) - 12;
	     }
	     else if(AppConstantData.scrollcount <= 3)
	     {
	    	 AppConstantData.scrollPos = AppConstantData.scrollPos + (int) ((width-55)/AppConstantData.scrollcount) - 20;
	     }
	     Log.v("scroll position",String.valueOf(AppConstantData.scrollPos));
	     // After the last station the counters and position reset and stopTimer ends the session;
	     // stopTimer sets stationcount to 0, so the increment below leaves it at 1.
	     if(AppConstantData.stationcount == AppConstantData.scrollcount)
	     {
	    	 AppConstantData.stationcount = 0;
	    	 AppConstantData.scrollPos = 0;
	    	 stopTimer();
	     }
	     AppConstantData.stationcount++;
		 // After a stop scrollPos is 0, so the image returns to the left edge.
		 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollImageLayout.getLayoutParams();
		 lp.setMargins(AppConstantData.scrollPos, 0, 0, 0);
		 scrollImageLayout.setLayoutParams(lp);
		 
	    }
		// stopTimer zeroes scrollcount, so after the last station the round counter stays at the 1
		// that stopTimer set.
		if(AppConstantData.scrollcount != 0)
		AppConstantData.timerround_current++;
	}
	
	public void stopTimer()
	{
		  // Cancels the phase given by is_started, 1 for work and 2 for rest; when neither runs,
		  // nothing is cancelled.
		  if(AppConstantData.is_started == 1 && workCounter != null)
          {
              workCounter.cancel();
          }
          else if(AppConstantData.is_started == 2 && restCounter != null)
          {  
        	  workCounter.cancel();
              restCounter.cancel();
          }
		  // Restores the idle look of each screen.
		  if(AppConstantData.is_screen.equals("timer"))
	      {
		    staymovetext.setText("");
		    timertextview.setText("45");
		    mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.redblue));
	      }
		  else if(AppConstantData.is_screen.equals("video"))
	      {
		     timerframe.setVisibility(View.GONE);
			 frame.setVisibility(View.VISIBLE);
		     timermainLayout.setVisibility(View.GONE);
		     mainLayout1.setVisibility(View.VISIBLE);
		     mainLayout1.setBackgroundColor(getResources().getColor(R.color.blue_bg));
	      }
		  // Every shared setting goes back to idle, so lengths and counts come only from the next
		  // settimerconfig.
		  AppConstantData.scrollPos = 0;
		  AppConstantData.s1 = 0;
		  AppConstantData.s2 = 0;
		  AppConstantData.timercount = 0;
		  AppConstantData.restcount = 0;
		  AppConstantData.scrollcount = 0;
		  // Round counters idle at 1, not 0. moveScrollView and buildRestCounter compare against them.
		  AppConstantData.timerround = 1;
		  AppConstantData.timerround_current = 1;
		  AppConstantData.is_maintimer = 1;
		  AppConstantData.is_paused = 0;
		  AppConstantData.is_started = 0;
		  AppConstantData.stationcount = 0;
		  // With scrollcount now 0 this hides every station cell, and since s1 and timercount are
		  // both 0 the image is placed at the left edge at once.
		  startScrollView();
	}
}
