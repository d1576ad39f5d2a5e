/*
 * Entry screen that collects a gym ID and screen ID, validates them, saves them to the default
 * preferences and the AppConstantData statics, reports them as PushLink metadata, then hands off
 * to TimerActivity for screen 4 or MainVideoActivity otherwise. If a gym ID is already saved, the
 * form is skipped and the same routing runs from the saved values at launch.
 */
package com.JallaRix.android;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.pushlink.android.PushLink;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HomeActivity extends Activity {

	ArrayList<String> videoList = new ArrayList<String>();
	SharedPreferences sh;
	SharedPreferences.Editor sha;
	private String gymId, screenId;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		// The offset includes daylight saving at the current instant; for a zone at UTC+05:30 it
		// is 19800000.
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
		
		AppConstantData.utc_time = offsetInMillis;
		
		Log.v("offset" , ""+offsetInMillis);
		
		// Before Jelly Bean only the fullscreen window flag is used; later versions also hide the
		// navigation bar and the action bar.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			final View decorView = getWindow().getDecorView();

			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;

			decorView.setSystemUiVisibility(uiOptions);

			final ActionBar actionBar = getActionBar();
			actionBar.hide();
		}
		
		
		((Button)findViewById(R.id.btnsubmit)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gymId = ((EditText)findViewById(R.id.gymId)).getText().toString().trim();
				screenId = ((EditText)findViewById(R.id.screenId)).getText().toString().trim();
				// Checks run in order: empty gym ID, empty screen ID, then a screen ID other than
				// exactly 1 to 4 after trimming, so " 4 " passes and "5" is rejected.
				if (gymId.equals("")) {
					AppConstantData.show_custom_dialog(HomeActivity.this,"Enter Gym ID.");
				}else if (screenId.equals("")) {
					AppConstantData.show_custom_dialog(HomeActivity.this,"Enter Screen ID.");
				} else if(!(screenId.equals("1") || screenId.equals("2") ||
						screenId.equals("3") || screenId.equals("4"))){
					AppConstantData.show_custom_dialog(HomeActivity.this,"Enter Valid Screen ID.");
				} else {
					
					
					// sha is assigned later in onCreate, but clicks arrive only after onCreate
					// returns, so it is set by then.
					sha.putString("gymId", gymId);
					sha.putString("screenId", screenId);
					sha.commit();
					AppConstantData.gym_id = gymId;
					AppConstantData.screen_id = screenId;
					PushLink.addMetadata("Brand", android.os.Build.BRAND);
					PushLink.addMetadata("Model", android.os.Build.MODEL);
					PushLink.addMetadata("OS Version", android.os.Build.VERSION.RELEASE);
					PushLink.addMetadata("GymID", AppConstantData.gym_id);
					PushLink.addMetadata("ScreenID", AppConstantData.screen_id);
					if (screenId.equals("4")) {
						startActivity(new Intent(HomeActivity.this,TimerActivity.class));
						// finish removes this screen so back from the next one does not return to
						// the form.
						finish();
					}else{
						startActivity(new Intent(HomeActivity.this,MainVideoActivity.class));
						finish();
					}
				}
			}
		});
		
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		sha = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		// Only the gym ID is tested; a missing screen ID reads as empty and routes to
		// MainVideoActivity. TimerActivity clears these preferences on exit, which brings the form
		// back.
		if (!sh.getString("gymId", "").equals("")) {
			AppConstantData.gym_id = sh.getString("gymId", "");
			AppConstantData.screen_id = sh.getString("screenId",
					"");

			PushLink.addMetadata("Brand",
					android.os.Build.BRAND);
			PushLink.addMetadata("Model",
					android.os.Build.MODEL);
			PushLink.addMetadata("OS Version",
					android.os.Build.VERSION.RELEASE);
			PushLink.addMetadata("GymID",
					AppConstantData.gym_id);
			PushLink.addMetadata("ScreenID",
					AppConstantData.screen_id);

			if (AppConstantData.screen_id.equals("4")) {
				startActivity(new Intent(
						HomeActivity.this,
						TimerActivity.class));
				finish();
			} else {
				startActivity(new Intent(
						HomeActivity.this,
						MainVideoActivity.class));
				finish();
			}
		}
	}
}
