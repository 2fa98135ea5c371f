/*
 * Fetches music, cover images and text over HTTP from ROOT_URL and hands the music and images to
 * FileUtils for storage. openStream opens a connection with 60-second connect and read timeouts
 * and returns its body stream. downloadMusic and downloadImage pass that stream on, and each first
 * constructs a FileUtils so that the static storage root is set. The url field holds the last URL
 * opened and is shared by all methods of an instance.
 */
package me.dranoro.enmusic.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import me.dranoro.enmusic.Mp3Info;

public final class HttpDownloader
{
  public static final String ROOT_URL = "http://res.example/music/";
  private URL url = null;

  private InputStream openStream(String urlString)
          throws IOException
  {
    this.url = new URL(urlString);
    Log.d("downloadurl--->", urlString);
    HttpURLConnection connection = (HttpURLConnection)this.url.openConnection();
    connection.setConnectTimeout(60000);
    connection.setReadTimeout(60000);
    return connection.getInputStream();
  }

  // Returns 0 when downloaded completely, 1 when already present, -1 on failure.
  public final int downloadMusic(Mp3Info info, String fileDir, ProgressListener listener)
  {
    // Starts at 1 so that the skip path, where a file of the expected size already exists, reports
    // the file as already present.
    int result = 1;
    Log.d("HttpDownloader--", "Mp3Info ===" + info.toString());
    try {
      // sets the storage root
      new FileUtils();
      String fileName = info.getId() + ".mp4";
      String fileUrl = ROOT_URL + fileName;
      // The size string must be numeric; a parse failure is caught below and gives -1.
      int oriSize = Integer.parseInt(info.getSize());
      File existing = new File(Environment.getExternalStorageDirectory()
              .getAbsolutePath() + File.separator + fileDir + File.separator + fileName);
      // Downloads when the file is missing or its length differs, for example 5000 bytes expected
      // but 4096 on disk.
      if (!FileUtils.isFileExists(fileName, fileDir) || existing.length() != oriSize) {
        File audioFile = FileUtils.saveMusic(fileDir, info, openStream(fileUrl), listener);
        Log.d("filesize==", String.format("downfile=%d, orifile=%d", audioFile == null ? -1 : audioFile.length(), oriSize));
        // A cancelled or short download leaves a file whose length differs from oriSize, which
        // gives -1; only an exact length match gives 0.
        result = audioFile == null ? -1 : audioFile.length() != oriSize ? -1 : 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = -1;
    }
    return result;
  }

  public final String fetchText(String urlStr)
  {
    Log.d("urlStr>>>===", urlStr);
    StringBuffer sb = new StringBuffer();
    BufferedReader reader = null;
    try {
      this.url = new URL(urlStr);
      Log.d("urlStr>>>===", urlStr);
      HttpURLConnection connection = (HttpURLConnection)this.url.openConnection();
      // A stalled read fails after the read timeout instead of blocking.
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(30000);
      String line = null;
      reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      while ((line = reader.readLine()) != null)
        sb.append(line + "\n");
      // Returns the body with each line ending in a newline; any failure yields null.
      return sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        reader.close();
      } catch (Exception closeException) {
        closeException.printStackTrace();
        return null;
      }
    }
    return null;
  }

  public final Bitmap downloadImage(String imageName)
  {
    Bitmap bitmap = null;
    InputStream input = null;
    try {
      Log.d("HttpDownloader--imageUrl--->", ROOT_URL + imageName);
      input = openStream(ROOT_URL + imageName);
      // decodeStream returns null for data it cannot decode.
      bitmap = BitmapFactory.decodeStream(input);
      new FileUtils();
			String dirName = "enmusic";
			// The image is stored in enmusic under its server name; when saveBitmap returns no
			// file, the method returns null.
			if (FileUtils.saveBitmap(dirName, imageName, bitmap) == null) {
				bitmap = null;
			}
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (input != null)
          input.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return bitmap;
  }
}
