/*
 * Downloads songs in the background, one worker thread per accepted start request, and reports
 * each download through notifications and broadcasts. onStart records a DownloadTask under the
 * song id, posts a 0% notification and starts a DownloadThread. That thread posts op_progress and
 * op_finish messages through handler, and handleMessage handles them on the thread that created
 * the handler. serviceCount tracks unfinished accepted requests, and the service stops itself when
 * it reaches zero. The cancel and request receivers read downloadTasks and downloadIds to cancel a
 * task or report which ids were requested.
 */
package me.dranoro.enmusic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.dranoro.enmusic.EnglishMusic;
import me.dranoro.enmusic.Mp3Info;
import me.dranoro.enmusic.R;
import me.dranoro.enmusic.storage.FileUtils;

public class DownloadService extends Service implements Handler.Callback {
	private CancelReceiver cancelReceiver = new CancelReceiver(this);
	// request downloading informations form this service
	private RequestReceiver requestReceiver = new RequestReceiver(this);
	/**
	 * Used as the notification id and PendingIntent request code for each task. It starts at 1 and
	 * rises by one per accepted request, so downloads running at the same time keep separate
	 * notifications.
	 */
	private int nextId = 1;

	// operation
	static final int op_progress = 2;
	static final int op_finish = 1;
	/**
	 * Assigned in onStart before the worker thread starts, because DownloadThread posts through
	 * this field.
	 */
	Handler handler = null;

	// download ids
	ArrayList downloadIds = new ArrayList();

	private Context context = null;
	private EnglishMusic musicActivity = null;

	// tasks
	private HashMap downloadTasks = new HashMap();
	/**
	 * Passed to the downloader as the storage subfolder and reused to find the partial file after
	 * a failed download, so both uses must name the same folder.
	 */
	String filePrefix = "enmusic";

	/**
	 * Rises in onStart and falls on each duplicate request or finished download. Two accepted
	 * songs give 2, and the service stops after both finish.
	 */
	private int serviceCount = 0;
	String currentId = null;
	FileUtils fileUtils = new FileUtils();

	/**
	 * Only sets the cancel flag on the song's Mp3Info. The task stays in downloadTasks until its
	 * thread posts op_finish.
	 */
	public final void cancelDownload(String mp3Id) {
		Log.d("DownloadService-- cancelDownload", "mp3Id ==" + mp3Id);
		
		if (downloadTasks.containsKey(mp3Id)) {
			DownloadTask info = (DownloadTask) downloadTasks.get(mp3Id);
			Log.d("DownloadService === info ", "info to cancel == " + info);
			info.mp3Info.setCancel(true);
		}
	}
	
	/**
	 * 处理消息
	 * 
	 * @param msg
	 *            消息对象
	 */
	public boolean handleMessage(Message msg) {
		// For both codes, DownloadThread sets obj to its DownloadTask.
		DownloadTask info = (DownloadTask) msg.obj;
		String indicator = "";
		switch (msg.what) {
		case op_finish:

			// Removing the entry lets the same song be requested again.
			downloadTasks.remove(info.mp3Info.getId());
			// status holds the downloader's result. Values 0 and 1 count as success, and any other
			// value counts as failure and deletes the partial file.
			switch (info.status) {
			case 0:
			case 1:
				indicator = "下载成功!";
				break;
			default:
				indicator = "下载失败！";
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String filePath = path + File.separator;

				// The partial file that saveMusic wrote: <root>/<prefix>/<id>.mp4.
				File uncompleteFile = new File(filePath + filePrefix
						+ File.separator + info.mp3Info.getId() + ".mp4");
				// A missing file makes delete return false, which is ignored.
				uncompleteFile.delete();
				Log.d("DownloadService--", "uncomplete file ==" + uncompleteFile);
			}

			String text = String.format("歌曲:%s %s", info.mp3Info.getName(),
					indicator);

			NotificationManager manager = (NotificationManager) super
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					android.R.drawable.stat_sys_download_done, indicator,
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Context ctx = getApplicationContext();
			Intent t = new Intent();
			t.setClass(ctx, EnglishMusic.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("info", text);
			t.putExtras(mBundle);
			t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CharSequence contentTitle = "宝宝儿歌";
			CharSequence contentText = text;
			// Because the request code is the task id, each song gets its own PendingIntent.
			// Without it, FLAG_UPDATE_CURRENT would overwrite another song's "info" extra.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, info.id, t,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(ctx, contentTitle, contentText,
					contentIntent);
			// Reusing the task id replaces that task's progress notification with the result.
			manager.notify(info.id, notification);

			// 如果全部下载完成则终止服务
			serviceCount--;
			Log.d("DownloadService---", "serviceCount==" + serviceCount);
			if (serviceCount == 0) {
				stopSelf();
				Log.d("DownloadService---", "stopService sucess");
			}

			// service will inform activity where downloading happens
			Intent mIntent = new Intent();
			mIntent
					.setAction("me.dranoro.enmusic.DownloadFinishReceiver.finish");
			mIntent.putExtra("mp3Id",info.mp3Info.getId());
			mIntent.setPackage(getPackageName());
			getApplicationContext().sendBroadcast(mIntent);

			break;
		// Updates the task's stored views and posts its stored notification again under the same
		// id.
		case op_progress:
			Log.d("update download", "=" + info.progress + "%");
			info.remoteViews.setProgressBar(R.id.progress, 100, info.progress,
					false);
			info.remoteViews.setTextViewText(R.id.progress_text, info.progress
					+ "%");
			((NotificationManager) super
					.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
					info.id, info.notification);
			break;
		}
		return true;
	}

