package me.dranoro.enmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears that a download ended, successfully or not, so the row shows its new status.
 */
final class DownloadFinishReceiver extends BroadcastReceiver {
    final MusicListAdapter adapter;

    DownloadFinishReceiver(MusicListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * No success or failure flag travels in the intent; only the id is read, and the adapter
     * decides the row's new status from it.
     */
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("me.dranoro.enmusic.DownloadFinishReceiver.finish")) {
            String mp3Id = intent.getStringExtra("mp3Id");
            Log.d("EnglishMusic broadcast", "download finished " + mp3Id);
            adapter.onDownloadFinished(mp3Id);
        }
    }
}
