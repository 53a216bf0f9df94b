/*
 * Process-wide registry that maps content ids to open documents and keeps one annotation manager
 * per document page. Content subclasses register themselves through the singleton when their
 * factories run, and lookups go by id or, for PDFs, by file id. It also tracks one drawing-mode
 * flag and broadcasts UI events when that flag changes, or on interrupt while it is set.
 */
package com.lansabex.docviewer.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lansabex.docviewer.annotation.DiagramManager;
import com.lansabex.docviewer.util.DocEventHandler;

public class ContentsManager {

    /**
     * The holder class defers creating the singleton until getInstance first touches it, and JVM
     * class initialization makes that creation happen once.
     */
    public static class ContentsManagerAdaptorHolder {
        public static final ContentsManager INSTANCE = new ContentsManager();
    }

    public static final String TAG = "ContentsManager";

    public static ContentsManager getInstance() {
        return ContentsManagerAdaptorHolder.INSTANCE;
    }

    public final SparseArray<ContentInfo> mContentsList = new SparseArray<ContentInfo>();

    /**
     * Keyed first by document id, then by page number; the inner arrays are created lazily by
     * getDiagramManager.
     */
    public final SparseArray<SparseArray<DiagramManager>> mDiagramManagers = new SparseArray<SparseArray<DiagramManager>>();

    public boolean mIsDrawingMode = false;

    private ContentsManager() {}

    public void addContent(ContentInfo contentInfo) {
        contentInfo.getTitle();

        // SparseArray.put overwrites any entry with the same id, so registering content whose id
        // collides drops the earlier one.
        mContentsList.put(contentInfo.getContentId(), contentInfo);
    }

    public void enterDrawingMode() {
        // The counterpart of exitDrawingMode: broadcasts only on an actual entry.
        if (!mIsDrawingMode) {
            mIsDrawingMode = true;
            DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_ENTER_DRAWING_MODE);
        }
    }

    public void exitDrawingMode() {
        if (mIsDrawingMode) {
            mIsDrawingMode = false;
            DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_EXIT_DRAWING_MODE);
        }
    }

    public ContentInfo getContents(int docId) {
        return mContentsList.get(docId);
    }

    /**
     * 다이어그램 정보를 조회한다.
     *
     * @param docId
     * @param pageNo
     * @return the page's DiagramManager, created if none exists yet
     */
    public DiagramManager getDiagramManager(int docId, int pageNo) {
        SparseArray<DiagramManager> pageDiagramManagers = mDiagramManagers.get(docId);
        if (pageDiagramManagers == null) {
            pageDiagramManagers = new SparseArray<DiagramManager>();
            mDiagramManagers.put(docId, pageDiagramManagers);
        }

        DiagramManager diagramManager = pageDiagramManagers.get(pageNo);
        // A manager made here is stored before it is returned, so later calls for the same
        // document and page get the same instance.
        if (diagramManager == null) {
            diagramManager = new DiagramManager();
            diagramManager.setDocumentId(docId);
            diagramManager.setPageNo(pageNo);
            pageDiagramManagers.put(pageNo, diagramManager);
        }

        return diagramManager;
    }

    /**
     * Linear scan over all contents that returns the first PDF whose file id matches, with
     * TextUtils.equals treating two nulls as equal, or null when none matches.
     */
    public PdfContentInfo getPdfContentByFileId(String fileId) {
        final int count = mContentsList.size();
        for (int index = 0; index < count; index++) {
            final int key = mContentsList.keyAt(index);
            final ContentInfo contentInfo = mContentsList.get(key);

            if (contentInfo instanceof PdfContentInfo) {

                PdfContentInfo pdfContentInfo = (PdfContentInfo) contentInfo;
                if (TextUtils.equals(pdfContentInfo.getFileId(), fileId)) {
                    return pdfContentInfo;
                }
            }
        }
        return null;
    }

    /**
     * Draw 행위를 중단한다.
     */
    public void interruptDrawing() {
        // Unlike exitDrawingMode, this leaves the mode flag set; it only signals listeners while
        // drawing mode is active.
        if (mIsDrawingMode) {
            DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_INTERRUPT_DRAWING);
        }
    }

    public void removeContent(ContentInfo contentInfo) {
        contentInfo.getTitle();

        // Removes whatever entry holds this id, which may be a different object if ids collided.
        mContentsList.remove(contentInfo.getContentId());
    }

}
