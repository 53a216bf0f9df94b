/*
 * Draws one bitmap stretched over the page content rectangle, then works out which screen area the
 * page covers. When the translation, the scale or the pinch-scaling flag differs from the last
 * draw and this page is the current page, it passes that area, the scaled page size and a tile
 * built from the bitmap to the listener. The last-seen values are kept in fields, so the listener
 * fires once per change rather than on every frame. detach recycles the bitmap, and drawing and
 * notification then skip it.
 */
package com.lansabex.docviewer.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.lansabex.docviewer.pdf.AccMatrix;
import com.lansabex.docviewer.pdf.PDFTile;
import com.lansabex.docviewer.pdf.PdfPageView;
import com.lansabex.docviewer.view.ContentDrawable;
import com.lansabex.docviewer.view.ViewerInfo;

public class ImageDrawable extends ContentDrawable {

    public static final String TAG = ImageDrawable.class.getSimpleName();

    public final ViewerInfo mViewerInfo;
    public final int mPageIndex;
    public final int mContentWidth, mContentHeight;
    public Bitmap mThumbnail;
    public final PDFTile mThumbnailTile;

    public final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public boolean mOnScale = false;
    public boolean lastOnScale = false;

    public final Point mLastTranslate = new Point();
    public final Point mCurrentPageSize = new Point();
    public final Point mCurrentTranslate = new Point();
    public final Rect VISIBLE_AREA_RECT = new Rect();
    /**
     * Starts at -1 so the page size is computed on the first draw, since no positive scale equals
     * it.
     */
    public float lastScale = -1;
    public final Rect TILE_RECT = new Rect();
    public final boolean mIsMesengerThumbnail;

    public final ContentDrawable.OnContentDrawableListener mListener;

    public ImageDrawable(ViewerInfo viewerInfo, int pageIndex, int contentWidth, int contentHeight,
                         Bitmap thumbnail, boolean isMesengerThumbnail, ContentDrawable.OnContentDrawableListener listener) {

        mViewerInfo = viewerInfo;
        mPageIndex = pageIndex;
        mContentWidth = contentWidth;
        mContentHeight = contentHeight;
        mThumbnail = thumbnail;
        // The thumbnail must be non-null here, because its size is read to build the tile handed
        // to the listener.
        mThumbnailTile = PDFTile.createBitmap(thumbnail, thumbnail.getWidth(), thumbnail.getHeight());
        mIsMesengerThumbnail = isMesengerThumbnail;
        mListener = listener;
    }

    @Override
    public void detach() {
        if (mThumbnail != null && !mThumbnail.isRecycled()) {
            mThumbnail.recycle();
            mThumbnail = null;
        }
    }

    @Override
    public void draw(PdfPageView targetView, Canvas canvas, AccMatrix curMatrix) {
        if (targetView == null) return;

        canvas.setMatrix(curMatrix);

        // The rectangle is in content units, and the canvas matrix set above maps it to the
        // screen.
        TILE_RECT.set(0, 0, mContentWidth, mContentHeight);

        if (mThumbnail != null && !mThumbnail.isRecycled()) {
            canvas.drawBitmap(mThumbnail, null, TILE_RECT, mPaint);
        }

        //##############################################################################################
        // visible calculation
        //##############################################################################################
        float currentScale = curMatrix.getScale();
        mCurrentTranslate.set((int) curMatrix.getTranslationX(), (int) curMatrix.getTranslationY());
        // The scaled page size is recomputed only when the scale changes; content of 1000x800 at
        // scale 0.5 gives 500x400.
        if (currentScale != lastScale) {
            mCurrentPageSize.set((int)(getContentWidth() * currentScale),
                    (int)(getContentHeight() * currentScale));
        }

        // The visible edges are clipped at 0. With translate x of -100, a page width of 500 and a
        // view width of 400, vaLeft is 0 and vaRight is 0 + min(400, 400) = 400. With translate x
        // of 50, the range runs from 50 to 50 + min(500, 400) = 450.
        int vaLeft = Math.max(0, mCurrentTranslate.x);
        int vaTop = Math.max(0, mCurrentTranslate.y);
        int vaRight = mCurrentTranslate.x < 0 ?
                vaLeft + Math.min(mCurrentPageSize.x + mCurrentTranslate.x, targetView.getWidth())
                : vaLeft + Math.min(mCurrentPageSize.x, targetView.getWidth());
        int vaBottom = mCurrentTranslate.y < 0 ?
                vaTop + Math.min(mCurrentPageSize.y + mCurrentTranslate.y, targetView.getHeight())
                : vaTop + Math.min(mCurrentPageSize.y, targetView.getHeight());

        VISIBLE_AREA_RECT.set(vaLeft, vaTop, vaRight, vaBottom);

        // The cached values are updated before the listener checks, so a change seen while another
        // page is current is not reported later.
        if (!mCurrentTranslate.equals(mLastTranslate)
                || (currentScale != lastScale)
                || (lastOnScale != mOnScale)) {

            mLastTranslate.set(mCurrentTranslate.x, mCurrentTranslate.y);
            lastScale = currentScale;
            lastOnScale = mOnScale;

            if (mListener != null) {

                // Only the current page reports, and only while its bitmap has not been recycled
                // by detach.
                if (mViewerInfo.getCurrentPageNo() == mPageIndex) {
                    if(mThumbnail != null && !mThumbnail.isRecycled()) {
                        mListener.onTouched(mCurrentTranslate, mCurrentPageSize, mOnScale, currentScale, VISIBLE_AREA_RECT, mThumbnailTile);
                    }
                }

            }
        }
    }

    @Override
    public int getPageNum() {
        return mPageIndex;
    }

    @Override
    public float getContentWidth() {
        return mContentWidth;
    }

    @Override
    public float getContentHeight() {
        return mContentHeight;
    }


    @Override
    public boolean isThumbnail() {
        return mIsMesengerThumbnail;
    }

    @Override
    public boolean onScale() {
        return mOnScale;
    }

    @Override
    public void setOnScale(boolean onScale) {
        mOnScale = onScale;
    }

    @Override
    public void saveRenderTilesForZoom(PdfPageView targetView) {

    }

    @Override
    public void clearRenderTilesForZoom(int bucket) {

    }

}
