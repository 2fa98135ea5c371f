/*
 * Keeps the app's files in external storage: downloaded mp4 audio, jpg cover images and a
 * comma-separated song list, each under a directory below rootPath. rootPath is a static field
 * that only the constructor sets, so a FileUtils must be constructed before any static method
 * builds a path; until then paths begin with "null". saveBitmap and saveMusic create the
 * directory, then the file through createFile, which rejects names that resolve outside that
 * directory. Most failures are printed rather than thrown, so callers see null, 0 or an empty
 * string instead.
 */
package me.dranoro.enmusic.storage;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.dranoro.enmusic.Mp3Info;

public final class FileUtils {
  /**
   * Shared by every instance and every static method; each constructor call overwrites it with the
   * same storage root.
   */
  public static String rootPath = null;
  private File currentFile = null;
  private BufferedReader reader = null;
  private String line = null;
  /**
   * Song list file kept in appDir; saveSongInfo appends one id,name,size line to it per call.
   */
  private String listFileName = "music_list.txt";
  private String appDir = "enmusic";

  public FileUtils() {
    // The value ends with a separator, so later paths are built as rootPath + dirName with no
    // separator between them.
    rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    Log.d("FileUtils--SDcardroot==", rootPath);
  }

  public static File createDir(String dirName) {
    File dir = new File(rootPath + dirName + File.separator);
    // mkdir returns false when the directory already exists or cannot be made; the result is only
    // printed, and the File is returned either way.
    System.out.println(
        "create dir " + dir.mkdir()
    );
    return dir;
  }

