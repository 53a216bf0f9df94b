package com.lansabex.docviewer.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.lansabex.docviewer.pdf.PDFTile;

/**
 * Page thumbnails by key, each in a bitmap of the size set with setSize; a thumbnail that leaves
 * the cache is recycled.
 */
public class ThumbnailLruCache extends LruCache<String, PDFTile> {

    public int mBitmapWidth = 1;
    public int mBitmapHeight = 1;

    public ThumbnailLruCache() {
        super(1);
    }

    public void setSize(int count, int bitmapWidth, int bitmapHeight) {
        mBitmapWidth = bitmapWidth;
        mBitmapHeight = bitmapHeight;
        resize(count);
    }

    public PDFTile getReusableBitmap() {
        return PDFTile.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.RGB_565);
    }

    public PDFTile getCacheBitmap(String key) {
        return get(key);
    }

    public void putCacheBitmap(String key, PDFTile tile) {
        put(key, tile);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, PDFTile oldValue, PDFTile newValue) {
        if (oldValue != newValue) {
            oldValue.recycle();
        }
    }
}
