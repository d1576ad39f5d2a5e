/*
 * Shows one third of a gym's exercise videos on this device, picking the third from
 * AppConstantData.screen_id, and loops each video in its own slot. getData fetches the video list
 * on a background thread, and init inflates a layout sized to the station count. A chain of
 * DownloadVideoTask runs, one per video: each copies its file into the cache's video folder and
 * hands it to playVideo. The field count carries the list position from one task to the next and
 * also selects the slot. A PubNub subscription on "gym-<gym_id>" handles update, clearcache and
 * timer messages, driving the inherited work and rest counters through timing values kept in
 * AppConstantData.
 */
package com.JallaRix.android;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the inherited timer views and counters, the activity keeps list state shared by getData,
 * updateVideo and the download tasks; count and the station numbers are read and advanced in
 * runOnUiThread blocks and onPostExecute, which run on the UI thread.
 */
@SuppressLint("NewApi")
public class MainVideoActivity extends BaseActivity {
	
	/**
	 * Footer container, looked up again by each init.
	 */
	FrameLayout footer;
	/**
	 * One view per slot; each is looked up only when playVideo fills that slot.
	 */
	private VideoView my_videos1,my_videos2,my_videos3,my_videos4,my_videos5,my_videos6,my_videos7,my_videos8,my_videos9;
	/**
	 * Length of the list fetched by updateVideo.
	 */
	private int new_size;
	/**
	 * Length of the list the current layout was built for; when it differs from new_size,
	 * updateVideo re-inflates the layout and every downloaded video is replayed.
	 */
	private int old_size;
	/**
	 * URLs the screen currently shows, filled by getData and replaced by a copy of newvideoList
	 * once an update chain reaches the end of this screen's range.
	 */
	ArrayList<String> videoList;
	/**
	 * List fetched by updateVideo; with an unchanged length it is compared position by position
	 * with videoList, so only changed videos are replayed.
	 */
	static ArrayList<String> newvideoList;
    public final int progress_bar_type = 0;  
    /**
     * Default preferences; the logo handlers clear every key through sha before leaving for
     * HomeActivity.
     */
    SharedPreferences sh;
    SharedPreferences.Editor sha;
    Timer timer;
    String[] urls;
    /**
     * count is the list position of the next video to download; a task increments it after
     * checking the file, so playVideo sees a value one past the video it plays. totalstation is
     * the list length and extrastation its remainder modulo 3.
     */
    private int count = 0, totalstation=0,extrastation = 0;
    /**
     * Stations per screen, the list length divided by 3 rounded down; the division is done in int
     * before Math.floor, so 10 videos give 3.0.
     */
    private double perstation = 0; 
    /**
     * Set in onPause so that onResume refetches only after a real pause, not on the resume that
     * follows onCreate.
     */
    private boolean is_paused = false;
    /**
     * Scratch value in playVideo: the count that selects the slot being tested.
     */
    int videocount;
    /**
     * Installed as the default handler in onCreate: on an uncaught exception it starts a fresh
     * instance of this activity, finishes this one and kills the process.
     */
    private Thread.UncaughtExceptionHandler onRuntimeError=new Thread.UncaughtExceptionHandler() {
	   @Override
	   public void uncaughtException(Thread thread, Throwable ex) {
	  	    Intent intent=new Intent(MainVideoActivity.this,MainVideoActivity.class);
	            startActivity(intent);
	            finish();
	            // A crashed main thread leaves no looper: the process ends so the screen starts anew.
	            android.os.Process.killProcess(android.os.Process.myPid());
	   }
    }; 
    @SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the subscription, so the message handler, which acts only while is_screen is
		// "video", accepts messages from the start.
		AppConstantData.is_screen = "video";
		// As the default handler it covers uncaught exceptions on any thread without its own
		// handler, including the fetch threads started below.
		Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
		callPubnubmain();
		sh = PreferenceManager.getDefaultSharedPreferences(this);  
        sha = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Hides the status and navigation bars before the first layout is set.
		hide_header();
		videoList = new ArrayList<String>();
    	newvideoList = new ArrayList<String>();
    	sha = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Starts the fetch; init sets the layout later, once the list arrives.
		getData();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected void onPause(){
		super.onPause();
		is_paused = true;
	}
	
	protected void onResume(){
		super.onResume();
		// The first onResume after onCreate finds the flag false, so the list fetched in onCreate
		// is not fetched twice; a resume after onPause refetches and rebuilds the screen.
		if(is_paused){
			is_paused = false;
			getData();
		}
	}
	
