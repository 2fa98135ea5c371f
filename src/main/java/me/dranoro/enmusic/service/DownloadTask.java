/*
 * Mutable record for one download, shared by the service and its worker thread.
 */
package me.dranoro.enmusic.service;

import android.app.Notification;
import android.widget.RemoteViews;

import me.dranoro.enmusic.Mp3Info;

final class DownloadTask {
    public Mp3Info mp3Info;
    public int id;
    public int progress;
    public Notification notification;
    public RemoteViews remoteViews;
    public int status;
}
