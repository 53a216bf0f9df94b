/*
 * Shows a small mini-map of the current page near the bottom-left corner and fades it out one
 * second after the last update. Each update stores page geometry, thumbnail and annotation bitmap,
 * then restarts the hide timer on a main-thread Handler. onDraw scales everything so the page's
 * longer side equals mRectMaxSize. It then draws the thumbnail or a white box, the annotation
 * bitmap when the page has diagrams, and outlines for the page and the visible area. Drawing mode
 * raises the mini-map further above the bottom edge, and touches are never consumed.
 */
package com.lansabex.docviewer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.lansabex.docviewer.R;
import com.lansabex.docviewer.annotation.DiagramManager;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.pdf.PDFTile;
import com.lansabex.docviewer.util.Const;
import com.lansabex.docviewer.util.GraphicUtil;

@SuppressLint("HandlerLeak")
public class ScrollRectView extends View {
    public final static int EVENT_HIDE_RECT = -100;
    public final static int INSIDE_RECT_COLOR = 0xFFFF6910;
    public final static int OUTSIDE_RECT_COLOR = 0xFF2E3A57;

    public final static long MINI_MAP_POPUP_DURATION = 1000;

    public int mDocumentId;
    public int mPageNo;
    public Context mContext;

    /**
     * VISIBLE_AREA_RECT holds the visible area in page coordinates; the other rectangles are
     * recomputed in each onDraw.
     */
    public final Rect VISIBLE_AREA_RECT = new Rect();
    public final Rect SCROLL_AREA_RECT = new Rect();
    public final Rect DRAWING_SRC_RECT = new Rect();
    public final Rect SCROLL_CURRENT_AREA_RECT = new Rect();

    /**
     * Pixel length of the mini-map's longer side.
     */
    public float mRectMaxSize;
    public int mOffsetLeft;
    public int mOffsetMin;
    public int mOffsetMax;

    public final Paint mScrollPaint = new Paint();
    public final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PDFTile mThumbnail;
    public Bitmap mDrawingBitmap;

    public final PointF mCurrentPageSize = new PointF();

    public boolean mInitialLayoutCalled = false;
    /**
     * x is the gap from the left edge; y is the gap from the bottom edge.
     */
    public final Point mOffset = new Point();
    public final static int RECT_MAX_SIZE = 100;
    public final static int PADDING_LEFT = 15;
    public final static int PADDING_BOTTOM_MAX = 55;
    public final static int PADDING_BOTTOM_MIN = 15;
    public final Matrix mMatrix = new Matrix();

    public boolean mIsDrawingMode = false;

    public ScrollRectView(Context context) {
        super(context);
        init(context);
    }

    public ScrollRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Converts the dp paddings and sizes to pixels once and starts at the lower bottom gap.
     */
    private void init(Context ctx) {
        this.mContext = ctx;
        mScrollPaint.setStyle(Paint.Style.STROKE);

        mOffsetLeft = GraphicUtil.dpToPx(ctx, PADDING_LEFT);
        mOffsetMax = GraphicUtil.dpToPx(ctx, PADDING_BOTTOM_MAX);
        mOffsetMin = GraphicUtil.dpToPx(ctx, PADDING_BOTTOM_MIN);
        mOffset.set(mOffsetLeft, mOffsetMin);
        mRectMaxSize = GraphicUtil.dpToPx(ctx, RECT_MAX_SIZE);
        mScrollPaint.setStrokeWidth(GraphicUtil.dpToPx(ctx, 1));
    }

    /**
     * Drawing mode uses the 55 dp bottom gap instead of 15 dp; the change shows on the next draw.
     */
    private void refreshLayout() {
        mOffset.set(mOffsetLeft, mIsDrawingMode ? mOffsetMax : mOffsetMin);
    }

