/*
 * Backs the song list view. It loads a cached list file from external storage, fetches a fresh
 * list on a worker thread, merges the two and builds one row view per track. Each list line is
 * comma separated, starting with id, name and byte size, and each parsed item is checked against
 * its video file on disk to set its status label. musicInfos holds display order while
 * musicInfoMap indexes the same objects by id, so status changes made through the map show up in
 * the rows. State changes end by calling every registered observer.
 */
package me.dranoro.enmusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import me.dranoro.enmusic.service.DownloadService;
import me.dranoro.enmusic.storage.FileUtils;

public final class MusicListAdapter implements Handler.Callback, AdapterView.OnItemClickListener, ListAdapter {

	private Context context;
	/**
	 * Row order for the list; getItem and getView index into it, so positions follow insertion
	 * order.
	 */
	private ArrayList musicInfos = new ArrayList();
	/**
	 * The same item objects keyed by id, used to skip duplicates while merging and to find a row
	 * when download events arrive.
	 */
	private HashMap musicInfoMap = new HashMap();
	/**
	 * Observers registered by the list view, notified in registration order.
	 */
	private ArrayList observers = new ArrayList();

	final String url;
	private String logTag = "MusicListAdapter--";
	private String fileName = "music_list.txt";
	private final String folderName = "enmusic";