	@SuppressWarnings("unused")
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		// unregister receiver
		unregisterReceiver(cancelReceiver);
		unregisterReceiver(requestReceiver);

		super.onDestroy();

	}

	// start service method
	// when service is started, the onstart() method will be called
	public void onStart(Intent intent, int startId) {
		
		// Counted before the duplicate check and taken back on a duplicate, so only accepted
		// requests stay counted.
		serviceCount++;
		
		Log.d("DownloadService--", serviceCount + "");

		// The starting intent must carry an "mp3Info" extra; its id is the key for every map and
		// list here.
		Mp3Info mp3Info = (Mp3Info) intent.getSerializableExtra("mp3Info");

		Context ctx = getApplicationContext();
		// 如果下载队列中存在相同歌曲，则不下载
		if (downloadTasks.containsKey(mp3Info.getId())) {
			// no new task is started, so this request never finishes
			serviceCount--;
			Toast.makeText(ctx, "此歌曲正在下载中，请稍等...", Toast.LENGTH_SHORT).show();
		} else {
			// tell listeners which item was clicked for download
			Intent mIntent = new Intent();			
			mIntent
					.setAction("me.dranoro.enmusic.ClickActionReceiver.click");
			mIntent.putExtra("mp3Id",mp3Info.getId());
			mIntent.setPackage(getPackageName());
			ctx.sendBroadcast(mIntent);
			
			Log.d("Service", mp3Info.toString());

			DownloadTask info = new DownloadTask();
			info.mp3Info = mp3Info;
			info.remoteViews = new RemoteViews(getPackageName(),
					R.layout.notification);
			info.id = nextId++;
			downloadTasks.put(mp3Info.getId(), info);
			
			downloadIds.add(mp3Info.getId());
			
			// Handler(this) binds to the looper of the thread running onStart, so handleMessage
			// runs there and not on the worker thread.
			handler = new Handler(this);
			DownloadThread downloader = new DownloadThread(this, info);

			// receive cancel action
			registerReceiver(cancelReceiver, new IntentFilter(
					"me.dranoro.enmusic.service.DownloadService.cancel"));
			
			// request string array in downloading
			registerReceiver(requestReceiver, new IntentFilter(
					"me.dranoro.enmusic.sendrequest"));

			new Thread(downloader).start();
			NotificationManager manager = (NotificationManager) super
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					android.R.drawable.stat_sys_download, "",
					System.currentTimeMillis());
			Intent t = new Intent();
			t.setClass(ctx, EnglishMusic.class);
			// All progress notifications share request code 0 and carry no extras, so they open
			// the activity the same way.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, t,
					PendingIntent.FLAG_UPDATE_CURRENT);

			String title = String.format("歌曲:%s 正在下载中...", info.mp3Info
					.getName());
			notification.contentView = info.remoteViews;
			info.remoteViews.setTextViewText(R.id.title, title);
			info.remoteViews
					.setProgressBar(R.id.progress, 100, 0, false);
			info.remoteViews.setTextViewText(R.id.progress_text, "0%");
			notification.contentIntent = contentIntent;
			info.notification = notification;
			// The first notify shows 0% under the task id; later op_progress messages update this
			// notification.
			manager.notify(info.id, notification);

		}
	}

}
