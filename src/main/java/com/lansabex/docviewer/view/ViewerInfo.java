/*
 * Holds the state of one document viewer: its content, current page, saved page position, drawing
 * mode and drawing bitmap, and the caches used to render it. The constructor picks its setup by
 * content type and starts a region decode worker, fed from the decode queue, only for images.
 * clearCache tears this down again per type and then recycles the drawing bitmap, which ends the
 * object's use. The page number is atomic; the other fields are plain and are read and written
 * directly or through the getters and setters.
 */
package com.lansabex.docviewer.view;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.lansabex.docviewer.image.BitmapLruCache;
import com.lansabex.docviewer.image.BitmapPool;
import com.lansabex.docviewer.image.ImageTile;
import com.lansabex.docviewer.image.RegionDecodeWorker;
import com.lansabex.docviewer.model.ContentInfo;
import com.lansabex.docviewer.model.ContentInfo.ContentType;
import com.lansabex.docviewer.model.PdfContentInfo;
import com.lansabex.docviewer.pdf.SPDFLib;
import com.lansabex.docviewer.util.Const;
import com.lansabex.docviewer.util.DocEventHandler;
import com.lansabex.docviewer.util.SPDFTileLruCache;
import com.lansabex.docviewer.util.ThumbnailLruCache;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewerInfo {
    /**
     * Width and height in pixels passed to the thumbnail cache in the constructor;
     * THUMBNAIL_CACHE_SIZE is the count passed with them.
     */
    public static final int THUMBNAIL_BITMAP_SIZE = 500;
    public static final int THUMBNAIL_CACHE_SIZE = 5;

    // 드로잉 모드인가.
    public boolean mIsDrawingMode = false;

    // 컨텐츠 정보.
    public ContentInfo mContentInfo = null;

    // prev visible page no.
    public final AtomicInteger mCurrentPageNo = new AtomicInteger(0);

    // page position 저장 객체.
    public final PagePosition mPagePosition = new PagePosition();

    // tile lru cache.
    public final SPDFTileLruCache mTileCache = new SPDFTileLruCache();

    // thumbnail cache.
    public final ThumbnailLruCache mThumbnailCache = new ThumbnailLruCache();

    // image lru cache.
    public final BitmapLruCache mBitmapLruCache = new BitmapLruCache();
    /**
     * Handed to the region decode worker along with the bitmap cache; clearCache empties it after
     * terminating the worker.
     */
    public final LinkedBlockingQueue<ImageTile> mImageDecodeQueue = new LinkedBlockingQueue<>();
    /**
     * Null unless the content type is IMAGE, and only the IMAGE branch of clearCache touches it.
     */
    public final RegionDecodeWorker mRegionDecodeWorker;

    // 드로잉 버전 문자열.
    public String mCurrentDrawingVersion = "";
    // 뷰어 정보 키.
    public final int mInfoKey;

    // 드로잉용 Bitmap.
    public final Bitmap mDrawingBitmap;

    // 컨텐츠 타입 (PDF, IMAGE).
    public final ContentType mContentType;

    public ViewerInfo(ContentType contentType) {
        // Uses Object's hashCode because the class does not override it, so the key is tied to
        // this instance, but two viewers are not guaranteed distinct values.
        mInfoKey = hashCode();
        mContentType = contentType;

        // 썸네일 캐시용 설정.
        mThumbnailCache.setSize(THUMBNAIL_CACHE_SIZE, THUMBNAIL_BITMAP_SIZE, THUMBNAIL_BITMAP_SIZE);

        // 이미지는 region decode worker 생성.
        if(mContentType == ContentType.IMAGE) {
            // Started at once in the constructor; it is stopped only in clearCache.
            mRegionDecodeWorker = new RegionDecodeWorker(mImageDecodeQueue, mBitmapLruCache);
            mRegionDecodeWorker.start();
        }
        else {
            mRegionDecodeWorker = null;
        }

        // drawing 용 bitmap 생성.
        // Holds a page with its longer side at 1280, as PdfPageViewGroup and ScrollRectView use it.
        mDrawingBitmap = Bitmap.createBitmap(Const.sMaxWhiteBoardWidth, Const.sMaxWhiteBoardHeight, Config.ARGB_8888);
    }

    public void clearCache() {
        // PDF cache 해제.
        if(mContentType == ContentType.PDF) {
            mTileCache.evictAll();
            mThumbnailCache.evictAll();

            // 렌더 큐 맨 앞에 재사용 비트맵 해제 작업 등록.
            SPDFLib.RENDER_BLOCKING_DEQUE.addFirst(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Bitmap 해제.
                    while(!SPDFLib.S_BITMAP_REUSE.isEmpty()) {
                        final Bitmap bitmap = SPDFLib.S_BITMAP_REUSE.poll();
                        if(bitmap == null || bitmap.isRecycled())
                            continue;
                        bitmap.recycle();
                    }

                    return null;
                }
            });

            // 문서 캐시 해제.
            final ContentInfo contentInfo = mContentInfo;
            if (contentInfo instanceof PdfContentInfo && contentInfo.isRemoveFromCacheWhenDestroyView()) {
                SPDFLib.S_DOC_CACHE.remove(((PdfContentInfo) contentInfo).getFileId());
            }
        }
        else if(mContentType == ContentType.IMAGE) {
            // 이미지 캐시 해제 및 decoder worker 종료.
            mBitmapLruCache.evictAll();
            mRegionDecodeWorker.terminate();
            mImageDecodeQueue.clear();
            // Clears the shared pool returned by getInstance, not only the bitmaps of this viewer.
            BitmapPool.getInstance().clear();
        }

        // drawing 용 bitmap 해제
        mDrawingBitmap.recycle();
    }

    public BitmapLruCache getBitmapLruCache() {
        return mBitmapLruCache;
    }

    public ContentInfo getContentInfo() {
        return mContentInfo;
    }

    public String getCurrentDrawingVersion() {
        return mCurrentDrawingVersion;
    }

    public int getCurrentPageNo() {
        return mCurrentPageNo.get();
    }

    public Bitmap getDrawingBitmap() {
        return mDrawingBitmap;
    }

    public LinkedBlockingQueue<ImageTile> getImageDecodeQueue() {
        return mImageDecodeQueue;
    }

    public int getInfoKey() {
        return mInfoKey;
    }

    public PagePosition getPagePosition() {
        return mPagePosition;
    }

    public ThumbnailLruCache getThumbnailCache() {
        return mThumbnailCache;
    }

    public SPDFTileLruCache getTileCache() {
        return mTileCache;
    }

    public boolean isDrawingMode() {
        return mIsDrawingMode;
    }

    /**
     * Resizes both caches with the same value, whatever the content type.
     */
    public void resizeTileCache(int cacheSize) {
        // pdf 의 경우 tilelrucache
        mTileCache.resize(cacheSize);

        // image 의 경우 bitmaplrucache
        mBitmapLruCache.resize(cacheSize);
    }

    public void setContentInfo(ContentInfo contentInfo) {
        mContentInfo = contentInfo;
    }


    public void setCurrentDrawingVersion(String versionInfo) {
        mCurrentDrawingVersion = versionInfo;
    }

    public void setCurrentPageNo(int currentPage) {
        mCurrentPageNo.set(currentPage);
    }

    public void setOffDrawingMode() {
        mIsDrawingMode = false;
    }

    public void setOnDrawingMode() {
        mIsDrawingMode = true;
    }

    /**
     * Saved scroll state; scale, tx and ty start at Float.MAX_VALUE, the same values that clear
     * and destroy restore.
     */
    public static class PagePosition{
        public int position = 0;
        public float scale = Float.MAX_VALUE;
        public float tx = Float.MAX_VALUE;
        public float ty = Float.MAX_VALUE;

        /**
         * Resets the fields to their defaults and broadcasts the start-scroll-page UI event;
         * destroy does the same reset without the broadcast.
         */
        public void clear() {
            position = 0;
            scale = Float.MAX_VALUE;
            tx = Float.MAX_VALUE;
            ty = Float.MAX_VALUE;
            DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_START_SCROLL_PAGE);
        }

        /**
         * Keeps scale, zeroes both offsets and sets position to Integer.MAX_VALUE, then broadcasts
         * the same event as clear.
         */
        public void clearLeftTop() {
            position = Integer.MAX_VALUE;
            tx = 0;
            ty = 0;
            DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_START_SCROLL_PAGE);
        }

        public void destroy() {
            position = 0;
            scale = Float.MAX_VALUE;
            tx = Float.MAX_VALUE;
            ty = Float.MAX_VALUE;
        }

        public void setPagePosition(int position, float scale, float tx, float ty) {
            this.position = position;
            this.scale = scale;
            this.tx = tx;
            this.ty = ty;
        }
    }
}
