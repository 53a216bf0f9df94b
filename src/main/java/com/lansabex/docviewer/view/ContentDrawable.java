/*
 * Subclasses supply drawing through an AccMatrix, the page number, content width and height, a
 * scale flag with its setter, the saving and clearing of render tiles around zoom, detach, and
 * whether the content is a thumbnail.
 */
package com.lansabex.docviewer.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.lansabex.docviewer.pdf.AccMatrix;
import com.lansabex.docviewer.pdf.PDFTile;
import com.lansabex.docviewer.pdf.PdfPageView;

/**
 * Content of one page (a PDF page or an image) that a PdfPageView draws with its matrix.
 */
public abstract class ContentDrawable {

    public abstract void detach();

    public abstract void draw(PdfPageView view, Canvas canvas, AccMatrix matrix);

    public abstract int getPageNum();

    public abstract float getContentWidth();

    public abstract float getContentHeight();

    public abstract boolean onScale();

    public abstract void setOnScale(boolean onScale);

    public abstract void clearRenderTilesForZoom(int mode);

    public abstract void saveRenderTilesForZoom(PdfPageView view);

    public abstract boolean isThumbnail();

    /**
     * Callbacks for the start, end and failure of initialization, and for touches with
     * translation, page size, scale state, window bounds and a thumbnail tile.
     */
    public interface OnContentDrawableListener {
        void onStartInitialization();

        void onEndInitialization(Point translate, Point pageSize, Rect windowBounds);

        void onError(Exception e);

        void onTouched(Point translate, Point pageSize, boolean onScale, float scale, Rect windowBounds, PDFTile thumbnail);
    }
}
