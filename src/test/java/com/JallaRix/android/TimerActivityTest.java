/*
 * Opens TimerActivity for screen 4 of a new gym and drives it only with messages published on the
 * gym's channel. It then checks the countdown text, the station slots, the marker, the buzzer
 * players and the shared AppConstantData counters. settimerconfig-W-R-N-S sets work seconds, rest
 * seconds, rounds and stations. settimerupdate-true-T-false starts at server time T, the
 * previous-true and previous-false forms pause and resume, and false-0-false stops. until waits
 * for messages coming off the network, and advance moves the looper clock that runs the countdown.
 */
package com.JallaRix.android;

import static com.JallaRix.android.ScreenTestSupport.advance;
import static com.JallaRix.android.ScreenTestSupport.newGym;
import static com.JallaRix.android.ScreenTestSupport.open;
import static com.JallaRix.android.ScreenTestSupport.publish;
import static com.JallaRix.android.ScreenTestSupport.serverMillis;
import static com.JallaRix.android.ScreenTestSupport.settle;
import static com.JallaRix.android.ScreenTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 4-9: the timer screen driven by messages on "gym-<gymId>" through the real PubNub client. */
@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

	private String gym;
	/**
	 * Kept so a test can recreate or destroy the screen it opened.
	 */
	private ActivityController<TimerActivity> controller;
	private TimerActivity timer;

	@Before
	public void openTimer() throws Exception {
		gym = newGym();
		controller = open(TimerActivity.class, gym, "4");
		timer = controller.get();
	}

	private String text() {
		return timer.timertextview.getText().toString();
	}

	/**
	 * The tests expect this margin to be 0 on the first slot and one slot width less 20 on the
	 * second.
	 */
	private int marker() {
		return ((RelativeLayout.LayoutParams) timer.scrollImageLayout.getLayoutParams()).leftMargin;
	}

	private int width() {
		return timer.getWindowManager().getDefaultDisplay().getWidth();
	}

	@Test
	public void configLaysOutOneSlotPerStationAndStopsARunningPhase() throws Exception {
		publish(gym, "settimerconfig-5-2-1-3");
		until(() -> timer.timertext3.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, timer.timertext4.getVisibility());
		// Three stations share the display width less 55 pixels, so each slot gets a third of it.
		assertEquals((width() - 55) / 3, timer.timertext1.getLayoutParams().width);
		assertEquals(0, marker());

		publish(gym, "settimerupdate-true-" + serverMillis() + "-false");
		until(() -> text().equals("5"));
		// A new config during a run halts the count, so three seconds later it still reads 5.
		publish(gym, "settimerconfig-5-2-1-2");
		until(() -> timer.timertext3.getVisibility() == View.GONE);
		advance(3000);
		assertEquals("5", text());
	}

	@Test
	public void runsTwoStationsOfTwoRoundsToTheEndThroughARepeatedStart() throws Exception {
		startTwoStationsOfTwoRounds();
		assertTrue(timer.mp.isPlaying());
		advance(1500);
		// A repeated start takes the remainder of the last tick, 1 s in, and the run goes on from there.
		publish(gym, "settimerupdate-true-" + serverMillis() + "-false");
		// Each start message logs once under updatetimer, so two entries mean the repeated start
		// has been handled.
		until(() -> ShadowLog.getLogsForTag("updatetimer").size() == 2);
		// From the 1000 ms the repeat left, 600 ms more puts the run at 1600 ms, the figure passed
		// to the finish.
		advance(600);
		assertEquals("2", text());
		finishTwoStationsOfTwoRounds(1600);
	}

	@Test
	public void buzzersAreReleasedOnceTheyHavePlayed() throws Exception {
		publish(gym, "settimerconfig-1-5-1-1");
		until(() -> timer.timertext1.getVisibility() == View.VISIBLE);
		publish(gym, "settimerupdate-true-" + serverMillis() + "-false");
		until(() -> text().equals("1"));
		MediaPlayer start = timer.mp;
		// The 1 s work phase ends within 2 s, and a stop buzzer replaces the start buzzer; a third
		// player follows it.
		advance(2000);
		until(() -> timer.mp != start);
		MediaPlayer stop = timer.mp;
		until(() -> timer.mp != stop && shadowOf(timer.mp).getState() == ShadowMediaPlayer.State.STARTED);
		// newGym gives every shadow player a 300 ms duration, so 300 ms lets the last buzzer
		// finish before all three are checked for release.
		advance(300);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(start).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stop).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(timer.mp).getState());
	}

	/** Configures 2 stations of 2 rounds, 3 s work and 2 s rest, and starts it. */
	private void startTwoStationsOfTwoRounds() throws Exception {
		publish(gym, "settimerconfig-3-2-2-2");
		until(() -> timer.timertext2.getVisibility() == View.VISIBLE);
		publish(gym, "settimerupdate-true-" + serverMillis() + "-false");
		until(() -> text().equals("3"));
	}

	/** Runs the workout of settimerconfig-3-2-2-2 to its end, from sinceStart ms after its start. */
	private void finishTwoStationsOfTwoRounds(long sinceStart) {
		// Times count from the start, so a run already 1600 ms in needs 2900 ms more to reach 4.5
		// s; the later checks fall at 11.5 s, 14.5 s and 28.5 s.
		advance(4500 - sinceStart);
		assertEquals("Stay In Station", timer.staymovetext.getText().toString());
		advance(7000);
		assertEquals("Move Station", timer.staymovetext.getText().toString());
		assertEquals(0, marker());
		advance(3000);
		assertEquals((width() - 55) / 2 - 20, marker());
		assertEquals("", timer.staymovetext.getText().toString());
		advance(14000);
		// 45 is the idle display that a stop also shows, and the slots, the marker and the shared
		// count are back at their start values.
		assertEquals("45", text());
		assertEquals(View.GONE, timer.timertext1.getVisibility());
		assertEquals(0, marker());
		assertEquals(0, AppConstantData.timercount);
	}

	@Test
	public void pauseKeepsTheRemainingSecondsAndStopResets() throws Exception {
		publish(gym, "settimerconfig-10-2-1-1");
		until(() -> timer.timertext1.getVisibility() == View.VISIBLE);
		publish(gym, "settimerupdate-true-" + serverMillis() + "-false");
		until(() -> text().equals("10"));
		advance(3000);
		assertEquals("7", text());
		// Pause carries its own time: five paused seconds leave 7, and after resuming the count
		// reaches 6 one second later.
		publish(gym, "settimerupdate-true-previous-true-" + serverMillis());
		until(() -> AppConstantData.is_paused == 1);
		advance(5000);
		assertEquals("7", text());
		publish(gym, "settimerupdate-true-previous-false");
		until(() -> AppConstantData.is_paused == 0);
		advance(1000);
		assertEquals("6", text());

		publish(gym, "settimerupdate-false-0-false");
		until(() -> text().equals("45"));
		assertEquals(View.GONE, timer.timertext1.getVisibility());
		advance(3000);
		assertEquals("45", text());

		// After a stop, a fresh run must follow the same timeline as the first, counted from 0 ms.
		startTwoStationsOfTwoRounds();
		finishTwoStationsOfTwoRounds(0);
	}

	@Test
	public void malformedOrOffScreenMessagesChangeNothing() throws Exception {
		publish(gym, "settimerconfig-5-2-1-3");
		until(() -> timer.timertext3.getVisibility() == View.VISIBLE);
		// The x in the rest field makes the message malformed: it is logged once under its tag,
		// and the 6000 from the first config stays.
		publish(gym, "settimerconfig-4-x-1-5");
		until(() -> ShadowLog.getLogsForTag("timer message").size() == 1);
		assertEquals(View.GONE, timer.timertext4.getVisibility());
		assertEquals(6000, AppConstantData.timercount);

		// With the shared screen type set to video, even a valid config is ignored; four received
		// logs mean both later messages arrived before the check.
		AppConstantData.is_screen = "video";
		publish(gym, "settimerconfig-8-2-1-5");
		publish(gym, "settimerconfig-9-x-1-1");
		until(() -> ShadowLog.getLogsForTag("Received msg : ").size() >= 4);
		assertEquals(6000, AppConstantData.timercount);
	}

	@Test
	public void startAnnouncesTheScreenOnItsChannel() throws Exception {
		publish(gym, "settimerconfig-5-2-1-1");
		publish(gym, "settimerupdate-true-" + serverMillis() + "-false");
		// After the start, the server's join event for the screen's UUID must show on
		// GYM-4-pnpres, followed by a published {"a":"b"}.
		until(() -> ShadowLog.getLogsForTag("PUBNUB").stream().anyMatch(l -> l.msg.contains("\"action\":\"join\"")
				&& l.msg.contains(timer.pubnubtimer.getUUID()) && l.msg.startsWith(gym + "-4-pnpres")));
		until(() -> ShadowLog.getLogsForTag("PUBNUB").stream().anyMatch(l -> l.msg.contains("{\"a\":\"b\"}")));
	}

	@Test
	public void recreatedTimerScreenRunsTheWorkoutAlone() throws Exception {
		startTwoStationsOfTwoRounds();
		advance(1000);
		// Recreated 1 s into the run; 10 ms later the new instance shows 2 without another start
		// message and connects under its own UUID.
		timer = controller.recreate().get();
		advance(10);
		assertEquals("2", text());
		until(() -> ShadowLog.getLogsForTag("PUBNUB").stream().anyMatch(l -> l.msg.contains(timer.pubnubtimer.getUUID())));
		finishTwoStationsOfTwoRounds(1010);
	}

	@Test
	public void leavingClearsTheIdsAndShowsTheForm() throws Exception {
		timer.findViewById(R.id.imageView2).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(timer).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(timer).getString("gymId", ""));
		controller.pause().stop().destroy();

		TimerActivity other = open(TimerActivity.class, gym, "4").get();
		publish(gym, "settimerconfig-5-2-1-1");
		until(() -> other.timertext1.getVisibility() == View.VISIBLE);
		settle();
		// The destroyed screen's slot stays hidden after settle, so only the new instance took the
		// config.
		assertEquals(View.GONE, timer.timertext1.getVisibility());
		// Back press also leaves for the form and clears the saved screen ID.
		other.onBackPressed();
		assertTrue(other.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(other).getString("screenId", ""));
	}
}
