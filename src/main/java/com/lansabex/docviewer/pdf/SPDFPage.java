/*
 * Wraps one page loaded through the native SPDFJNI layer, identified by the handle the loader
 * returns. createPage loads the page and builds the object, and the constructor reads the page's
 * unrotated size once. The size getters swap width and height according to the current rotation.
 * Tile and screen-nail rendering draw into bitmaps supplied by the caller, and a closed page or a
 * negative native result becomes a PDFException. closePage releases the native page once, and
 * every render call after that throws.
 */
package com.lansabex.docviewer.pdf;

import android.graphics.Bitmap;
import android.util.Log;

import com.lansabex.docviewer.view.ViewerInfo;

public final class SPDFPage {
    public static final String TAG = "[SPDFPage] ";
    public static final int ZERO = 0;
    public static int i;

    public final int mPdfPageNum;
    public final long mHandle;
    public final String mTitle;
    /**
     * Rotation read by getPdfWidth, getPdfHeight and screen-nail rendering; changeRotate can
     * replace it after construction.
     */
    public int mRotate = 0;
    /**
     * Page size reported by the native layer at construction, before any rotation; getPdfWidth and
     * getPdfHeight pick between the two.
     */
    public final float PDF_WIDTH;
    public final float PDF_HEIGHT;

    public boolean closed = false;

    public SPDFPage(final String title, final long handle, final int pdfPageNum, final int rotate) {
        mHandle = handle;
        mPdfPageNum = pdfPageNum;
        mRotate = rotate;

        mTitle = title;

        PDF_WIDTH = (float) SPDFJNI.getPageWidthWrap(mHandle);
        PDF_HEIGHT = (float) SPDFJNI.getPageHeightWrap(mHandle);
    }

    /**
     * Returns null when the native loader gives handle 0 or pageNum is negative; the handle is
     * checked first, so the load call runs even for a negative number.
     */
    public static SPDFPage createPage(final SPDFDoc doc, final String title, final int pageNum, final int rotate) {
        final long handle = SPDFJNI.loadPageWrap(title, doc.getHandle(), pageNum, doc.isStream());
        SPDFPage page;
        if (handle == 0) {
            Log.e(TAG, "createPage::handle is 0!");
            return null;
        }
        if (pageNum >= 0) {
            page = new SPDFPage(title, handle, pageNum, rotate);
        } else {
            Log.e(TAG, "createPage::pageNum is less than 0 :: pageNum:" + pageNum);
            return null;
        }
        return page;
    }

    /**
     * Renders the whole page into outputBitmap for a screenWidth by screenHeight page size;
     * decodeScreenNail passes the page rotation as mode.
     */
    private void renderPageBitmap(final Bitmap outputBitmap, final int bitmapWidth, final int bitmapHeight, final int screenWidth, final int screenHeight, int mode) throws PDFException {
        if (closed) {
            throw new PDFException(PDFError.ERROR_RENDER_THUMBNAIL);
        }
        int result = SPDFJNI.renderPageBitmap565Wrap(outputBitmap, bitmapWidth, bitmapHeight, mHandle, screenWidth, screenHeight, mode);
        if (result < 0) {
            Log.e(TAG, "renderBitmap::Fail to render RES::" + result);
            throw new PDFException(PDFError.ERROR_RENDER_THUMBNAIL);
        }
    }

    /**
     * Receives a tile's offset as startX, startY and the current page size as width, height; a
     * negative native result is logged and thrown as ERROR_RENDER_TILE.
     */
    private void renderTileBitmap(final Bitmap outputBitmap, final int bitmapWidth, final int bitmapHeight, final int startX, final int startY, final int width, final int height, int rotate) throws PDFException {
        if (closed) {
            throw new PDFException(PDFError.ERROR_RENDER_TILE);
        }
        int result = SPDFJNI.renderTileBitmap565Wrap(outputBitmap, bitmapWidth, bitmapHeight, mHandle, startX, startY, width, height, rotate);
        if (result < 0) {
            Log.e(TAG, "renderBitmap::Fail to render RES::" + result);
            throw new PDFException(PDFError.ERROR_RENDER_TILE);
        }

    }

    public void changeRotate(int rotate) {
        mRotate = rotate;
    }

    /**
     * The native close runs only on the first call, so repeated calls do nothing.
     */
    public void closePage() {
        if (!closed) {
            SPDFJNI.closePageWrap(mTitle, mHandle, mPdfPageNum);
            closed = true;
        }
    }

    /**
     * Takes a bitmap from the shared reuse pool, or creates a TILE_SIZE square RGB_565 bitmap when
     * the pool is empty. On failure the bitmap is recycled rather than returned to the pool, and
     * the exception is rethrown.
     */
    public Bitmap decodeRegionWithRatio(final SPDFTile tile) throws PDFException {
        Bitmap bitmap = SPDFLib.S_BITMAP_REUSE.poll();
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(SPDFLib.TILE_SIZE, SPDFLib.TILE_SIZE, Bitmap.Config.RGB_565);
        }
        try {
            renderTileBitmap(bitmap, tile.getWidth(), tile.getHeight(), tile.getTx(), tile.getTy(), tile.getCurrentPageWidth(), tile.getCurrentPageHeight(), tile.getRotation());
            return bitmap;
        } catch (PDFException e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw e;
        }
    }

    /**
     * Borrows a tile from the viewer's thumbnail cache and renders the whole page into its bitmap
     * at that bitmap's size, then records pageWidth by pageHeight as the draw size; on failure the
     * borrowed tile is recycled.
     */
    public PDFTile decodeScreenNail(final ViewerInfo viewerInfo, final int pageWidth, final int pageHeight) throws PDFException {
        final PDFTile result = viewerInfo.getThumbnailCache().getReusableBitmap();
        try {
            renderPageBitmap(result.getBitmap(), result.getBitmap().getWidth(), result.getBitmap().getHeight(), pageWidth, pageHeight, getRotate());
            result.setDrawSize(pageWidth, pageHeight);
            return result;
        } catch (PDFException e) {
            if (result != null) {
                result.recycle();
            }
            throw e;
        }
    }

    public long getHandle() {
        return mHandle;
    }

    public float getPdfHeight() {
        // Swaps the sides for any rotation other than ROTATE_0 and ROTATE_180; for a 612 by 792
        // page at such a rotation this returns 612.
        return (mRotate == SPDFLib.ROTATE_0 || mRotate == SPDFLib.ROTATE_180) ? PDF_HEIGHT : PDF_WIDTH;
    }

    public int getPdfPageNum() {
        return mPdfPageNum;
    }

    public float getPdfWidth() {
        return (mRotate == SPDFLib.ROTATE_0 || mRotate == SPDFLib.ROTATE_180) ? PDF_WIDTH : PDF_HEIGHT;
    }

    public int getRotate() {
        return mRotate;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public String toString() {
        return mPdfPageNum + "#" + mRotate;
    }
}
