/*
 * Negative button of the download confirmation prompt: it only cancels the dialog and starts
 * nothing.
 */
package me.dranoro.enmusic;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    final MusicListAdapter adapter;

    CancelDialogListener(MusicListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
    }
}
