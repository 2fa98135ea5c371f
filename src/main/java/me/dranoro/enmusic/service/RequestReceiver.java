/*
 * Answers a "sendrequest" broadcast by sending back the service's downloadIds list, restricted to
 * the app's own package. The list holds the id of each request onStart accepted.
 */
package me.dranoro.enmusic.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final class RequestReceiver extends BroadcastReceiver {

    RequestReceiver(DownloadService downloadService) {
        service = downloadService;
    }

    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals("me.dranoro.enmusic.sendrequest")) {
            Log.d("DownloadService", "request received");

            Bundle bundle = new Bundle();
            // The list is wrapped in a Bundle under "StringArray", and that bundle is put in the
            // intent under the same key. A receiver must therefore read the bundle first and then
            // the list from it.
            bundle.putStringArrayList("StringArray", service.downloadIds);
            Intent msgIntent = new Intent();
            msgIntent.setAction("me.dranoro.enmusic.DownloadingReceiver.accept");
            msgIntent.setPackage(context.getPackageName());
            msgIntent.putExtra("StringArray", bundle);
            context.sendBroadcast(msgIntent);
        }

    }

    final DownloadService service;
}
