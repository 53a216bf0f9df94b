/*
 * Loads the image for one page off the UI thread and hands the resulting drawable to a
 * PdfPageView. openPage builds a request, whose constructor posts MSG_LOADING_START, and queues it
 * unless an equal request is already waiting. A single background thread, started by the static
 * block, takes requests one at a time and runs them. A run skips pages far from the current one,
 * decodes GIFs as a Movie, and decodes other images downsampled and rotated by EXIF orientation,
 * adding a region decoder when downsampled. Outcomes go to the handler as message codes with the
 * PageInfo as payload, and the drawable is attached on the handler's thread.
 */
package com.lansabex.docviewer.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lansabex.docviewer.model.PageInfo;
import com.lansabex.docviewer.pdf.PdfPageView;
import com.lansabex.docviewer.util.GraphicUtil;
import com.lansabex.docviewer.view.ContentDrawable;
import com.lansabex.docviewer.view.ViewerInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * @description<PRE>
 *     고화질 페이지 로딩을 위한 Runnable
 *     </PRE>
 */
public class OpenImageRunnable implements Runnable {

  /**
   * Message codes posted to mHandler, each carrying mPageInfo as obj.
   */
  public static final int MSG_LOADING_START = 10000; // 각 페이지뷰의 로딩 시작을 핸들링하는 메시지
  public static final int MSG_LOADING_SUCCESS_THUMBNAIL = 10001; // 페이지 로딩의 썸네일 오픈
  // 성공을 핸들링하는 메시지
  public static final int MSG_LOADING_SUCCESS_ORIGINAL = 10002; // 페이지 로딩의 원본 오픈 성공을
  // 핸들링하는 메시지

  public static final int MSG_FAIL_TO_DECRYPT = 20001; // 페이지 문서의 암호해제 실패를 핸들링하는 메시지
  public static final int MSG_FAIL_TO_MAKE_THUMBNAIL = 20003; // 비트맵 디코딩에 실패했을 때.
  public static final int MSG_FAIL_TO_LOAD_GIF_MOVIE = 20004; // Movie 생성에 실패하였을때.
  public static final int MSG_FAIL_TO_LOAD_GIF = 20005; // Movie 초기화에 실패
  public static final int MSG_UNKNOWN_ERROR = 20006;

  public static final String TAG = OpenImageRunnable.class.getSimpleName();

  /**
   * Always true, so the worker loop never ends.
   */
  public static final boolean PAGE_WORKER_START = true;
  /**
   * Pending requests; duplicates are detected through equals and hashCode on mKey.
   */
  public static final LinkedBlockingQueue<OpenImageRunnable> sPageLoadingQueue =
      new LinkedBlockingQueue<OpenImageRunnable>();
  /**
   * One thread only, so at most one request runs at a time, in queue order.
   */
  public static final ExecutorService mPageLoadingThread = Executors.newSingleThreadExecutor();

  static {
    // take() blocks until a request arrives; Throwable is caught so that one failing request does
    // not stop the worker.
    mPageLoadingThread.execute(
        new Runnable() {
          @Override
          public void run() {
            while (PAGE_WORKER_START) {
              try {
                OpenImageRunnable runnable = sPageLoadingQueue.take();
                runnable.run();
              } catch (Throwable e) {
                e.printStackTrace();
              }
            }
          }
        });
  }

  public final ViewerInfo mViewerInfo;

  public final int mPageNum;

  public final ContentDrawable.OnContentDrawableListener mListener;

  // mPageLoadingThread 는 단일 thread 이므로 아래의 로컬변수들은 단일 접근된다고 생각
  public final PageInfo mPageInfo;
  public final PdfPageView mParentView;
  public final Handler mHandler;
  /**
   * Has the form "#<page>#<thumbnail flag>", for example "#3#false" for the original of page 3.
   */
  public final String mKey;
  public final boolean mIsMessengerThumbnail;
  public String mPath;

  public OpenImageRunnable(
      Handler handler,
      ViewerInfo viewerInfo,
      PdfPageView parentView,
      int pageNum,
      PageInfo pageInfo,
      boolean isMessengerThumbnail,
      ContentDrawable.OnContentDrawableListener onContentDrawableListener) {
    mHandler = handler;
    mViewerInfo = viewerInfo;
    mParentView = parentView;
    mPageNum = pageNum;
    mPath = pageInfo.getFilePath();
    mPageInfo = pageInfo;
    mIsMessengerThumbnail = isMessengerThumbnail;
    // Equality depends only on the page number and the thumbnail flag, not on the file path or the
    // ViewerInfo.
    mKey = new StringBuilder("#").append(mPageNum).append("#").append(isMessengerThumbnail).toString();
    mListener = onContentDrawableListener;
    // Sent from the constructor, so it goes out even when openPage then drops the request as a
    // duplicate.
    mHandler.sendMessage(mHandler.obtainMessage(MSG_LOADING_START, mPageInfo));
  }

