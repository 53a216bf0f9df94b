/*
 * Keeps one page's annotation diagrams in display order, together with two undo stacks: one for
 * this client's undone shapes and one for other clients'. Local undo() and redo() move this user's
 * newest shape between the visible list and myUndoList. reqUndo and reqRedo do the same for a
 * named client using otherUndoList. setDiagramList replays a full history containing undo (type
 * 11) and redo (type 12) records to rebuild both stacks and the visible list. allDrawData builds
 * an id string for the current state and compares it with the last one drawn to choose a full
 * redraw, a redraw of only appended shapes, or nothing.
 */
package com.lansabex.docviewer.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;

import com.lansabex.docviewer.annotation.shape.Redo;
import com.lansabex.docviewer.annotation.shape.Undo;
import com.lansabex.docviewer.util.Const;
import com.lansabex.docviewer.view.ViewerInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 그리기 관리 클래스
 */
@SuppressWarnings("unused")
public class DiagramManager {

    /** debug msg */
    public static final String TAG = "[DiagramManager] ";

    /**
     * Separator in the drawing-version string; since the values are numbers, it marks where one
     * ends and the next begins.
     */
    public static final char DILI = '#';

    public static final int ZERO = 0;

    /**
     * Visible diagrams in drawing order, newest last; undo searches it from the end.
     * setDiagramList replaces it with the caller's own list object.
     */
    public List<Diagram> mDiagramList = new LinkedList<>();

    /** 내가 언두한 도형 목록 */
    public final Deque<Diagram> myUndoList = new ArrayDeque<>();

    /** 다른 클라이언트가 언두한 도형 목록 */
    public final Deque<Diagram> otherUndoList = new ArrayDeque<>();

    /** 도큐먼트Id */
    public int mDocumentId;

    public int pageNo;

    public boolean mIsSyncDiagramData = false;

    public String mLastDrawingSeq = "";

    /**
     * Any new drawing discards this user's redo history; shapes undone by other clients stay in
     * their stack.
     */
    public void addToDiagram(Diagram diagram) {
        myUndoList.clear();
        mDiagramList.add(diagram);
    }

    /**
     * Linear scan returning the first diagram with this id from any user, or null; the int
     * argument widens to long for the comparison.
     */
    public Diagram getDiagramByObjectId(int objId) {
        Diagram diagram;
        Iterator<Diagram> it = mDiagramList.iterator();
        while (it.hasNext()) {
            diagram = it.next();
            if (diagram.getObjId() == objId) {
                return diagram;
            }
        }

        return null;
    }

    public int getDiagramListSize() {
        return mDiagramList.size();
    }

