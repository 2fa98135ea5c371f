/*
 * Relays the download service's start broadcast to the list: an intent with the click action has
 * its mp3Id extra handed to the adapter's setDownloading.
 */
package me.dranoro.enmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hears that the download service started a song, so its row offers cancel.
 */
final class ClickActionReceiver extends BroadcastReceiver {
    final MusicListAdapter adapter;

    ClickActionReceiver(MusicListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onReceive(Context context, Intent intent) {
        // Calls equals on the action, so an intent without an action would throw here.
        if (intent.getAction().equals("me.dranoro.enmusic.ClickActionReceiver.click")) {
            String mp3Id = intent.getStringExtra("mp3Id");
            Log.d("EnglishMusic broadcast", "download started " + mp3Id);
            adapter.setDownloading(mp3Id);
        }
    }
}
