package me.dranoro.enmusic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class CancelReceiver extends BroadcastReceiver {
    final DownloadService service;

    CancelReceiver(DownloadService downloadservice) {
        service = downloadservice;
    }

    public final void onReceive(Context paramContext, Intent paramIntent) {
        String mp3Id = paramIntent.getStringExtra("mp3Id");
        // The mp3Id extra may be null; cancelDownload then finds no task and does nothing.
        if (paramIntent.getAction().equals("me.dranoro.enmusic.service.DownloadService.cancel")) {
            service.cancelDownload(mp3Id);
            Log.d("DownloadService broadcast",
                    "send broadcast ok" );
        }
    }
}
