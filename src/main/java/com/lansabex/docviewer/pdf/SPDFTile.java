/*
 * Describes one region of a page and renders it when run as a Callable. The setters fill in the
 * region, page number, page size and rotation. call checks that the page is still the viewer's
 * current page, then reuses the document's cached page or opens it. It asks
 * SPDFPage.decodeRegionWithRatio to render into a pooled bitmap and stores the tile in the
 * viewer's tile cache under mKey. destroy hands the bitmap back to the shared pool. Equality and
 * hashing use only the key, so two tiles with the same key count as one.
 */
package com.lansabex.docviewer.pdf;

import android.graphics.Bitmap;

import com.lansabex.docviewer.view.ViewerInfo;

import java.util.concurrent.Callable;

public final class SPDFTile implements Callable<Void> {

    public int mDocumentId;
    public boolean mIsScalingCacheTile = false;
    public float mScale;
    public SPDFDoc mDoc;
    public final String mKey;
    public int mTx;
    public int mTy;
    public int mWidth;
    public int mHeight;
    public int mRotation;
    public int mPdfPageNum;
    public int mCurrentPageWidth;
    public int mCurrentPageHeight;
    public Bitmap mBitmapTile;

    public final ViewerInfo mViewerInfo;

    public SPDFTile(String key, final ViewerInfo viewerInfo) {
        mKey = key;
        mViewerInfo = viewerInfo;
    }

    /**
     * Returns the bitmap to the pool that decodeRegionWithRatio draws from, so this tile must not
     * touch that bitmap afterwards.
     */
    public void destroy() {
        if (mBitmapTile != null) {
            SPDFLib.S_BITMAP_REUSE.add(mBitmapTile);
        }
        mBitmapTile = null;
        mIsScalingCacheTile = false;
    }

    @Override
    public boolean equals(final Object obj) {
        // null check
        if (obj == null) {
            return false;
        }

        if (obj instanceof SPDFTile) {
            // Type check and cast
            SPDFTile tile = (SPDFTile) obj;

            return mKey.equals(tile.mKey);
        }
        return false;
    }

    public Bitmap getBitmap() {
        return mBitmapTile;
    }

    public int getCurrentPageHeight() {
        return mCurrentPageHeight;
    }

    public int getCurrentPageWidth() {
        return mCurrentPageWidth;
    }

    public SPDFDoc getDoc() {
        return mDoc;
    }

    public int getDocumentId() {
        return mDocumentId;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getKey() {
        return mKey;
    }

    public int getPdfPageNum() {
        return mPdfPageNum;
    }

    public int getRotation() {
        return mRotation;
    }

    public float getScale() {
        return mScale;
    }

    public int getTx() {
        return mTx;
    }

    public int getTy() {
        return mTy;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public boolean isScalingCacheTile() {
        return mIsScalingCacheTile;
    }

    public void setCurrentPageHeight(int currentPageHeight) {
        mCurrentPageHeight = currentPageHeight;
    }

    public void setCurrentPageWidth(int currentPageWidth) {
        mCurrentPageWidth = currentPageWidth;
    }

    public void setDoc(final SPDFDoc doc) {
        mDoc = doc;
    }

    public void setDocumentId(final int id) {
        mDocumentId = id;
    }

    public void setHeight(final int height) {
        mHeight = height;
    }

    public void setPdfPageNum(final int pageNum) {
        mPdfPageNum = pageNum;
    }

    public void setRotation(final int rotation) {
        mRotation = rotation;
    }

    public void setScale(final float scale) {
        mScale = scale;
    }

    public void setScalingCacheTile() {
        mIsScalingCacheTile = true;
    }

    public void setTx(final int tx) {
        mTx = tx;
    }

    public void setTy(final int ty) {
        mTy = ty;
    }

    public void setWidth(final int width) {
        mWidth = width;
    }

    @Override
    public Void call() throws Exception {
        // Skips a page the viewer has already left, before paying for opening it.
        if (mPdfPageNum != mViewerInfo.getCurrentPageNo()) {
            return null;
        }

        SPDFPage targetPage = mDoc.getCachedPage(mPdfPageNum);

        // A cached page that was closed is reopened with this tile's rotation.
        if (targetPage == null || targetPage.isClosed()) {
            targetPage = mDoc.openPage(mPdfPageNum, mRotation);
        }
        if (targetPage == null) {
            return null;
        }

        if (targetPage.isClosed()) {
            return null;
        }

        // Drops the tile when the page's rotation no longer matches the rotation the tile was
        // built for.
        if (targetPage.getRotate() != mRotation) {
            targetPage.getRotate();
            return null;
        }

        // Another task may already have rendered this key.
        if (mViewerInfo.getTileCache().getCacheTile(mKey) != null) {
            return null;
        }

        // Checked again because the current page may have changed while the page was being opened.
        if (mPdfPageNum != mViewerInfo.getCurrentPageNo()) {
            return null;
        }

        try {
            // The tile enters the cache only after rendering succeeds; a PDFException propagates
            // out of call.
            mIsScalingCacheTile = false;
            mBitmapTile = targetPage.decodeRegionWithRatio(this);
            if (mBitmapTile != null) {
                mViewerInfo.getTileCache().putCacheTile(mKey, this);
            }
            return null;

        } catch (PDFException e) {
            throw e;
        }

    }
}
