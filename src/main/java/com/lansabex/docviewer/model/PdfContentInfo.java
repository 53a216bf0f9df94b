/*
 * PDF content opened either from a local file or as a stream read in chunks through a listener.
 * The factories build and register the content. open gets a document handle from SPDFLib: if the
 * handle is closed, it hands it to an OpenPageTask on the page thread; otherwise it reports
 * success at once on the main handler. On success the listener runs on the main handler after the
 * page list is rebuilt from the document's page count. Chunk reads of the wrong length flag the
 * content for cache removal and broadcast a load error.
 */
package com.lansabex.docviewer.model;

import android.os.Bundle;
import android.util.Log;

import com.lansabex.docviewer.pdf.SPDFDoc;
import com.lansabex.docviewer.pdf.SPDFLib;
import com.lansabex.docviewer.util.DocEventHandler;

public class PdfContentInfo extends ContentInfo {

    public static final String TAG = "PdfContentInfo";

    /**
     * The constructor takes (title, fileId), so filePath becomes both the file id and the path,
     * and the content id is the title's hash.
     */
    public static PdfContentInfo createFilePDFInfo(String title, String filePath) {
        PdfContentInfo pdfContentInfo = new PdfContentInfo(title, filePath);
        ContentsManager.getInstance().addContent(pdfContentInfo);
        return pdfContentInfo;
    }

    /**
     * Stream content is keyed by the hash of its file id, not by its title.
     */
    public static PdfContentInfo createStreamPDFInfo(String mFileId, String title, long fileSize, Bundle bundle, byte[] key, final OnReadChunkDataListener onReadChunkDataListener) {
        PdfContentInfo pdfContentInfo = new PdfContentInfo(mFileId, title, fileSize, bundle, key, onReadChunkDataListener);
        ContentsManager.getInstance().addContent(pdfContentInfo);
        return pdfContentInfo;
    }

    public final String mFileId;
    /**
     * The stream constructor does not set this, so it stays null for stream content.
     */
    public String mFilePath;
    public final boolean mIsStream;
    public final Bundle mBundle;
    public final long mPdfFileSize;
    public final byte[] mKey;

    public final OnReadChunkDataListener mOnReadChunkDataListener;

    public PdfContentInfo(String title, String mFileId) {
        super(ContentType.PDF, title);
        this.mFileId = mFileId;
        this.mFilePath = mFileId;
        this.mIsStream = false;

        this.mBundle = null;
        this.mPdfFileSize = 0;
        this.mKey = null;
        this.mOnReadChunkDataListener = null;
    }

    public PdfContentInfo(String mFileId, String title, long fileSize, Bundle bundle, byte[] key, final OnReadChunkDataListener onReadChunkDataListener) {
        super(ContentType.PDF, mFileId.hashCode(), title);
        this.mFileId = mFileId;
        this.mIsStream = true;
        this.mBundle = bundle;
        this.mPdfFileSize = fileSize;
        this.mKey = key;

        this.mOnReadChunkDataListener = onReadChunkDataListener;
    }

    @Override
    public void destroy() {

    }

    public Bundle getBundle() {
        return mBundle;
    }

    public byte[] getChunkData(long offset, long length) {
        if (mOnReadChunkDataListener != null) {
            byte[] data = mOnReadChunkDataListener.readPdfChunkData(this, offset, length);
            // A read shorter or longer than asked flags the content and broadcasts the error, yet
            // the data is still returned to the caller.
            if (length != data.length) {
                removeFromCacheWhenDestroyView();
                DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_ERROR_LOAD_DOCUMENT, getContentId());
            }
            return data;
        } else {
            Log.e(TAG, "getChunkData::mOnReadChunkDataListener is NULL!!");
        }
        // Without a listener the caller gets a one-byte array, not the requested length.
        return new byte[1];
    }

    public String getFileId() {
        return mFileId;
    }

    public SPDFDoc getSPDFDoc() {
        if (mIsStream) {
            // Stream documents pass size and key; file documents pass the path and no key.
            return SPDFLib.openStreamPdf(mFileId, getContentId(), getTitle(), mPdfFileSize, mKey);
        } else {
            return SPDFLib.openFilePdf(mFileId, getContentId(), getTitle(), mFilePath, null);
        }
    }

    @Override
    public int getTotalPages() {
        return mPageList.size();
    }

    public void open(final OnOpenListener listener) {
        final SPDFDoc doc = getSPDFDoc();
        if (doc.isClosed()) {

            SPDFLib.PAGE_HANDLE_THREAD.submit(new OpenPageTask(this, doc, listener));
        } else {
            DocEventHandler.UI_MAIN_HANDLER.post(new Runnable() {

                @Override
                public void run() {
                    setTotalPages(doc.getTotalPageCount());
                    listener.successToOpen(PdfContentInfo.this, doc.getTotalPageCount());
                }
            });
        }
    }

    public void setTotalPages(int totalPages) {
        mPageList.clear();
        for (int index = 0; index < totalPages; index++) {
            // Pages get the file path as their title, which is null for stream content. Example:
            // totalPages 3 yields pages 0, 1 and 2, each at rotation 0.
            mPageList.add(new PageInfo(this.mFilePath, index, 0));
        }
    }

    public static interface OnReadChunkDataListener {

        byte[] readPdfChunkData(PdfContentInfo contentInfo, long start, long length);
    }
}
