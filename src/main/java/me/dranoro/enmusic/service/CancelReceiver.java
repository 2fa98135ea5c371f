/*
 * Receives the download-cancel broadcast and passes its mp3Id extra to the owning DownloadService,
 * which marks that song's running task as cancelled. Broadcasts with any other action are ignored.
 */
package me.dranoro.enmusic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class CancelReceiver extends BroadcastReceiver {
    final DownloadService service;

    CancelReceiver(DownloadService downloadService) {
        service = downloadService;
    }

    public final void onReceive(Context context, Intent intent) {
        String mp3Id = intent.getStringExtra("mp3Id");
        // The id is read before the action check. A null id, or one with no running task, makes
        // cancelDownload do nothing.
        if (intent.getAction().equals("me.dranoro.enmusic.service.DownloadService.cancel")) {
            service.cancelDownload(mp3Id);
            Log.d("DownloadService broadcast",
                    "send broadcast ok" );
        }
    }
}
