/*
 * Captures pen, thick-pen, translucent-pen and straight-line strokes over one document page and
 * paints them on top of the page. Gestures reach it through the public onDrawStart, onDrawMove,
 * onDrawEnd and onDrawInterrupted calls, because both touch methods decline every event. While a
 * stroke is in progress, its points go into a screen-space Path for live feedback. Divided by the
 * page scale, they also go into a Diagram in unscaled page units. When the stroke finishes, the
 * Diagram is handed to the page's DiagramManager, and the shared drawing bitmap is rebuilt.
 * setContentInfo has to run first so that size, rotation and manager are known, and onMove keeps
 * offset and scale current.
 */
package com.lansabex.docviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lansabex.docviewer.annotation.Diagram;
import com.lansabex.docviewer.annotation.DiagramManager;
import com.lansabex.docviewer.annotation.shape.AlphaPen;
import com.lansabex.docviewer.annotation.shape.Pen;
import com.lansabex.docviewer.annotation.shape.StraightLine;
import com.lansabex.docviewer.annotation.shape.ThickPen;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.util.Const;

import java.util.ArrayList;

public class DrawingView extends View {
    public static final String TAG = "[DrawingView] ";
    public static final int LINE_REVISION_DEGREE = 5;
    public static final int LINE_REVISION_LENGTH = 15;
    public static final int LASER_POINTER_THRESHOLD_MS = 100;
    public static final int DEGREE_0 = 0;
    public static final int DEGREE_90 = 90;
    public static final int ZERO = 0;

    public static final Paint BITMAP_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Static, so every DrawingView shares this paint; stroke width and color are set again at each
     * stroke start.
     */
    public static final Paint CURRENT_PATH_PAINT = new Paint();
    public static int mCountPointerPerPath = 0;
    static {
        CURRENT_PATH_PAINT.setFilterBitmap(false);
        CURRENT_PATH_PAINT.setAntiAlias(true);
        CURRENT_PATH_PAINT.setStrokeJoin(Paint.Join.ROUND);
        CURRENT_PATH_PAINT.setStrokeCap(Paint.Cap.ROUND);
        CURRENT_PATH_PAINT.setStyle(Paint.Style.STROKE);
        CURRENT_PATH_PAINT.setDither(true);
    }

    /**
     * Screen point where the current stroke began; straight lines and angle snapping are measured
     * from here.
     */
    public float startX = ZERO;
    public float startY = ZERO;
    /**
     * Last screen point handled; onDrawMove uses it as the curve control point, and
     * onDrawInterrupted uses it as the stroke's final point.
     */
    public float prevX = ZERO;
    public float prevY = ZERO;
    /**
     * Maps drawing-bitmap pixels to screen pixels; rebuilt in onMove.
     */
    public final Matrix mMatrix = new Matrix();
    public float mContentWidth = ZERO;
    public float mContentHeight = ZERO;
    public int mWhiteBoardWidth = ZERO;
    public int mWhiteBoardHeight = ZERO;
    public final Point mCurrentPageSize = new Point();
    /**
     * Screen position of the page's top-left corner; it is subtracted from touch coordinates
     * before dividing by the scale.
     */
    public final Point mTraslate = new Point();

    public int mDocumentId = -1;
    public int mPageNo = ZERO;
    public int mPageRotation = ZERO;

    public DiagramManager mDiagramManager = null;
    public Diagram mDiagram = null;

    public final Path mPath = new Path();

    public ViewerInfo mViewerInfo;
    /**
     * Displayed page width divided by unscaled content width, recomputed at every stroke start.
     */
    public float mDrawScaleRatio = 1.0f;