  /**
   * Returns null when the file cannot be opened; streamToMovie closes the stream.
   */
  private Movie getGifMovie(String filepath) {
    InputStream fi = null;
    try {
      fi = new BufferedInputStream(new FileInputStream(new File(filepath)), 16 * 1024);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    }

    return streamToMovie(fi);
  }

  public static void openPage(
      Handler handler,
      ViewerInfo viewerInfo,
      PdfPageView parentView,
      int pageNum,
      PageInfo pageInfo,
      boolean isMessengerThumbnail,
      ContentDrawable.OnContentDrawableListener onContentDrawableListener) {
    OpenImageRunnable runnable =
        new OpenImageRunnable(
            handler,
            viewerInfo,
            parentView,
            pageNum,
            pageInfo,
            isMessengerThumbnail,
            onContentDrawableListener);
    // Makes the contains-then-add check atomic among callers of openPage.
    synchronized (sPageLoadingQueue) {
      if (!sPageLoadingQueue.contains(runnable)) {
        sPageLoadingQueue.add(runnable);
      }
    }
  }

  /**
   * Reads the whole stream into memory in 1 KB chunks and decodes it as a Movie. Returns null on
   * an I/O error or OutOfMemoryError, and closes both streams either way.
   */
  private Movie streamToMovie(InputStream in) {
    int next;
    ByteArrayOutputStream buffer = null;
    try {
      byte[] data = new byte[1024];
      buffer = new ByteArrayOutputStream(data.length);
      while ((next = in.read(data)) >= 0) {
        buffer.write(data, 0, next);
      }
      byte[] bytes = buffer.toByteArray();
      return Movie.decodeByteArray(bytes, 0, bytes.length);
    } catch (IOException | OutOfMemoryError e) {
      e.printStackTrace();
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if (buffer != null) {
          buffer.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof OpenImageRunnable) {
      return TextUtils.equals(getKey(), ((OpenImageRunnable) o).getKey());
    }
    return false;
  }

  public String getKey() {
    return mKey;
  }

  @Override
  public int hashCode() {
    return mKey.hashCode();
  }

  @Override
  public void run() {
    try {
      // 현재 페이지에서 3 페이지 이상 떨어진 요청은 무시한다.
      if (Math.abs(mViewerInfo.getCurrentPageNo() - mPageNum) > 2) {
        return;
      }

      // An original is already shown, so success is reported without decoding anything.
      if (mParentView.isOriginalImageAttached()) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_LOADING_SUCCESS_ORIGINAL, mPageInfo));
        return;
      }

      // GIF 는 Big Bitmap 처리가 되지 않으므로 별도로 처리한다.
      if (!TextUtils.isEmpty(mPath) && mPath.toLowerCase().endsWith("gif")) {
        Movie gif = getGifMovie(mPath);
        if (gif == null) {
          mHandler.sendMessage(mHandler.obtainMessage(MSG_FAIL_TO_LOAD_GIF_MOVIE, mPageInfo));
          return;
        }
        int width = gif.width();
        int height = gif.height();
        // A Movie with zero or negative size is reported as MSG_FAIL_TO_LOAD_GIF.
        if (width > 0 && height > 0) {
          final ContentDrawable gifDrawable = new GifRenderDrawable(mViewerInfo, mPageNum, width, height, gif);

          mHandler.sendMessage(mHandler.obtainMessage(MSG_LOADING_SUCCESS_ORIGINAL, mPageInfo));

          // Runs on the handler's thread and returns if the view now shows another page.
          mHandler.post(
              new Runnable() {

                @Override
                public void run() {
                  if (mParentView.getPosition() != gifDrawable.getPageNum()) {
                    return;
                  }
                  mParentView.setEnabled(true);
                  mParentView.setAlpha(1.0f);

                  // An original attached in the meantime takes precedence, so this drawable is
                  // detached.
                  if (mParentView.isOriginalImageAttached()) {
                    gifDrawable.detach();
                    return;
                  }
                  mParentView.setImageDrawable(gifDrawable);
                }
              });
        } else {
          mHandler.sendMessage(mHandler.obtainMessage(MSG_FAIL_TO_LOAD_GIF, mPageInfo));
        }
        return;
      }

      BitmapFactory.Options opt = new BitmapFactory.Options();
      // A bounds-only decode fills outWidth and outHeight without allocating pixels.
      opt.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(mPath, opt);

      int srcWidth = opt.outWidth;
      int srcHeight = opt.outHeight;

