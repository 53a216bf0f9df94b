/*
 * Describes one tile request and, after decode, holds its decoded pixels. decode samples the
 * region with inSampleSize 2^level in RGB_565 and maps the tile rect from displayed coordinates
 * into the decoder's unrotated coordinates. It then decodes under the decoder's monitor and draws
 * the result, rotated back, into a bitmap borrowed from BitmapPool. mSrcRect records which part of
 * that bitmap was filled. Equality compares the key packed by makeTileKey from instance id,
 * column, row and level.
 */
package com.lansabex.docviewer.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.lansabex.docviewer.view.ViewerInfo;

public final class ImageTile {
    public final int mInstanceId;

    public final int mContentWidth;
    public final int mContentHeight;

    public final int mHorizontalPos;
    public final int mVerticalPos;

    public final int mLevel;
    public final int mPageNo;

    public final BitmapRegionDecoder mDecoder;
    public final Rect mTileRect;
    public final Rect mSrcRect = new Rect();
    public Bitmap mBitmap = null;

    public final ViewerInfo mViewerInfo;
    public final int mRotation;

    public ImageTile(int instanceId, int contentWidth, int contentHeight, Rect tileRect, int hPos, int vPos, int level,
                     int pageNo, BitmapRegionDecoder decoder, ViewerInfo viewerInfo, int rotation) {
        mInstanceId = instanceId;
        mContentWidth = contentWidth;
        mContentHeight = contentHeight;

        // The rect is copied because the caller reuses its scratch rect for every tile, and decode
        // rewrites this copy in place.
        mTileRect = new Rect();
        mTileRect.set(tileRect);

        mHorizontalPos = hPos;
        mVerticalPos = vPos;
        mLevel = level;
        mPageNo = pageNo;
        mDecoder = decoder;

        mViewerInfo = viewerInfo;
        mRotation = rotation;
    }

    /**
     * Meant to run once per tile, because the rotation step rewrites mTileRect in place and a
     * second call would map it again.
     */
    public void decode() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // For example, level 1 gives inSampleSize 2, so a 540-pixel tile decodes to 270 pixels.
        options.inSampleSize = 1 << mLevel;

        // Android BitmapRegionDecoder에서 회전한 이미지는 decoding rect bounds도 반대로 해줘야 함
        // exif orientation = 6 (90도, right&top) 일 때,
        // e.g. 첫번째 타일의 width: 0 ~ 255, height: 0 ~ 255
        // 이 rect을 이미지에서 cropping 할 때는 오른쪽 상단: width 3840 ~ 3584, height: 0 ~ 255
        if(mRotation == 90) {
            // flipping rect bounds by orthogonal axis
            mTileRect.set(mTileRect.top, mContentWidth - mTileRect.right, mTileRect.bottom, mContentWidth - mTileRect.left);
        } else if(mRotation == 180) {
            // flipping rect bounds by orthogonal axis
            mTileRect.set(mContentWidth - mTileRect.right, mContentHeight - mTileRect.bottom, mContentWidth - mTileRect.left, mContentHeight - mTileRect.top);
        } else if(mRotation == 270) {
            // flipping rect bounds by orthogonal axis
            mTileRect.set(mContentHeight - mTileRect.bottom, mTileRect.left, mContentHeight - mTileRect.top, mTileRect.right);
        }

        Bitmap decodedBitmap = null;
        // The lock is shared with ImageRenderDrawable.detach. If the decoder is already recycled,
        // nothing is decoded and mBitmap stays null.
        synchronized (mDecoder) {
            if (!mDecoder.isRecycled()) {
                decodedBitmap = mDecoder.decodeRegion(mTileRect, options);
            }
        }

        // With no decoded region, mBitmap stays null and mSrcRect stays empty.
        if (decodedBitmap == null)
            return;

        // Rotation turns about the origin, so each case shifts the result back into positive
        // coordinates. For a W x H bitmap, a 90-degree turn puts x in [-H, 0], so it moves right
        // by H. A 270-degree turn puts y in [-W, 0], so it moves down by W. A 180-degree turn
        // moves by (W, H).
        Matrix rotateMatrix = new Matrix();
        if(mRotation == 90) {
            rotateMatrix.postRotate(90);
            rotateMatrix.postTranslate(decodedBitmap.getHeight(), 0);
        } else if(mRotation == 180) {
            rotateMatrix.postRotate(180);
            rotateMatrix.postTranslate(decodedBitmap.getWidth(), decodedBitmap.getHeight());
        } else if(mRotation == 270) {
            rotateMatrix.postRotate(270);
            rotateMatrix.postTranslate(0, decodedBitmap.getWidth());
        }

        // The pooled bitmap's size is set by BitmapPool. mSrcRect marks the filled corner, which
        // draw uses as its source rect.
        mBitmap = BitmapPool.getInstance().borrow();
        Canvas tileCanvas = new Canvas(mBitmap);
        tileCanvas.drawBitmap(decodedBitmap, rotateMatrix, null);

        // A 90 or 270 degree turn swaps width and height.
        if(mRotation == 90 || mRotation == 270) {
            mSrcRect.set(0, 0, decodedBitmap.getHeight(), decodedBitmap.getWidth());
        } else {
            mSrcRect.set(0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight());
        }

        // The decoded bitmap is freed once its pixels have been drawn into the pooled bitmap.
        if (!decodedBitmap.isRecycled()) {
            decodedBitmap.recycle();
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;

        if(o instanceof ImageTile) {
            return this.getKey() == ((ImageTile)o).getKey();
        }

        return false;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * This reads the viewer's current page at call time, unlike getPageNo, which returns the page
     * fixed at construction.
     */
    public int getCurrentPage() {
        return mViewerInfo.getCurrentPageNo();
    }

    public long getKey() {
        return makeTileKey(mInstanceId, mHorizontalPos, mVerticalPos, mLevel);
    }

    public int getPageNo() {
        return mPageNo;
    }

    public Rect getSrcRect() {
        return mSrcRect;
    }

    @Override
    public int hashCode() {
        return mInstanceId;
    }

    /**
     * Packs four 16-bit fields: id in bits 48–63, then hPos, vPos and level. For example, (1, 2, 3, 0)
     * gives 0x0001000200030000. Values outside 0–65535 spill into the neighbouring field.
     */
    public static long makeTileKey(final int instanceId, final int hPos, final int vPos, int level) {
        return (((long) instanceId << 16 | hPos) << 16 | vPos) << 16 | level;
    }
}
