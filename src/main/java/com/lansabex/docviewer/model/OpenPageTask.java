/*
 * Background job that opens a PDF document and reports the outcome to a listener on the main UI
 * handler. A PDFException, or a page count of zero or less, ends in failToOpen with PDF_OPEN_FAIL.
 * Otherwise the content's page list is rebuilt from the count before successToOpen is called.
 */
package com.lansabex.docviewer.model;

import com.lansabex.docviewer.pdf.PDFException;
import com.lansabex.docviewer.pdf.SPDFDoc;
import com.lansabex.docviewer.util.Const;
import com.lansabex.docviewer.util.DocEventHandler;

public class OpenPageTask implements Runnable {

    public static final String TAG = "OpenPageTask";

    public final PdfContentInfo mContentInfo;
    public final SPDFDoc mDoc;
    public final OnOpenListener mListener;

    public OpenPageTask(final PdfContentInfo contentInfo, final SPDFDoc doc, final OnOpenListener listener) {
        this.mContentInfo = contentInfo;
        this.mDoc = doc;
        this.mListener = listener;
    }

    @Override
    public void run() {
        try {
            mDoc.openPage(0, 0);
        } catch (PDFException e) {
            DocEventHandler.UI_MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mListener.failToOpen(mContentInfo, Const.ErrorCode.PDF_OPEN_FAIL);
                }
            });
            // Returning here keeps the page-count check below from running on a document that
            // failed to open.
            return;
        }

        if (mDoc.getTotalPageCount() > 0) {
            DocEventHandler.UI_MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // The page list is rebuilt inside the posted runnable, so it changes on the
                    // main thread before the listener reads it.
                    mContentInfo.setTotalPages(mDoc.getTotalPageCount());
                    mListener.successToOpen(mContentInfo, mDoc.getTotalPageCount());
                }
            });
        } else {
            mDoc.getTotalPageCount();
            DocEventHandler.UI_MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mListener.failToOpen(mContentInfo, Const.ErrorCode.PDF_OPEN_FAIL);
                }
            });
        }
    }

}
