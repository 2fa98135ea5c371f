/*
 * Callback that saveMusic calls after each chunk it writes, passing that chunk's byte count.
 */
package me.dranoro.enmusic.storage;

public interface ProgressListener
{
  public void onProgress(int bytesRead);
}
