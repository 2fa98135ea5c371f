package me.dranoro.enmusic;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.MediaServer;

/**
 * Starts the app in Robolectric against the media server stand-in on stubs/media, and prints the
 * song list once the fetched list has arrived: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Stopped in finally so the port is freed even when the run fails.
		MediaServer server = new MediaServer(new File("stubs/media"));
		try {
			EnglishMusic activity = Robolectric.buildActivity(EnglishMusic.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.list);
			final ListAdapter adapter = list.getAdapter();
			// The result is ignored: on timeout the loop below prints whatever rows there are,
			// possibly none.
			Waits.until(() -> adapter.getCount() > 0);
			System.out.println("宝宝儿歌: " + adapter.getCount() + " songs");
			for (int i = 0; i < adapter.getCount(); i++) {
				// No convertView is passed, so each call builds a fresh row bound to the song at
				// i.
				MusicListItem row = (MusicListItem) adapter.getView(i, null, list);
				System.out.println("  " + ((TextView) row.findViewById(R.id.name)).getText() + " "
						+ ((TextView) row.findViewById(R.id.status)).getText());
			}
		} finally {
			server.stop();
		}
	}
}