	public MusicListAdapter(Context context) {
		// The list file name is both the tail of the remote path and the name of the local cache
		// inside folderName.
		url = "http://media.example/babymusic/" + fileName;
		this.context = context;
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must be called on a thread that
	 * has one; the fetched text comes back through handleMessage on that thread.
	 */
	public void fetchMusicList() {
		Handler handler = new Handler(this);
		MusicListUpdateThread thread = new MusicListUpdateThread(this, handler);
		thread.start();
	}

	/**
	 * Builds one item from a line whose first three fields are id, name and the exact byte size of
	 * the finished video. Returns null when the id would place the file outside the music folder.
	 * A line with fewer than three fields or a non-numeric size throws.
	 */
	private static Mp3Info parseMusicInfo(String text, String baseDir) {
		Mp3Info mp3Info = new Mp3Info();
		String[] line = text.split(",");
		mp3Info.setId(line[0]);
		mp3Info.setName(line[1]);
		mp3Info.setSize(line[2]);
		// The album picture key reuses the id.
		mp3Info.setAlbumPic(line[0]);
		mp3Info.setCanCancel(false);
		mp3Info.setCancel(false);
		File file = new File(baseDir + "enmusic" + File.separator + line[0] + ".mp4");
		// Rejects ids that resolve outside the folder, so the delete below cannot reach outside
		// it.
		if (!isInsideFolder(file, new File(baseDir + "enmusic"))) {
			Log.d("MusicListAdapter--skip entry", line[0]);
			return null;
		}
		int mp4size = Integer.parseInt(line[2]);
		String status = "";
		Log.d("MusicListAdapter--file====>", "" + file);
		if (mp3Info.hasVideoFile()) {
			// A file whose length differs from the listed size counts as incomplete and is
			// deleted. A missing file has length 0, so it also lands here unless the listed size
			// is 0.
			if (file.length() != mp4size) {
				file.delete();
				status = "[未下载]";
			} else {
				Log.d("MusicListAdapter--mp4size==", String.format("mp4size==%d, filesize==%d", mp4size, file.length()));
				status = "[已下载]";
			}
		} else {
			// Otherwise storage decides from the size text: a return of 0 means not downloaded,
			// and any other value means downloaded.
			int code = new FileUtils().renameByFileSize(line[0], line[2]);
			if (code == 0) {
				status = "[未下载]";
			} else {
				status = "[已下载]";
			}
		}
		mp3Info.setStatus(status);
		return mp3Info;
	}

	/**
	 * Compares canonical paths, which resolve dot-dot segments and links, so an id such as ../x
	 * resolves beside the folder and fails. The trailing separator stops a sibling such as
	 * enmusic2 from matching as a prefix, and any I/O error counts as outside.
	 */
	private static boolean isInsideFolder(File file, File folder) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Parses the downloaded list text into items. Any exception, such as a line with fewer than
	 * four fields, discards the whole result and returns null so the caller shows the network
	 * error.
	 */
	private static ArrayList parseMusicList(String text) {
		ArrayList musicInfo = null;
		try {
			new FileUtils();
			// sd卡的根目录
			String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
				musicInfo = new ArrayList();
				String[] lines = text.split("\n");
				Log.d("MusicListAdapter--items_num", "" + lines.length);
				Mp3Info mp3Info;
				for (int i = 0; i < lines.length; i++) {
					String[] line = lines[i].split(",");
					// indexOf gives -1 when there is no e, which skips the line; any found
					// position, even 0, falls to the default branch.
					int index = line[3].indexOf('e');
					switch (index) {
					case -1:
						break;
					// only entries whose fourth field contains 'e' are used
					default:
						mp3Info = parseMusicInfo(lines[i], baseDir);
						if (mp3Info != null) {
							musicInfo.add(mp3Info);
						}
						break;
					}
				}
				Log.d("MusicListAdapter--music_info==", musicInfo.toString());
				// Cleanup of old files in the folder runs only after every line has been parsed
				// without an exception.
				FileUtils.deleteOldFiles("enmusic");
		} catch (Exception e) {
			e.printStackTrace();
			musicInfo = null;
		}
		return musicInfo;
	}

	/**
	 * Fills the list from the cached file, creating the folder first when it is absent. Items
	 * loaded here go into musicInfoMap, so a later handleMessage keeps these objects and skips
	 * fetched items with the same id.
	 */
	public void loadLocalMusicList() {
		FileUtils fileUtils = new FileUtils();
		// sdcard的根目录
		String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		Log.d("MusicListAdapter--red rom", "sd");
		// 如果不存在创建该目下的文件夹
		if (!FileUtils.isDirExists(folderName)) {
			FileUtils.createDir(folderName);
		}
		try {
			// 只读取该文件夹下的music_list.txt
			boolean hasCachedList = FileUtils.isFileExists(fileName, folderName);
			Log.d("MusicListAdapter--hasCachedList===", "" + hasCachedList);
			if (hasCachedList) {
				Mp3Info mp3Info;
				String text = fileUtils.readFile(fileName);
				String[] lines = text.split("\n");
				for (int i = 0; i < lines.length; i++) {
					// Unlike the remote parse, cached lines are not filtered on the fourth field.
					mp3Info = parseMusicInfo(lines[i], baseDir);
					if (mp3Info != null) {
						musicInfos.add(mp3Info);
						musicInfoMap.put(mp3Info.getId(), mp3Info);
					}
				}
			}
			Log.d("MusicListAdapter--sdmusicinfos===>", musicInfos.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "您的歌曲列表，已经不是最新列表，请确保网络能正常更新", Toast.LENGTH_LONG);
			toast.show();
			// On any read or parse failure the cache file is deleted; items already added before
			// the failure stay in the list.
			File file = new File(baseDir + folderName + File.separator + fileName);
			Log.d("MusicListAdapter--file====>", "" + file);
			file.delete();
			Log.d("MusicListAdapter--sdmusicinfos===>", "" + musicInfos);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getCount() {
		return musicInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return musicInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, consistent with hasStableIds returning false.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MusicListItem listItem;
		// Reuses the recycled row when one is passed; the mp3_list layout root must be a
		// MusicListItem, or the cast fails.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			listItem = (MusicListItem) inflater.inflate(R.layout.mp3_list, null);
		} else {
			listItem = (MusicListItem) view;
		}
		listItem.bind((Mp3Info) musicInfos.get(position));
		return listItem;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Runs on the Handler's thread with the worker's text in obj. Null text or a failed parse only
	 * shows a toast. Otherwise the cache file is deleted and rewritten item by item, and items
	 * with new ids are appended after the existing ones. Always returns true.
	 */
	@Override
	public boolean handleMessage(Message message) {
		try {
			String text = (String) message.obj;
			if (text == null) {
				Log.d("MusicListAdapter handleMessage", "网络出错 result=null");
				Toast toast = Toast.makeText(context, "网络错误，无法更新歌曲列表", Toast.LENGTH_LONG);
				toast.show();
			} else {
				ArrayList list = parseMusicList(text);
				if (list == null) {
					Toast toast = Toast.makeText(context, "网络错误，无法更新歌曲列表", Toast.LENGTH_LONG);
					toast.show();
				} else {
					// 将该文件删除，以便重新写入
					// sd卡的根目录
					String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
					File file = new File(baseDir + folderName + File.separator + fileName);
					file.delete();
					FileUtils fileUtils = new FileUtils();
					// 写入文件
					for (int i = 0, size = list.size(); i < size; i++) {
						Mp3Info mp3Info = (Mp3Info) list.get(i);
						Log.d("wantto", "mp3Info to write to file ===" + mp3Info.getId());
						fileUtils.saveSongInfo(mp3Info);

						// Ids already loaded keep their existing object, so flags such as cancel
						// or downloading on that object survive the refresh.
						if (!musicInfoMap.containsKey(mp3Info.getId())) {
							musicInfos.add(mp3Info);
							musicInfoMap.put(mp3Info.getId(), mp3Info);
						}
					}
				}
			}
			// Observers are notified on every path through the try block, including the error
			// toasts, unless an exception is thrown first.
			notifyDataChanged();
			Log.d("MusicListAdapter--webmusicinfs===>", musicInfos.toString());
			Log.d("MusicListAdapter--notifyDataChanged", "true");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return musicInfos.size() <= 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Plays the track when its file is complete. Otherwise it starts a download at once when
	 * NetworkUtil reports the network available, or asks for confirmation first, showing the size
	 * in MB.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// sd卡的根目录
		String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		Mp3Info mp3Info = (Mp3Info) musicInfos.get(position);
		Intent intent = new Intent();
		// The item travels as an intent extra, so Mp3Info must be Parcelable or Serializable.
		intent.putExtra("mp3Info", mp3Info);
		int mp4size = Integer.parseInt(mp3Info.getSize());
		File file = new File(baseDir + folderName + File.separator + mp3Info.getId() + ".mp4");
		Log.d("MusicListAdapter--mp4size===>", String.format("string mp4size = %s, int mp4size = %d", mp3Info.getSize(), mp4size));
		if (mp3Info.hasVideoFile() && file.length() == mp4size) {
			intent.setClass(context, VideoActivity.class);
			context.startActivity(intent);
		} else {
			Log.d(logTag + "onclicklistener==", "" + NetworkUtil.isNetworkAvailable(context));
			if (NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, "开始下载，请稍等...", Toast.LENGTH_SHORT).show();
				intent.setClass(context, DownloadService.class);
				context.startService(intent);
			} else {
				// For example, 5,000,000 bytes gives 4.768..., which is shown as 4.76.
				double m = mp4size / (1024 * 1024.0);
				BigDecimal b = new BigDecimal(m);
				float f = b.setScale(2, BigDecimal.ROUND_FLOOR).floatValue(); // size in MB, two decimal places rounded down
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("歌曲--" + mp3Info.getName() + " 将会消耗您" + f + "M手机流量，确定要下载吗？" + "\n" + "建议使用无线网络下载").setTitle("温馨提示").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("Yes", new DownloadDialogListener(this, context, intent)).setNegativeButton("No", new CancelDialogListener(this));
				builder.create().show();
			}
		}
	}

	/**
	 * Marks each id as downloading. Each call notifies observers, so n ids cause n notifications,
	 * and an empty list returns with none.
	 */
	public void markListDownloading(ArrayList downloadingIds) {
		int i = 0;
		int size = downloadingIds.size();
		if (size == 0) {
			Log.d("MusicListAdapter", "the size of downloading is 0");
			return;
		}
		for (i = 0; i < size; i++) {
			String mp3Id = (String) downloadingIds.get(i);
			setDownloading(mp3Id);
		}
	}

	/**
	 * Clears the cancel option and sets the downloaded label only when the file on disk matches
	 * the listed size. Observers are notified even for an unknown id.
	 */
	public void onDownloadFinished(String id) {
		Mp3Info mp3Info = (Mp3Info) musicInfoMap.get(id);
		if (mp3Info != null) {
			mp3Info.setCanCancel(false);
			String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
			File file = new File(baseDir + folderName + File.separator + id + ".mp4");
			if (mp3Info.hasVideoFile() && file.length() == Integer.parseInt(mp3Info.getSize())) {
				mp3Info.setStatus("[已下载]");
				Toast.makeText(context, "下载成功，点击播放", Toast.LENGTH_SHORT).show();
			}
		}
		notifyDataChanged();
	}

	public void setDownloading(String id) {
		Mp3Info mp3Info = (Mp3Info) musicInfoMap.get(id);
		// Only a track whose status is the not-downloaded label gains a cancel option.
		if (mp3Info != null && mp3Info.getStatus() == "[未下载]") {
			mp3Info.setCanCancel(true);
		}
		notifyDataChanged();
	}

	/**
	 * Each observer's onChanged makes the bound list redraw; the calls run on the current thread.
	 */
	private void notifyDataChanged() {
		Log.d("MusicListAdapter notifyDataChanged", String.format("musicinfos size = %d", musicInfos.size()));
		for (int i = 0; i < observers.size(); i++) {
			DataSetObserver observer = (DataSetObserver) observers.get(i);
			Log.d("MusicListAdapter notifyDataChanged", String.format("observer.onChanged i=%d", i));
			observer.onChanged();
		}
	}

	/**
	 * Duplicates are not checked, so an observer registered twice is notified twice.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

}
