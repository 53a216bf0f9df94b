/*
 * Wraps one PDF, opened either from a file path or from a stream identified by the document id,
 * around a native document handle obtained through SPDFJNI. Opening is lazy: the first openPage
 * call loads the document and returns null, and later calls return pages, reusing up to ten of
 * them through an LRU cache that closes each page it drops. closeDoc marks the document as closing
 * at once but releases pages and the handle later on SPDFLib.PAGE_HANDLE_THREAD. isOpened becomes
 * true only after every open step has passed, so a failed open leaves the object closed and the
 * next openPage call tries again.
 */
package com.lansabex.docviewer.pdf;

import android.util.Log;

import com.lansabex.docviewer.model.Bookmark;
import com.lansabex.docviewer.util.DataUtil;
import com.lansabex.docviewer.util.DocEventHandler;

import androidx.collection.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SPDFDoc {

  public static final String TAG = "[SPDFDoc]";

  public static final int ZERO = 0;

  /**
   * Set true only at the end of a successful open and false by CloseDocumentRunnable; isClosed
   * returns its negation.
   */
  public boolean isOpened = false;

  /**
   * Set by closeDoc before the close job runs, so openPage stops handing out pages at once;
   * nothing in this class clears it.
   */
  public AtomicBoolean mIsClosing = new AtomicBoolean(false);

  public final int mDocumentId;

  public final String mTitle;

  public final String mPath;

  public final boolean mIsStream;

  public final long mFileSize;

  public final byte[] mAesKey;

  public final boolean mFastRead;

  /**
   * Zero means no native document; CloseDocumentRunnable resets it to zero after releasing the
   * document.
   */
  public long docHandle = 0;

  /**
   * -1 until an open reads the page count, and again after close.
   */
  public int mPageCount = -1;

  public List<Bookmark> mBookmarkList = new ArrayList<>();

  /**
   * sizeOf counts every page as 1, so this holds at most ten pages.
   */
  public final SPDFPageLruCache pagesCache = new SPDFPageLruCache(10);

  public SPDFDoc(int documentId, String title, String path, long fileSize, byte[] aesKey,
      boolean fastRead, boolean isStream) {
    this.mDocumentId = documentId;
    this.mTitle = title;
    this.mPath = path;
    this.mFileSize = fileSize;
    this.mAesKey = aesKey;
    this.mFastRead = fastRead;
    this.mIsStream = isStream;
  }

  /**
   * File documents start with fileSize 0, since only the stream load reads mFileSize.
   */
  public static SPDFDoc createFilePdfDoc(int documentId, String title, String path, byte[] aesKey) {
    return new SPDFDoc(documentId, title, path, 0, aesKey, true, false);
  }

  /**
   * Stream documents get the fixed path "STREAM"; openStreamDocument loads by mDocumentId and
   * mFileSize, and mPath appears only in its log text.
   */
  public static SPDFDoc createStreamPdfDoc(int documentId, String title, long fileSize, byte[] aesKey) {
    return new SPDFDoc(documentId, title, "STREAM", fileSize, aesKey, true,
        true);
  }

  public boolean isStream() {
    return mIsStream;
  }

  private void openFileDocument(int preLoadPageNumber) throws PDFException {
    if (isOpened) {
      return;
    }
    // A missing file fails here before any native call, with the same error as a failed native
    // load.
    boolean fileExist = new File(mPath).exists();
    if (!fileExist) {
      Log.e(TAG, " ERROR_DOCUMENT_OPEN::exists()::mPath :: " + mPath);
      Log.e(TAG, " ERROR_DOCUMENT_OPEN::exists()::" + fileExist);
      throw new PDFException(PDFError.ERROR_DOCUMENT_OPEN);
    }
    long handle = SPDFJNI.loadDocumentFileWrap(mTitle, mPath, mAesKey);
    // Stored before the zero check, so a failed load leaves docHandle at 0.
    docHandle = handle;
    if (handle == ZERO) {
      Log.e(TAG,
          " ERROR_DOCUMENT_OPEN::" + mPath + "  mFastRead:" + false);
      throw new PDFException(PDFError.ERROR_DOCUMENT_OPEN);
    }

    int pageCount = SPDFJNI.getPageCountWrap(handle, mIsStream);
    mPageCount = pageCount;
    // A count of 0 also comes back when the library is not initialized, which ends the open here.
    if (pageCount <= 0) {
      throw new PDFException(PDFError.ERROR_DOCUMENT_GET_PAGE_COUNT);
    }

    long pageHandle = -1;
    // With preLoadPageNumber 0, pageHandle keeps -1 and passes the zero check below; any other
    // value loads page 0 whatever the number and closes it straight away, so only the load result
    // is tested. If that load returns 0 while the library is initialized, closePageWrap throws
    // IllegalArgumentException before the check is reached.
    if (preLoadPageNumber != ZERO) {
      pageHandle = SPDFJNI.loadPageWrap(mTitle, handle, ZERO, mIsStream);
      SPDFJNI.closePageWrap(mTitle, pageHandle, ZERO);
    }
    if (pageHandle == ZERO) {
      Log.e(TAG, " ERROR_FIRST_PAGE_OPEN::pageHandle is empty");
      throw new PDFException(PDFError.ERROR_FIRST_PAGE_OPEN);
    }
    isOpened = true;
  }

  private void openStreamDocument(int preLoadPageNumber) throws PDFException {
    if (isOpened) {
      return;
    }
    // No existence check is made for streams; the remaining steps match openFileDocument.
    long handle = SPDFJNI.loadDocumentStreamWrap(mTitle, mDocumentId, mFileSize, mAesKey);
    docHandle = handle;
    if (handle == ZERO) {
      Log.e(TAG, "openStreamDocument:: ERROR_DOCUMENT_OPEN::" + mPath + "  mFastRead:"
              + false);
      throw new PDFException(PDFError.ERROR_DOCUMENT_OPEN);
    }

    int pageCount = SPDFJNI.getPageCountWrap(handle, mIsStream);
    mPageCount = pageCount;
    if (pageCount <= 0) {
      throw new PDFException(PDFError.ERROR_DOCUMENT_GET_PAGE_COUNT);
    }

    long pageHandle = -1;
    if (preLoadPageNumber != ZERO) {
      pageHandle = SPDFJNI.loadPageWrap(mTitle, handle, ZERO, mIsStream);
      SPDFJNI.closePageWrap(mTitle, pageHandle, ZERO);
    }
    if (pageHandle == ZERO) {
      Log.e(TAG, "openStreamDocument:: ERROR_FIRST_PAGE_OPEN::pageHandle is empty");
      throw new PDFException(PDFError.ERROR_FIRST_PAGE_OPEN);
    }
    isOpened = true;
  }

  public void closeDoc() {
    // Set before queueing so openPage returns null right away, although pages and the handle are
    // released only when the queued job runs.
    mIsClosing.set(true);
    SPDFLib.PAGE_HANDLE_THREAD.execute(new CloseDocumentRunnable(this));
  }

  /**
   * 이미 적재된 페이지에 대해서만 반환한다.
   */
  public SPDFPage getCachedPage(int pageIndex) {
    return pagesCache.get(pageIndex);
  }

  public int getDocumentId() {
    return mDocumentId;
  }

  public long getHandle() {
    return docHandle;
  }

  public String getTitle() {
    return mTitle;
  }

  public int getTotalPageCount() {
    return mPageCount;
  }

  public boolean isClosed() {
    return !isOpened;
  }

  /**
   * Returns null while closing, and also for the call that opens the document, even when the open
   * succeeds; the caller must call again to get a page. index is passed as preLoadPageNumber on
   * that first call, so index 0 skips the page-0 load during opening.
   */
  public SPDFPage openPage(int index, int rotatePage) throws PDFException {
    if(mIsClosing.get()){
      return null;
    }
    if (isOpened == false) {
      if (mIsStream) {
        openStreamDocument(index);
      } else {
        openFileDocument(index);
      }
      if(isOpened){
        mBookmarkList = DataUtil.parsingBookmark(
                SPDFJNI.findBookmarkStreamWrap(docHandle, mIsStream));
        // Broadcast only after a successful open; a failed open has already thrown from the call
        // above.
        DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_NEW_DOC_OPEN);
      }
      return null;
    }

    SPDFPage page = pagesCache.get(index);
    if (page != null) {
      // A cached page is reused and only its rotation updated.
      page.changeRotate(rotatePage);
    } else {
      page = SPDFPage.createPage(this, mTitle, index, rotatePage);
      if (page == null) {
        Log.e(TAG, "*** CRITICAL ERROR :: Fail to openPage::" + index);
        Log.e(TAG, "Close Doc!!! :: " + mTitle);
        // A page that fails to load closes the whole document before the error is thrown.
        closeDoc();
        throw new PDFException(PDFError.ERROR_DOCUMENT_GET_PAGE);
      }
      page.getPdfWidth();
      page.getPdfHeight();
      page.getHandle();

      // Putting an eleventh page evicts the least recently used one, and entryRemoved closes it.
      pagesCache.put(index, page);
      page.changeRotate(rotatePage);
    }
    return page;
  }

  public static final class CloseDocumentRunnable implements Runnable {
    public final SPDFDoc mDoc;

    public CloseDocumentRunnable(SPDFDoc mDoc) {
      this.mDoc = mDoc;
    }

    @Override public void run() {
      // A second queued close returns here without touching the already released handle.
      if (mDoc.isOpened == false) {
        return;
      }

      // Evicting first closes every cached page through entryRemoved before the document handle
      // they came from is released.
      mDoc.pagesCache.evictAll();
      mDoc.isOpened = false;
      mDoc.mPageCount = -1;
      SPDFJNI.closeDocumentWrap(mDoc.getHandle(), mDoc.mTitle, mDoc.mIsStream);
      mDoc.docHandle = ZERO;
    }
  }

  public static final class SPDFPageLruCache extends LruCache<Integer, SPDFPage> {
    private SPDFPageLruCache(int maxSize) {
      super(maxSize);
    }

    @Override public int sizeOf(Integer key, SPDFPage value) {
      return 1;
    }

    @Override
    public void entryRemoved(boolean evicted, Integer key, SPDFPage oldValue, SPDFPage newValue) {
      super.entryRemoved(evicted, key, oldValue, newValue);

      // 더이상 사용하지 않는 PDF 페이지는 즉시 정리 처리한다.
      if (oldValue != null) {
        oldValue.closePage();
      }
    }
  }
}
