/*
 * Checks the video player screen opened from the song list. Setup stores three downloaded songs,
 * answers HTTP through the local MediaServer, clicks a list row and builds VideoActivity from the
 * intent that click started. Each test then drives the activity and uses assertPlaying to check
 * which file the video view holds and that it has started.
 */
package me.dranoro.enmusic;

import static me.dranoro.enmusic.EnglishMusicTest.openWithFetchedList;
import static me.dranoro.enmusic.EnglishMusicTest.row;
import static me.dranoro.enmusic.EnglishMusicTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import server.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private MediaServer server;
	private File folder;
	private VideoActivity activity;

	/** Songs 101 and 102 of the list are downloaded, and so is 105, which the list no longer has. */
	@Before
	public void openDownloadedSongFromList() throws Exception {
		// Becomes the JVM's HTTP proxy, so the list fetch is answered from stubs/media; tearDown
		// stops it after each test.
		server = new MediaServer(new File("stubs/media"));
		folder = new File(Environment.getExternalStorageDirectory(), "enmusic");
		folder.mkdirs();
		video(folder, "101", 20480);
		video(folder, "102", 24576);
		// Song 105 is reached by next in the stepping test below, so stepping covers downloaded
		// files that the list no longer has.
		video(folder, "105", 1000);
		EnglishMusic list = openWithFetchedList(3).get();
		((ListView) list.findViewById(R.id.list)).performItemClick(row(list, 1), 1, 1);
		// Row position 1 is clicked, and every test first expects 102, so that row is song 102;
		// setup() takes the activity through create, start and resume.
		activity = Robolectric.buildActivity(VideoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void assertPlaying(String id) {
		assertEquals(id, activity.mp3Id);
		assertEquals(new File(folder, id + ".mp4").getPath(), shadowOf(activity.videoView).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(activity.videoView).getCurrentVideoState());
	}

	private void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		// Runs what the button press posted to the main looper before the caller checks the dialog
		// and views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsVideoSizedFourByThreeAndAgainAtEnd() {
		assertPlaying("102");
		DisplayMetrics metrics = activity.getDisplayMetrics();
		int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);
		assertEquals(shorter, activity.videoView.getMeasuredWidth());
		// Width is the shorter screen side and height is three quarters of it, using integer
		// division: a shorter side of 480 gives 360.
		assertEquals(shorter * 3 / 4, activity.videoView.getMeasuredHeight());

		activity.videoView.stopPlayback();
		// Stopping playback and then firing the completion listener by hand stands for the end of
		// the clip; the same song must start again.
		shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
		assertPlaying("102");
	}

	@Test
	public void prevAndNextStepThroughDownloadsInIdOrderAndWrap() {
		// In id order the downloads are 101, 102, 105: from 102, next gives 105 and then wraps to
		// 101, and prev wraps back to 105 and then gives 102.
		activity.findViewById(R.id.next).performClick();
		assertPlaying("105");
		activity.findViewById(R.id.next).performClick();
		assertPlaying("101");
		activity.findViewById(R.id.prev).performClick();
		assertPlaying("105");
		activity.findViewById(R.id.prev).performClick();
		assertPlaying("102");
	}

	@Test
	public void touchHidesAndShowsAd() {
		// Each ACTION_DOWN on the video view flips the ad container between GONE and VISIBLE.
		activity.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, activity.adContainer.getVisibility());
		activity.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
	}

	@Test
	public void adOffDialogTurnsBannerOffOnYesOnly() {
		activity.findViewById(R.id.ad_off).performClick();
		// Each ad_off press opens a new dialog, so click acts on the one just shown: the negative
		// button leaves the banner layout visible and the positive one hides it.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.VISIBLE, activity.adLayout.getVisibility());

		activity.findViewById(R.id.ad_off).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.GONE, activity.adLayout.getVisibility());
	}
}
