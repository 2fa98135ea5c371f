/*
 * On playback end, reloads the current video path, takes focus and starts again, so a video loops
 * until its path is changed.
 */
package me.dranoro.enmusic;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoActivity activity;

    VideoCompletionListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
    	activity.videoView.setVideoPath(activity.videoPath);
    	activity.videoView.requestFocus();
    	activity.videoView.start();
    }
}