    /**
     * Message contents are ignored, so every delivered message fades the view out and hides it.
     * The main looper keeps these view calls on the UI thread.
     */
    public final Handler mLocalHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_fade_out));
            setVisibility(View.INVISIBLE);
        }
    };

    public void update(int docId, int pageNo, Point pageSize, Point offset, Rect visibleRect, PDFTile thumbnail, Bitmap drawingBitmap) {
        // Applies any drawing mode set before the first update.
        if (!mInitialLayoutCalled) {
            refreshLayout();
            mInitialLayoutCalled = true;
        }

        this.mDocumentId = docId;
        this.mPageNo = pageNo;

        mCurrentPageSize.set(pageSize.x, pageSize.y);

        VISIBLE_AREA_RECT.set(visibleRect);
        // Moves the visible area into page coordinates: left 500 with offset.x 200 becomes 300.
        VISIBLE_AREA_RECT.offset(-offset.x, -offset.y);

        mThumbnail = thumbnail;
        mDrawingBitmap = drawingBitmap;

        invalidate();

        show();
    }

    /**
     * Pending hide messages are removed before a new one is queued, so repeated updates keep the
     * mini-map up until one second after the latest.
     */
    private void show(){
        if (getVisibility() != View.VISIBLE){
            setVisibility(View.VISIBLE);
        }

        clearAnimation();
        mLocalHandler.removeMessages(EVENT_HIDE_RECT);
        mLocalHandler.sendEmptyMessageDelayed(EVENT_HIDE_RECT, MINI_MAP_POPUP_DURATION);
    }

    /**
     * Hides at once and cancels any queued fade.
     */
    public void hide(){
        clearAnimation();
        mLocalHandler.removeMessages(EVENT_HIDE_RECT);

        if (getVisibility() == View.VISIBLE){
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A 2000x1000 page with mRectMaxSize 300 gives a ratio of about 6.67, a 300x150 mini-map,
        // and visible-area left 600 becomes 90.
        float ratio = Math.max(mCurrentPageSize.x, mCurrentPageSize.y) / mRectMaxSize;
        SCROLL_AREA_RECT.set(0, 0, Math.round(mCurrentPageSize.x / ratio), Math.round(mCurrentPageSize.y / ratio));
        SCROLL_CURRENT_AREA_RECT.set((Math.round(VISIBLE_AREA_RECT.left / ratio)),
                Math.round(VISIBLE_AREA_RECT.top / ratio),
                Math.round(VISIBLE_AREA_RECT.right / ratio),
                Math.round(VISIBLE_AREA_RECT.bottom / ratio));

        // Both rectangles move by the same amount so the highlight stays aligned, and the
        // mini-map's bottom sits mOffset.y above the canvas bottom.
        SCROLL_AREA_RECT.offset(mOffset.x, canvas.getHeight() - mOffset.y - SCROLL_AREA_RECT.height());
        SCROLL_CURRENT_AREA_RECT.offset(mOffset.x, canvas.getHeight() - mOffset.y - SCROLL_AREA_RECT.height());
        if (mThumbnail != null && mThumbnail.getBitmap() != null && !mThumbnail.getBitmap().isRecycled()) {
            if(mThumbnail.getRotation() == 0) {
                // Unrotated thumbnails map their draw rect straight into the mini-map.
                canvas.drawBitmap(mThumbnail.getBitmap(), mThumbnail.getDrawRect(), SCROLL_AREA_RECT, mBitmapPaint);
            } else {
                mMatrix.reset();

                // Scales the bitmap so its longer side equals mRectMaxSize, then rotates it about
                // the origin.
                float rotate_ratio = mRectMaxSize / Math.max(mThumbnail.getBitmap().getWidth(), mThumbnail.getBitmap().getHeight());
                mMatrix.preScale(rotate_ratio, rotate_ratio, 0, 0);
                mMatrix.postRotate(mThumbnail.getRotation(), 0, 0);

                // Rotating about the origin pushes the image into negative coordinates, so it is
                // shifted back: right for 90, right and down for 180, down for 270.
                if(mThumbnail.getRotation() == 90) {
                    mMatrix.postTranslate(SCROLL_AREA_RECT.width(), 0);
                } else if(mThumbnail.getRotation() == 180) {
                    mMatrix.postTranslate(SCROLL_AREA_RECT.width(), SCROLL_AREA_RECT.height());
                } else if(mThumbnail.getRotation() == 270) {
                    mMatrix.postTranslate(0, SCROLL_AREA_RECT.height());
                }

                mMatrix.postTranslate(mOffset.x, canvas.getHeight() - mOffset.y - SCROLL_AREA_RECT.height());
                canvas.drawBitmap(mThumbnail.getBitmap(), mMatrix, mBitmapPaint);
            }
        } else {
            // With no usable thumbnail, a white box is filled, and the paint goes back to stroke
            // for the outlines below.
            mScrollPaint.setColor(Color.WHITE);
            mScrollPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(SCROLL_AREA_RECT, mScrollPaint);
            mScrollPaint.setStyle(Paint.Style.STROKE);
        }

        DiagramManager dm = ContentsManager.getInstance().getDiagramManager(mDocumentId, mPageNo);
        if (dm != null && dm.getDiagramListSize() > 0) {
            // The source rect has the mini-map's aspect ratio and fits within the maximum
            // whiteboard size: max 2048x1536 and a 300x150 map give min(6.83, 10.24), so the
            // source is 2048x1024.
            float bitmapScaleRatio =  Math.min((float) Const.sMaxWhiteBoardWidth / SCROLL_AREA_RECT.width(),
                    (float) Const.sMaxWhiteBoardHeight / SCROLL_AREA_RECT.height());

            DRAWING_SRC_RECT.set(0, 0, (int) (SCROLL_AREA_RECT.width() * bitmapScaleRatio), (int) (SCROLL_AREA_RECT.height() * bitmapScaleRatio));

            if (mDrawingBitmap != null && !mDrawingBitmap.isRecycled()) {
                canvas.drawBitmap(mDrawingBitmap, DRAWING_SRC_RECT, SCROLL_AREA_RECT, mBitmapPaint);
            }
        }
        
        // Page outline first, then the visible-area highlight on top.
        mScrollPaint.setColor(OUTSIDE_RECT_COLOR);
        canvas.drawRect(SCROLL_AREA_RECT, mScrollPaint);

        mScrollPaint.setColor(INSIDE_RECT_COLOR);
        canvas.drawRect(SCROLL_CURRENT_AREA_RECT, mScrollPaint);
    }

    public void setDrawingMode(boolean isDrawingMode) {
        mIsDrawingMode = isDrawingMode;
        refreshLayout();
    }
}
