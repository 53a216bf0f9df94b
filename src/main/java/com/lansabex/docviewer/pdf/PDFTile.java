/*
 * Pairs a bitmap with the rectangle it is drawn into and a rotation value. The size-and-config
 * constructor allocates a new bitmap and leaves drawRect empty until setDrawSize is called. The
 * other constructor wraps a given bitmap and sets drawRect to the given size at once. Both static
 * createBitmap methods only forward to these constructors.
 */
package com.lansabex.docviewer.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class PDFTile {
    public final Bitmap bitmap;
    public final Rect drawRect = new Rect();
    public int rotation = 0;

    public PDFTile(int width, int height, Bitmap.Config config) {
        bitmap = Bitmap.createBitmap(width, height, config);
    }
    
    public PDFTile(Bitmap bitmap, int width, int height){
        this.bitmap = bitmap;
        this.drawRect.set(0, 0, width, height);
    }
    
    public static PDFTile createBitmap(int width, int height, Bitmap.Config config) {
        return new PDFTile(width, height, config);
    }

    public static PDFTile createBitmap(Bitmap bitmap, int width, int height){
        return new PDFTile(bitmap, width, height);
    }
    
    public Bitmap getBitmap() {
        return bitmap;
    }

    public Rect getDrawRect() {
        return drawRect;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * A bitmap that is already recycled is skipped, so repeated calls recycle it once.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    public void setDrawSize(int width, int height) {
        drawRect.set(0, 0, width, height);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
