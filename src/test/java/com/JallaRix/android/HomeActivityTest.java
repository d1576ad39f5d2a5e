/*
 * Launches the app from its manifest launch intent and checks the setup form. A missing or refused
 * ID shows a dialog and starts nothing. Accepted IDs are saved, logged as metadata, and open the
 * screen type that the screen ID selects. IDs that are already saved skip the form. Each submit
 * builds a fresh launcher, so nothing from an earlier form carries over.
 */
package com.JallaRix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1-3: the app's start, the setup form and the returning start. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Returns the activity the click started, or null when the form refused the input.
	 */
	private Intent submit(String gym, String screen) {
		Activity home = ScreenTestSupport.launch();
		((EditText) home.findViewById(R.id.gymId)).setText(gym);
		((EditText) home.findViewById(R.id.screenId)).setText(screen);
		home.findViewById(R.id.btnsubmit).performClick();
		// Runs what the click posted to the main looper before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	private String dialogText() {
		// Takes the newest dialog, so each check reads the message shown by the submit just before
		// it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
	}

	@Test
	public void appStartRegistersWithPushLink() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof PushLinkSetup);
		assertTrue(ShadowLog.getLogsForTag("PushLink").get(0).msg.startsWith("start com.JallaRix.android"));
	}

	@Test
	public void formRejectsMissingOrInvalidIds() {
		assertNull(submit("", "1"));
		assertEquals("Enter Gym ID.", dialogText());
		submit("7", "");
		assertEquals("Enter Screen ID.", dialogText());
		// Screen ID 5 is refused, while 4 and 2 are accepted in the next test.
		assertNull(submit("7", "5"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Enter Valid Screen ID.", dialogText());
		dialog.findViewById(R.id.close_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void validIdsAreSavedAndOpenTheirScreen() {
		Intent timer = submit("7", "4");
		assertEquals(TimerActivity.class.getName(), timer.getComponent().getClassName());
		assertEquals("7", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("gymId", ""));
		assertEquals("4", AppConstantData.screen_id);
		assertTrue(ShadowLog.getLogsForTag("PushLink").stream().anyMatch(l -> l.msg.equals("GymID=7")));
		assertTrue(ShadowLog.getLogsForTag("PushLink").stream().anyMatch(l -> l.msg.equals("ScreenID=4")));

		// Cleared so the next launch shows the form again; with both IDs saved it would forward at
		// once, as the last test shows.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		Intent video = submit("7", "2");
		assertEquals(MainVideoActivity.class.getName(), video.getComponent().getClassName());
	}

	@Test
	public void returningStartSkipsTheForm() {
		// With both IDs present the launcher is expected to finish itself and open the timer
		// screen for screen ID 4 without a click.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("gymId", "7").putString("screenId", "4").commit();
		Activity home = ScreenTestSupport.launch();
		assertTrue(home.isFinishing());
		assertEquals(TimerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
