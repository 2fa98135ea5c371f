/*
 * Checks SpotManager's popup ads against a spot document served from a temporary folder. Each test
 * writes spot/spot.json and starts a popup. It then polls with Waits.until, which idles the main
 * looper between checks, for listener counts, popup windows and the spotData a SpotManager holds.
 * Popups are found among the window root views, and a popup's page is the last URL its web view
 * loaded. The shadowed WebView makes each load report success, so a popup can open.
 */
package net.youmi.android.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import me.dranoro.enmusic.EnglishMusic;
import me.dranoro.enmusic.Waits;
import server.MediaServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpotManagerTest.ShadowLoadingWebView.class)
public class SpotManagerTest {

	/** Robolectric loads no page by itself: every load finishes once the main looper idles. */
	@Implements(WebView.class)
	public static class ShadowLoadingWebView extends ShadowWebView {
		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Fires the web view client's page callbacks as a successful load would, then lets the
			// base shadow record the URL that page() reads.
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
		}
	}

	static final class Recorder implements SpotListener {
		/**
		 * Atomic counters, so counts set by listener calls on any thread are seen by the test's
		 * polling lambdas.
		 */
		final AtomicInteger opened = new AtomicInteger();
		final AtomicInteger closed = new AtomicInteger();

		public void onOpen() {
			opened.incrementAndGet();
		}

		public void onClose() {
			closed.incrementAndGet();
		}
	}

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private MediaServer server;
	private File spot;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws IOException {
		// showDuration is static and outlives a test, so every test sets it before any popup
		// starts.
		SpotManager.showDuration = 2000;
		File folder = temp.newFolder();
		new File(folder, "spot").mkdirs();
		// spot/spot.json under the served folder is the path in SpotApi.URL, so MediaServer
		// answers the fetch with this file.
		spot = new File(folder, "spot/spot.json");
		server = new MediaServer(folder);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serve(int c, String page) throws IOException {
		FileWriter writer = new FileWriter(spot);
		writer.write("{\"c\":" + c + ",\"pl\":\"http://ad.example/spot/" + page + "\"}");
		writer.close();
	}

	/** The popups shown in windows, newest last. */
	private static ArrayList<SpotView> shown() {
		ArrayList<SpotView> spots = new ArrayList<SpotView>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			// A popup is a window whose root's first child is a SpotView; all other windows are
			// skipped.
			if (root instanceof ViewGroup && ((ViewGroup) root).getChildAt(0) instanceof SpotView) {
				spots.add((SpotView) ((ViewGroup) root).getChildAt(0));
			}
		}
		return spots;
	}

	private static String page(SpotView view) {
		return shadowOf(view.webView).getLastLoadedUrl();
	}

	private String saved() {
		// A new SpotManager on each call, so the check reads what a freshly built manager holds
		// rather than the instance that is showing.
		return new SpotManager(context).spotData;
	}

	@Test
	public void songListShowsFetchedPopupUntilShowDurationEnds() throws Exception {
		serve(0, "page1.html");
		// Only setting up the song list screen starts this popup; the test makes no call to
		// showSpotAds.
		Robolectric.buildActivity(EnglishMusic.class).setup();
		assertTrue(Waits.until(() -> shown().size() == 1));
		SpotView view = shown().get(0);
		assertEquals("http://ad.example/spot/page1.html", page(view));
		assertEquals(View.VISIBLE, view.webView.getVisibility());
		// The popup's web view is cleared once showDuration has run out, which ends this wait.
		assertTrue(Waits.until(() -> view.webView == null));
	}

	@Test
	public void savedPopupShowsAtOnceWhileFreshOneIsFetched() throws Exception {
		serve(0, "page1.html");
		Recorder first = new Recorder();
		new SpotManager(context).showSpotAds(first);
		assertTrue(Waits.until(() -> first.opened.get() == 1));
		// By the time the popup opens, the fetched document has been saved.
		assertTrue(saved().contains("page1.html"));
		assertTrue(Waits.until(() -> first.closed.get() == 1));

		serve(0, "page2.html");
		Recorder next = new Recorder();
		new SpotManager(context).showSpotAds(next);
		assertTrue(Waits.until(() -> next.opened.get() == 1));
		// Index 1 is the second popup, because the first one's window is still listed; it shows
		// page1 from the saved document, not the page2 just served.
		assertEquals("http://ad.example/spot/page1.html", page(shown().get(1)));
		// The fresh page2 document replaces the saved one once it has been fetched.
		assertTrue(Waits.until(() -> saved().contains("page2.html")));
		assertTrue(Waits.until(() -> next.closed.get() == 1 && shown().get(1).webView == null));
	}

	@Test
	public void closedDocumentOrNoAnswerShowsNothing() throws Exception {
		serve(1, "page1.html");
		Recorder recorder = new Recorder();
		new SpotManager(context).showSpotAds(recorder);
		// Waits for the c:1 document to be saved, then idles the looper so its pending main-thread
		// work finishes before the second call.
		assertTrue(Waits.until(() -> saved() != null));
		shadowOf(Looper.getMainLooper()).idle();

		// Without the file, MediaServer answers 404, so the fetch gets no document.
		spot.delete();
		new SpotManager(context).showSpotAds(recorder);
		// Both calls share one recorder, so the counts are totals: one close, no open, and the
		// saved c:1 document is kept.
		assertTrue(Waits.until(() -> recorder.closed.get() == 1));
		assertEquals(0, shown().size());
		assertEquals(0, recorder.opened.get());
		assertTrue(saved().contains("\"c\":1"));
	}
}