	/**
	 * Subscribes the inherited pubnub client to "gym-<gym_id>". The connect, disconnect, reconnect
	 * and error callbacks only log, and successCallback handles the messages. An exception while
	 * setting up is printed and ignored, leaving the screen without remote messages.
	 */
	public void callPubnubmain()
    {
    	pubnub = new Pubnub("gym-"+AppConstantData.gym_id,"YOUR_PUBNUB_SUBSCRIBE_KEY"
    	            );
    	 
    	    	try{
    	        
    	        pubnub.subscribe("gym-"+AppConstantData.gym_id, new Callback()
    	                         {
    	                         
    	                         public void connectCallback(String channel, Object message)
    	                        {
    	                                Log.v("callback","connect");
    	                            	Log.i("Received msg : " ,  "SUBSCRIBE : CONNECT on channel:" + channel
    	                                             + " : " + message.getClass() + " : "
    	                                             + message.toString());
    	                        }
    	                         
    	                        public void disconnectCallback(String channel, Object message)
    	                       {
    	                    	   Log.v("callback","disconnect");
    	                               Log.i("Received msg : " ,  "SUBSCRIBE : DISCONNECT on channel:" + channel
    	                                            + " : " + message.getClass() + " : "
    	                                           + message.toString());
    	                       }
    	                         
    	                         public void reconnectCallback(String channel, Object message)
    	                        {
    	                                  Log.v("callback","reconnect");
    	                                  Log.i("Received msg : " ,  "SUBSCRIBE : RECONNECT on channel:" + channel
    	                                             + " : " + message.getClass() + " : "
    	                                             + message.toString());
    	                        }
    	                         
    	                        public void successCallback(String channel, final Object message)
    	                      {
    	                        	 Log.v("callback","successconnect");
    	                              Log.i("Received msg : " , "SUBSCRIBE : " + channel + " : "
    	                                            + message.getClass() + " : " + message.toString());
    	                              // Callbacks arrive off the UI thread, and the handling below
    	                              // touches views and counters, so it runs through
    	                              // runOnUiThread.
    	                              runOnUiThread(new Runnable(){
    	                            	 
    	                            	  public void run() {
    	                            		  // Messages are ignored unless this activity is the
    	                            		  // screen recorded in AppConstantData.is_screen.
    	                            		  if(AppConstantData.is_screen.equals("video"))
    	                            		  { 
    	                            		  if (message.toString().equals("update"))
    	                       		     	  {
    	                       		     		// Refetches the list and redownloads only this
    	                       		     		// screen's range, replaying changed videos; see
    	                       		     		// updateVideo.
    	                       		     		updateVideo();
    	                       		     	  }
    	                            		  if (message.toString().equals("clearcache"))
     	                       		     	  {
    	                            			  // Deletes every cached video first, so getData
    	                            			  // downloads all of them again instead of reusing
    	                            			  // files of matching size.
    	                            			  deleteVideo(); 
    	                       		     			getData();
    	                       		     	  }
    	                            	  // Timer messages are dash-separated fields. A plain
    	                            	  // message such as "update" gives a one-element array,
    	                            	  // and the branches below read fields past 0 only after
    	                            	  // field 0 matches a timer name.
    	                            	  String timermsg[] = message.toString().split("-"); 
    	                            	  if(timermsg[0].equals("settimerconfig"))
    	                  				  {
    	                            		  	Log.v("starttimer","timer screen");
    	                            		  	// Format settimerconfig-work-rest-rounds-scroll.
    	                            		  	// Work seconds get one added and are kept in
    	                            		  	// milliseconds, so work 30 gives 31000 for both
    	                            		  	// timercount and s1. Rest becomes restcount 31000 in
    	                            		  	// milliseconds, while s2 keeps 31.
    	                            		  	AppConstantData.timercount = (Integer.valueOf(timermsg[1])+1)*1000 ;
    	                  					AppConstantData.s1 = (Integer.valueOf(timermsg[1])+1)*1000 ;
    	                  					AppConstantData.restcount = (Integer.valueOf(timermsg[2])+1)*1000L;
    	                  					AppConstantData.s2 = Integer.valueOf(timermsg[2])+1;
    	                  					AppConstantData.timerround =	Integer.valueOf(timermsg[3]);
    	                  					AppConstantData.scrollcount = Integer.valueOf(timermsg[4]);
    	                  					// Resets the scroll position, station and round to the
    	                  					// start of a new workout.
    	                  					AppConstantData.scrollPos = 0;
    	                  					AppConstantData.stationcount = 1;
    	                  					AppConstantData.timerround_current = 1;
    	                  					startScrollView();
    	                  					// is_started 1 means a work counter may be running and
    	                  					// 2 means both may be, so they are cancelled before
    	                  					// the next start message arrives.
    	                  					if(AppConstantData.is_started == 1)
    	                  					{
    	                  						if( workCounter!=null)
    	                  			        	{
    	                  			        		workCounter.cancel();	
    	                  			        	}
    	                  					}
    	                  					else if(AppConstantData.is_started == 2)
    	                  					{
    	                  						if( restCounter!=null)
    	                  			        	{
    	                  			        		workCounter.cancel();
    	                  			        		restCounter.cancel();	
    	                  			        	}
    	                  					}
    	                  				  } 
    	                            	  if(timermsg[0].equals("settimerupdate"))
    	                  				  {
    	                            		   // Start form: settimerupdate-true-<server time in
    	                            		   // ms>-false. The delay is the device GMT time minus
    	                            		   // utc_time, minus the server time, and it is taken
    	                            		   // off the work time; s1 31000 with a 500 ms delay
    	                            		   // leaves 30500.
    	                            		   if(timermsg[1].equals("true") && !timermsg[2].equals("previous")&&timermsg[3].equals("false"))
    	                 					  {
    	                 						 Log.v("updatetimer","timer screen");
    	                 						  Calendar currentime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    	                 						  long system_seconds = currentime.getTimeInMillis();
    	                 						  Log.v("system time",String.valueOf(system_seconds));
    	                 						  AppConstantData.server_time = Long.valueOf(timermsg[2]); 
    	                 						  AppConstantData.device_time = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis()-AppConstantData.utc_time;
    	                 						  long diff = AppConstantData.device_time- AppConstantData.server_time;
    	                 						  AppConstantData.s1 = AppConstantData.s1-diff;
    	                 						  Log.v("time video",String.valueOf(diff)+"--"+AppConstantData.s1);
    	                 							// joinPubnub is called only when no timer is paused
    	                 							// or started.
    	                 							if(AppConstantData.is_paused == 0 && AppConstantData.is_started == 0)
    	                 	        			{
    	                 	        				joinPubnub();
    	                 	        			} 
    	                 						  // Both counters are cancelled so only the rebuilt
    	                 						  // work counter ticks.
    	                 						  if( workCounter!=null)
    	                 							  workCounter.cancel();
    	                 						  if( restCounter!=null)
    	                 							  restCounter.cancel();
    	                 						  buildWorkCounter(AppConstantData.s1, 1000);	
    	                 						  workCounter.start();
    	                 					  }
    	                            		   // Pause form:
    	                            		   // settimerupdate-true-previous-true-<server time>.
    	                            		   // The is_paused check ignores a repeated pause, so
    	                            		   // the delay is subtracted from s1 and s2 only once.
    	                            		   // The counter that is_maintimer marks as running is
    	                            		   // then cancelled.
    	                            		   if(timermsg[1].equals("true") && timermsg[2].equals("previous")&&timermsg[3].equals("true"))
		                 					  {
    	                            			   Log.v("pausetimer","timer screen");
		                 						  Calendar currentime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		                 						  long system_seconds = currentime.getTimeInMillis();
		                 						  Log.v("system time",String.valueOf(system_seconds));
		                 						  AppConstantData.server_time = Long.valueOf(timermsg[4]); 
		                 						  AppConstantData.device_time = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis()-AppConstantData.utc_time;
		                 						  long diff = AppConstantData.device_time- AppConstantData.server_time;
    	                 						  Log.v("time",String.valueOf(diff)+"--"+AppConstantData.s1+"--"+AppConstantData.s2);
		                 						  if(AppConstantData.is_paused != 1)
		               	             		 	 {  
		               	             		 		 AppConstantData.is_paused = 1;
		               	             		 		 AppConstantData.s1 = AppConstantData.s1-diff;
		               	             		 		 AppConstantData.s2 = AppConstantData.s2-diff;
		               	             		 		if(AppConstantData.is_maintimer == 1 && workCounter!=null)
		               	             		 		{ 
					    	                  				workCounter.cancel();
		               	             		 		}
		               	             		 		else if( restCounter!=null)
			                  					{
					                  						restCounter.cancel();	
			                  					}
		               	             		 	 }
		                 					  }
    	                            		   // Unpause form: settimerupdate-true-previous-false.
    	                            		   // Only a paused timer resumes, rebuilding the work
    	                            		   // or rest counter from the s1 or s2 saved at pause
    	                            		   // time.
    	                            		   if(timermsg[1].equals("true") && timermsg[2].equals("previous")&&timermsg[3].equals("false"))
		                 					  {
        	                            			Log.v("unpausetimer","timer screen");
    	                            			if(AppConstantData.is_paused == 1)
		               	             		 	 {  
                                                 AppConstantData.is_paused = 0;
		               	             		 		if(AppConstantData.is_maintimer == 1)
		               	             		 		{				               	             		 			
		               	             		 			buildWorkCounter(AppConstantData.s1,1000);
		               	             		 			workCounter.start();
		               	             		 		}
		               	             		 		else
		               	             		 		{
		    	                  						buildRestCounter(AppConstantData.s2,1000);
		               	             		 			restCounter.start();
		    	                  					
		               	             		 		}
		               	             		 	 }
    	                            		   }
    	                            		   // Any message with field 1 "false" and field 3
    	                            		   // "false" stops the timer.
    	                            		   if(timermsg[1].equals("false")&&timermsg[3].equals("false"))
    	                  				  {
    	                            			Log.v("stoptimer","timer screen");
    	                            			stopTimer();
    	                  				  }
    	                            	  }
    	                            	  }
  	                            		 
    	                            	  }
    	                              });
    	                            
    	                              
    	                      }
    	                         
    	                      public void errorCallback(String channel, PubnubError error)
    	                      {  
    	                    	  Log.v("callback","errorconnect");
    	                    	  Log.i("Received msg : " ,  "SUBSCRIBE : ERROR on channel " + channel
    	                                           + " : " + error.toString());
    	                      }
    	                         }
    	                        );

    }catch(Exception e)
    {
	e.printStackTrace();
    } 
    }
	
