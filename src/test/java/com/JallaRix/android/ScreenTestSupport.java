package com.JallaRix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * Starts the app the way its manifest does, and drives the screens through the stand-in server,
 * one per test run, which the JVM's proxy setting points at. Each test takes its own gym, so the
 * PubNub clients of earlier tests never see its messages.
 */
class ScreenTestSupport {

	static File videos;
	private static StandInServer server;
	private static int lastGym = 100;

	/** The launcher activity that the manifest names, started with its launch intent. */
	static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A new gym, the stand-in running, and the timer statics of the process at their start values. */
	static synchronized String newGym() throws Exception {
		if (server == null) {
			videos = Files.createTempDirectory("videos").toFile();
			server = new StandInServer(0, videos);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		AppConstantData.s1 = AppConstantData.s2 = AppConstantData.timercount = AppConstantData.restcount = AppConstantData.scrollcount = 0;
		AppConstantData.timerround = AppConstantData.timerround_current = 1;
		AppConstantData.is_paused = AppConstantData.is_started = AppConstantData.scrollPos = 0;
		AppConstantData.is_maintimer = AppConstantData.stationcount = 1;
		return String.valueOf(++lastGym);
	}

	/** Saves the IDs as the form does, starts the app, and opens the screen it forwards to. */
	static <T extends Activity> ActivityController<T> open(Class<T> screen, String gym, String screenId) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("gymId", gym).putString("screenId", screenId).commit();
		Intent next = shadowOf(launch()).getNextStartedActivity();
		long connected = connects();
		ActivityController<T> activity = Robolectric.buildActivity(screen, next).setup();
		until(() -> connects() > connected);
		return activity;
	}

	/** How many PubNub subscriptions to "gym-<gymId>" have connected so far. */
	private static long connects() {
		return ShadowLog.getLogsForTag("callback").stream().filter(l -> l.msg.equals("connect")).count();
	}

	/** Publishes a string message to "gym-<gym>" through the stand-in, as the gym's control panel does. */
	static void publish(String gym, String message) throws Exception {
		String json = URLEncoder.encode("\"" + message + "\"", "UTF-8").replace("+", "%20");
		HttpURLConnection c = (HttpURLConnection) new URL("http://pubsub.pubnub.com/publish/pk/sk/0/gym-" + gym + "/0/" + json).openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** Server time for a command sent now, in the app's own reckoning. */
	static long serverMillis() {
		return System.currentTimeMillis() - AppConstantData.utc_time;
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) {
				for (ShadowLog.LogItem l : ShadowLog.getLogs())
					System.out.println("LOG " + l.tag + ": " + l.msg);
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for half a second, so messages still on their way are handled. */
	static void settle() {
		long end = System.currentTimeMillis() + 500;
		until(() -> System.currentTimeMillis() >= end);
	}

	/** Moves the countdown clock on. */
	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
