/*
 * Opens MainVideoActivity against the local server from ScreenTestSupport and checks how videos
 * are downloaded, cached and played per screen, how "update" and "clearcache" messages act, how
 * timer commands overlay the videos, the logo exits and the offline dialog. Each test gets a new
 * gym whose folder holds nine files. Messages go out through the server's publish path, and until
 * runs the main looper until the screen shows their effect.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Jobs 10-15: a video screen fed by the stand-in content server and driven over PubNub. */
@RunWith(RobolectricTestRunner.class)
public class MainVideoActivityTest {

	private String gym;
	private MainVideoActivity screen;

	/**
	 * Writes 01.mp4 to 09.mp4 at 500 plus their number in bytes, so 06.mp4 is 506 bytes and a
	 * cached length shows which file was fetched.
	 */
	@Before
	public void newGymWithNineVideos() throws Exception {
		gym = newGym();
		for (int i = 1; i <= 9; i++)
			serve("0" + i + ".mp4", 500 + i);
	}

	@After
	public void dropTheScreensCrashHandler() {
		// The screen installs a crash handler that restarts the screen and kills the process, as
		// the first test shows; clearing it keeps that handler from outliving this test.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * The server lists a gym folder sorted by name, so file names fix the order of stations.
	 */
	private void serve(String name, int size) throws Exception {
		File folder = new File(ScreenTestSupport.videos, gym);
		folder.mkdirs();
		Files.write(new File(folder, name).toPath(), new byte[size]);
	}

	private File cached(String name) {
		return new File(screen.getCacheDir(), "video/" + name);
	}

	/**
	 * The URI must end in /video/NAME, the cache path, so a view still playing the server's
	 * /videos/ URL doesn't count; String.valueOf turns a missing URI into text that never matches.
	 */
	private boolean plays(int id, String name) {
		VideoView video = (VideoView) screen.findViewById(id);
		return video != null && video.isPlaying() && String.valueOf(shadowOf(video).getVideoURIString()).endsWith("/video/" + name);
	}

	/**
	 * Screen two shows the fourth to sixth sorted files, so waiting for the third view to play
	 * 06.mp4 waits out its downloads.
	 */
	private ActivityController<MainVideoActivity> openScreenTwo() {
		ActivityController<MainVideoActivity> controller = open(MainVideoActivity.class, gym, "2");
		screen = controller.get();
		until(() -> plays(R.id.fragmentvideoplayer_videoview3, "06.mp4"));
		return controller;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void screenTwoDownloadsAndLoopsItsThreeStations() {
		openScreenTwo();
		assertEquals("STATION 4", text(R.id.textvideo1));
		assertEquals("STATION 6", text(R.id.textvideo3));
		assertNull(screen.findViewById(R.id.textvideo4));
		assertTrue(plays(R.id.fragmentvideoplayer_videoview1, "04.mp4"));
		assertTrue(plays(R.id.fragmentvideoplayer_videoview2, "05.mp4"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textlayout1).getVisibility());
		// 506 bytes is the whole of 06.mp4; 03.mp4 and 07.mp4, its neighbours in the sorted list,
		// must not be cached.
		assertEquals(506, cached("06.mp4").length());
		assertFalse(cached("03.mp4").exists());
		assertFalse(cached("07.mp4").exists());
		assertEquals("Downloading video ...", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// Calls the installed handler directly; the shadow only records the process kill, so the
		// test keeps running.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
		assertEquals(MainVideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void updatePlaysChangedAndAddedVideos() throws Exception {
		openScreenTwo();
		// Replacing 05.mp4 with 05b.mp4 changes one station: only the second view is expected to
		// switch, while the first keeps 04.mp4.
		new File(new File(ScreenTestSupport.videos, gym), "05.mp4").delete();
		serve("05b.mp4", 777);
		publish(gym, "update");
		until(() -> plays(R.id.fragmentvideoplayer_videoview2, "05b.mp4"));
		assertTrue(plays(R.id.fragmentvideoplayer_videoview1, "04.mp4"));
		new File(new File(ScreenTestSupport.videos, gym), "06.mp4").delete();
		serve("06b.mp4", 666);
		publish(gym, "update");
		until(() -> plays(R.id.fragmentvideoplayer_videoview3, "06b.mp4"));

		// A tenth file shifts the slice by one: sorted, the list is 01, 02, 03, 04, 05b, 06b, 07,
		// 08, 09, 10, and the first view now plays 05b and the third plays 07.
		serve("10.mp4", 510);
		publish(gym, "update");
		until(() -> plays(R.id.fragmentvideoplayer_videoview3, "07.mp4"));
		assertEquals("STATION 7", text(R.id.textvideo1));
		assertTrue(plays(R.id.fragmentvideoplayer_videoview1, "05b.mp4"));

		// With only 01.mp4 left, the wait goes by view identity: update, and then clearcache, are
		// each expected to put a new first view in place.
		for (File video : new File(ScreenTestSupport.videos, gym).listFiles())
			if (!video.getName().equals("01.mp4"))
				video.delete();
		View before = screen.findViewById(R.id.fragmentvideoplayer_videoview1);
		publish(gym, "update");
		until(() -> screen.findViewById(R.id.fragmentvideoplayer_videoview1) != before);
		View updated = screen.findViewById(R.id.fragmentvideoplayer_videoview1);
		publish(gym, "clearcache");
		until(() -> screen.findViewById(R.id.fragmentvideoplayer_videoview1) != updated);
		assertFalse(cached("01.mp4").exists());
	}

	@Test
	public void clearCacheDownloadsTheVideosAgain() throws Exception {
		openScreenTwo();
		// A stray 3-byte file in the cache folder must be gone after clearcache, and 06.mp4
		// fetched again to its full 506 bytes.
		Files.write(cached("stale.mp4").toPath(), new byte[3]);
		publish(gym, "clearcache");
		until(() -> !cached("stale.mp4").exists() && cached("06.mp4").length() == 506);
		until(() -> plays(R.id.fragmentvideoplayer_videoview3, "06.mp4"));
	}

	@Test
	public void timerTakesOverTheVideosUntilItStops() throws Exception {
		openScreenTwo();
		View frame = screen.findViewById(R.id.frame), timerframe = screen.findViewById(R.id.timerframe);
		View videos = screen.findViewById(R.id.mainLayout), fullTimer = screen.findViewById(R.id.timermainLayout);
		// Config fields are work seconds, rest seconds, rounds and stations, so this is 5 s of
		// work and 8 s of rest over three stations; serverMillis makes the start time now.
		publish(gym, "settimerconfig-5-8-1-3");
		publish(gym, "settimerupdate-true-" + serverMillis() + "-false");
		until(() -> text(R.id.timertextview).equals("5"));
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(View.VISIBLE, timerframe.getVisibility());
		assertEquals(View.GONE, fullTimer.getVisibility());
		// At 2 s in, 3 of the 5 work seconds remain and the full-screen timer is expected to cover
		// the videos.
		advance(2000);
		assertEquals(View.VISIBLE, fullTimer.getVisibility());
		assertEquals(View.GONE, videos.getVisibility());
		assertEquals("3", text(R.id.timertextview1));
		// At 6 s the work phase is over, and the 8 s rest shows the videos again with the move
		// prompt.
		advance(4000);
		assertEquals(View.VISIBLE, videos.getVisibility());
		assertEquals("Move Station", text(R.id.staymovetext1));
		assertEquals(200, ((FrameLayout.LayoutParams) screen.findViewById(R.id.timerLogoLayout).getLayoutParams()).leftMargin);

		publish(gym, "settimerupdate-false-0-false");
		until(() -> frame.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, timerframe.getVisibility());
		assertEquals(View.GONE, fullTimer.getVisibility());
	}

	@Test
	public void logosClearTheIdsAndShowTheForm() throws Exception {
		ActivityController<MainVideoActivity> left = openScreenTwo();
		screen.findViewById(R.id.logo).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString("gymId", ""));
		left.pause().stop().destroy();

		openScreenTwo();
		publish(gym, "settimerconfig-9-2-1-3");
		until(() -> screen.timertext3.getVisibility() == View.VISIBLE);
		settle();
		// The first screen was destroyed before this one opened; after settle its slot must stay
		// hidden although the config reached the new screen.
		assertEquals(View.GONE, left.get().timertext1.getVisibility());
		publish(gym, "settimerupdate-true-" + serverMillis() + "-false");
		until(() -> text(R.id.timertextview).equals("9"));
		screen.findViewById(R.id.imageTimerLogo).performClick();
		// Three seconds after the timer logo is clicked the count still reads 9, and the form
		// opens with the IDs cleared.
		advance(3000);
		assertEquals("9", text(R.id.timertextview));
		assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString("gymId", ""));
	}

	@Test
	public void offlineShowsTheDialogAndFetchesNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen is expected to show only the alert, build no station
		// views and never create its video cache folder.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		screen = open(MainVideoActivity.class, gym, "1").get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet Connection", shadowOf(alert).getTitle().toString());
		assertEquals("Please connect to working internet connection.", shadowOf(alert).getMessage().toString());
		assertNull(screen.findViewById(R.id.textvideo1));
		assertFalse(new File(screen.getCacheDir(), "video").exists());
	}
}