  public static File saveBitmap(String dirName, String fileName, Bitmap bitmap) {
    File file = null;
    BufferedOutputStream out = null;
    try {
      createDir(dirName);
      file = createFile(fileName, dirName);
      out = new BufferedOutputStream(new FileOutputStream(file));
      // Written as JPEG at quality 80, whatever extension the caller's file name carries.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
      out.flush();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        out.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return file;
  }

  public static File saveMusic(String dirName, Mp3Info info, InputStream input, ProgressListener listener) {
    File file = null;
    FileOutputStream output = null;
    try {
      // Named after the song id, so id 42 gives 42.mp4, the same name that downloadMusic checks
      // before downloading.
      String fileName = info.getId() + ".mp4";
      createDir(dirName);
      file = createFile(fileName, dirName);
      output = new FileOutputStream(file);
      byte[] buffer = new byte[4096];
      int bytesRead;
      // A cancel set before the first read returns the freshly created, empty file.
      if (info.isCancel())
        return file;
      // The cancel flag is checked after each read, so a cancel leaves a partial file. The
      // listener gets the size of each chunk (up to 4096 bytes), not a running total.
      while (((bytesRead = input.read(buffer)) != -1) && (!info.isCancel())) {
        output.write(buffer, 0, bytesRead);
        listener.onProgress(bytesRead);
      }
      Log.d("FileUtils--", "getIsCancel===" + info.isCancel());
      output.flush();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        output.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // file is null if createFile threw; the caller then gets null.
    if (file != null)
      Log.d("FileUtils--filesize==", "" + file.length());
    return file;
  }

  private static void appendSongInfo(String id, String name, String size, File file) {
    FileWriter fw = null;
    try {
      // The true argument opens the file in append mode, so each call adds one line and keeps the
      // earlier entries.
      fw = new FileWriter(file, true);
      fw.write(id + "," + name + "," + size + "\n");
      fw.flush();
      Log.d("FileUtils--songinfo.txt===>", id + "," + name + "," + size + "\n");
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (fw != null)
          fw.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static boolean isFileExists(String fileName, String dirName) {
    File file = new File(rootPath + dirName + File.separator + fileName);
    return file.exists();
  }

  public static boolean isDirExists(String dirName) {
    File file = new File(rootPath + dirName + File.separator);
    return file.exists();
  }

  private static boolean isInsideDir(File file, File dir) {
    try {
      // The trailing separator makes a sibling such as enmusic2 fail the prefix test for enmusic.
      // Canonical paths resolve .. first, so a name like ../x is rejected. A path that cannot be
      // resolved counts as outside.
      String base = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  private static File createFile(String fileName, String dirName) throws IOException {
    File file = new File(rootPath + dirName + File.separator + fileName);
    if (!isInsideDir(file, new File(rootPath + dirName))) {
      throw new IOException("Invalid file name: " + fileName);
    }
    System.out.println("FileUtils--file-->" + file);
    // createNewFile leaves an existing file in place; saveMusic then truncates it when it opens a
    // FileOutputStream over it.
    file.createNewFile();
    return file;
  }

  public static void deleteOldFiles(String dirName) {
    ArrayList fileList = listMp4Files(dirName);
    for (int i = 0; i < fileList.size(); i++) {
      // Expects names of the form "<number>.mp4"; any other name, such as one that
      // renameByFileSize gave, is kept.
      String[] nameParts = ((File) fileList.get(i)).getName().split("\\.");
      try {
        // For example, 42.mp4 is deleted while 150.mp4 is kept.
        if (Integer.parseInt(nameParts[0]) < 100)
          ((File) fileList.get(i)).delete();
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
  }

  private static ArrayList listMp4Files(String dirName) {
    ArrayList mp4List = new ArrayList();
    // listFiles returns null when the directory is missing; there is then nothing to list.
    File[] files = new File(rootPath + File.separator + dirName).listFiles();
    if (files == null)
      return mp4List;
    for (int i = 0; i < files.length; i++) {
      // Matches any name that ends in mp4, with or without a dot before it.
      if (files[i].getName().endsWith("mp4"))
        mp4List.add(files[i]);
    }
    return mp4List;
  }

  public final void saveSongInfo(Mp3Info song) {
    try {
      String id = song.getId();
      String name = song.getName();
      String size = song.getSize();
      // The first call creates the list file in appDir; later calls append to the existing file.
      if (!isFileExists(listFileName, appDir)) {
        currentFile = createFile(listFileName, appDir);
        appendSongInfo(id, name, size, currentFile);
      } else {
        currentFile = new File(rootPath + appDir + File.separator + listFileName);
        appendSongInfo(id, name, size, currentFile);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  // Renames the first mp4 (and its jpg) whose size matches to the given name; 1 if found, else 0.
  public final int renameByFileSize (String newName, String musicSize)
  {
    ArrayList mp4Files = listMp4Files(appDir);
    if (mp4Files != null)
      for (int i = 0; i < mp4Files.size() ; i++ )
      {
        Log.d("FileUtils--", "mp4Filesize  == " + ((File)mp4Files.get(i)).length() + ", musicsize ====" + musicSize);
        // Matches on exact byte length, so musicSize 3000 matches a 3000-byte file; the first
        // match in listing order wins.
        if (((File)mp4Files.get(i)).length() != Integer.parseInt(musicSize))
          continue;
        String[] nameParts = ((File)mp4Files.get(i)).getName().split("\\.");
        File foundFile = new File(rootPath + File.separator + appDir + File.separator + nameParts[0] + ".mp4");
        Log.d("FileFind--", "file  find === " + foundFile.toString());
        File renamedFile = new File(rootPath + File.separator + appDir + File.separator + newName + ".mp4");
        File renamedImage = new File(rootPath + File.separator + appDir + File.separator + newName + ".jpg");
        File baseDir = new File(rootPath + File.separator + appDir);
        // Both targets are checked before either rename, so a newName that leaves appDir renames
        // nothing and returns 0.
        if (!isInsideDir(renamedFile, baseDir) || !isInsideDir(renamedImage, baseDir))
          return 0;
        // The jpg with the same base name is renamed first. The method returns 1 once a match is
        // found, whatever renameTo reports.
        new File(rootPath + File.separator + appDir + File.separator + nameParts[0] + ".jpg").renameTo(renamedImage);
        foundFile.renameTo(renamedFile);
        return 1;
      }
    return 0;
  }

  public final String readFile(String fileName)
  {
    StringBuffer sb = new StringBuffer();
    try {
      File file = new File(rootPath + appDir + File.separator + fileName);
      Log.d("FileUtils--file--->", rootPath + appDir + File.separator + fileName);
      reader = new BufferedReader(new FileReader(file));
      // Each line gets a newline again; a missing or unreadable file yields an empty string.
      while ((line = reader.readLine()) != null)
        sb.append(line + "\n");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (reader != null)
          reader.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    Log.d("FileUtils--sb--->", sb.toString());
    return sb.toString();
  }

  public final int deleteMp4(String name)
  {
    int i = 0;
    try
    {
      File file = new File(rootPath + appDir + File.separator + name + ".mp4");
      Log.d("FileUtils---", "delFile ===" + file);
      // A name that resolves outside appDir returns 0 and deletes nothing.
      if (!isInsideDir(file, new File(rootPath + appDir)))
        return i;
      // 1 is returned once delete has been called, whether or not a file was there.
      file.delete();
      i = 1;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return i;
  }
}
