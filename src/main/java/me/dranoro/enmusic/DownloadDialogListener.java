/*
 * Positive button of the download confirmation prompt. It shows a starting toast, points the
 * prepared intent, which already carries the track, at the download service, and starts that
 * service.
 */
package me.dranoro.enmusic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import me.dranoro.enmusic.service.DownloadService;

final class DownloadDialogListener implements DialogInterface.OnClickListener {

    final MusicListAdapter adapter;
    final Context context;
    final Intent intent;

    DownloadDialogListener(MusicListAdapter adapter, Context context, Intent intent) {
        this.adapter = adapter;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(context, "开始下载，请稍等...", Toast.LENGTH_SHORT).show();
        // setClass changes the target of the intent in place, so the same intent object built by
        // the adapter is the one sent.
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }
}
