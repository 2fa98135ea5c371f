/*
 * Touch handler over the video. Each finger-down flips the activity's isShow flag and shows or
 * hides the ad container to match. Touch events of every kind also show the media controller, and
 * returning true consumes the whole gesture.
 */
package me.dranoro.enmusic;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

final class VideoTouchListener implements View.OnTouchListener {

    final VideoActivity activity;
    final MediaController controller;

    VideoTouchListener(VideoActivity activity, MediaController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
		Log.d("VideoActivity---","click now " + activity.isShow);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d("VideoActivity-----", "Now is ol");
			if (activity.isShow) {
				activity.isShow = false;
				activity.adContainer.setVisibility(View.GONE);
			} else {
				activity.isShow = true;
				activity.adContainer.setVisibility(View.VISIBLE);
			}
		}
		controller.show(); 
		return true;
    }
}
