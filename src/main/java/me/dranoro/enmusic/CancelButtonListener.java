/*
 * Cancel button on a list row: marks the track cancelled and hides the button. It then broadcasts
 * a cancel request carrying the track id and deletes that track's saved video file.
 */
package me.dranoro.enmusic;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import me.dranoro.enmusic.storage.FileUtils;

final class CancelButtonListener implements View.OnClickListener {

    final MusicListItem item;
    final Mp3Info info;
    final Button button;

    CancelButtonListener(MusicListItem item, Mp3Info info, Button button) {
        this.item = item;
        this.info = info;
        this.button = button;
    }

    @Override
	public final void onClick(View view) {
	    Log.d("MusicListItem===", "click cancel button ok");
		
	    info.setCancel(true);
		button.setVisibility(View.GONE);
		Intent cancelIntent = new Intent();
		// The broadcast goes out by action name, so any receiver filtering on this action gets the
		// track id under the mp3Id key.
		cancelIntent.setAction("me.dranoro.enmusic.service.DownloadService.cancel");
		cancelIntent.putExtra("mp3Id", info.getId());
		item.context.sendBroadcast(cancelIntent);
		new FileUtils().deleteMp4(info.getId());
		
		Log.d("MusicListItem", "mp3 is going canceled == " + info.isCancel());
	    Log.d("MusicListItem", "mp3Info=====" +info.getId());
	}
}
