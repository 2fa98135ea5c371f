/*
 * Tests the song list screen under Robolectric against MediaServer serving stubs/media, and holds
 * the static helpers that DownloadServiceTest imports. Each test gets a fresh server and the
 * <external storage>/enmusic folder, writes any cached list or videos there, opens EnglishMusic,
 * and usually waits for the fetched list to reach a count. Rows are read by asking the adapter for
 * a new view per position, so they reflect the adapter's current state. Broadcasts and dialog
 * clicks are completed by idling the main looper.
 */
package me.dranoro.enmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import me.dranoro.enmusic.service.DownloadService;
import server.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class EnglishMusicTest {

	/**
	 * The toast shown when the list cannot be fetched.
	 */
	static final String NETWORK_ERROR = "网络错误，无法更新歌曲列表";

	private MediaServer server;
	private File folder;

	@Before
	public void setUp() throws IOException {
		server = new MediaServer(new File("stubs/media"));
		folder = new File(Environment.getExternalStorageDirectory(), "enmusic");
		// Created so that tests can write a cached list and videos before opening the screen;
		// fetchedListShownWhenMusicFolderIsGone relies on it being empty.
		folder.mkdirs();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void write(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	static void video(File folder, String id, long size) throws IOException {
		// setLength makes a file of exactly size bytes without writing content; the tests only use
		// its length.
		RandomAccessFile file = new RandomAccessFile(new File(folder, id + ".mp4"), "rw");
		file.setLength(size);
		file.close();
	}

	static void wifi() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is the only case NetworkUtil.isNetworkAvailable accepts, so a
		// tap then starts the download without asking.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static MusicListItem row(EnglishMusic activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// A null convertView makes the adapter build a new row bound to the item's current state
		// instead of reusing a view.
		return (MusicListItem) list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static ActivityController<EnglishMusic> openWithFetchedList(int count) throws InterruptedException {
		// setup runs create, start and resume; the list is fetched in the background, so the count
		// is polled, and a count that never matches fails the assertion.
		ActivityController<EnglishMusic> controller = Robolectric.buildActivity(EnglishMusic.class).setup();
		final EnglishMusic activity = controller.get();
		assertTrue(Waits.until(() -> activity.adapter.getCount() == count));
		return controller;
	}

	static void send(Intent intent) {
		// The broadcast is queued, and idling the main looper delivers it to the receivers
		// registered in onCreate before the test reads rows.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensCachedListThenAppendsFetchedSongs() throws Exception {
		// A cached line reads id, name and size in bytes.
		write(new File(folder, "music_list.txt"), "101,旧名字,20480\n");
		video(folder, "101", 20480);
		// Three rows: the cached 101 plus 102 and 103 from the server.
		EnglishMusic activity = openWithFetchedList(3).get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertSame(activity.adapter, list.getAdapter());
		assertSame(activity.adapter, list.getOnItemClickListener());
		// the cached song keeps its row, the fetched ones are appended and the cache rewritten
		MusicListItem row = row(activity, 0);
		assertEquals("旧名字", text(row, R.id.name));
		assertEquals("[已下载]", text(row, R.id.status));
		assertEquals(View.GONE, row.findViewById(R.id.cancel).getVisibility());
		assertEquals("两只老虎", text(row(activity, 1), R.id.name));
		assertEquals("[未下载]", text(row(activity, 2), R.id.status));
		// The row keeps its cached name, while the rewritten cache holds the server's name for
		// 101.
		assertEquals("101,小星星,20480\n102,两只老虎,24576\n103,生日快乐,28672\n",
				new me.dranoro.enmusic.storage.FileUtils().readFile("music_list.txt"));
	}

	@Test
	public void unreachableServerShowsNetworkError() throws Exception {
		// With the server stopped before the screen opens, the fetch fails.
		server.stop();
		Robolectric.buildActivity(EnglishMusic.class).setup();
		assertTrue(Waits.until(() -> ShadowToast.showedToast(NETWORK_ERROR)));
	}

	@Test
	public void unparsableCacheWarnsAndIsDeleted() throws Exception {
		server.stop();
		File cache = new File(folder, "music_list.txt");
		// "big" is not a number, so the cached line cannot be parsed.
		write(cache, "101,小星星,big\n");
		Robolectric.buildActivity(EnglishMusic.class).setup();
		// Checked right after setup with no wait, since the cache is read in onCreate through
		// loadLocalMusicList.
		assertTrue(ShadowToast.showedToast("您的歌曲列表，已经不是最新列表，请确保网络能正常更新"));
		assertFalse(cache.exists());
	}

	@Test
	public void videoRenamedToItsIdIsKeptByCleanup() throws Exception {
		// the cached song "a1" finds its video by size, and the rename gives it a name that is no number
		write(new File(folder, "music_list.txt"), "a1,本地歌,1000\n");
		// A file named 7 of 1000 bytes matches the cached song a1, which also has 1000 bytes; the
		// test expects it to become a1.mp4.
		video(folder, "7", 1000);
		// Four rows: a1 plus the three fetched songs.
		EnglishMusic activity = openWithFetchedList(4).get();
		assertEquals("[已下载]", text(row(activity, 0), R.id.status));
		assertTrue(new File(folder, "a1.mp4").exists());
	}

	@Test
	public void fetchedListShownWhenMusicFolderIsGone() throws Exception {
		// Only create runs, so the fetch is started but not yet complete when the folder is
		// removed; delete succeeds because setUp left the folder empty.
		final EnglishMusic activity = Robolectric.buildActivity(EnglishMusic.class).create().get();
		// the folder is cleared from storage before the fetched list comes in
		assertTrue(folder.delete());
		assertTrue(Waits.until(() -> activity.adapter.getCount() == 3));
	}

	@Test
	public void tapPlaysDownloadedSongOrStartsDownload() throws Exception {
		video(folder, "101", 20480);
		EnglishMusic activity = openWithFetchedList(3).get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// 101 has its video on disk, so the tap opens VideoActivity with the song instead of
		// downloading it.
		list.performItemClick(row(activity, 0), 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("101", ((Mp3Info) play.getSerializableExtra("mp3Info")).getId());

		// on mobile data a dialog asks first, with the size in MB
		list.performItemClick(row(activity, 1), 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Song 102 is listed with 24576 bytes, which the dialog shows as 0.02.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("两只老虎 将会消耗您0.02M手机流量"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The negative button starts no service.
		assertNull(shadowOf(activity).getNextStartedService());
		list.performItemClick(row(activity, 1), 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the positive button, the service intent carries song 102.
		assertEquals("102", ((Mp3Info) shadowOf(activity).getNextStartedService().getSerializableExtra("mp3Info")).getId());

		// on Wi-Fi the download starts at once
		wifi();
		list.performItemClick(row(activity, 2), 2, 2);
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("103", ((Mp3Info) download.getSerializableExtra("mp3Info")).getId());
	}

	@Test
	public void listFollowsDownloads() throws Exception {
		ActivityController<EnglishMusic> controller = openWithFetchedList(3);
		EnglishMusic activity = controller.get();
		send(new Intent("me.dranoro.enmusic.ClickActionReceiver.click").putExtra("mp3Id", "102"));
		// The click broadcast alone makes the cancel button visible.
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.cancel).getVisibility());

		// The video is written before the finish broadcast, so the row then reads as downloaded.
		video(folder, "102", 24576);
		send(new Intent("me.dranoro.enmusic.DownloadFinishReceiver.finish").putExtra("mp3Id", "102"));
		assertEquals("[已下载]", text(row(activity, 1), R.id.status));
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.cancel).getVisibility());
		assertTrue(ShadowToast.showedToast("下载成功，点击播放"));

		// coming back, the screen asks the service what it downloads and marks the answer
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// Broadcasts were cleared just before, so the first one recorded is the request sent from
		// onResume.
		controller.pause().resume();
		assertEquals("me.dranoro.enmusic.sendrequest",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		Bundle bundle = new Bundle();
		ArrayList<String> ids = new ArrayList<String>();
		ids.add("103");
		// The list sits in a Bundle under the same key as the extra, as DownloadingReceiver reads
		// it.
		bundle.putStringArrayList("StringArray", ids);
		send(new Intent("me.dranoro.enmusic.DownloadingReceiver.accept").putExtra("StringArray", bundle));
		assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.cancel).getVisibility());
	}

	@Test
	public void rowShowsPictureOnceFetched() throws Exception {
		write(new File(folder, "music_list.txt"), "109,本地歌,1000\n");
		EnglishMusic activity = openWithFetchedList(4).get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// getChildAt uses the laid-out children; child 1 is song 101, since the cached 109 comes
		// first.
		final ImageView picture = (ImageView) list.getChildAt(1).findViewById(R.id.picture);
		// The row shows the placeholder until the background fetch posts a bitmap on the main
		// thread.
		assertTrue(Waits.until(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.picture_placeholder));
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);
		// The fetched picture is also saved into the folder.
		assertTrue(new File(folder, "101.jpg").exists());
		// the server has no picture of song 109: the row keeps its placeholder
		ImageView none = (ImageView) list.getChildAt(0).findViewById(R.id.picture);
		// No bitmap came back for 109, so its placeholder was never replaced.
		assertEquals(R.drawable.picture_placeholder, shadowOf(none.getDrawable()).getCreatedFromResId());
	}
}