    public String getLastDrawingSeq() {
        return mLastDrawingSeq;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * Also treats a null list as empty.
     */
    public boolean isEmptyDiagram() {
        return mDiagramList == null || mDiagramList.isEmpty();
    }

    public boolean isSyncDiagramData() {
        return mIsSyncDiagramData;
    }

    /**
     * Redo targets the front of myUndoList, which undo() fills with addFirst. The most recently
     * undone shape therefore returns first and is appended to the end of the visible list,
     * becoming the newest again.
     */
    public boolean redo() {
        if (myUndoList.isEmpty()) {
            return false;
        }

        long redoId = returnRedoId();
        if (redoId < 0) {
            return false;
        }

        String userId = getMyId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        Diagram diagram;
        Iterator<Diagram> it = myUndoList.iterator();

        while (it.hasNext()) {
            diagram = it.next();
            if (diagram.getObjId() == redoId && diagram.getUserId().equals(userId)) {
                diagram.isUndo(false);
                mDiagramList.add(diagram);

                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Applies another client's redo: the first match on id and client moves from otherUndoList
     * back to the end of the visible list. Negative ids or no match change nothing.
     */
    public void reqRedo(long objId, String clientId) {
        if (objId < 0) {
            return;
        }

        Iterator<Diagram> it = otherUndoList.iterator();
        Diagram diagram;

        while (it.hasNext()) {
            diagram = it.next();
            if (diagram.getObjId() == objId && diagram.getUserId().equals(clientId)) {
                mDiagramList.add(diagram);
                diagram.isUndo(false);
                it.remove();
                break;
            }
        }
    }

    /**
     * Applies another client's undo by searching from the newest shape backwards, so if ids
     * repeat, only the latest match is removed and pushed to the front of otherUndoList.
     */
    public void reqUndo(long objId, String clientId) {
        if (objId < 0) {
            return;
        }

        ListIterator<Diagram> diagramRevItr;

        diagramRevItr = mDiagramList.listIterator(mDiagramList.size());

        Diagram diagram;
        while (diagramRevItr.hasPrevious()) {
            diagram = diagramRevItr.previous();

            if (!(diagram.getObjId() == objId && diagram.getUserId().equals(clientId))) {
                continue;
            }
            otherUndoList.addFirst(diagram);
            diagram.isUndo(true);
            diagramRevItr.remove();
            break;
        }
    }

    /**
     * 모든 그림 정보는 이곳을 통해서 그린다.
     * @param viewerInfo
     * @param viewWidth
     * @param viewHeight
     * @param imageScale -- 최적의 사이즈로 맞춰서 보여질 스케일링.
     * @param customScale -- 사용자의 비례에 의한 스케일링.
     * @param viewRotate -- 0,90,180,270 의 회전정보.
     */
    @SuppressWarnings("ConstantConditions")
    public void allDrawData(ViewerInfo viewerInfo, int viewWidth, int viewHeight, float imageScale, float customScale, int viewRotate) {

        // generate current drawing version
        boolean fullFlag = false;
        boolean partFlag = false;
        int newObjCount = ZERO;
        // Version string lists the document, page, rotation and every visible id in order. For
        // example, document 7, page 3, rotation 0 and ids 10 and 11 give #7#3#0#10#11, so any
        // undo, redo, rotation or page change alters it.
        StringBuilder currentDrawingVer = new StringBuilder();
        currentDrawingVer.append(DILI).append(mDocumentId);
        currentDrawingVer.append(DILI).append(pageNo);
        currentDrawingVer.append(DILI).append(viewRotate);

        for (Diagram diagram : mDiagramList) {
            currentDrawingVer.append(DILI).append(diagram.getObjId());
        }

        // invalid view size or scale: nothing is drawn
        if (viewWidth <= ZERO || viewHeight <= ZERO || imageScale <= ZERO || customScale <= ZERO) {
            // Returning here leaves the stored version unchanged, so the next valid call compares
            // against the last completed draw.
            return;
        }

        // last drawing version check
        String lastDrawingVer = viewerInfo.getCurrentDrawingVersion();
        if (mDiagramList.isEmpty() && TextUtils.isEmpty(lastDrawingVer)) {
            // nothing to draw
            currentDrawingVer.delete(ZERO, currentDrawingVer.length());

        } else if (TextUtils.isEmpty(lastDrawingVer)) {
            // new document
            fullFlag = true;

        } else if (TextUtils.equals(currentDrawingVer.toString(), lastDrawingVer)) {
            // no change
        } // check if it has been deleted or changed because of undo or redo
        else if (lastDrawingVer.length() >= currentDrawingVer.length()) {
            // A string no longer than before means a shape was removed or replaced, so drawing
            // only appended shapes cannot apply.
            fullFlag = true;
        } else {    // case that the new column has been added
            boolean lastVerEqualsCurrVer = true;
            for (int lastDrawingCH = 0; lastDrawingCH < lastDrawingVer.length(); lastDrawingCH++) {
                if (currentDrawingVer.charAt(lastDrawingCH) != lastDrawingVer.charAt(lastDrawingCH)) {
                    // previous drawing version does not include recent object.
                    lastVerEqualsCurrVer = false;
                    break;
                }
            }

            // The old string must be an exact prefix ending at a separator. #7#3#0#10 against
            // #7#3#0#10#11 passes, whereas #7#3#0#1 against #7#3#0#10 fails because the next
            // character is 0, not #.
            if (lastVerEqualsCurrVer && currentDrawingVer.charAt(lastDrawingVer.length()) == DILI) {
                //find new object
                partFlag = true;
                // Each # past the old end starts one new id; in the passing example this counts
                // one new diagram.
                for (int ch = lastDrawingVer.length(); ch < currentDrawingVer.length(); ch++) {
                    if (currentDrawingVer.charAt(ch) == DILI) {
                        newObjCount++;
                    }
                }
            } else {
                fullFlag = true;
            }
        }

        // clear and redraw everything
        if (fullFlag) {
            // Wraps the viewer's bitmap, clips to the view and clears it to transparent before
            // repainting every visible shape.
            Canvas drawingCanvas = new Canvas(viewerInfo.getDrawingBitmap());
            drawingCanvas.clipRect(0, 0, viewWidth, viewHeight);
            drawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (mDiagramList.isEmpty()) {
                // With nothing left to draw, the version resets to empty, matching the
                // nothing-to-draw branch above.
                currentDrawingVer.delete(ZERO, currentDrawingVer.length());
            } else {
                //noinspection ConstantConditions
                for (Diagram diagram : mDiagramList) {
                    // For any rotation other than 0 or 180, width and height are swapped and
                    // customScale is passed as the fallback scale.
                    if (viewRotate == Const.CONTENTS_PAGE_ROTATION_0 || viewRotate == Const.CONTENTS_PAGE_ROTATION_180) {
                        diagram.drawing(drawingCanvas, viewWidth, viewHeight, imageScale);
                    } else {
                        diagram.drawing(drawingCanvas, viewHeight, viewWidth, customScale);
                    }
                }
            }
        }

        // 새로운 객체가 추가돼서 추가적으로 그리기 해야하는 경우.
        else if (partFlag) {
            // No clear here: earlier shapes stay on the bitmap, and only the last newObjCount
            // diagrams are painted over them.
            Canvas drawingCanvas = new Canvas(viewerInfo.getDrawingBitmap());
            drawingCanvas.clipRect(0, 0, viewWidth, viewHeight);
            for (int diagramPosition = mDiagramList.size() - newObjCount; diagramPosition < mDiagramList.size(); diagramPosition++) {
                Diagram diagram = mDiagramList.get(diagramPosition);
                if (viewRotate == Const.CONTENTS_PAGE_ROTATION_0 || viewRotate == Const.CONTENTS_PAGE_ROTATION_180) {
                    diagram.drawing(drawingCanvas, viewWidth, viewHeight, imageScale);
                } else {
                    diagram.drawing(drawingCanvas, viewHeight, viewWidth, customScale);
                }
            }
        }

        // Stored even when nothing was redrawn, so it always reflects the state last compared.
        viewerInfo.setCurrentDrawingVersion(currentDrawingVer.toString());
    }

    /**
     * Drops the shapes and both undo stacks, leaving undo and redo nothing to act on.
     */
    public void clearDiagramList() {
        mDiagramList.clear();
        myUndoList.clear();
        otherUndoList.clear();
    }

    public void completeSyncDiagramData() {
        mIsSyncDiagramData = true;
    }

    /**
     * Searches front to back; since the undo stacks are filled with addFirst, the most recently
     * undone match is found first.
     */
    private Diagram popDiagramFromDeque(Deque<Diagram> diagrams, String clientId, long objId, boolean remove) {
        Iterator<Diagram> diagramItr = diagrams.iterator();
        Diagram diagram;

        while (diagramItr.hasNext()) {
            diagram = diagramItr.next();

            if (diagram != null && objId == diagram.getObjId() && diagram.getUserId().equals(clientId)) {
                if (remove) {
                    diagramItr.remove();
                }
                return diagram;
            }
        }

        return null;
    }

    /**
     * Walks backwards from fromIndex, excluding that position, so it finds the latest earlier
     * diagram with this id and client.
     */
    private Diagram popDiagramFromList(List<Diagram> diagrams, int fromIndex, String clientId, long objId, boolean remove) {
        ListIterator<Diagram> diagramItr = diagrams.listIterator(fromIndex);
        Diagram diagram;
        while (diagramItr.hasPrevious()) {
            diagram = diagramItr.previous();
            if (diagram != null && objId == diagram.getObjId() && diagram.getUserId().equals(clientId)) {
                if (remove) {
                    diagramItr.remove();
                }

                return diagram;
            }
        }

        return null;
    }

    /**
     * Refuses once myUndoList holds Const.MAX_UNDO_COUNT shapes; redo removes one entry, and new
     * drawings clear the stack.
     */
    public boolean undo() {
        // 언두는 최대 20개까지
        if (myUndoList.size() >= Const.MAX_UNDO_COUNT) {
            return false;
        }

        // Id of this user's newest real shape, skipping undo and redo records; the loop below then
        // removes that same shape from the end of the list.
        long undoId = returnUndoId();
        if (undoId < 0) {
            return false;
        }

        String userId = getMyId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        ListIterator<Diagram> diagramRevItr;

        diagramRevItr = mDiagramList.listIterator(mDiagramList.size());
        Diagram diagram;
        while (diagramRevItr.hasPrevious()) {
            diagram = diagramRevItr.previous();

            if (diagram.getObjId() == undoId && diagram.getUserId().equals(userId)) {
                diagram.isUndo(true);
                myUndoList.addFirst(diagram);
                diagramRevItr.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a fixed id, and every own-user check compares against it.
     */
    private String getMyId() {
        return "demo.user";

    }

    /**
     * Appends without touching either undo stack, unlike addToDiagram.
     */
    public void addToUpdatedDiagramList(List<Diagram> updateDiagramList) {
        if (updateDiagramList == null || updateDiagramList.isEmpty()) {
            return;
        }

        mDiagramList.addAll(updateDiagramList);
    }

    /**
     * The list passed in becomes mDiagramList, and runUndoRedo clears and refills it, so the
     * caller's list ends up holding only visible shapes. Diagrams of type 11 and 12 must be Undo
     * and Redo instances, or the casts fail.
     */
    public void setDiagramList(List<Diagram> diagramList) {
        myUndoList.clear();
        otherUndoList.clear();
        mDiagramList = diagramList;
        runUndoRedo();
    }

    public void setDocumentId(int documentId) {
        this.mDocumentId = documentId;
    }

    public void setLastDrawingSeq(String drawingSeq) {
        this.mLastDrawingSeq = drawingSeq;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Diagram, Undo, Redo 리스트를 방문하면서
     * Undo, Redo 된 Diagram의 플래그를 설정하고, 화면 표시용 리스트에서 아웃시킨다.
     */
    private void runUndoRedo() {
        String userId = getMyId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // Works on a copy so entries can be swapped while iterating; only entries whose undo flag
        // stays false are copied back at the end.
        List<Diagram> crossCheckList = new ArrayList<>(mDiagramList);
        ListIterator<Diagram> diagramItr = crossCheckList.listIterator();
        int diagramType;
        Diagram diagram;

        while (diagramItr.hasNext()) {
            int index = diagramItr.nextIndex();
            diagram = diagramItr.next();
            diagramType = diagram.getDrawType();

            // 11: undo
            if (diagramType == 11) {
                // The undo record itself is hidden. Its target is looked up among earlier entries,
                // and if it is a drawn shape, it goes to the front of its owner's stack; undo or
                // redo targets are ignored.
                diagram.isUndo(true);
                Undo undo = (Undo) diagram;
                Diagram prevDiagram = popDiagramFromList(crossCheckList, index,
                        undo.getUserId(), undo.getUndoId(), false);
                if (prevDiagram != null) {
                    if (!(prevDiagram instanceof Undo || prevDiagram instanceof Redo)) {
                        if (undo.getUserId().equals(userId)) {
                            myUndoList.addFirst(prevDiagram);
                        } else {
                            otherUndoList.addFirst(prevDiagram);
                        }
                        prevDiagram.isUndo(true);
                    }
                }
            } else if (diagramType == 12) {    // 12: redo
                // A redo record hides itself and restores its target from the owner's stack if
                // found. The two then swap places, so the restored shape sits where the redo
                // happened, just as redo() appends it at the end.
                Redo redo = (Redo) diagram;
                redo.isUndo(true);
                Diagram prevDiagram;

                if (redo.getUserId().equals(userId)) {
                    prevDiagram = popDiagramFromDeque(myUndoList, redo.getUserId(), redo.getRedoId(), true);
                } else {
                    prevDiagram = popDiagramFromDeque(otherUndoList, redo.getUserId(), redo.getRedoId(), true);
                }

                if (prevDiagram != null) {
                    prevDiagram.isUndo(false);
                    int prevIndex = crossCheckList.lastIndexOf(prevDiagram);
                    if (prevIndex >= 0) {
                        crossCheckList.set(prevIndex, redo);
                    }
                    diagramItr.set(prevDiagram);
                }
            }
        }

        // Rebuilds the visible list in replay order from the entries not flagged undone.
        mDiagramList.clear();
        for (Diagram cdgm : crossCheckList) {
            if (!cdgm.isUndo()) {
                mDiagramList.add(cdgm);
            }
        }
    }

    /**
     * Front of myUndoList is the latest undo; returns -1 when the stack is empty.
     */
    private long returnRedoId() {
        Diagram diagram;
        Iterator<Diagram> it = myUndoList.iterator();
        if (it.hasNext()) {
            diagram = it.next();
            return diagram.getObjId();
        }
        return -1;
    }

    private long returnUndoId() {
        String userId = getMyId();
        if (TextUtils.isEmpty(userId)) {
            return -1;
        }

        ListIterator<Diagram> diagramRevItr;

        diagramRevItr = mDiagramList.listIterator(mDiagramList.size());
        Diagram diagram;
        while (diagramRevItr.hasPrevious()) {
            diagram = diagramRevItr.previous();
            // 11: undo, 12: redo
            if (diagram.getUserId().equals(userId) && diagram.getDrawType() != 11
                    && diagram.getDrawType() != 12) {
                return diagram.getObjId();
            }
        }
        return -1;
    }
}