    public long mLastEventTime = 0;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public DrawingView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Builds an empty Diagram for a tool type. With no manager it returns a placeholder Pen. The
     * recorded screen size is swapped for any rotation other than 0 or 180: content 800x600 at
     * rotation 90 is stored as 600x800.
     */
    private Diagram createDiagram(int type, int color) {
        if (mDiagramManager == null) {
            return new Pen("UNKNOWN", 9000L, Color.CYAN);
        }

        int whiteboa_width = ZERO;
        int whiteboa_height = ZERO;

        if (mPageRotation == DEGREE_0 || mPageRotation == Const.CONTENTS_PAGE_ROTATION_180) {
            whiteboa_width = Math.round(mContentWidth);
            whiteboa_height = Math.round(mContentHeight);
        } else {
            whiteboa_width = Math.round(mContentHeight);
            whiteboa_height = Math.round(mContentWidth);
        }

        // DiagramManager undoes and redoes only the diagrams of this user
        String strOwnerID = "demo.user";
        long millis = System.currentTimeMillis();
        Diagram diagram = null;

        // Type codes match those in onDrawStart; any other code falls back to a cyan Pen.
        if (type == 1) { // pen
            diagram = new Pen(strOwnerID, millis, color);
        } else if (type == 2) { // thick pen
            diagram = new ThickPen(strOwnerID, millis, color);
        } else if (type == 16) { // alpha pen
            diagram = new AlphaPen(strOwnerID, millis, color);
        } else if (type == 8) { // straight line
            diagram = new StraightLine(strOwnerID, millis, color);
        } else {
            diagram = new Pen(strOwnerID, millis, Color.CYAN);
        }

        diagram.setScreenWidth(whiteboa_width);
        diagram.setScreenHeight(whiteboa_height);
        // Each diagram gets its own empty list, which the stroke handlers append to.
        diagram.setPointList(new ArrayList<PointF>());

        return diagram;
    }

    public PointF createPoint(float x, float y) {
        PointF pt = new PointF();
        pt.x = x;
        pt.y = y;

        return pt;
    }

