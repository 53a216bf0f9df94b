/*
 * Keeps a cached copy of the nine matrix values so that scale and translation can be read without
 * copying them on every call. Each overridden scale or translate method marks the copy dirty. Each
 * getter refreshes mMatrixValues from the matrix only when it is dirty. setScaleAndTranslate
 * writes scale and translation into the array and loads the whole array back with setValues.
 */
package com.lansabex.docviewer.pdf;

import android.graphics.Matrix;

public class AccMatrix extends Matrix {

    /**
     * Starts as the identity in row-major order. The getters read index 0 as the X scale, 2 as the
     * X translation and 5 as the Y translation.
     */
    public final float[] mMatrixValues = new float[] {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
    public boolean dirty = false;

    public float getScale() {
        if (dirty) {
            getValues(mMatrixValues);
            dirty = false;
        }
        // Only the X scale is returned, so a matrix with different X and Y scales reports the X
        // one.
        return mMatrixValues[0];
    }

    public float getTranslationX() {
        if (dirty) {
            getValues(mMatrixValues);
            dirty = false;
        }
        return mMatrixValues[2];
    }

    public float getTranslationY() {
        if (dirty) {
            getValues(mMatrixValues);
            dirty = false;
        }
        return mMatrixValues[5];
    }

    @Override
    public boolean postScale(float sx, float sy) {
        final boolean result = super.postScale(sx, sy);
        dirty = true;
        return result;
    }

    @Override
    public boolean postScale(float sx, float sy, float px, float py) {
        final boolean result = super.postScale(sx, sy, px, py);
        dirty = true;
        return result;
    }

    @Override
    public boolean postTranslate(float dx, float dy) {
        final boolean result = super.postTranslate(dx, dy);
        dirty = true;
        return result;
    }

    @Override
    public void setScale(float sx, float sy, float px, float py) {
        super.setScale(sx, sy, px, py);
        dirty = true;
    }

    @Override
    public void setTranslate(float dx, float dy) {
        super.setTranslate(dx, dy);
        dirty = true;
    }

    /**
     * Sets the same scale on both axes; every other entry is written back as the array currently
     * holds it.
     */
    public void setScaleAndTranslate(float scale, float dx, float dy) {
        mMatrixValues[Matrix.MSCALE_X] = scale;
        mMatrixValues[Matrix.MSCALE_Y] = scale;
        mMatrixValues[Matrix.MTRANS_X] = dx;
        mMatrixValues[Matrix.MTRANS_Y] = dy;
        setValues(mMatrixValues);
    }
}
