/*
 * Dialog button handler that closes its dialog and, when the video activity has an ad layout,
 * switches that layout's ads off.
 */
package me.dranoro.enmusic;

import android.content.DialogInterface;

final class AdDisableDialogListener implements DialogInterface.OnClickListener {

    final VideoActivity activity;

    AdDisableDialogListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.adLayout != null) {
            activity.adLayout.setADEnable(false);
        }
    }
}
