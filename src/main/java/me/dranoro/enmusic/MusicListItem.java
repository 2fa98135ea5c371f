package me.dranoro.enmusic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashSet;

import me.dranoro.enmusic.storage.HttpDownloader;

/**
 * One row of the song list (the root of mp3_list.xml): name, status, picture and cancel button.
 */
public final class MusicListItem extends LinearLayout {

	/** Pictures being fetched; touched on the main thread only, so each is fetched once at a time. */
	private static final HashSet loading = new HashSet();

	final Context context;
	private Mp3Info info;

	public MusicListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Rebinding a recycled row replaces info, which makes a picture fetch still running for the
	 * previous song skip its update.
	 */
	public void bind(Mp3Info mp3Info) {
		info = mp3Info;
		((TextView) findViewById(R.id.name)).setText(mp3Info.getName());
		((TextView) findViewById(R.id.status)).setText(mp3Info.getStatus());
		Button cancel = findViewById(R.id.cancel);
		cancel.setVisibility(mp3Info.isCanCancel() && !mp3Info.isCancel() ? View.VISIBLE : View.GONE);
		// A new listener on every bind, so a recycled row's button acts on the song it now shows.
		cancel.setOnClickListener(new CancelButtonListener(this, mp3Info, cancel));

		ImageView picture = findViewById(R.id.picture);
		// The name is albumPic plus ".jpg", the same name loadPicture fetches, so a fetched
		// picture is read from disk on later binds.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "enmusic" + File.separator + mp3Info.getAlbumPic() + ".jpg");
		if (file.exists()) {
			picture.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		} else {
			picture.setImageResource(R.drawable.picture_placeholder);
			loadPicture(mp3Info, picture);
		}
	}

	/**
	 * Fetches and saves the picture off the main thread, then shows it if this row still shows
	 * the same song.
	 */
	private void loadPicture(final Mp3Info song, final ImageView picture) {
		final String imageName = song.getAlbumPic() + ".jpg";
		// add is false while the name is already being fetched; no second thread starts, and this
		// row keeps its placeholder.
		if (!loading.add(imageName)) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = new HttpDownloader().downloadImage(imageName);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Removed on the main thread even when the fetch gave null, so a later
						// bind tries again.
						loading.remove(imageName);
						// Identity check: the row may show another song by now.
						if (bitmap != null && info == song) {
							picture.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}
}
