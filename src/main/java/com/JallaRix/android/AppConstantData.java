/*
 * Shares process-wide state and helpers among the activities: static fields carry the gym and
 * screen IDs and timer progress between screens for the life of the process, preference wrappers
 * persist values across restarts, a network check can end the app, and a message dialog reports
 * input errors.
 */
package com.JallaRix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AppConstantData {
	
	/**
	 * Set by HomeActivity to the default time zone's offset from UTC in milliseconds at launch,
	 * not to a clock time.
	 */
	public static long utc_time = 0 ;
	
	public final static String internet_msg = "Please connect to working internet connection.";
	public final static String internet_title = "Internet Connection";
	
	/**
	 * Passed as the API key to PushLink.start when the application starts.
	 */
	public final static String push_link_key = "YOUR_PUSHLINK_API_KEY"; 
	
	
	/**
	 * commit writes synchronously before returning; its boolean result is ignored, so a failed
	 * write goes unnoticed.
	 */
	public static void saveData(Context context,String key,String value){

		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sha = sh.edit();
		sha.putString(key, value);
		sha.commit();
	}

	public static String getData(Context context,String key){
		// A null context yields an empty string, the same value returned for a key that was never
		// saved.
		if(context == null)
			return "";
		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
		return sh.getString(key, "");

	}
	public static void saveBooleanData(Context context,String key,boolean value){

		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sha = sh.edit();
		sha.putBoolean(key, value);
		sha.commit();
	}
	public static boolean getBooleanData(Context context,String key){
		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
		// A key that was never saved reads as true.
		return sh.getBoolean(key, true);

	}
	public static boolean hasInternetConnectivity(final Context context,final boolean checkPhoneRoaming) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Connected when an active network exists and is connected, or, with checkPhoneRoaming
		// set, when it is roaming; with no active network the result is false.
		boolean hasConnectivity = activeNetworkInfo != null && (activeNetworkInfo.isConnected() || (checkPhoneRoaming && activeNetworkInfo.isRoaming()));

		// On failure an alert is shown whose OK button ends the whole process; the method returns
		// false right away without waiting for the user.
		if(hasConnectivity == false ){
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setMessage(AppConstantData.internet_msg);
			alert.setTitle(AppConstantData.internet_title);
			alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
			alert.create().show();
		}

		return hasConnectivity;
	}
	public static boolean hasInternetConnectivity1(final Context context,final boolean checkPhoneRoaming) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean hasConnectivity = activeNetworkInfo != null && (activeNetworkInfo.isConnected() || (checkPhoneRoaming && activeNetworkInfo.isRoaming()));

		return hasConnectivity;
	}
	
	public static String gym_id = "" , screen_id = "" ;
	
	public static int totalstation = 0 ;
	
	public static long device_time = 0 , server_time = 0 ;
	
	/**
	 * TimerActivity resumes from these: is_maintimer picks the work counter fed by s1 or the rest
	 * counter fed by s2, and is_paused and timercount decide whether to resume at all.
	 */
	public static long s1 = 0 , s2 = 0 , timercount = 0 , restcount = 0 , scrollcount = 0 , timerround = 1 , timerround_current = 1 ;
	
	public static int is_maintimer = 1  , is_paused = 0 , is_started = 0 , scrollPos = 0 , stationcount = 1;
	
	public static String is_screen = "" ;
	
	
	/**
	 * Casts context to Activity, so only an Activity may be passed; posting to the UI thread lets
	 * callers on other threads use it.
	 */
	public static void show_custom_dialog(final Context context,final String message) 
	{
		((Activity)context).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				final Dialog dialog = new Dialog(context);
				
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Not cancelable, so back presses and outside touches leave it open; only the
				// close button dismisses it.
				dialog.setCancelable(false);
				Window wind = dialog.getWindow();
				WindowManager.LayoutParams wlp = wind.getAttributes();
				
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				int width = metrics.widthPixels;
				
				wlp.gravity = Gravity.CENTER;
				// Clears the dim flag so the screen behind the dialog is not darkened.
				wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				wind.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
				dialog.setContentView(R.layout.custom_alert_dialog);
				
				TextView text = (TextView)dialog.getWindow().findViewById(R.id.dialog_msg);
				text.setText(message);
				
				Button btnBack = (Button)dialog.getWindow().findViewById(R.id.close_btn);
				btnBack.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
}
