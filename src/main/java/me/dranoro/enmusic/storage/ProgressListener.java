package me.dranoro.enmusic.storage;

/**
 * Receives the byte count of each chunk written, not a cumulative total.
 */
public abstract interface ProgressListener
{
  public abstract void onProgress(int bytesRead);
}
