/*
 * Runs DownloadService end to end under Robolectric. Each test serves media over HTTP, opens the
 * list, taps a row on Wi-Fi and builds the service from the very intent the list started. It then
 * waits for notification 1 to carry a final ticker. It checks the notification's progress text,
 * the saved or removed file in <external storage>/enmusic, the row status, and whether the service
 * stopped itself. tearDown expects every test to have assigned server.
 */
package me.dranoro.enmusic;

import static me.dranoro.enmusic.EnglishMusicTest.openWithFetchedList;
import static me.dranoro.enmusic.EnglishMusicTest.row;
import static me.dranoro.enmusic.EnglishMusicTest.text;
import static me.dranoro.enmusic.EnglishMusicTest.video;
import static me.dranoro.enmusic.EnglishMusicTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import me.dranoro.enmusic.service.DownloadService;
import server.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private MediaServer server;
	/**
	 * The same folder in which Mp3Info.hasVideoFile looks for <id>.mp4.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "enmusic");
	private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void tearDown() {
		server.stop();
	}

	/** Serves one song whose video on the server has the given length. */
	private void serve(String line, String id, long length) throws IOException {
		// Mirrors the server layout: babymusic/music_list.txt holds the single list line, and
		// music/<id>.mp4 is a video of the given length.
		File media = temp.newFolder();
		new File(media, "babymusic").mkdirs();
		new File(media, "music").mkdirs();
		write(new File(media, "babymusic/music_list.txt"), line + "\n");
		video(new File(media, "music"), id, length);
		server = new MediaServer(media);
	}

	/** Taps the row on Wi-Fi and starts the service with the intent the list sends. */
	private static ServiceController<DownloadService> tap(EnglishMusic activity, int position) {
		EnglishMusicTest.wifi();
		((ListView) activity.findViewById(R.id.list)).performItemClick(row(activity, position), position, position);
		// The tap only records the service intent, so the test takes it from the shadow and feeds
		// it to a built service; startCommand(0, 1) gives start id 1.
		Intent intent = shadowOf(activity).getNextStartedService();
		return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	private String progress(Notification notification) {
		// The progress sits in the notification's RemoteViews, and applying them inflates real
		// views whose text can be read.
		return text(notification.contentView.apply(RuntimeEnvironment.getApplication(), null), R.id.progress_text);
	}

	private boolean ended(String ticker) {
		// The running and the finished notification share id 1, so the ticker tells which state it
		// is in.
		Notification notification = shadowOf(notifications).getNotification(1);
		return notification != null && ticker.equals(String.valueOf(notification.tickerText));
	}

	@Test
	public void downloadShowsProgressThenFinishes() throws Exception {
		// past 21 MB, where a percentage in int arithmetic overflows
		serve("120,大歌,25000000,e", "120", 25000000);
		// 25000000 bytes times 100 is 2500000000, above the int limit of 2147483647, so the
		// progress only reaches 100% if the percentage is computed without overflow.
		EnglishMusic activity = openWithFetchedList(1).get();
		ServiceController<DownloadService> controller = tap(activity, 0);
		Notification running = shadowOf(notifications).getNotification(1);
		assertEquals("歌曲:大歌 正在下载中...",
				text(running.contentView.apply(RuntimeEnvironment.getApplication(), null), R.id.title));

		// The running notification object is kept, and it must still show 100% once the ticker
		// turns to success.
		assertTrue(Waits.until(() -> ended("下载成功!")));
		assertEquals("100%", progress(running));
		assertEquals(25000000, new File(folder, "120.mp4").length());
		// The service stops itself after its only download ends.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertEquals("[已下载]", text(row(activity, 0), R.id.status));
		assertTrue(ShadowToast.showedToast("下载成功，点击播放"));

		// opened from the finished notification, the list shows its text
		Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
		// The saved intent of the pending intent carries the info extra that EnglishMusic.onCreate
		// shows in R.id.info.
		EnglishMusic reopened = Robolectric.buildActivity(EnglishMusic.class, open).setup().get();
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.info).getVisibility());
		assertEquals("歌曲:大歌 下载成功!", text(reopened.getWindow().getDecorView(), R.id.info));
	}

	@Test
	public void downloadCutShortFailsAndRemovesPartialFile() throws Exception {
		// The list line claims 30000 bytes but the server sends a 1000-byte video, and the test
		// expects failure with no partial file left behind.
		serve("105,短歌,30000,e", "105", 1000);
		EnglishMusic activity = openWithFetchedList(1).get();
		ServiceController<DownloadService> controller = tap(activity, 0);

		assertTrue(Waits.until(() -> ended("下载失败！")));
		assertFalse(new File(folder, "105.mp4").exists());
		assertEquals("[未下载]", text(row(activity, 0), R.id.status));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void cancelStopsRunningDownload() throws Exception {
		// stubs/media provides the three-song list that the rows below rely on.
		server = new MediaServer(new File("stubs/media"));
		EnglishMusic activity = openWithFetchedList(3).get();

		// a video server that sends a third of song 102, then waits
		final CountDownLatch release = new CountDownLatch(1);
		// Binds to loopback on a free port; the cached thread pool lets the handler block in await
		// without holding up other requests.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.createContext("/", exchange -> {
			if (!exchange.getRequestURI().getPath().equals("/music/102.mp4")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			// Announces 24576 bytes but sends only 8192 at first, so progress stalls at 8192 /
			// 24576 = 33% until release.
			exchange.sendResponseHeaders(200, 24576);
			OutputStream out = exchange.getResponseBody();
			try {
				out.write(new byte[8192]);
				out.flush();
				// Waits at most 10 seconds; if the download was cancelled, the later write can
				// fail, and the catch closes the exchange.
				release.await(10, TimeUnit.SECONDS);
				out.write(new byte[16384]);
				out.close();
			} catch (InterruptedException | IOException e) {
				exchange.close();
			}
		});
		slow.start();
		// The service's video request reaches the slow server through the http.proxyPort system
		// property.
		System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
		try {
			ServiceController<DownloadService> controller = tap(activity, 1);
			final Notification running = shadowOf(notifications).getNotification(1);
			// 33% appears only after the first 8192 bytes have arrived.
			assertTrue(Waits.until(() -> "33%".equals(progress(running))));

			// a second tap starts nothing
			controller.startCommand(0, 2);
			// The second start command, with start id 2, is for the song already in progress.
			assertTrue(ShadowToast.showedToast("此歌曲正在下载中，请稍等..."));

			// a list opened anew asks the service, which answers with the songs it has started
			final EnglishMusic again = Robolectric.buildActivity(EnglishMusic.class).setup().get();
			// The new activity's onResume sends the request, and the service's accept broadcast
			// must mark song 102 cancellable.
			assertTrue(Waits.until(() -> row(again, 1).findViewById(R.id.cancel).getVisibility() == View.VISIBLE));

			row(activity, 1).findViewById(R.id.cancel).performClick();
			// The click's main-looper work runs before the rest of the video is released, so the
			// cancel is in place while the download still waits for bytes.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			release.countDown();
			assertTrue(Waits.until(() -> ended("下载失败！")));
			// Progress must not move past 33% after the cancel.
			assertEquals("33%", progress(running));
			assertFalse(new File(folder, "102.mp4").exists());
			assertEquals("[未下载]", text(row(activity, 1), R.id.status));
			assertEquals(View.GONE, row(activity, 1).findViewById(R.id.cancel).getVisibility());
		} finally {
			// Releasing again frees the handler thread when an assertion failed first; counting
			// down a latch already at zero does nothing.
			release.countDown();
			slow.stop(0);
		}
	}
}