    /**
     * Snaps a straight line to horizontal or vertical when it is nearly so. Start (100,100), end
     * (200,104): sX=100, sY=4, angle about 2.3 degrees, which is at most 5, and sY is at most 15
     * at ratio 1, so y becomes 100.
     */
    private PointF reviseLineDegree(float x, float y) {
        float sX = Math.abs(x - startX);
        float sY = Math.abs(y - startY);
        double degree = 180 * Math.atan2(sY, sX) / Math.PI;

        // The length tolerance is multiplied by the scale so that it stays the same size in page
        // units at any zoom.
        if (degree <= LINE_REVISION_DEGREE && sY <= LINE_REVISION_LENGTH * mDrawScaleRatio) { //Horizontal Line
            y = startY;
        } else if (degree >= DEGREE_90 - LINE_REVISION_DEGREE && sX <= LINE_REVISION_LENGTH * mDrawScaleRatio) { //Vertical Line
            x = startX;
        }
        return createPoint(x, y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Several page views can exist; only the one for the current page paints.
        if (mPageNo != mViewerInfo.getCurrentPageNo()) {
            return;
        }

        int clipLeft = mTraslate.x;
        int clipTop = mTraslate.y;
        int clipRight = clipLeft + mCurrentPageSize.x;
        int clipButtom = clipTop + mCurrentPageSize.y;

        // limit drawing to the current page area
        canvas.clipRect(clipLeft, clipTop, clipRight, clipButtom);

        // The annotation bitmap is drawn only when it is usable and the page has diagrams; mMatrix
        // places it at the current zoom and offset.
        if (mViewerInfo.getDrawingBitmap() != null && !mViewerInfo.getDrawingBitmap().isRecycled()) {
            if (mDiagramManager != null &&  !mDiagramManager.isEmptyDiagram())
                canvas.drawBitmap(mViewerInfo.getDrawingBitmap(), mMatrix, BITMAP_PAINT);
        }

        // The in-progress stroke is in screen coordinates and is drawn over the bitmap.
        if (!mPath.isEmpty()) {
            canvas.drawPath(mPath, CURRENT_PATH_PAINT);
        }
    }

    /**
     * Clears stroke state, matrix, offset and page size so stale geometry is not used until onMove
     * supplies new values. The manager fetched here may be null, and most methods then return
     * early.
     */
    public void setContentInfo(int documentId, int pageno, float unzoom_width, float unzoom_height, int whiteboard_width, int whiteboard_height, int rotation) {
        mDocumentId = documentId;
        mPageNo = pageno;

        mWhiteBoardWidth = whiteboard_width;
        mWhiteBoardHeight = whiteboard_height;

        mContentWidth = unzoom_width;
        mContentHeight = unzoom_height;

        startX = 0.0f;
        startY = 0.0f;

        prevX = 0.0f;
        prevY = 0.0f;

        mMatrix.reset();
        mTraslate.set(0, 0);
        mCurrentPageSize.set(0, 0);

        mPageRotation = rotation;

        mDiagramManager = ContentsManager.getInstance().getDiagramManager(mDocumentId, mPageNo);
    }

    public void setViewerInfo(ViewerInfo info) {
        mViewerInfo = info;
    }

    /**
     * Clearing mDiagram after the hand-off keeps the same diagram from being added twice.
     */
    private void sendDrawData() {
        if (mDiagramManager == null)
            return;

        if (mDiagram == null)
            return;

        mDiagramManager.addToDiagram(mDiagram);
        mDiagram = null;
    }

    /**
     * Rebuilds the drawing bitmap only when this view's page is current. The view becomes visible
     * once diagrams exist, and it is invalidated in every case.
     */
    public void refershDrawingData() {
        if (mDiagramManager == null)
            return;

        int page_no = mViewerInfo.getCurrentPageNo();

        if (mPageNo == mViewerInfo.getCurrentPageNo()) {
            mDiagramManager.allDrawData(mViewerInfo, mWhiteBoardWidth, mWhiteBoardHeight, mContentWidth, mContentHeight, mPageRotation);

            if (mDiagramManager.getDiagramListSize() > 0) {
                setVisibility(View.VISIBLE);
            }

        } else {
            mViewerInfo.getCurrentPageNo();
        }

        invalidate();
    }

    /**
     * Redraws only when the manager reports that something changed; redo below works the same way.
     */
    public void undo() {
        if (mDiagramManager == null)
            return;

        boolean result = mDiagramManager.undo();

        if (result) {
            refershDrawingData();
        }
    }

    public void redo() {
        if (mDiagramManager == null)
            return;

        boolean result = mDiagramManager.redo();

        if (result) {
            refershDrawingData();
        }
    }

    /**
     * Removes every diagram of the page, then redraws.
     */
    public void erase() {
        if (mDiagramManager == null)
            return;

        mDiagramManager.clearDiagramList();
        refershDrawingData();
    }

    public void onDrawStart(MotionEvent ev) {
        startX = ev.getX();
        startY = ev.getY();

        // A page shown 1500 px wide with content width 1000 gives 1.5, so a touch at x=450 with
        // offset 150 maps to (450-150)/1.5 = 200.
        mDrawScaleRatio = (float)mCurrentPageSize.x / mContentWidth;

        // 1: pen, 2: thick pen, 8: straight line, 16: alpha pen
        if (DrawingToolWidget.mCurrentDrawType == 1
            || DrawingToolWidget.mCurrentDrawType == 2
            || DrawingToolWidget.mCurrentDrawType == 8) {

            mDiagram = createDiagram(DrawingToolWidget.mCurrentDrawType, DrawingToolWidget.mCurrentColor);
            // For these three tools the first point is stored unrounded, while every later point
            // is rounded.
            mDiagram.getPointList().add(createPoint((startX - mTraslate.x) / mDrawScaleRatio,
                                                    (startY - mTraslate.y) / mDrawScaleRatio));

            mPath.reset();
            mPath.moveTo(startX, startY);
            // The stroke is 7 page units wide, scaled to screen size.
            CURRENT_PATH_PAINT.setStrokeWidth(7.0f * mDrawScaleRatio);
            // Swaps the order of the color's three low bytes and forces full opacity: 0x00112233
            // shifted becomes 0x11223300, reversed becomes 0x00332211, and the OR gives
            // 0xFF332211.
            CURRENT_PATH_PAINT.setColor(0xFF000000 | Integer.reverseBytes(DrawingToolWidget.mCurrentColor << 8));
        } else if (DrawingToolWidget.mCurrentDrawType == 16) {
            mDiagram = createDiagram(DrawingToolWidget.mCurrentDrawType, DrawingToolWidget.mCurrentColor);
            mDiagram.getPointList().add(createPoint(Math.round((startX - mTraslate.x) / mDrawScaleRatio),
                    Math.round((startY - mTraslate.y) / mDrawScaleRatio)));

            mPath.reset();
            mPath.moveTo(startX, startY);
            CURRENT_PATH_PAINT.setStrokeWidth(7.0f * mDrawScaleRatio);
            // Same byte swap, but with alpha 0x64, so the live stroke shows translucent.
            CURRENT_PATH_PAINT.setColor(0x64000000 | Integer.reverseBytes(DrawingToolWidget.mCurrentColor << 8));
        }

        // Seeds the previous point so the first move's curve starts at the touch-down position.
        prevX = startX;
        prevY = startY;

        invalidate();
    }

    /**
     * Once the manager holds more than Const.MAX_DRAW_COUNT diagrams, the stroke is dropped.
     * Otherwise the end point is added, snapped for straight lines, and the diagram is handed over
     * and redrawn. The live path is cleared either way.
     */
    public void onDrawEnd(MotionEvent ev) {
        if (mDiagramManager == null)
            return;

        float x = ev.getX();
        float y = ev.getY();

        if (mDiagramManager.getDiagramListSize() > Const.MAX_DRAW_COUNT) {
            mDiagram = null;
        } else {
            if (DrawingToolWidget.mCurrentDrawType == 8) {
                PointF pt = reviseLineDegree(x, y);
                x = pt.x;
                y = pt.y;
            }

            if (mDiagram != null) {
                mDiagram.getPointList().add(createPoint(Math.round((x - mTraslate.x) / mDrawScaleRatio),
                        Math.round((y - mTraslate.y) / mDrawScaleRatio)));
            }

            sendDrawData();
            refershDrawingData();
        }

        mPath.reset();

        invalidate();
    }

    /**
     * With no event to read, the last move position is taken as the final point. When isComplete
     * is false the stroke is not saved. Refresh, path reset and clearing mDiagram happen in every
     * case.
     */
    public void onDrawInterrupted(boolean isComplete) {
        if (mDiagramManager == null)
            return;

        if(isComplete) {
            if (mDiagramManager.getDiagramListSize() > Const.MAX_DRAW_COUNT) {
                mDiagram = null;
            } else {
                if (DrawingToolWidget.mCurrentDrawType == 8) {
                    PointF pt = reviseLineDegree(prevX, prevY);
                    prevX = pt.x;
                    prevY = pt.y;
                }

                if (mDiagram != null) {
                    mDiagram.getPointList().add(createPoint(Math.round((prevX - mTraslate.x) / mDrawScaleRatio),
                            Math.round((prevY - mTraslate.y) / mDrawScaleRatio)));
                }

                sendDrawData();
            }
        }

        refershDrawingData();

        mPath.reset();
        mDiagram = null;
        invalidate();
    }

    /**
     * Freehand tools add each point to the Diagram and extend the live path. The straight-line
     * tool only redraws its preview; its end point is recorded later.
     */
    public void onDrawMove(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        if (DrawingToolWidget.mCurrentDrawType == 1
            || DrawingToolWidget.mCurrentDrawType == 2
            || DrawingToolWidget.mCurrentDrawType == 16) {
            if (mDiagram != null) {
                mDiagram.getPointList().add(createPoint(Math.round((x - mTraslate.x) / mDrawScaleRatio),
                                                        Math.round((y - mTraslate.y) / mDrawScaleRatio)));

                // Uses the previous point as control and the midpoint as the end. Prev (10,10) and
                // now (20,30) curve to (15,20), so the path trails the finger by half a segment
                // and bends smoothly.
                float midX = (x + prevX) / 2.0f;
                float midY = (y + prevY) / 2.0f;
                mPath.quadTo(prevX, prevY, midX, midY);        // smooth curve through the midpoint
            }
        } else if (DrawingToolWidget.mCurrentDrawType == 8) {
            // The preview line is rebuilt from the start point on each move, so only the latest
            // snapped end shows.
            PointF pt = reviseLineDegree(x, y);
            mPath.reset();
            mPath.moveTo(startX, startY);
            mPath.lineTo(pt.x, pt.y);
        }

        prevX = x;
        prevY = y;

        invalidate();
    }

    /**
     * Scale is applied before translate: bitmap pixel (100,50) with ratio 2 and translate (30,40)
     * lands at (230,140).
     */
    public void onMove(Point traslate, Point currentPageSize, float drawScaleRatio) {
        mCurrentPageSize.set(currentPageSize.x, currentPageSize.y);
        mTraslate.set(traslate.x, traslate.y);

        mMatrix.reset();
        mMatrix.postScale(drawScaleRatio, drawScaleRatio);
        mMatrix.postTranslate(traslate.x, traslate.y);

        invalidate();
    }
}
