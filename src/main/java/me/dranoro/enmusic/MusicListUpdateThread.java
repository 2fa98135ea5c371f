/*
 * Worker thread that downloads the list text from the adapter's url and posts it to the handler as
 * a message with what 0. On any exception it posts a null object instead, which handleMessage
 * reports as a network error.
 */
package me.dranoro.enmusic;

import android.os.Handler;
import android.os.Message;

import me.dranoro.enmusic.storage.HttpDownloader;

final class MusicListUpdateThread extends Thread {

    final MusicListAdapter adapter;
    final Handler handler;

    MusicListUpdateThread(MusicListAdapter adapter, Handler handler) {
        this.adapter = adapter;
        this.handler = handler;
    }

    @Override
    public final void run() {
    	try {
            HttpDownloader httpDownloader = new HttpDownloader();
            String musicResponse = httpDownloader.fetchText(adapter.url);
            Message msg = handler.obtainMessage(0, musicResponse);
            msg.sendToTarget();
    	} catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage(0, null);
            msg.sendToTarget();
    	}
    }
}
