/*
 * Static Java side of the native "spdf" library, which is loaded when the class initializes. Each
 * Wrap method follows the same order: if isInitialzied is false it logs and returns 0 or returns
 * without acting, then it rejects bad arguments with IllegalArgumentException, then it calls the
 * file or stream native variant chosen by isStream. Handles are native longs where 0 means none,
 * and callers such as SPDFDoc treat a 0 result as failure. The flag is set by initLibraryWrap and
 * cleared by destroyLibraryWrap, and it gates every wrapper that checks it.
 */
package com.lansabex.docviewer.pdf;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.lansabex.docviewer.model.ContentInfo;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.model.PdfContentInfo;

public final class SPDFJNI {

  public static final String TAG = "SPDFJNI::";

  /**
   * Doubles as the invalid-handle value and the result returned while the library is not
   * initialized; the wrappers never accept 0 as a handle.
   */
  public static final int ILLEGAR_ARGUMENT = 0;

  /**
   * Written only by initLibraryWrap and destroyLibraryWrap.
   */
  public static boolean isInitialzied = false;

  static {
    // Runs once, on first use of the class, before any of its native methods can be called.
    System.loadLibrary("spdf");
  }

  public static void closeDocumentWrap(long docHandle, String tag, boolean isStream) {
    // When the library is not initialized this returns without closing anything.
    if(!isInitialzied){
      Log.e(TAG, "closeDocumentWrap::NOT isInitialzied");
      return;
    } else if (docHandle == ILLEGAR_ARGUMENT) {
      Log.e(TAG, "closeDocumentWrap::docHandle::" + docHandle);
      throw new IllegalArgumentException();
    }
    if(isStream){
      closeDocumentStream(docHandle);
    }else{
      closeDocument(docHandle);
    }
  }

  public static void closePageWrap(String tag, long pageHandle, int pageNo) {
    if(!isInitialzied){
      Log.e(TAG, "closePageWrap::NOT isInitialzied");
      return;
    } else if (pageHandle == ILLEGAR_ARGUMENT || pageNo < ILLEGAR_ARGUMENT) {
      Log.e(TAG, "closePageWrap::title::" + tag + " pageHandle::" + pageHandle + "  index::" + pageNo);
      throw new IllegalArgumentException();
    }
    closePage(pageHandle);
  }

  public static void destroyLibraryWrap() {
    // The flag is cleared before destroyLibrary runs, so wrappers called afterwards return 0
    // instead of reaching native code, and a second call does nothing.
    if(isInitialzied){
      isInitialzied = false;
      destroyLibrary();
    }
  }

  /**
   * Serves a byte range of the content registered under contentId in ContentsManager. Content that
   * is absent or not a PdfContentInfo (instanceof is false for null) yields a one-byte array
   * rather than null; for example, an unknown id returns byte[1] holding 0.
   */
  public static byte[] getChunkData(int contentId, long offset, long length) {
    Log.e(TAG, "getChunkData :: contentId : " + contentId + "  start " + offset + " - " + length);
    ContentInfo contentInfo = ContentsManager.getInstance().getContents(contentId);
    if (contentInfo instanceof PdfContentInfo)
        return ((PdfContentInfo) contentInfo).getChunkData(offset, length);
    else {
      Log.e(TAG, "getChunkData :: Fail to find Content :: contentId : " + contentId);
      return new byte[1];
    }

  }
  public static native void closeDocument(long docHandle);
  public static native void closeDocumentStream(long stream);

  public static native void closePage(long pageHandle);

  public static native void destroyLibrary();

  /**
   * Unlike loadDocumentFileWrap, a null aesKey is an error here; the password argument is always
   * null.
   */
  public static int getPageCountWithPathWrap(String pdfPath, byte[] aesKey) {
    if(!isInitialzied){
      Log.e(TAG, "getPageCountWithPathWrap::NOT isInitialzied");
      return ILLEGAR_ARGUMENT;
    } else if (TextUtils.isEmpty(pdfPath)) {
      Log.e(TAG, "getPageCountWithPathWrap::file is NULL");
      throw new IllegalArgumentException();
    } else if (aesKey == null) {
      Log.e(TAG, "getPageCountWithPathWrap::aesKey is NULL");
      throw new IllegalArgumentException();
    }
    // The key is cloned so the native call receives its own copy of the array.
    return getPageCountWithPath(pdfPath, null, aesKey.clone());
  }

  public static native int getPageCountWithPath(String pdfPath, String password, byte[] aesKey);

