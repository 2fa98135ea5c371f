/*
 * Plays the video of the song that arrives as the Mp3Info extra, <external
 * storage>/enmusic/<id>.mp4, in a ResizingVideoView added to the video container. Separate
 * listener classes take over completion, touches, the previous and next buttons and the ad-off
 * dialog, and each receives the activity itself. The package-visible fields hold the current id,
 * path and ad state. listVideoIds lists the ids of the videos on disk.
 */
package me.dranoro.enmusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import java.io.File;
import java.util.ArrayList;

import net.youmi.android.banner.BannerAdView;

/**
 * Plays a downloaded song's video, steps to the previous or next downloaded one, and shows a
 * banner ad that a touch hides or shows again.
 */
public class VideoActivity extends Activity {

	BannerAdView adLayout;
	View adContainer;
	/**
	 * Starts true because onCreate adds the banner visible.
	 */
	boolean isShow = true;
	String sdDirectory;
	/**
	 * Joined to sdDirectory both for videoPath and for the folder that listVideoIds scans.
	 */
	final String folderName = "enmusic";
	String mp3Id;
	String videoPath;
	ResizingVideoView videoView;
	int rotation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		// The intent must carry an Mp3Info under "mp3Info"; without it getId throws a
		// NullPointerException.
		Mp3Info mp3Info = (Mp3Info) getIntent().getSerializableExtra("mp3Info");
		mp3Id = mp3Info.getId();
		sdDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		videoPath = sdDirectory + folderName + File.separator + mp3Id + ".mp4";

		adContainer = findViewById(R.id.ad_container);
		adLayout = new BannerAdView(this);
		((ViewGroup) adContainer).addView(adLayout);

		videoView = new ResizingVideoView(this, this);
		((ViewGroup) findViewById(R.id.video_container)).addView(videoView);
		MediaController controller = new MediaController(this);
		videoView.setMediaController(controller);
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
		videoView.setOnTouchListener(new VideoTouchListener(this, controller));

		findViewById(R.id.prev).setOnClickListener(new PrevVideoListener(this));
		findViewById(R.id.next).setOnClickListener(new NextVideoListener(this));
		findViewById(R.id.ad_off).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(VideoActivity.this).setTitle("温馨提示").setMessage("要关闭广告吗？")
						.setPositiveButton("Yes", new AdDisableDialogListener(VideoActivity.this))
						.setNegativeButton("No", new DismissDialogListener(VideoActivity.this)).create().show();
			}
		});

		// The path is set only after the controller and listeners are attached, so completion and
		// touch handling are in place when playback starts.
		videoView.setVideoPath(videoPath);
		videoView.requestFocus();
		videoView.start();
	}

	DisplayMetrics getDisplayMetrics() {
		// Each call reads the default display afresh, so the result follows a rotation.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * The ids of the <id>.mp4 files in the activity's folder, as strings.
	 */
	static ArrayList<String> listVideoIds(VideoActivity activity) {
		ArrayList<String> ids = new ArrayList<String>();
		// listFiles returns null when the folder is missing or unreadable, and the result is then
		// an empty list; otherwise the order is whatever listFiles gives.
		File[] files = new File(activity.sdDirectory + activity.folderName).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				if (name.endsWith(".mp4")) {
					// For example "12.mp4" yields "12", while "12.jpg" is skipped.
					ids.add(name.substring(0, name.length() - ".mp4".length()));
				}
			}
		}
		return ids;
	}
}