    /**
     * Fetches the gym's video list on a background thread. Back on the UI thread it lays out the
     * screen with init and starts the download chain at this screen's first position. Without
     * connectivity nothing happens. An empty response leaves videoList empty and the station
     * numbers unchanged, so init still runs but no download starts.
     */
    public void getData() {
    	if (AppConstantData.hasInternetConnectivity(MainVideoActivity.this, true)) {
    	MediaController mediaCon = new MediaController(this) {
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                	MainVideoActivity.this.finish();
                }
                return super.dispatchKeyEvent(event);
            }
        };
    	new Thread(new Runnable() {
    		public void run() {
    			try {
    		    	  // Cleared first so a refetch after clearcache or a resume does not append to
    		    	  // the old list.
    		    	  videoList.clear();
    		    	  String res = ServerConnection.SendHttpPostRequest1("http://content.example/xhtml/screens2.php?gymid="+AppConstantData.gym_id);
    		    	  if(!res.equals("")){
    		    		  JSONObject json = new JSONObject(res);
    		    		  String videos = json.getString("videos");  
    		    		  JSONArray jarray = new JSONArray(videos);
    		    		  for (int i = 0; i < jarray.length(); i++) {
      	    					String data = jarray.getString(i);
      	    					videoList.add(data);		    					  
      	    					}
    		    		  	// Station numbers: 10 videos give totalstation 10, extrastation 1 and
    		    		  	// perstation 3.
    		    		  	old_size = videoList.size();
    		    		    totalstation = videoList.size();
    		    		    extrastation = totalstation % 3;
    		    		    perstation = Math.floor(totalstation/3);
    		    	  }
      	    		}catch (Exception e) {
      	    			e.printStackTrace();
      	    		}
    			// Layout and downloads must start on the UI thread, and only after the fetch has
    			// set the station numbers that init and the start position read.
    			runOnUiThread(new Runnable() {
    				public void run() {
    					init();
    					if (videoList.size() > 0) {
    						// First list position for this screen. With 10 videos (perstation 3,
    						// extrastation 1), screen 1 starts at 0, screen 2 at 3+1 = 4 and
    						// screen 3 at 3+3+1 = 7. With 9 videos the starts are 0, 3 and 6.
    						if(AppConstantData.screen_id.equals("1"))
    						{					
    							count = 0;
    						}
    						else if(AppConstantData.screen_id.equals("2"))
    						{		
    							if(extrastation == 2)
    		    		    		{
    		    						count = (int) perstation;
    		    		    		}
    		    		    		else
    		    		    		{
    		    		    			count = (int) (perstation+extrastation);
    		    		    		}
    						}
    						else if(AppConstantData.screen_id.equals("3")){
    							count = (int) (perstation + perstation +extrastation);
    						}
    						// Only the first download starts here; each DownloadVideoTask starts
    						// the next when it finishes.
    						if (videoList.size() > count) {
    						String file_url = videoList.get(count);
            	    		DownloadVideoTask task = new DownloadVideoTask();
            	    		task.execute(new String[] { file_url });
    						}
            	    	 }
    				}
    	    		});
    		}
    	}).start();}
    }

    /**
     * Inflates the layout for the station count and labels its slots with this screen's station
     * numbers. It then binds the inherited timer views, sets fonts and click handlers, and
     * restarts any timer that was running. getData calls it each time, and updateVideo calls it
     * when the list length changes.
     */
    public void init()
    {
		// Pick the layout by station count, then label the stations shown on this screen
        if(totalstation<=9)
		{
        // Up to 9 stations: three slots per screen, labelled 1–3, 4–6 or 7–9 by screen_id.
        setContentView(R.layout.main_video_one_activity);
		if(AppConstantData.screen_id.equals("1"))
		{
		((TextView) findViewById(R.id.textvideo1)).setText("STATION 1"); 
		((TextView) findViewById(R.id.textvideo2)).setText("STATION 2"); 
		((TextView) findViewById(R.id.textvideo3)).setText("STATION 3");
		}
		else if(AppConstantData.screen_id.equals("2"))
		{
		((TextView) findViewById(R.id.textvideo1)).setText("STATION 4"); 
		((TextView) findViewById(R.id.textvideo2)).setText("STATION 5"); 
		((TextView) findViewById(R.id.textvideo3)).setText("STATION 6");
		}
		else if(AppConstantData.screen_id.equals("3")){
		((TextView) findViewById(R.id.textvideo1)).setText("STATION 7");
		((TextView) findViewById(R.id.textvideo2)).setText("STATION 8"); 
		((TextView) findViewById(R.id.textvideo3)).setText("STATION 9");
		} 
		}
        else if(totalstation<=18)
        {
        	// 10 to 18 stations: six slots per screen; screen n labels stations 6(n−1)+1 to 6n, so
        	// screen 2 shows 7–12.
        	setContentView(R.layout.main_video_two_activity);
        	if(AppConstantData.screen_id.equals("1"))
        	{
        		((TextView) findViewById(R.id.textvideo1)).setText("STATION 1"); 
        		((TextView) findViewById(R.id.textvideo2)).setText("STATION 2"); 
        		((TextView) findViewById(R.id.textvideo3)).setText("STATION 3");
        		((TextView) findViewById(R.id.textvideo4)).setText("STATION 4"); 
        		((TextView) findViewById(R.id.textvideo5)).setText("STATION 5"); 
        		((TextView) findViewById(R.id.textvideo6)).setText("STATION 6");
        		}
       		else if(AppConstantData.screen_id.equals("2"))
        	{
       			((TextView) findViewById(R.id.textvideo1)).setText("STATION 7"); 
        		((TextView) findViewById(R.id.textvideo2)).setText("STATION 8"); 
        		((TextView) findViewById(R.id.textvideo3)).setText("STATION 9");
        		((TextView) findViewById(R.id.textvideo4)).setText("STATION 10"); 
        		((TextView) findViewById(R.id.textvideo5)).setText("STATION 11"); 
        		((TextView) findViewById(R.id.textvideo6)).setText("STATION 12");}
       		else if(AppConstantData.screen_id.equals("3")){     
       			((TextView) findViewById(R.id.textvideo1)).setText("STATION 13"); 
        		((TextView) findViewById(R.id.textvideo2)).setText("STATION 14"); 
        		((TextView) findViewById(R.id.textvideo3)).setText("STATION 15");
        		((TextView) findViewById(R.id.textvideo4)).setText("STATION 16"); 
        		((TextView) findViewById(R.id.textvideo5)).setText("STATION 17"); 
        		((TextView) findViewById(R.id.textvideo6)).setText("STATION 18"); 
        }
        }
        else 
        {
        	// More than 18 stations: nine slots per screen, so screen 3 shows 19–27. Labels follow
        	// the layout size rather than the exact list length.
        	setContentView(R.layout.main_video_three_activity);
        	if(AppConstantData.screen_id.equals("1"))
    		{
    			((TextView) findViewById(R.id.textvideo1)).setText("STATION 1"); 
    			((TextView) findViewById(R.id.textvideo2)).setText("STATION 2"); 
    			((TextView) findViewById(R.id.textvideo3)).setText("STATION 3");
    			((TextView) findViewById(R.id.textvideo4)).setText("STATION 4"); 
    			((TextView) findViewById(R.id.textvideo5)).setText("STATION 5"); 
    			((TextView) findViewById(R.id.textvideo6)).setText("STATION 6");
    			((TextView) findViewById(R.id.textvideo7)).setText("STATION 7");
    			((TextView) findViewById(R.id.textvideo8)).setText("STATION 8"); 
    			((TextView) findViewById(R.id.textvideo9)).setText("STATION 9");
    			
    		}
    		else if(AppConstantData.screen_id.equals("2"))
    		{
    			 ((TextView) findViewById(R.id.textvideo1)).setText("STATION 10"); 
    			((TextView) findViewById(R.id.textvideo2)).setText("STATION 11"); 
    			((TextView) findViewById(R.id.textvideo3)).setText("STATION 12");
    			((TextView) findViewById(R.id.textvideo4)).setText("STATION 13"); 
    			((TextView) findViewById(R.id.textvideo5)).setText("STATION 14"); 
    			((TextView) findViewById(R.id.textvideo6)).setText("STATION 15");
    			((TextView) findViewById(R.id.textvideo7)).setText("STATION 16");
    			((TextView) findViewById(R.id.textvideo8)).setText("STATION 17"); 
    			((TextView) findViewById(R.id.textvideo9)).setText("STATION 18");}
    		else if(AppConstantData.screen_id.equals("3")){
    			((TextView) findViewById(R.id.textvideo1)).setText("STATION 19"); 
    			((TextView) findViewById(R.id.textvideo2)).setText("STATION 20"); 
    			((TextView) findViewById(R.id.textvideo3)).setText("STATION 21");
    			((TextView) findViewById(R.id.textvideo4)).setText("STATION 22"); 
    			((TextView) findViewById(R.id.textvideo5)).setText("STATION 23"); 
    			((TextView) findViewById(R.id.textvideo6)).setText("STATION 24");
    			((TextView) findViewById(R.id.textvideo7)).setText("STATION 25");
    			((TextView) findViewById(R.id.textvideo8)).setText("STATION 26"); 
    			((TextView) findViewById(R.id.textvideo9)).setText("STATION 27");
    	} 
        }
        Typeface boldtf = Typeface.createFromAsset(getAssets(),
    			"YanoneKaffeesatz-Bold.ttf");
		// These inherited views belong to the layout just set, so they are looked up again after
		// every setContentView.
		staymovetext = (TextView) findViewById(R.id.staymovetext);
		staymovetext1 = (TextView) findViewById(R.id.staymovetext1);
		scrollImageLayout = (RelativeLayout) findViewById(R.id.scrollimageLayout);
		timerLogoLayout = (RelativeLayout) findViewById(R.id.timerLogoLayout);
		timerTextLayout = (RelativeLayout) findViewById(R.id.timerTextLayout);
		  // initfooter also starts the scroll view.
		  initfooter();
		 hide_header();
	     ((TextView) findViewById(R.id.textvideo1)).setTypeface(boldtf);
		 ((TextView) findViewById(R.id.textvideo2)).setTypeface(boldtf);
		 ((TextView) findViewById(R.id.textvideo3)).setTypeface(boldtf);
		 // Same thresholds as the layout choice: labels 4–6 are styled only above 9 stations, and
		 // 7–9 only above 18.
		 if(totalstation>9)
		 {
			 ((TextView) findViewById(R.id.textvideo4)).setTypeface(boldtf);
			 ((TextView) findViewById(R.id.textvideo5)).setTypeface(boldtf);
			 ((TextView) findViewById(R.id.textvideo6)).setTypeface(boldtf);
		 }
		 if(totalstation>18)
		 {
			 ((TextView) findViewById(R.id.textvideo7)).setTypeface(boldtf);
			 ((TextView) findViewById(R.id.textvideo8)).setTypeface(boldtf);
			 ((TextView) findViewById(R.id.textvideo9)).setTypeface(boldtf);
		 }
		frame = (FrameLayout)findViewById(R.id.frame); 
		timerframe = (FrameLayout)findViewById(R.id.timerframe); 
		mainLayout1 = (LinearLayout)findViewById(R.id.mainLayout);
		timermainLayout = (RelativeLayout)findViewById(R.id.timermainLayout);
		timertextview = (TextView)findViewById(R.id.timertextview);
		timertextview1 = (TextView)findViewById(R.id.timertextview1);
		footer = (FrameLayout)findViewById(R.id.footerLayout);
		Typeface impacttf = Typeface.createFromAsset(getAssets(),
    	"impact.ttf");
		timertextview.setTypeface(impacttf);
		timertextview1.setTypeface(impacttf);
		ImageView logo = (ImageView) findViewById(R.id.logo);
		// Leaving through the logo clears all default preferences before opening HomeActivity.
		logo.setOnClickListener(new View.OnClickListener() {
        public void onClick(View arg0) {
       		sha.clear();
   			sha.commit();
        	startActivity(new Intent(MainVideoActivity.this, HomeActivity.class));
           	MainVideoActivity.this.finish();
        }
        });
		ImageView timerlogo = (ImageView) findViewById(R.id.imageTimerLogo);
		// Like the main logo, but first cancels the counters that is_started says may be running.
		timerlogo.setOnClickListener(new View.OnClickListener() {
        public void onClick(View arg0) {
       		sha.clear();
   			sha.commit();
        	if(AppConstantData.is_started == 1)
			{
				workCounter.cancel();
			}
			else if(AppConstantData.is_started == 2)
			{
				workCounter.cancel();
        		restCounter.cancel();
			}
        		startActivity(new Intent(MainVideoActivity.this, HomeActivity.class));
           	 
           	  MainVideoActivity.this.finish();
        }
        });
		// Cancels counters left running from before the layout was replaced; the block below
		// rebuilds one from the saved remaining time.
		if(AppConstantData.is_started == 1)
		{ 
			if( workCounter!=null)
        	{ 
        		workCounter.cancel(); 
        	}
		}
		else if(AppConstantData.is_started == 2)
		{
			if( restCounter!=null)
        	{
				workCounter.cancel();
				restCounter.cancel();
        	}
		}
		// A running, unpaused timer (timercount set by settimerconfig) replaces the video frame.
		// It restarts from s1 in the work phase or s2 in the rest phase, as is_maintimer says.
		if(AppConstantData.is_paused == 0 && AppConstantData.timercount != 0)
		{
			frame.setVisibility(View.GONE);
			timerframe.setVisibility(View.VISIBLE);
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
			joinPubnub();
		}
    }
    
    /**
     * Shows a downloaded video in the slot that matches count, which the caller has already
     * advanced one past the video's list position. On screen 1, slot k matches count k. On screen
     * 2 it matches perstation+k, or perstation+k+1 when extrastation is 1. On screen 3 it matches
     * list length − perstation + k. For screen ids 1 to 3 these values differ per slot, so one
     * slot at most is filled per call.
     */
    private void playVideo(String filename) {
    	if(AppConstantData.screen_id.equals("1"))
    	{			
    		videocount = 1;
    	}
    	else if(AppConstantData.screen_id.equals("2"))
    	{	
    		if(extrastation != 1)
    		{
    			videocount = (int) perstation+1;
    		}
    		else
    		{ 
    			videocount = (int) perstation+2;
    		}
    	}
    	else if(AppConstantData.screen_id.equals("3")){	
    		videocount = (int) (videoList.size()-perstation+1);
    		
    	}
    	// With 10 videos on screen 2, the first video is position 4 and count becomes 5, and 3+1+1
    	// = 5 selects slot 1. On screen 3, position 7 gives count 8 = 10−3+1, which is slot 1
    	// again.
    	if(count == videocount)
		{
    	my_videos1 = (VideoView) findViewById(R.id.fragmentvideoplayer_videoview1);
    	my_videos1.setVisibility(View.VISIBLE);	
    	findViewById(R.id.textlayout1).setVisibility(View.VISIBLE);
	    	// Reads the file from the same cache path the download tasks write to.
	    	my_videos1.setVideoURI(Uri.parse(getCacheDir() + "/video/" + filename));
	    	my_videos1.start();
	    	 // Restarting on completion makes the slot loop its video without end.
	    	 my_videos1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@Override public void onCompletion(MediaPlayer mp) {    
	    		 my_videos1.start(); }}); }

    	if(AppConstantData.screen_id.equals("1"))
    	{			
    		videocount = 2;
    	}
    	else if(AppConstantData.screen_id.equals("2"))
    	{	
    		if(extrastation != 1)
    		{
    			videocount = (int) perstation+2;
    		}
    		else
    		{ 
    			videocount = (int) perstation+3;
    		}
    	}
    	else if(AppConstantData.screen_id.equals("3")){	
    		videocount = (int) (videoList.size()-perstation+2);
    		
    	}
    	if(count == videocount)
		{
    	my_videos2 = (VideoView) findViewById(R.id.fragmentvideoplayer_videoview2);
    	my_videos2.setVisibility(View.VISIBLE);
    	findViewById(R.id.textlayout2).setVisibility(View.VISIBLE);
	    	my_videos2.setVideoURI(Uri.parse(getCacheDir() + "/video/" + filename));
	    	my_videos2.start();
	    	 my_videos2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@Override public void onCompletion(MediaPlayer mp) {  
	    		 my_videos2.start(); }}); }
    	
    	if(AppConstantData.screen_id.equals("1"))
    	{			
    		videocount = 3;
    	}
    	else if(AppConstantData.screen_id.equals("2"))
    	{	
    		if(extrastation != 1)
    		{
    			videocount = (int) perstation+3;
    		}
    		else
    		{ 
    			videocount = (int) perstation+4;
    		}
    	}
    	else if(AppConstantData.screen_id.equals("3")){	
    		videocount = (int) (videoList.size()-perstation+3);
    		
    	}
    	if(count == videocount)
    	{
	    	my_videos3 = (VideoView) findViewById(R.id.fragmentvideoplayer_videoview3);
	    	my_videos3.setVisibility(View.VISIBLE);
	    	findViewById(R.id.textlayout3).setVisibility(View.VISIBLE);
	    	my_videos3.setVideoURI(Uri.parse(getCacheDir() + "/video/" + filename));
	    	my_videos3.start();
	    	my_videos3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@Override public void onCompletion(MediaPlayer mp) {  
	    		my_videos3.start(); }});
    	} 
    					
    	if(AppConstantData.screen_id.equals("1"))
    	{			
    		videocount = 4;
    	}
    	else if(AppConstantData.screen_id.equals("2"))
    	{	
    		if(extrastation != 1)
    		{
    			videocount = (int) perstation+4;
    		}
    		else
    		{ 
    			videocount = (int) perstation+5;
    		}
    	}
    	else if(AppConstantData.screen_id.equals("3")){	
    		videocount = (int) (videoList.size()-perstation+4);
    		
    	}
    	if(count == videocount)
    	{
    	my_videos4 = (VideoView) findViewById(R.id.fragmentvideoplayer_videoview4);
    	my_videos4.setVisibility(View.VISIBLE);
    	findViewById(R.id.textlayout4).setVisibility(View.VISIBLE);
    	my_videos4.setVideoURI(Uri.parse(getCacheDir() + "/video/" + filename));
    	my_videos4.start();
    	my_videos4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@Override public void onCompletion(MediaPlayer mp) {  
    	my_videos4.start(); }}); 
    	}
    	
    	if(AppConstantData.screen_id.equals("1"))
    	{			
    		videocount = 5;
    	}
    	else if(AppConstantData.screen_id.equals("2"))
    	{	
    		if(extrastation != 1)
    		{
    			videocount = (int) perstation+5;
    		}
    		else
    		{ 
    			videocount = (int) perstation+6;
    		}
    	}
    	else if(AppConstantData.screen_id.equals("3")){	
    		videocount = (int) (videoList.size()-perstation+5);
    		
    	}
    	if(count == videocount)
    	{
    	my_videos5 = (VideoView) findViewById(R.id.fragmentvideoplayer_videoview5);
    	my_videos5.setVisibility(View.VISIBLE);
    	findViewById(R.id.textlayout5).setVisibility(View.VISIBLE);
    	my_videos5.setVideoURI(Uri.parse(getCacheDir() + "/video/" + filename));
    	my_videos5.start();
    	my_videos5.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@Override public void onCompletion(MediaPlayer mp) {  
    		my_videos5.start(); }});
    	}
    	if(AppConstantData.screen_id.equals("1"))
    	{			
    		videocount = 6;
    	}
    	else if(AppConstantData.screen_id.equals("2"))
    	{	
    		if(extrastation != 1)
    		{
    			videocount = (int) perstation+6;
    		}
    		else
    		{ 
    			videocount = (int) perstation+7;
    		}
    	}
    	else if(AppConstantData.screen_id.equals("3")){	
    		videocount = (int) (videoList.size()-perstation+6);
    		
    	}
    	if(count == videocount)
    	{
    	my_videos6 = (VideoView) findViewById(R.id.fragmentvideoplayer_videoview6);
    	my_videos6.setVisibility(View.VISIBLE);
    	findViewById(R.id.textlayout6).setVisibility(View.VISIBLE);
    	my_videos6.setVideoURI(Uri.parse(getCacheDir() + "/video/" + filename));
    	my_videos6.start();
    	my_videos6.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@Override public void onCompletion(MediaPlayer mp) {  
    		my_videos6.start(); }});
    	}
    	
    	if(AppConstantData.screen_id.equals("1"))
    	{			
    		videocount = 7;
    	}
    	else if(AppConstantData.screen_id.equals("2"))
    	{	
    		if(extrastation != 1)
    		{
    			videocount = (int) perstation+7;
    		}
    		else
    		{ 
    			videocount = (int) perstation+8;
    		}
    	}
    	else if(AppConstantData.screen_id.equals("3")){	
    		videocount = (int) (videoList.size()-perstation+7);
    		
    	}
    	if(count == videocount)
    	{
    	my_videos7 = (VideoView) findViewById(R.id.fragmentvideoplayer_videoview7);
    	my_videos7.setVisibility(View.VISIBLE);
    	findViewById(R.id.textlayout7).setVisibility(View.VISIBLE);
    	my_videos7.setVideoURI(Uri.parse(getCacheDir() + "/video/" + filename));
    	my_videos7.start();
    	my_videos7.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@Override public void onCompletion(MediaPlayer mp) {  
    		my_videos7.start(); }});
    	}
    	
    	if(AppConstantData.screen_id.equals("1"))
    	{			
    		videocount = 8;
    	}
    	else if(AppConstantData.screen_id.equals("2"))
    	{	
    		if(extrastation != 1)
    		{
    			videocount = (int) perstation+8;
    		}
    		else
    		{ 
    			videocount = (int) perstation+9;
    		}
    	}
    	else if(AppConstantData.screen_id.equals("3")){	
    		videocount = (int) (videoList.size()-perstation+8);
    		
    	}
    	if(count == videocount)
    	{
    	my_videos8 = (VideoView) findViewById(R.id.fragmentvideoplayer_videoview8);
    	my_videos8.setVisibility(View.VISIBLE);
    	findViewById(R.id.textlayout8).setVisibility(View.VISIBLE);
    	my_videos8.setVideoURI(Uri.parse(getCacheDir() + "/video/" + filename));
    	my_videos8.start();
    	my_videos8.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@Override public void onCompletion(MediaPlayer mp) {  
    		my_videos8.start(); }});
    	}
    	
    	if(AppConstantData.screen_id.equals("1"))
    	{			
    		videocount = 9;
    	}
    	else if(AppConstantData.screen_id.equals("2"))
    	{	
    		if(extrastation != 1)
    		{
    			videocount = (int) perstation+9;
    		}
    		else
    		{ 
    			videocount = (int) perstation+10;
    		}
    	}
    	else if(AppConstantData.screen_id.equals("3")){	
    		videocount = (int) (videoList.size()-perstation+9);
    	}
    	if(count == videocount)
    	{
    	my_videos9 = (VideoView) findViewById(R.id.fragmentvideoplayer_videoview9);
    	my_videos9.setVisibility(View.VISIBLE);
    	findViewById(R.id.textlayout9).setVisibility(View.VISIBLE);
    	my_videos9.setVideoURI(Uri.parse(getCacheDir() + "/video/" + filename));
    	my_videos9.start();
    	my_videos9.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {@Override public void onCompletion(MediaPlayer mp) {  
    		my_videos9.start(); }});
    	} 
    	
    	// Full-screen flags are reapplied after a slot is shown.
    	hide_header();
    }

    /**
     * Refetches the list into newvideoList on a background thread and recomputes the station
     * numbers. On the UI thread it rebuilds the layout if the length changed, then starts a
     * DownloadUpdateTask chain at this screen's first position. videoList is not touched here; the
     * chain replaces it when it reaches the end of this screen's range.
     */
    public void updateVideo()
	{
		new Thread(new Runnable() {
    		public void run() {
    			try {
    		    	  String res1 = ServerConnection.SendHttpPostRequest1("http://content.example/xhtml/screens2.php?gymid="+AppConstantData.gym_id);
    		    	  JSONObject json1 = new JSONObject(res1); 
    		    	  String videos = json1.getString("videos");  
    		    		  JSONArray jarray = new JSONArray(videos);
    		    		  newvideoList.clear();
    		    		  for (int i = 0; i < jarray.length(); i++) {
      	    					String data = jarray.getString(i);
      	    					newvideoList.add(data);		    					  
      	    					}
    		    		  	 // Station numbers now follow the new list, and init and the chain
    		    		  	 // read them from here on.
    		    		  	 new_size = newvideoList.size();
    		    		    totalstation = newvideoList.size();
    		    		    extrastation = totalstation % 3;
    		    		    perstation = Math.floor(totalstation/3); 
      	    		}catch (Exception e) {
      	    			e.printStackTrace();
      	    			// A failed fetch leaves the screen as it is.
      	    			return;
      	    		}
			runOnUiThread(new Runnable() {
    	    		public void run() {
    	    			// Only a change of length re-inflates the layout; with the same length the
    	    			// slots stay, and only positions whose URL changed are replayed.
    	    			if(old_size != new_size)
    					{
    						init(); 
    					}
    					// Start index of the first video shown on this screen
    					if(AppConstantData.screen_id.equals("1"))
    					{					
    						count = 0;
    					}
    					else if(AppConstantData.screen_id.equals("2"))
    					{		
    						if(extrastation == 2)
    		    					{
    		    						count = (int) perstation;
    		    					}
    		    					else
    		    					{
    		    						count = (int) (perstation+extrastation);
    		    					}
    					}
    					else if(AppConstantData.screen_id.equals("3")){
    						count = (int) (perstation + perstation +extrastation);
    					}
    					// Same start positions as in getData, now computed from the new list's
    					// station numbers.
    					if(newvideoList.size() > count)
    					{
    					String file_url_update = newvideoList.get(count);
				    	DownloadUpdateTask task = new DownloadUpdateTask();
				    	task.execute(new String[] { file_url_update });
    					}
    				}}); }}).start();
    }
    
    /**
     * Deletes the cache's video folder and everything in it. Failures are ignored, so the folder
     * may be left partly deleted; the download tasks recreate it when missing.
     */
    public void deleteVideo()
    {
    	try
    	{
    	File dir = new File(getCacheDir() + "/video");
    	if (dir!= null && dir.isDirectory())
    	deleteDir(dir);
    	}catch(Exception e){}
    	}
    
    /**
     * Deletes a file directly, or a folder after its contents depth first. It returns false and
     * stops at the first entry that cannot be deleted, leaving the remaining entries in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    
    private void hide_header()
    {  
        // Before Jelly Bean the window is made full screen by flag. From Jelly Bean on, the status
        // and navigation bars and the action bar are hidden. Android clears the hide-navigation
        // flag when the user touches the screen.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    	{   
    		getWindow().setFlags(
    	            WindowManager.LayoutParams.FLAG_FULLSCREEN,
    	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	} 
    	else
    	{
    		View decorView = getWindow().getDecorView();
    		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    		decorView.setSystemUiVisibility(uiOptions);

    		ActionBar actionBar = getActionBar();
    		actionBar.hide(); 
    	} 
    }

    /**
     * Opens a connection to the URL and returns its Content-Length. The value is -1 when the
     * server sends none or the length exceeds int range, and 0 on any exception. The download
     * tasks treat 0, -1 and any mismatch with the cached file's length as a failed download.
     */
    private int getFileSize(String file)
	{
		int file_size = 0;
		try
		{
			URL url = new URL(file);
			URLConnection urlConnection = url.openConnection();
			urlConnection.connect();
			file_size = urlConnection.getContentLength();
		}
		catch(Exception e)
		{}
		return file_size;
	} 
    

   /**
    * One link of the update chain. It downloads the video at count into the cache when needed,
    * then on the UI thread plays it if the list length changed or that position's URL changed. It
    * starts the task for the next position until this screen's range ends. At the end, videoList
    * becomes a copy of newvideoList and old_size takes new_size, so the next update compares
    * against this list.
    */
   private class DownloadUpdateTask extends AsyncTask<String, Void, String> {

		String newfileName;
		int livesize;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				File dir = new File(getCacheDir() + "/video");
				// The folder may be missing on first use or after clearcache.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The cache file name is the text after the last '/', with spaces kept; only the
				// URL has spaces encoded as %20.
				newfileName = urls[0].substring(urls[0].lastIndexOf('/') + 1, urls[0].length());
				File file_path = new File(getCacheDir() + "/video/" + newfileName);
				livesize = getFileSize(urls[0].replaceAll(" ", "%20"));
				// A cached file of the server's length is reused without downloading; a missing
				// file or a size mismatch downloads again.
				if (!file_path.exists() || livesize != file_path.length()){
				File file = new File(dir, newfileName);
				URL url = new URL(urls[0].replaceAll(" ", "%20"));
				URLConnection conection = url.openConnection();
				conection.connect();
				InputStream input = new BufferedInputStream(url.openStream(),8192);
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				int count;
				// Copies 1 KB chunks through an 8 KB buffered stream until read returns -1.
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				File file_path = new File(getCacheDir() + "/video/" + newfileName);
				// Success requires the cached file's length to equal the server's non-zero length;
				// a 0 or -1 from getFileSize always leads to the retry branch.
				if ((livesize == file_path.length()) && (livesize != 0) && (file_path.length() != 0)) {
					// count is advanced before playVideo, which expects the value one past the
					// video's position.
					count++;
					if(old_size != new_size)
					{
						playVideo(newfileName);
					}
					else
					{ 
						// With an unchanged length, count−1 is the position just downloaded, and
						// it is replayed only when its URL differs from the one the screen showed.
						if(!videoList.get(count-1).equals(newvideoList.get(count-1)))
						{
						playVideo(newfileName);
						} 
					}
				} else {
					// The failed position is retried by a ReDownloadUpdateTask, which does not
					// continue the chain itself.
					String file_url = newvideoList.get(count);
		    		ReDownloadUpdateTask task = new ReDownloadUpdateTask();
		    		task.execute(new String[] { file_url });	
		    		// Set here on the UI thread: the retry plays this video, the chain goes on to the next.
		    		count++;
				}
			} catch (Exception e) {
			}
			// End of this screen's range, one past its last position. With 10 videos, screen 1
			// ends at 3+1 = 4 (positions 0–3), screen 2 at 10−3 = 7 (positions 4–6) and screen 3
			// at 10 (positions 7–9).
			int screencount = 0;
			if(AppConstantData.screen_id.equals("1"))
			{
				if(extrastation == 2)
				{
					screencount = (int) (perstation+1);
				}
				else
				{
					screencount = (int) (perstation+extrastation);
				}
			}
			else if(AppConstantData.screen_id.equals("2"))
			{
				screencount = (int) (newvideoList.size()-perstation);
			}
			else if(AppConstantData.screen_id.equals("3"))
			{
				screencount = newvideoList.size();
			}
			// Reached by the task that finishes the range. The copy keeps later clears and refills
			// of newvideoList from changing videoList.
			if(screencount == count && screencount != 0 && count !=0)
			{
				try{
				videoList = new ArrayList<String>(newvideoList);
				old_size = new_size;
				} catch (Exception e) {
				}
			}
			// The chain continues while positions remain in both the list and this screen's range,
			// and only while there is connectivity.
			if(newvideoList.size() > count && screencount > count)
			{
		    			String file_url = newvideoList.get(count);
		    			if (AppConstantData.hasInternetConnectivity(MainVideoActivity.this, true)) {
		    		    		DownloadUpdateTask task = new DownloadUpdateTask();
		    		    		task.execute(new String[] { file_url });
			} }
			
		}
	} 
    
   /**
    * One link of the first-load chain started by getData. It shows a progress dialog, downloads
    * the video at count into the cache when needed and plays it. It then starts the task for the
    * next position until this screen's range ends.
    */
   private class DownloadVideoTask extends AsyncTask<String, Void, String> {

		String fileName;
		ProgressDialog dialog = null;
		int livesize;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each link shows its own dialog, dismissed at the end of its onPostExecute.
			dialog = ProgressDialog.show(MainVideoActivity.this, null,"Downloading video ...");
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				File dir = new File(getCacheDir() + "/video");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				fileName = urls[0].substring(urls[0].lastIndexOf('/') + 1, urls[0].length());
				File file_path = new File(getCacheDir() + "/video/" + fileName);
				livesize = getFileSize(urls[0].replaceAll(" ", "%20"));
				// Same cache rule as the update task: a file of the server's length is reused,
				// otherwise it is downloaded again.
				if (!file_path.exists() || livesize != file_path.length())
				{
				File file = new File(dir, fileName);
				URL url = new URL(urls[0].replaceAll(" ", "%20"));
				URLConnection conection = url.openConnection();
				conection.connect();
				InputStream input = new BufferedInputStream(url.openStream(),8192);
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try {
				File file_path = new File(getCacheDir() + "/video/" + fileName);
				// Same success test as in DownloadUpdateTask; on success the position is advanced
				// and played.
				if ((livesize == file_path.length()) && (livesize != 0) && (file_path.length() != 0)) {
					count++;
					playVideo(fileName);
			} else {
				// On failure a ReDownloadUpdateTask retries the position, and the chain moves past
				// it.
				String file_url = videoList.get(count);
		    		ReDownloadUpdateTask task = new ReDownloadUpdateTask();
		    		task.execute(new String[] { file_url });
		    		count++;
				}} catch (Exception e) {}
			// Same range end as in DownloadUpdateTask, computed from videoList; 10 videos give 4,
			// 7 and 10 for screens 1 to 3.
			int screencount = 0;
			if(AppConstantData.screen_id.equals("1"))
			{
				if(extrastation == 2)
				{
					screencount = (int) (perstation+1);
				}
				else
				{
					screencount = (int) (perstation+extrastation);
				}
			}
			else if(AppConstantData.screen_id.equals("2"))
			{
				screencount = (int) (videoList.size()-perstation);
			}
			else if(AppConstantData.screen_id.equals("3"))
			{
				screencount = videoList.size();
			}
		
			if(videoList.size() > count && screencount > count)
			{
					String file_url = videoList.get(count);
		    			DownloadVideoTask task = new DownloadVideoTask();
		    			task.execute(new String[] { file_url});
			}
			// Dismissed last, after execute has already run the next link's onPreExecute and shown
			// its dialog.
			dialog.dismiss();	
		}
	} 
   