  public static int getPageCountWrap(long handle, boolean isStream) {
    if(!isInitialzied){
      Log.e(TAG, "getPageCountWrap::NOT isInitialzied");
      return ILLEGAR_ARGUMENT;
    } else if (handle == ILLEGAR_ARGUMENT) throw new IllegalArgumentException();
    // Stream and file documents use separate native calls, so isStream must match how the handle
    // was loaded.
    if (isStream) {
      return getPageCountStream(handle);
    } else {
      return getPageCount(handle);
    }
  }

  public static native int getPageCount(long handle);

  public static native int getPageCountStream(long stream);

  public static double getPageHeightWrap(long pageHandle) {
    if(!isInitialzied){
      Log.e(TAG, "getPageHeightWrap::NOT isInitialzied");
      // Returned as 0.0 from this double method when the library is not initialized.
      return ILLEGAR_ARGUMENT;
    } else if (pageHandle == ILLEGAR_ARGUMENT) {
      Log.e(TAG, "getPageHeightWrap::pageHandle :: " + pageHandle);
      throw new IllegalArgumentException();
    }
    return getPageHeight(pageHandle);
  }

  public static native double getPageHeight(long pageHandle);

  public static double getPageWidthWrap(long pageHandle) {
    if(!isInitialzied){
      Log.e(TAG, "getPageWidthWrap::NOT isInitialzied");
      return ILLEGAR_ARGUMENT;
    } else if (pageHandle == ILLEGAR_ARGUMENT) {
      Log.e(TAG, "getPageWidthWrap::pageHandle :: " + pageHandle);
      throw new IllegalArgumentException();
    }
    return getPageWidth(pageHandle);
  }

  public static native double getPageWidth(long handle);

  public static void initLibraryWrap(int tileSize, boolean debug) {
    // tileSize is checked even when already initialized; after the first successful call, later
    // calls do nothing, even with different arguments.
    if (tileSize <= ILLEGAR_ARGUMENT) {
      throw new IllegalArgumentException();
    }
    if(!isInitialzied) {
      // The flag is set before the native call, which receives tileSize as its maxBlockSize.
      isInitialzied = true;
      initLibrary(tileSize, debug);
    }
  }

  public static native void initLibrary(int maxBlockSize, boolean debug);

  /**
   * The tag argument is unused. The url argument is always null and enableRead always true.
   */
  public static long loadDocumentFileWrap(String tag, String pdfPath, byte[] aesKey) {
    if(!isInitialzied){
      Log.e(TAG, "loadDocumentFileWrap::NOT isInitialzied");
      return ILLEGAR_ARGUMENT;
    } else if (TextUtils.isEmpty(pdfPath)) {
      Log.e(TAG, "loadDocumentFileWrap::file is NULL");
      throw new IllegalArgumentException();
    } else if (aesKey == null) {
      // A null key is not an error here: the document is loaded with no key.
      Log.e(TAG, "loadDocumentFileWrap::aesKey is NULL");
      return loadDocument(pdfPath, null, null, true);
    }

    return loadDocument(pdfPath, null, aesKey.clone(), true);
  }

  /**
   * Needs no path; the native side gets the document id and file size. A null key loads without
   * one, as in the file variant.
   */
  public static long loadDocumentStreamWrap(String tag, int documentId, long fileSize, byte[] aesKey) {
    if (!isInitialzied) {
      Log.e(TAG, "loadDocumentStreamWrap::NOT isInitialzied");
      return ILLEGAR_ARGUMENT;
    } else if (aesKey == null) {
      Log.e(TAG, "loadDocumentStreamWrap::aesKey is NULL");
      return loadDocumentStream(documentId, fileSize, null);
    }
    return loadDocumentStream(documentId, fileSize, aesKey.clone());
  }

  public static native long loadDocument(String pdfPath, String url, byte[] aesKey, boolean enableRead);

  public static native long loadDocumentStream(int handle, long fileSize, byte[] aesKey);


  public static long loadPageWrap(String tag, long docHandle, int pageNo, boolean isStream) {
    if(!isInitialzied){
      Log.e(TAG, "loadPageWrap::NOT isInitialzied");
      return ILLEGAR_ARGUMENT;
    } else if (docHandle == ILLEGAR_ARGUMENT || pageNo < ILLEGAR_ARGUMENT) {
      Log.e(TAG, "loadPageWrap::docHandle::" + docHandle + " index::" + pageNo);
      throw new IllegalArgumentException();
    }
    if (isStream) {
      return loadPageStream(docHandle, pageNo);
    } else {
      return loadPage(docHandle, pageNo);
    }
  }