      Point dm = GraphicUtil.getRealDisplaySize(((WindowManager) mParentView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
      int maxResolution = 800;
      // The target long side is the smaller of 800 and the longer display side.
      float resizeSrcSize = Math.min(maxResolution,
              Math.max(dm.x, dm.y));
      // View 보다 큰 화질을 800pixel을 유지할 것

      // 긴쪽을 resizeSrcSize 에 맞춰서 비율 유지해서 scale.
      float scale = Math.min(resizeSrcSize / srcWidth, resizeSrcSize / srcHeight);

      float newWidth = scale * srcWidth;

      int d = Math.max(1, GraphicUtil.ceilLog2(srcWidth / newWidth));

      opt = new BitmapFactory.Options();
      // RGB_565 uses 2 bytes per pixel and has no alpha channel.
      opt.inPreferredConfig = Bitmap.Config.RGB_565;

      // Because d is at least 1, inSampleSize is at least 1: d = 1 gives 1, d = 3 gives 4.
      opt.inSampleSize = 1 << (d - 1);

      // If EXIF reading fails, orientation stays null and no rotation is applied.
      String orientation = null;
      try {
        ExifInterface exif = new ExifInterface(mPath);
        orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
      } catch (IOException e) {
        e.printStackTrace();
      }

      Bitmap bitmap = BitmapFactory.decodeFile(mPath, opt);

      if (bitmap == null) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FAIL_TO_MAKE_THUMBNAIL, mPageInfo));
        return;
      }

      int degree = 0;
      // These are the full-resolution source dimensions, swapped for 90 and 270 degrees, not the
      // size of the sampled bitmap.
      int bitmapWidth = srcWidth;
      int bitmapHeight = srcHeight;
      Boolean reorient = false;
      Matrix matrix = new Matrix();
      // EXIF orientation 6 maps to 90 degrees, 3 to 180 and 8 to 270; any other value leaves the
      // image as it is.
      if ("6".equals(orientation)) {
        reorient = true;
        degree = 90;
        bitmapWidth = srcHeight;
        bitmapHeight = srcWidth;
        matrix.postRotate(degree);
      } else if ("3".equals(orientation)) {
        reorient = true;
        degree = 180;
        bitmapWidth = srcWidth;
        bitmapHeight = srcHeight;
        matrix.postRotate(degree);
      } else if ("8".equals(orientation)) {
        reorient = true;
        degree = 270;
        bitmapWidth = srcHeight;
        bitmapHeight = srcWidth;
        matrix.postRotate(degree);
      }
      if (reorient) {
        // Rotation produces a new bitmap, and the unrotated one is recycled.
        Bitmap sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        bitmap = sourceBitmap;
      }

      final ContentDrawable imageDrawable;
      // A downsampled image also gets a region decoder on the file, so full-resolution areas can
      // be decoded later alongside the sampled base bitmap.
      if (opt.inSampleSize != 1 && !mPath.toLowerCase().endsWith("gif")) {
        // GIF 가 아닌 inSampleSize가 1이 아닌 경우 Big Bitmap 처리
        BitmapRegionDecoder brd;
        try {
          brd = BitmapRegionDecoder.newInstance(mPath, false);
        } catch (IOException e) {
          // The sampled bitmap is recycled before the exception reaches the outer catch and
          // MSG_UNKNOWN_ERROR.
          bitmap.recycle();
          throw e;
        }

        imageDrawable =
            new ImageRenderDrawable(
                mViewerInfo,
                mPageNum,
                bitmapWidth,
                bitmapHeight,
                brd,
                bitmap,
                degree,
                mListener);
      } else {
        imageDrawable =
            new ImageDrawable(
                mViewerInfo,
                mPageNum,
                bitmapWidth,
                bitmapHeight,
                bitmap,
                mIsMessengerThumbnail,
                mListener);
      }

      mHandler.sendMessage(
          mHandler.obtainMessage(
              mIsMessengerThumbnail ? MSG_LOADING_SUCCESS_THUMBNAIL : MSG_LOADING_SUCCESS_ORIGINAL,
              mPageInfo));

      mHandler.post(
          new Runnable() {

            @Override
            public void run() {
              // If the view now shows another page, the drawable is detached and not attached.
              if (mParentView.getPosition() != imageDrawable.getPageNum()) {
                imageDrawable.detach();
                return;
              }
              // Only an original enables the view and makes it fully opaque; a thumbnail leaves
              // both as they are.
              if (!mIsMessengerThumbnail) {
                mParentView.setEnabled(true);
                mParentView.setAlpha(1.0f);
              }

              if (mParentView.isOriginalImageAttached()) {
                imageDrawable.detach();
                return;
              }
              mParentView.setImageDrawable(imageDrawable);
            }
          });
    } catch (Exception e) {
      // Any exception in the load becomes MSG_UNKNOWN_ERROR for this page.
      mHandler.sendMessage(mHandler.obtainMessage(MSG_UNKNOWN_ERROR, mPageInfo));
      e.printStackTrace();
    }
  }
}
