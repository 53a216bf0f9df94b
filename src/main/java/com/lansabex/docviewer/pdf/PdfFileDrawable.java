/*
 * Draws one PDF page in a PdfPageView: a low-resolution thumbnail stretched over the page, then
 * full-resolution tiles from the tile cache for the page being viewed. openPdfPageDrawable checks
 * its input, maps the rotation, clears the render queue and hands an OpenPageRunnable to the page
 * thread. That runnable opens the page, finds or renders a thumbnail, builds the drawable and sets
 * it on the view through the main handler. On each draw, tiles missing from the cache are queued
 * on SPDFLib.RENDER_BLOCKING_DEQUE and the view is invalidated until they arrive, while during a
 * scale gesture saved tiles are stretched instead.
 */
package com.lansabex.docviewer.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.lansabex.docviewer.model.ContentInfo;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.model.PdfContentInfo;
import com.lansabex.docviewer.util.Const;
import com.lansabex.docviewer.util.DocEventHandler;
import com.lansabex.docviewer.view.ContentDrawable;
import com.lansabex.docviewer.view.ViewerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PdfFileDrawable extends ContentDrawable {
    public static final String TAG = "[PDF_DRAWABLE] ";
    public static final int ZERO = 0;
    public static final boolean DEBUG_RECT = false;

    public final OnContentDrawableListener mListener;
    public final SPDFDoc mDoc;
    public final ViewerInfo mViewerInfo;

    public final SPDFPage mPage;
    /**
     * Thumbnail cache key in the form documentId#page#rotation, the same key OpenPageRunnable
     * builds.
     */
    public final String mThumbnailKey;

    /**
     * Page size in PDF units at scale 1; multiplying it by the current scale gives
     * mCurrentPageSize.
     */
    public final float mContentWidth;
    public final float mContentHeight;
    public final int mRotation;

    /**
     * Scratch rectangles reused on every draw; TILE_RECT is overwritten in turn for the thumbnail,
     * each stretched zoom tile and each grid cell.
     */
    public final Rect SRC_TILE_RECT = new Rect();
    /**
     * Area of the thumbnail bitmap that holds the page image, taken from the thumbnail's draw
     * rect.
     */
    public final Rect THUMBNAIL_SRC_RECT;
    public final Rect TILE_RECT = new Rect();
    public final Rect VISIBLE_AREA_RECT = new Rect();

    public final Paint debugPaint = new Paint();
    public final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * True during a scale gesture; draw then stops after the thumbnail and the stretched zoom
     * tiles, and queues no new tiles.
     */
    public boolean mOnScale = false;

    /**
     * Values from the last draw of the current page. The initial -1 makes the first draw count as
     * a scale change.
     */
    public float lastScale = -1;
    public boolean lastOnScale = false;

    public float mCurrentScale = 1;
    public final Point mCurrentTranslate = new Point();
    public final Point mLastTranslate = new Point();
    /**
     * Page size in pixels at the current scale; it starts at the rounded PDF size and is
     * recomputed whenever the scale changes.
     */
    public final Point mCurrentPageSize = new Point();
    /**
     * Grid size in tiles, computed on the first draw from the canvas size.
     */
    public int horizontalTiles = ZERO;
    public int verticalTiles = ZERO;
    /**
     * Set by drawTile when a visible cell is not cached, so draw repaints to try again.
     */
    public boolean mCacheMiss = false;

    /**
     * Turns true on the first draw, which sizes the grid and posts the initialization callback
     * once per drawable.
     */
    public boolean attached = false;
    /**
     * Cached tiles close to the current scale, saved when a zoom starts and stretched to each new
     * scale until fresh tiles exist.
     */
    public final List<SPDFTile> scaleTileList = new ArrayList<SPDFTile>();

    /**
     * Runs on SPDFLib.PAGE_HANDLE_THREAD to open a page and produce its thumbnail away from the
     * main thread.
     */
    public static class OpenPageRunnable implements Runnable {
        public static final String TAG = "SPDF_OpenPageRunnable";
        public static final int PAGE_ADJACENT_THRESHOLD = 1;

        public final PdfPageView mParentView;
        public final ViewerInfo mViewerInfo;
        public final int mPageNum;
        public final int mRotate;
        public final SPDFDoc mDoc;
        public final OnContentDrawableListener mListener;

        public OpenPageRunnable(PdfPageView parentView, ViewerInfo viewerInfo, SPDFDoc doc, int pageNum,
                                int rotate, OnContentDrawableListener listener) {
            mParentView = parentView;
            mViewerInfo = viewerInfo;
            mDoc = doc;
            mPageNum = pageNum;
            mListener = listener;
            mRotate = rotate;
        }

        @Override
        public void run() {
            // A page farther than one page from the current page is dropped with no callback. With
            // current page 5, pages 4 to 6 load and page 7 returns here.
            if (Math.abs(mPageNum - mViewerInfo.getCurrentPageNo()) > PAGE_ADJACENT_THRESHOLD) {
                return;
            }

            if (mDoc == null) {
                mListener.onError(new PDFException(PDFError.ERROR_DOCUMENT_OPEN));
                return;
            }

            final SPDFPage mPage;
            try {
                mPage = mDoc.openPage(mPageNum, mRotate);
            } catch (PDFException e) {
                mListener.onError(e);
                return;
            }

            if (mPage == null)
                return;

            // Checked again because the current page can change while openPage runs.
            if (Math.abs(mPageNum - mViewerInfo.getCurrentPageNo()) > PAGE_ADJACENT_THRESHOLD) {
                return;
            }

            // The key holds no scale, so one thumbnail serves every zoom level of a page in a
            // given rotation.
            final String thumbnailKey = mDoc.getDocumentId() + "#" + mPageNum + "#" + mRotate;
            PDFTile thumbnail = mViewerInfo.getThumbnailCache().getCacheBitmap(thumbnailKey);
            if (thumbnail == null) {
                final float originalWidth = mPage.getPdfWidth();
                final float originalHeight = mPage.getPdfHeight();

                // Fits the longer side to 500 pixels and keeps the aspect ratio. For a 612 by 792
                // page the ratio is 500/792, about 0.631, which gives 386 by 500.
                final float SCREEN_NAIL_SIZE = 500.0f;
                final float ratio = SCREEN_NAIL_SIZE / Math.max(originalWidth, originalHeight);
                final int width = Math.round(originalWidth * ratio);
                final int height = Math.round(originalHeight * ratio);

                // A degenerate page, such as 0 by 0, gives an infinite ratio and a NaN product
                // that rounds to 0. It is reported as an open error.
                if (width <= 0 || height <= 0) {
                    mListener.onError(new PDFException(PDFError.ERROR_DOCUMENT_OPEN));
                    return;
                }

                try {
                    thumbnail = mPage.decodeScreenNail(mViewerInfo, width, height);
                } catch (PDFException e) {
                    mListener.onError(e);
                    return;
                }
                // Cached so that later opens of the same page and rotation skip decoding.
                mViewerInfo.getThumbnailCache().putCacheBitmap(thumbnailKey, thumbnail);
            }
            // Built on the page thread but set on the view only through the main handler, since
            // Android views must be touched on the UI thread.
            final PdfFileDrawable pdfDrawable = new PdfFileDrawable(mDoc, mViewerInfo, mPage, thumbnailKey,
                    thumbnail.getDrawRect(), mListener);

            DocEventHandler.UI_MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "ATTACH : " + mPageNum + " mParentView:" + mParentView.hashCode());
                    mParentView.setImageDrawable(pdfDrawable);
                }
            });
        }
    }

    /**
     * Any failure before queuing is reported through listener.onError, and a null listener makes
     * the call do nothing. onStartInitialization fires before the rotation, page number and
     * document checks, so an error can follow it.
     */
    public static void openPdfPageDrawable(PdfPageView parentView, ViewerInfo viewerInfo, int contentId,
                                           int pageNum, int rotate, OnContentDrawableListener listener) {
        if (listener == null) {
            return;
        }

        if (parentView == null) {
            listener.onError(new PDFException(PDFError.OPERATION_FAILED));
            return;
        }

        listener.onStartInitialization();

        int rotation;
        // Maps the content rotation constants to the library's own; any other value ends in an
        // error.
        switch (rotate) {
            case Const.CONTENTS_PAGE_ROTATION_0:
                rotation = SPDFLib.ROTATE_0;
                break;

            case Const.CONTENTS_PAGE_ROTATION_90:
                rotation = SPDFLib.ROTATE_90;
                break;

            case Const.CONTENTS_PAGE_ROTATION_180:
                rotation = SPDFLib.ROTATE_180;
                break;

            case Const.CONTENTS_PAGE_ROTATION_270:
                rotation = SPDFLib.ROTATE_270;
                break;

            default:
                Log.e(TAG, "openPdfPageDrawable::UNKNOWN : rotate : " + rotate);
                listener.onError(new PDFException(PDFError.OPERATION_FAILED));
                return;
        }

        // Only negative page numbers are rejected here; no upper bound is checked.
        if (pageNum < 0) {
            Log.e(TAG, "openPdfPageDrawable::minimumPage : pageNum : " + pageNum);
            listener.onError(new PDFException(PDFError.OPERATION_FAILED));
            return;
        }

        ContentInfo contentInfo = ContentsManager.getInstance().getContents(contentId);
        SPDFDoc spdfDoc = null;
        // Only PdfContentInfo content carries a document, so any other type or a null lookup
        // result ends in an error.
        if (contentInfo instanceof PdfContentInfo) {
            spdfDoc = ((PdfContentInfo) contentInfo).getSPDFDoc();
        }
        if (spdfDoc == null) {
            Log.e(TAG, "spdfDoc is null");
            listener.onError(new PDFException(PDFError.OPERATION_FAILED));
            return;
        }
        // Pending tile render requests are discarded before the new page open is queued.
        SPDFLib.RENDER_BLOCKING_DEQUE.clear();

        SPDFLib.PAGE_HANDLE_THREAD.submit(new OpenPageRunnable(parentView, viewerInfo, spdfDoc, pageNum, rotation,
                listener));
    }

    /**
     * thumbnailRect is kept by reference as the thumbnail's source rect. mCurrentPageSize holds
     * the scale-1 size until the first draw recomputes it.
     */
    public PdfFileDrawable(SPDFDoc doc, ViewerInfo viewerInfo, SPDFPage page, String thumbnailKey, Rect thumbnailRect,
            OnContentDrawableListener listener) {
        mDoc = doc;
        mViewerInfo = viewerInfo;
        mPage = page;
        mContentWidth = mPage.getPdfWidth();
        mContentHeight = mPage.getPdfHeight();
        mRotation = mPage.getRotate();
        mThumbnailKey = thumbnailKey;
        mListener = listener;
        THUMBNAIL_SRC_RECT = thumbnailRect;
        mCurrentPageSize.set(Math.round(mPage.getPdfWidth()), Math.round(mPage.getPdfHeight()));
    }

    /**
     * dst 사이즈만큼 비트맵을 렌더링해와서 그린다.
     * 
     * @param canvas
     * @param x
     * @param y
     */
    private void drawTile(Canvas canvas, int x, int y) {
        // TILE_RECT 계산
        TILE_RECT.set((x * SPDFLib.TILE_SIZE), (y * SPDFLib.TILE_SIZE), Math.min(((x + 1) * SPDFLib.TILE_SIZE), mCurrentPageSize.x),
                Math.min(((y + 1) * SPDFLib.TILE_SIZE), mCurrentPageSize.y));
        // moveTo
        TILE_RECT.offset(mCurrentTranslate.x, mCurrentTranslate.y);

        // Cells outside the visible area are neither drawn nor queued. TILE_RECT is the cell in
        // page pixels, cut at the page's right and bottom edges and moved by the translation.
        if (Rect.intersects(VISIBLE_AREA_RECT, TILE_RECT)) {
            // The key includes the scale, so every zoom level gets its own tiles, and a cell
            // yields the same key on every draw at that scale.
            final String key = mDoc.getDocumentId() + "#" + mPage.getPdfPageNum()
                    + "#" + mRotation + "#" + x + "#" + y
                    + "#" + mCurrentScale;
            SPDFTile cachedBitmap = mViewerInfo.getTileCache().getCacheTile(key);

            if (cachedBitmap != null) {
                // The tile's recorded width and height, from its origin, are stretched into the
                // on-screen cell.
                SRC_TILE_RECT.set(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight());
                if (cachedBitmap.getBitmap() != null) {
                    canvas.drawBitmap(cachedBitmap.getBitmap(), SRC_TILE_RECT, TILE_RECT, mPaint);
                }
            } else {
                mCacheMiss = true;

                SPDFTile tile = mViewerInfo.getTileCache().createTile(key, mViewerInfo);
                // A tile already in the render queue is not filled in or queued again.
                if (!SPDFLib.RENDER_BLOCKING_DEQUE.contains(tile)) {
                    tile.setDoc(mDoc);
                    tile.setDocumentId(mDoc.getDocumentId());
                    tile.setPdfPageNum(mPage.getPdfPageNum());
                    tile.setCurrentPageWidth(mCurrentPageSize.x);
                    tile.setCurrentPageHeight(mCurrentPageSize.y);
                    tile.setRotation(mRotation);
                    tile.setScale(mCurrentScale);
                    tile.setWidth(TILE_RECT.width());
                    tile.setHeight(TILE_RECT.height());
                    // These equal -x*TILE_SIZE and -y*TILE_SIZE, the negated offset of the cell
                    // within the page. The zoom path in draw negates them back to place saved
                    // tiles.
                    tile.setTx(-(TILE_RECT.left - mCurrentTranslate.x));
                    tile.setTy(-(TILE_RECT.top - mCurrentTranslate.y));
                    // Added at the tail; the whole queue is cleared on page opens and, for the
                    // current page, on any pan or scale change.
                    SPDFLib.RENDER_BLOCKING_DEQUE.addLast(tile);
                }
            }
        }
    }

    @Override
    public void detach() {
    }

    @Override
    public int getPageNum() {
        return mPage.getPdfPageNum();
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
    public boolean isThumbnail() {
        return false;
    }

    @Override
    public float getContentWidth() {
        return mContentWidth;
    }

    @Override
    public float getContentHeight() {
        return mContentHeight;
    }

    /**
     * Called for each frame. It draws the thumbnail for any page. Only for the current page, it
     * then reports changes to the listener, draws saved zoom tiles and, unless scaling, draws or
     * queues the grid of tiles. Any exception is logged and the frame is abandoned.
     */
    @Override
    public void draw(PdfPageView view, Canvas canvas, AccMatrix drawMatrix) {
        try {
            final int VIEW_PAGE_NUMBER = mViewerInfo.getCurrentPageNo();
            mCurrentScale = drawMatrix.getScale();

            mCurrentTranslate.set((int) drawMatrix.getTranslationX(), (int) drawMatrix.getTranslationY());

            // A scale change resizes the page in pixels: 612 units at scale 2 become 1224. On the
            // current page, a scale change or a pan clears pending renders, which were computed
            // for the old size or position.
            if (mCurrentScale != lastScale) {
                if (VIEW_PAGE_NUMBER == mPage.getPdfPageNum()) {
                    SPDFLib.RENDER_BLOCKING_DEQUE.clear();
                }
                mCurrentPageSize.set((int) (mContentWidth * mCurrentScale), (int) (mContentHeight * mCurrentScale));
            } else if (!mCurrentTranslate.equals(mLastTranslate) && VIEW_PAGE_NUMBER == mPage.getPdfPageNum()) {
                SPDFLib.RENDER_BLOCKING_DEQUE.clear();
            }

            // visible part of the page, clipped to the view
            int left = Math.max(0, mCurrentTranslate.x);
            int top = Math.max(0, mCurrentTranslate.y);
            // A page shifted left loses its hidden part, and the result is capped at the view
            // width. With translate.x -100, page 1224 and view 1080, right = 0 + min(1124, 1080) =
            // 1080.
            int right = left
                    + (mCurrentTranslate.x < 0 ? Math.min(mCurrentPageSize.x + mCurrentTranslate.x, view.getWidth())
                            : Math.min(mCurrentPageSize.x, view.getWidth()));
            int bottom = top
                    + (mCurrentTranslate.y < 0 ? Math.min(mCurrentPageSize.y + mCurrentTranslate.y, view.getHeight())
                            : Math.min(mCurrentPageSize.y, view.getHeight()));

            VISIBLE_AREA_RECT.set(left, top, right, bottom);

            PDFTile thumbnail = mViewerInfo.getThumbnailCache().getCacheBitmap(mThumbnailKey);

            if (attached == false) {
                attached = true;
                // The grid size is ceil(canvas size / TILE_SIZE) + 2, so a canvas 2.5 tiles wide
                // gives 3 + 2 = 5.
                horizontalTiles = (int) (Math.ceil(canvas.getWidth() / (float) SPDFLib.TILE_SIZE) + 2);
                verticalTiles = (int) (Math.ceil(canvas.getHeight() / (float) SPDFLib.TILE_SIZE) + 2);

                // Posted once per drawable; onTouched is added only when this is the page being
                // viewed.
                DocEventHandler.UI_MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onEndInitialization(mCurrentTranslate, mCurrentPageSize, VISIBLE_AREA_RECT);
                            if (VIEW_PAGE_NUMBER == mPage.getPdfPageNum()) {
                                mListener.onTouched(mCurrentTranslate, mCurrentPageSize, mOnScale, mCurrentScale,
                                        VISIBLE_AREA_RECT, thumbnail);
                            }
                        }
                    }
                });
            }

            // The thumbnail is stretched over the whole page rect at the current scale and
            // translation, so the page shows a coarse image while tiles load.
            TILE_RECT.set(0, 0, mCurrentPageSize.x, mCurrentPageSize.y);
            TILE_RECT.offset(mCurrentTranslate.x, mCurrentTranslate.y);

            if (thumbnail != null) {
                canvas.drawBitmap(thumbnail.getBitmap(), THUMBNAIL_SRC_RECT, TILE_RECT, mPaint);
            }

            // Neighbouring pages stop at the thumbnail; only the current page gets listener
            // updates and tiles.
            if (VIEW_PAGE_NUMBER != mPage.getPdfPageNum()) {
                return;
            }

            // The listener hears only about a real change in translation, scale or gesture state.
            // The last-seen values are updated only here, for the current page.
            if ((!mCurrentTranslate.equals(mLastTranslate) || mCurrentScale != lastScale || lastOnScale != mOnScale)) {
                mLastTranslate.set(mCurrentTranslate.x, mCurrentTranslate.y);
                lastScale = mCurrentScale;
                lastOnScale = mOnScale;

                if (mListener != null) {
                    mListener.onTouched(mCurrentTranslate, mCurrentPageSize, mOnScale, mCurrentScale,
                            VISIBLE_AREA_RECT, thumbnail);
                }
            }

            // draw scaling tile
            Iterator<SPDFTile> scalingTileIter = scaleTileList.iterator();
            while (scalingTileIter.hasNext()) {
                SPDFTile tile = scalingTileIter.next();

                if (tile.isScalingCacheTile()) {
                    SRC_TILE_RECT.set(0, 0, tile.getWidth(), tile.getHeight());

                    // Saved tiles are resized by the ratio of the current scale to their saved
                    // scale and placed from their stored offset. A tile saved at scale 2 with tx
                    // -512, drawn at scale 3, gets a ratio of 1.5 and a left edge of 768 before
                    // translation.
                    float ratio = mCurrentScale / tile.getScale();

                    TILE_RECT.left = (int) (-tile.getTx() * ratio);
                    TILE_RECT.top = (int) (-tile.getTy() * ratio);
                    TILE_RECT.right = TILE_RECT.left + (int) (tile.getWidth() * ratio);
                    TILE_RECT.bottom = TILE_RECT.top + (int) (tile.getHeight() * ratio);

                    TILE_RECT.offset(mCurrentTranslate.x, mCurrentTranslate.y);
                    if (tile.getBitmap() != null) {
                        canvas.drawBitmap(tile.getBitmap(), SRC_TILE_RECT, TILE_RECT, mPaint);
                    }
                } else {
                    // Tiles no longer flagged as scaling tiles are removed from the list.
                    scalingTileIter.remove();
                }
            }

            // While scaling, only the thumbnail and the stretched saved tiles are shown, and no
            // tiles are requested.
            if (mOnScale) {
                return;
            }

            mCacheMiss = false;
            int startX;
            // The grid starts at the first column not wholly scrolled off; if TILE_SIZE were 256,
            // translate.x -600 gives startX 600/256 = 2. A positive translation, or one above
            // -TILE_SIZE, starts at 0.
            if (mCurrentTranslate.x <= -SPDFLib.TILE_SIZE) {
                startX = -mCurrentTranslate.x / SPDFLib.TILE_SIZE;
            } else {
                startX = 0;
            }

            int startY;
            if (mCurrentTranslate.y <= -SPDFLib.TILE_SIZE) {
                startY = -mCurrentTranslate.y / SPDFLib.TILE_SIZE;
            } else {
                startY = 0;
            }

            // The loops include endX and endY, and drawTile skips any cell that misses the visible
            // area.
            int endX = startX + horizontalTiles;
            int endY = startY + verticalTiles;

            for (int x = startX; x <= endX; x++) {
                for (int y = startY; y <= endY; y++) {
                    drawTile(canvas, x, y);
                }
            }

            // A miss repaints until every visible tile is cached. After that, leftover zoom tiles
            // are dropped and one more repaint draws without them.
            if (mCacheMiss) {
                view.invalidate();
            } else if (!scaleTileList.isEmpty()) {
                clearRenderTilesForZoom(1);
                view.invalidate();
            }
        } catch (Exception e) {
            Log.e(TAG, "draw failed", e);
        }
    }

    /**
     * Empties the saved zoom tiles whatever mode is passed.
     */
    @Override
    public void clearRenderTilesForZoom(int mode) {
        scaleTileList.clear();
    }

    /**
     * Keeps the cached tiles of this page, rotation and document whose scale is strictly within
     * 0.5 of the current one, and flags them for draw to stretch. At scale 2, tiles at 1.6 or 2.4
     * qualify but 2.5 does not. Other pages keep an empty list.
     */
    @Override
    public void saveRenderTilesForZoom(PdfPageView view) {
        clearRenderTilesForZoom(6);

        final int VIEW_PAGE_NUMBER = mViewerInfo.getCurrentPageNo();

        if (VIEW_PAGE_NUMBER != mPage.getPdfPageNum()) {
            return;
        }

        Map<String, SPDFTile> cacheList = mViewerInfo.getTileCache().snapshot();
        for (String key : cacheList.keySet()) {
            SPDFTile tile = cacheList.get(key);

            if (Math.abs(tile.getScale() - mCurrentScale) < 0.5f && tile.getPdfPageNum() == mPage.getPdfPageNum()
                    && tile.getRotation() == mRotation && tile.getDocumentId() == mDoc.getDocumentId()) {
                // Each match is read again with getCacheTile, and a null result is skipped.
                SPDFTile scalingTile = mViewerInfo.getTileCache().getCacheTile(key);

                if (scalingTile != null) {
                    scalingTile.setScalingCacheTile();
                    scaleTileList.add(scalingTile);
                }
            }
        }
    }
}