/**
 * Retries one download with the same cache check and plays the file if its size now matches. It
 * neither changes count nor starts another task, so playVideo uses the value count holds when it
 * finishes.
 */
private class ReDownloadUpdateTask extends AsyncTask<String, Void, String> {

		String fileName;
		int livesize;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... urls) {
			try {
				File dir = new File(getCacheDir() + "/video");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				fileName = urls[0].substring(urls[0].lastIndexOf('/') + 1, urls[0].length());
				File file_path = new File(getCacheDir() + "/video/" + fileName);
				livesize = getFileSize(urls[0].replaceAll(" ", "%20"));
				if (!file_path.exists() || livesize != file_path.length()){
				File file = new File(dir, fileName);
				URL url = new URL(urls[0].replaceAll(" ", "%20"));
				URLConnection conection = url.openConnection();
				conection.connect();
				InputStream input = new BufferedInputStream(url.openStream(),8192);
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try { 
				File file_path = new File(getCacheDir() + "/video/" + fileName);
				if ((livesize == file_path.length()) && (livesize != 0) && (file_path.length() != 0)) {
					playVideo(fileName);
				}
			} catch (Exception e) {
			}
		}
}

	/**
	 * Binds the 27 inherited footer labels textView1 to textView27 of the current layout, sets
	 * their font and starts the scroll view. init calls it after each setContentView, so the
	 * labels always belong to the layout on screen.
	 */
	void initfooter()
	{ 
	timertext1 = (TextView) findViewById(R.id.textView1);
	timertext2 = (TextView) findViewById(R.id.textView2);
	timertext3 = (TextView) findViewById(R.id.textView3);
	timertext4 = (TextView) findViewById(R.id.textView4);
	timertext5 = (TextView) findViewById(R.id.textView5);
	timertext6 = (TextView) findViewById(R.id.textView6);
	timertext7 = (TextView) findViewById(R.id.textView7);
	timertext8 = (TextView) findViewById(R.id.textView8);
	timertext9 = (TextView) findViewById(R.id.textView9);
	timertext10 = (TextView) findViewById(R.id.textView10);
	timertext11 = (TextView) findViewById(R.id.textView11);
	timertext12 = (TextView) findViewById(R.id.textView12);
	timertext13 = (TextView) findViewById(R.id.textView13);
	timertext14 = (TextView) findViewById(R.id.textView14);
	timertext15 = (TextView) findViewById(R.id.textView15);
	timertext16 = (TextView) findViewById(R.id.textView16);
	timertext17 = (TextView) findViewById(R.id.textView17);
	timertext18 = (TextView) findViewById(R.id.textView18);
	timertext19 = (TextView) findViewById(R.id.textView19);
	timertext20 = (TextView) findViewById(R.id.textView20);
	timertext21 = (TextView) findViewById(R.id.textView21);
	timertext22 = (TextView) findViewById(R.id.textView22);
	timertext23 = (TextView) findViewById(R.id.textView23);
	timertext24 = (TextView) findViewById(R.id.textView24);
	timertext25 = (TextView) findViewById(R.id.textView25);
	timertext26 = (TextView) findViewById(R.id.textView26);
	timertext27 = (TextView) findViewById(R.id.textView27);
	Typeface boldtf = Typeface.createFromAsset(getAssets(),
			"YanoneKaffeesatz-Bold.ttf");
	timertext1.setTypeface(boldtf);
	timertext2.setTypeface(boldtf);
	timertext3.setTypeface(boldtf);
	timertext4.setTypeface(boldtf);
	timertext5.setTypeface(boldtf);
	timertext6.setTypeface(boldtf);
	timertext7.setTypeface(boldtf);
	timertext8.setTypeface(boldtf);
	timertext9.setTypeface(boldtf);
	timertext10.setTypeface(boldtf);
	timertext11.setTypeface(boldtf);
	timertext12.setTypeface(boldtf);
	timertext13.setTypeface(boldtf);
	timertext14.setTypeface(boldtf);
	timertext15.setTypeface(boldtf);
	timertext16.setTypeface(boldtf);
	timertext17.setTypeface(boldtf);
	timertext18.setTypeface(boldtf);
	timertext19.setTypeface(boldtf);
	timertext20.setTypeface(boldtf);
	timertext21.setTypeface(boldtf);
	timertext22.setTypeface(boldtf);
	timertext23.setTypeface(boldtf);
	timertext24.setTypeface(boldtf);
	timertext25.setTypeface(boldtf);
	timertext26.setTypeface(boldtf);
	timertext27.setTypeface(boldtf);
	 // startScrollView also runs on each settimerconfig message.
	 startScrollView();
}

}
