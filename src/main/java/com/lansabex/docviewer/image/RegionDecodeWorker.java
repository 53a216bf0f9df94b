/*
 * A background thread takes image tiles from a shared queue and decodes each one that belongs to
 * its current page and is not yet cached, then stores it in the LRU cache under its key. terminate
 * sets the stop flag and interrupts the thread; after the loop ends, the queue is cleared.
 */
package com.lansabex.docviewer.image;

import java.util.concurrent.BlockingQueue;

/** Small size tile decode worker for big bitmap. */
public class RegionDecodeWorker extends Thread {

  public static final String TAG = RegionDecodeWorker.class.getSimpleName();

  public final BlockingQueue<ImageTile> mDecodeQueue;

  public final BitmapLruCache mBitmapLruCache;

  public boolean isTerminate = false;

  public RegionDecodeWorker(
      BlockingQueue<ImageTile> decodeQueue, BitmapLruCache bitmapLruCache) {
    setName("RegionDecodeWorker");
    mDecodeQueue = decodeQueue;
    mBitmapLruCache = bitmapLruCache;
  }

  @Override
  public void run() {
    ImageTile imageTile;

    while (!isTerminate) {
      try {
        imageTile = mDecodeQueue.take();
      } catch (Exception e) {
        // An interrupted take lands here and the loop checks isTerminate again.
        continue;
      }

      // 현재 페이지가 아니거나 이미 캐시된 타일은 건너뛴다.
      if (imageTile.getCurrentPage() != imageTile.getPageNo()
          || mBitmapLruCache.get(imageTile.getKey()) != null) {
        continue;
      }

      imageTile.decode();

      mBitmapLruCache.put(imageTile.getKey(), imageTile);
    }

    mDecodeQueue.clear();
  }

  public void terminate() {
    isTerminate = true;
    // The interrupt wakes a thread blocked in take so that it sees the flag.
    interrupt();
  }
}
