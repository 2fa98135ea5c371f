package me.dranoro.enmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Hears the service's answer to "me.dranoro.enmusic.sendrequest": the ids it has started, in a
 * Bundle extra "StringArray" that holds the list under the same key.
 */
final class DownloadingReceiver extends BroadcastReceiver {
    final MusicListAdapter adapter;

    DownloadingReceiver(MusicListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("me.dranoro.enmusic.DownloadingReceiver.accept")) {
            // The list sits one level down: the Bundle under "StringArray", then the ArrayList
            // under the same key inside that Bundle.
            Bundle bundle = intent.getBundleExtra("StringArray");
            Log.d("EnglishMusic broadcast", "downloading list received");
            adapter.markListDownloading(bundle.getStringArrayList("StringArray"));
        }
    }
}
