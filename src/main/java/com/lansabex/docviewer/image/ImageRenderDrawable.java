/*
 * Draws one image page from tiles decoded out of a BitmapRegionDecoder, using a scaled thumbnail
 * wherever a tile is not ready. Every draw paints a black background and applies the accumulated
 * matrix. A page that is not the viewer's current page, or that has no decoder, only stretches the
 * thumbnail over its content bounds. For the current page, draw picks a zoom level from the scale
 * and splits the content into square tiles. Each visible tile is drawn from the shared
 * BitmapLruCache, or else queued on the shared decode queue as an ImageTile while the matching
 * thumbnail area stands in. detach recycles the decoder and the thumbnail.
 */
package com.lansabex.docviewer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.lansabex.docviewer.pdf.AccMatrix;
import com.lansabex.docviewer.pdf.PDFTile;
import com.lansabex.docviewer.pdf.PdfPageView;
import com.lansabex.docviewer.util.GraphicUtil;
import com.lansabex.docviewer.view.ContentDrawable;
import com.lansabex.docviewer.view.ViewerInfo;

import androidx.core.view.ViewCompat;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageRenderDrawable extends ContentDrawable
{
    public static final String TAG = "ImageRenderDrawable";

    /**
     * These scratch rects are overwritten on every draw call instead of being allocated per tile.
     */
    public final Rect TILE_RECT = new Rect();
    public final Rect VISIBLE_AREA_RECT = new Rect();
    public final Rect THUMBNAIL_RECT = new Rect();

    public final BitmapRegionDecoder mDecoder;
    public final int mPageIndex;
    public final int mContentWidth;
    public final int mContentHeight;

    public final int mRotation;

    /**
     * Queue shared through ViewerInfo that holds ImageTile requests. The contains-then-add below
     * runs under the queue's monitor, so the pair is atomic against any other code that locks the
     * queue.
     */
    public final LinkedBlockingQueue mDecodeQueue;

    public final BitmapLruCache mBitmapCache;

    public final ViewerInfo mViewerInfo;

    public final Point mCurrentPageSize = new Point();

    public static final AtomicInteger sInstanceIds = new AtomicInteger(1);

    /**
     * Each drawable gets the next id, starting at 1. The id is packed into every tile key, so
     * tiles of different drawables get different keys in the shared cache.
     */
    public final int mInstanceId = sInstanceIds.getAndIncrement();

    public Bitmap mThumbnail;

    public final OnContentDrawableListener mListener;

    public final PDFTile mThumbnailTile;


    /**
     * Holds the scaling state as of the last listener notification, so a change in mOnScale alone
     * also triggers onTouched.
     */
    public boolean lastOnScale = false;
    public boolean mOnScale = false;

    public final Point mDummyTranslate = new Point(0, 0);

    public final Point mCurrentTranslate = new Point();
    public final Point mLastTranslate = new Point();
    /**
     * -1 does not equal any scale a draw reads from the matrix, so the first draw always counts as
     * a change.
     */
    public float mLastScale = -1;

    /**
     * thumnail must not be null, because its width and height are read to build mThumbnailTile.
     */
    public ImageRenderDrawable(ViewerInfo viewerInfo, int number, int contentWidth, int contentHeight, BitmapRegionDecoder decoder, Bitmap thumnail, int rotation, OnContentDrawableListener listener) {
        mDecodeQueue = viewerInfo.getImageDecodeQueue();
        mBitmapCache = viewerInfo.getBitmapLruCache();
        mViewerInfo = viewerInfo;
        mPageIndex = number;
        mDecoder = decoder;

        mContentWidth = contentWidth;
        mContentHeight = contentHeight;
        mThumbnail = thumnail;
        mThumbnailTile = PDFTile.createBitmap(thumnail, mThumbnail.getWidth(), mThumbnail.getHeight());

        mRotation = rotation;

        mCurrentPageSize.set(contentWidth, contentHeight);

        mListener = listener;
    }

    @Override
    public void detach()
    {
        // Recycling happens under the decoder's monitor, which ImageTile.decode also holds while
        // decoding. A running region decode therefore finishes first, and later decodes see
        // isRecycled and skip.
        if(mDecoder != null) {
            synchronized(mDecoder) {
                if(!mDecoder.isRecycled()) {
                    mDecoder.recycle();
                }
            }
        }

        if(mThumbnail != null && !mThumbnail.isRecycled()) {
            mThumbnail.recycle();
        }
    }

    @Override
    public void clearRenderTilesForZoom(int zoom) {

    }

    @Override
    public void saveRenderTilesForZoom(PdfPageView pdfPageView) {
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
    public float getContentWidth() {
        return mContentWidth;
    }

    @Override
    public float getContentHeight() {
        return mContentHeight;
    }

    @Override
    public void draw(PdfPageView pdfPageView, Canvas canvas, AccMatrix accMatrix) {

        // canvas 색강 지정 (검정색)
        canvas.drawColor(0xFF000000);

        // Without a queue or a cache, only the black background is drawn.
        if (mDecodeQueue == null || mBitmapCache == null)
            return;

        int visWidth = pdfPageView.getWidth();
        int visHeight = pdfPageView.getHeight();

        canvas.setMatrix(accMatrix);

        // sAccMatrix: zoom & trasnlate to move on canvas
        float scale = accMatrix.getScale();
        mCurrentTranslate.set((int) accMatrix.getTranslationX(), (int) accMatrix.getTranslationY());

        // Any pan or zoom drops pending decode requests. Tiles for the new viewport are queued
        // again further down.
        if (!mCurrentTranslate.equals(mLastTranslate) || accMatrix.getScale() != mLastScale) {
            mDecodeQueue.clear();
        }

        // Pages other than the current one (or without a decoder) only show the thumbnail
        if (mPageIndex != mViewerInfo.getCurrentPageNo() || mDecoder == null) {
            TILE_RECT.set(0, 0, mContentWidth, mContentHeight);
            if (mThumbnail != null && !mThumbnail.isRecycled()) {
                canvas.drawBitmap(mThumbnail, null, TILE_RECT, null);
            }

            // These last values are recorded on this path too, so the next draw's change check
            // compares against this frame.
            mLastTranslate.set(mCurrentTranslate.x, mCurrentTranslate.y);
            mLastScale = scale;
            return;
        }

        // mContentWidth / (mContentWidth * fit) reduces to 1 / fit, where fit is the fit-to-view
        // scale. For example, a 4000x3000 image in a 1000x1000 view gives fit = min(0.25, 0.333) =
        // 0.25 and a ratio of 4. Its ceilLog2 is then held at 1 or more.
        int idealLevel = Math.max(1, GraphicUtil.ceilLog2(mContentWidth / (mContentWidth * Math.min((float) visWidth / mContentWidth, (float) visHeight / mContentHeight))));

        int zoomMaxLevel = idealLevel - 1;
        int zoomMinLevel = 0;
        // The level comes from the inverse of the scale and is clamped to 0..idealLevel-1, so a
        // smaller scale selects a coarser level.
        int zoomLevel = GraphicUtil.clamp(GraphicUtil.floorLog2(1.f / scale), zoomMinLevel, zoomMaxLevel);
        // Each tile covers 270 * 2^level content pixels. ImageTile decodes it with inSampleSize
        // 2^level, so about 270 pixels per side reach the bitmap. For example, at level 1 a
        // 4000x3000 image gives 540-pixel tiles, ceil(7.4) = 8 columns and ceil(5.6) = 6 rows.
        int tileSize = 270 * (1 << zoomLevel);
        int columns = (int) Math.ceil((float) mContentWidth / tileSize);
        int rows = (int) Math.ceil((float) mContentHeight / tileSize);

        // These undo the matrix translation and scale to get the viewport in content pixels,
        // clipped to the content bounds. For example, translation -500 at scale 0.5 gives visibleX
        // = 1000.
        int visibleX = Math.max(0, (int) (-accMatrix.getTranslationX() / accMatrix.getScale()));
        int visibleY = Math.max(0, (int) (-accMatrix.getTranslationY() / accMatrix.getScale()));
        int visibleRight = Math.min(mContentWidth, Math.round((-accMatrix.getTranslationX() + visWidth) / accMatrix.getScale()));
        int visibleBottom = Math.min(mContentHeight, Math.round((-accMatrix.getTranslationY() + visHeight) / accMatrix.getScale()));
        VISIBLE_AREA_RECT.set(visibleX, visibleY, visibleRight, visibleBottom);

        // The listener hears only about changes in translation, scale or scaling state since the
        // previous draw.
        if (!mCurrentTranslate.equals(mLastTranslate) || scale != mLastScale || lastOnScale != mOnScale) {
            lastOnScale = mOnScale;

            if (mListener != null) {
                if(mViewerInfo.getCurrentPageNo() == mPageIndex) {
                    mListener.onTouched(mCurrentTranslate, mCurrentPageSize, mOnScale, scale, VISIBLE_AREA_RECT, mThumbnailTile);
                }
            }
        }

        mLastTranslate.set(mCurrentTranslate.x, mCurrentTranslate.y);
        mLastScale = scale;

        boolean viewInvalidated = false;
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                // Tiles in the last column and row are cut off at the content edge.
                TILE_RECT.set(tileSize * i, tileSize * j, tileSize * (i + 1) > mContentWidth ? mContentWidth : tileSize * (i + 1), tileSize * (j + 1) > mContentHeight ? mContentHeight : tileSize * (j + 1));
                if (!Rect.intersects(VISIBLE_AREA_RECT, TILE_RECT)) {
                    // do nothing
                } else {
                    // The key packs instance, column, row and level, so the same tile at another
                    // level is a separate cache entry.
                    long tileKey = ImageTile.makeTileKey(mInstanceId, i, j, zoomLevel);
                    ImageTile tile = mBitmapCache.get(tileKey);
                    if (tile != null) {
                        canvas.drawBitmap(tile.getBitmap(), tile.getSrcRect(), TILE_RECT, null);
                    } else {
                        // No decodes are queued while a scale gesture is active. The thumbnail
                        // stands in until a draw after scaling ends queues them.
                        if(mOnScale == false) {
                            ImageTile decodeTile = new ImageTile(
                                    mInstanceId, mContentWidth, mContentHeight, TILE_RECT, i, j, zoomLevel, mPageIndex, mDecoder, mViewerInfo, mRotation);

                            synchronized (mDecodeQueue) {
                                // ImageTile.equals compares packed keys, so this check keeps a
                                // tile from being queued twice.
                                if (!mDecodeQueue.contains(decodeTile)) {
                                    mDecodeQueue.add(decodeTile);
                                }
                            }
                        }
                        // Draw the matching thumbnail area until the tile is decoded
                        if (mThumbnail != null && !mThumbnail.isRecycled()) {
                            // The tile is mapped proportionally into thumbnail pixels. For
                            // example, tile left 540 in a 4000-wide image with a 400-wide
                            // thumbnail gives 54.
                            THUMBNAIL_RECT.set(Math.round((float) TILE_RECT.left * mThumbnail.getWidth() / mContentWidth),
                                    Math.round((float) TILE_RECT.top * mThumbnail.getHeight() / mContentHeight),
                                    Math.round((float) TILE_RECT.right * mThumbnail.getWidth() / mContentWidth),
                                    Math.round((float) TILE_RECT.bottom * mThumbnail.getHeight() / mContentHeight));
                            canvas.drawBitmap(mThumbnail, THUMBNAIL_RECT, TILE_RECT, null);
                        }
                        viewInvalidated = true;
                    }
                }
            }
        }

        // Another frame is requested while any visible tile is missing, so draw runs again and
        // picks up tiles that have since reached the cache.
        if (viewInvalidated) {
            ViewCompat.postInvalidateOnAnimation(pdfPageView);
        }
    }

    @Override
    public int getPageNum() {
        return mPageIndex;
    }

    @Override
    public boolean isThumbnail() {
        return false;
    }
}
