/*
 * Application subclass that starts PushLink at process launch with the app icon, the shared API
 * key and the device's Android ID.
 */
package com.JallaRix.android;

import android.app.Application;
import android.provider.Settings;

import com.pushlink.android.PushLink;

public class PushLinkSetup extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		String android_id = Settings.System.getString(super.getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		PushLink.start(this, R.drawable.icon, AppConstantData.push_link_key , android_id);
	}
}