  public static native long loadPage(long docHandle, int pageNo);

  public static native long loadPageStream(long documentHandle, int pageIndex);

  /**
   * The bitmap must be non-null and not recycled, and bitmapWidth, bitmapHeight, pageWidth and pageHeight must be
   * positive. rotatePage is not checked.
   */
  public static int renderPageBitmap565Wrap(Bitmap reuseBitmap, int bitmapWidth, int bitmapHeight, long pageHandle,
      int pageWidth, int pageHeight, int rotatePage) {
    // When the library is not initialized this returns 0 before any argument check, so even a null
    // bitmap does not throw.
    if(!isInitialzied){
      Log.e(TAG, "renderPageBitmap565Wrap::NOT isInitialzied");
      return ILLEGAR_ARGUMENT;
    } else if (reuseBitmap == null || reuseBitmap.isRecycled()) {
      Log.e(TAG, "renderPageBitmap565Wrap::bitmap is recycled");
      throw new IllegalArgumentException();
    } else if (bitmapWidth <= ILLEGAR_ARGUMENT || bitmapHeight <= ILLEGAR_ARGUMENT) {
      Log.e(TAG, "renderPageBitmap565Wrap::tileWidth :: " + bitmapWidth + " tileHeight :: " + bitmapHeight);
      throw new IllegalArgumentException();
    } else if (pageHandle == ILLEGAR_ARGUMENT) {
      Log.e(TAG, "renderPageBitmap565Wrap::pageHandle :: " + pageHandle);
      throw new IllegalArgumentException();
    } else if (pageWidth <= ILLEGAR_ARGUMENT || pageHeight <= ILLEGAR_ARGUMENT) {
      Log.e(TAG, "renderPageBitmap565Wrap::pageWidth :: " + pageWidth + "  pageHeight :: " + pageHeight);
      throw new IllegalArgumentException();
    }
    return renderPageBitmap565(reuseBitmap, bitmapWidth, bitmapHeight, pageHandle, pageWidth, pageHeight,
        rotatePage);
  }

  public static native int renderPageBitmap565(Bitmap reuseBitmap, int bitmapWidth, int bitmapHeight,
      long pageHandle, int pageWidth, int pageHeight, int rotatePage);

  /**
   * Same checks as renderPageBitmap565Wrap; left and top are passed through unchecked, so negative
   * offsets reach native code.
   */
  public static int renderTileBitmap565Wrap(Bitmap reuseBitmap, int bitmapWidth, int bitmapHeight, long pageHandle,
      int left, int top, int pageWidth,
      int pageHeight, int rotatePage) {
    if(!isInitialzied){
      Log.e(TAG, "renderTileBitmap565Wrap::NOT isInitialzied");
      return ILLEGAR_ARGUMENT;
    } else if (reuseBitmap == null || reuseBitmap.isRecycled()) {
      Log.e(TAG, "renderTileBitmap565Wrap::bitmap is recycled");
      throw new IllegalArgumentException();
    } else if (bitmapWidth <= ILLEGAR_ARGUMENT || bitmapHeight <= ILLEGAR_ARGUMENT) {
      Log.e(TAG, "renderTileBitmap565Wrap::tileWidth :: " + bitmapWidth + " tileHeight :: " + bitmapHeight);
      throw new IllegalArgumentException();
    } else if (pageHandle == ILLEGAR_ARGUMENT) {
      Log.e(TAG, "renderTileBitmap565Wrap::pageHandle :: " + pageHandle);
      throw new IllegalArgumentException();
    } else if (pageWidth <= ILLEGAR_ARGUMENT || pageHeight <= ILLEGAR_ARGUMENT) {
      Log.e(TAG, "renderTileBitmap565Wrap::pageWidth :: " + pageWidth + "  pageHeight :: " + pageHeight);
      throw new IllegalArgumentException();
    }

    return renderTileBitmap565(reuseBitmap, bitmapWidth, bitmapHeight, pageHandle, left, top, pageWidth, pageHeight,
        rotatePage);
  }

  public static native int renderTileBitmap565(Bitmap reuseBitmap, int bitmapWidth, int bitmapHeight,
      long pageHandle, int left, int top, int pageWidth,
      int pageHeight, int iRotatePage);

  public static native String getFindText(long pageHandle, String text);

  public static String findBookmarkStreamWrap(long stream, boolean isStream) {
    return null;
  }

  public static native String findBookmarkStream(long stream);

  public static native String findBookmark(long stream);
}
