/*
 * Steps back to the previous downloaded video. It sorts the activity's video ids numerically,
 * finds the current id and picks the one before it, wrapping from the first to the last. It then
 * stores the new path and id on the activity and restarts playback.
 */
package me.dranoro.enmusic;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

final class PrevVideoListener implements View.OnClickListener {

	final VideoActivity activity;

	PrevVideoListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.sdDirectory = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator;
		ArrayList<String> mp3idlist = VideoActivity.listVideoIds(activity);
		int[] mp3id = new int[mp3idlist.size()];
		for (int i = 0; i < mp3id.length; i++) {
			mp3id[i] = Integer.parseInt(mp3idlist.get(i));
		}
		// Sorting is numeric, so 12 comes after 7, unlike the string order.
		Arrays.sort(mp3id);
		int position = Arrays.binarySearch(mp3id,
				Integer.parseInt(activity.mp3Id));
		Log.d("position===", "" + position);
		// With ids 3, 7 and 12 and the current id 3 at index 0, the first index wraps to 12.
		if (position == 0) {
			position = mp3id[mp3id.length - 1];
		} else {
			position = mp3id[position - 1];
		}
		// Maps the chosen number back to its string id so that the path keeps the file name
		// exactly as listed.
		for (int i = 0; i < mp3idlist.size(); i++) {
			if (position == Integer.parseInt(mp3idlist.get(i))) {
				activity.videoPath = activity.sdDirectory + activity.folderName
						+ File.separator + mp3idlist.get(i) + ".mp4";
				activity.mp3Id = mp3idlist.get(i);
				Log.d("prev path == ", activity.videoPath);
				break;
			}
		}
		activity.videoView.setVideoPath(activity.videoPath);
		activity.videoView.start();
	}
}
