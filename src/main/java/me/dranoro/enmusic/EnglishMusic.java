package me.dranoro.enmusic;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.youmi.android.popup.SpotManager;

/**
 * The song list, the app's start. It shows the cached list at once, fetches the new one, and
 * follows the download service through its broadcasts while it lives.
 */
public class EnglishMusic extends Activity {

	MusicListAdapter adapter;
	private ClickActionReceiver clickActionReceiver;
	private DownloadFinishReceiver downloadFinishReceiver;
	private DownloadingReceiver downloadingReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The cached list is loaded before the adapter is attached, so the first layout already
		// shows it.
		adapter = new MusicListAdapter(this);
		adapter.loadLocalMusicList();
		ListView listView = findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		// Registered here and removed in onDestroy, so the list keeps following the service while
		// paused or covered.
		clickActionReceiver = new ClickActionReceiver(adapter);
		registerReceiver(clickActionReceiver, new IntentFilter("me.dranoro.enmusic.ClickActionReceiver.click"));
		downloadFinishReceiver = new DownloadFinishReceiver(adapter);
		registerReceiver(downloadFinishReceiver, new IntentFilter("me.dranoro.enmusic.DownloadFinishReceiver.finish"));
		downloadingReceiver = new DownloadingReceiver(adapter);
		registerReceiver(downloadingReceiver, new IntentFilter("me.dranoro.enmusic.DownloadingReceiver.accept"));

		// opened from the download-finished notification
		String info = getIntent().getStringExtra("info");
		if (info != null) {
			TextView infoView = findViewById(R.id.info);
			infoView.setText(info);
			infoView.setVisibility(View.VISIBLE);
		}

		// Fetched last, once the receivers are up; the fetched songs are merged after the cached
		// rows.
		adapter.fetchMusicList();
		new SpotManager(this).showSpotAds(null);
	}

	/**
	 * Asks the download service which songs it is downloading; DownloadingReceiver hears the answer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent("me.dranoro.enmusic.sendrequest");
		// Limits the request to this app's own receivers, so only its download service hears it.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		// Must mirror the three registerReceiver calls in onCreate; unregistering a receiver that
		// was never registered throws.
		unregisterReceiver(clickActionReceiver);
		unregisterReceiver(downloadFinishReceiver);
		unregisterReceiver(downloadingReceiver);
		super.onDestroy();
	}
}
