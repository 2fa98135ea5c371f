package me.dranoro.enmusic;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;

/**
 * One song of the list. It travels to the download service as the Serializable extra "mp3Info";
 * the cancel flag is read by the download thread while the list sets it.
 */
public class Mp3Info implements Serializable {
	/**
	 * Fixed explicitly, so adding fields does not change the id the "mp3Info" extra is read back
	 * with.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String size;
	private String albumPic;
	private String status;
	/**
	 * canCancel marks a song as downloading; cancel records a pressed cancel. The row shows its
	 * button only while the first is true and the second false.
	 */
	private boolean canCancel;
	/**
	 * volatile so the download thread sees a value set on the main thread without further locking.
	 */
	private volatile boolean cancel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getAlbumPic() {
		return albumPic;
	}

	public void setAlbumPic(String albumPic) {
		this.albumPic = albumPic;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isCanCancel() {
		return canCancel;
	}

	public void setCanCancel(boolean canCancel) {
		this.canCancel = canCancel;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * True when <external storage>/enmusic/<id>.mp4 exists, whatever its size.
	 */
	public boolean hasVideoFile() {
		// Same path as MusicListItem and VideoActivity build, so all three look in one folder.
		String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		return new File(baseDir + "enmusic" + File.separator + id + ".mp4").exists();
	}

	@Override
	public String toString() {
		return "Mp3Info [id=" + id + ", name=" + name + ", size=" + size + ", status=" + status + "]";
	}
}
