/*
 * Dialog button handler that only dismisses the dialog it was clicked in and leaves the video
 * activity unchanged.
 */
package me.dranoro.enmusic;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final VideoActivity activity;

    DismissDialogListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
