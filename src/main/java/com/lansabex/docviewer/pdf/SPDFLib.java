/*
 * Holds shared PDF settings and the threads that native page work is queued on. Its static
 * initializer starts a loop on PAGE_RENDERING_THREAD that takes Callables from
 * RENDER_BLOCKING_DEQUE and runs each on PAGE_HANDLE_THREAD, then queues native library
 * initialization there. openFilePdf and openStreamPdf return one SPDFDoc per fileId through
 * S_DOC_CACHE, creating it only when none is cached.
 */
package com.lansabex.docviewer.pdf;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.lansabex.docviewer.util.SPDFDocLruCache;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class SPDFLib {
  public static final String VERSION = "v1.0.13.20020101";

  /**
   * Quarter-turn rotation codes, 0 to 3.
   */
  public static final int ROTATE_0 = 0;

  public static final int ROTATE_90 = 1;

  public static final int ROTATE_180 = 2;

  public static final int ROTATE_270 = 3;

  /**
   * Each SPDF_ flag is a distinct bit, so flags combine with OR; for example SPDF_ANNOT |
   * SPDF_GRAYSCALE is 9.
   */
  public static final int SPDF_ANNOT = 1;

  public static final int SPDF_LCD_TEXT = 2;

  public static final int SPDF_NO_NATIVETEXT = 4;

  public static final int SPDF_GRAYSCALE = 8;

  public static final int SPDF_REVERSE_BYTE_ORDER = 16;

  public static final int SPDF_DEBUG_INFO = 128;

  public static final int SPDF_NO_CATCH = 256;

  public static final int SPDF_RENDER_FORCEHALFTONE = 1024;

  public static final int SPDF_PRINTING = 2048;

  public static final int SPDF_RENDER_LIMITEDIMAGECACHE = 512;

  /**
   * Passed to initLibraryWrap as the tile size.
   */
  public static final int TILE_SIZE = 270;

  public static final boolean DEBUG = false;

  /**
   * A single thread, so jobs queued here, including document closes and render jobs, run one at a
   * time in submission order.
   */
  public static final ExecutorService PAGE_HANDLE_THREAD =
      Executors.newSingleThreadExecutor();

  public static final Queue<Bitmap> S_BITMAP_REUSE = new LinkedList<>();

  public static final ExecutorService PAGE_RENDERING_THREAD =
          Executors.newSingleThreadExecutor();

  /**
   * Jobs are taken from the front, so one added with addFirst runs before those already waiting.
   */
  public static final LinkedBlockingDeque<Callable> RENDER_BLOCKING_DEQUE = new LinkedBlockingDeque<>();

  public static final SPDFDocLruCache S_DOC_CACHE = new SPDFDocLruCache(2);

  static {
    Log.e("SDS_DOC", "VERSION : " + VERSION);
    PAGE_RENDERING_THREAD.execute(new Runnable() {
      @Override
      public void run() {
        while (true) {
          // A failed or interrupted job is ignored and the loop waits for the next one.
          try {
            Callable callable = RENDER_BLOCKING_DEQUE.takeFirst();
            // get() blocks this loop until the job finishes, so at most one job from the deque is
            // on PAGE_HANDLE_THREAD at a time.
            PAGE_HANDLE_THREAD.submit(callable).get();
          } catch (InterruptedException | ExecutionException e) {
          }
        }
      }
    });
    //네이티브 초기값 넣기
    SPDFLib.PAGE_HANDLE_THREAD.submit(new Callable() {
      @Override public Object call() throws Exception {
        // This job is queued on PAGE_HANDLE_THREAD during class initialization, so it runs before
        // every page job queued there later. Wrapper calls made before it runs return 0.
        SPDFJNI.initLibraryWrap(SPDFLib.TILE_SIZE, SPDFLib.DEBUG);
        return null;
      }
    });
  }
  public static SPDFDoc openFilePdf(final String fileId, int documentId, String title, final String path, byte[] aesKey) {
    // Keyed by fileId. With no cached entry and an empty path, this returns null.
    SPDFDoc pdfDoc = S_DOC_CACHE.get(fileId);
    if (pdfDoc == null && !TextUtils.isEmpty(path)) {
      pdfDoc = SPDFDoc.createFilePdfDoc(documentId, title, path, aesKey);
      S_DOC_CACHE.add(fileId, pdfDoc);
    }
    return pdfDoc;
  }

  public static SPDFDoc openStreamPdf(final String fileId, int documentId, String title, long fileSize, byte[] aesKey) {
    // A cached document is returned as is, even if fileSize or aesKey differ from this call.
    SPDFDoc pdfDoc = S_DOC_CACHE.get(fileId);
    if (pdfDoc == null) {
      pdfDoc = SPDFDoc.createStreamPdfDoc(documentId, title, fileSize, aesKey);
      S_DOC_CACHE.add(fileId, pdfDoc);
    }
    return pdfDoc;
  }
}
