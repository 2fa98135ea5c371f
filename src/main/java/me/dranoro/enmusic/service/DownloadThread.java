/*
 * Runs one download on a worker thread and turns chunk callbacks into whole-percent updates for
 * the service. It posts op_progress only when the percent rises, then posts op_finish with the
 * downloader's result.
 */
package me.dranoro.enmusic.service;

import android.util.Log;

import me.dranoro.enmusic.storage.HttpDownloader;
import me.dranoro.enmusic.storage.ProgressListener;

final class DownloadThread implements Runnable, ProgressListener {
    final DownloadService service;
    private DownloadTask task = null;
    private int progress;
    private int totalSize;

    public DownloadThread(DownloadService service, DownloadTask downloadTask) {
        this.service = service;
        this.task = downloadTask;
        this.task.progress = 0;
        // The song size must parse as an int; a non-numeric string throws here, during onStart.
        totalSize = Integer.parseInt(downloadTask.mp3Info.getSize());
        Log.d("mp4size===>", String.format("string mp4size = %s, int mp4totalsize = %d", downloadTask.mp3Info.getSize(), totalSize));
        progress = 0;
    }

    @Override
    public final void onProgress(int size) {
        // Each callback adds its chunk to the running byte total.
        progress += size;
        // Percent done, e.g. 300000 of 1200000 bytes gives 25; computed in long so that a large
        // video does not overflow.
        int percent = (int) (progress * 100L / totalSize);
        // Equal or lower values send nothing, so at most one update is sent per percent.
        if (percent > task.progress) {
            Log.d("DownloadThread progress", String.format("total=%d,size=%d,currentSize=%d,progress=%d", totalSize, size, progress, percent));
            task.progress = percent;
            // Dropping queued progress messages leaves at most one pending update for the handler
            // to draw.
            service.handler.removeMessages(DownloadService.op_progress);
            service.handler.obtainMessage(DownloadService.op_progress, task).sendToTarget();
        }
    }

    @Override
    public final void run() {
        Log.d("Thread--->",""+Thread.currentThread().getId());
        int result = -1;
        Log.d("DownloadService result","result === "+result);
        Log.d("DownloadService mp3Id==",task.mp3Info.getId());

        HttpDownloader downloader = new HttpDownloader();
        // Blocks until the download ends. The returned code decides, in handleMessage, between
        // success and the failure path that deletes the partial file.
        result = downloader.downloadMusic(task.mp3Info, service.filePrefix, this);
        task.status = result;
        service.handler.obtainMessage(DownloadService.op_finish, task).sendToTarget();
    }
}
