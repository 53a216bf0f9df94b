/*
 * Converts dp and dimension resources to whole pixels, finds power-of-two exponents by stepping up
 * from zero, clamps ints and reads the full display size.
 */
package com.lansabex.docviewer.util;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;

public class GraphicUtil {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 1.5 px becomes 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dimenToPx(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Smallest n with 2^n >= value; 0 for values up to 1.
     */
    public static int ceilLog2(float value) {
        int n = 0;
        // Stops at 31 so the shift never goes past bit 31. For example, ceilLog2(5) tests 1, 2 and
        // 4, which are all below 5, and returns 3.
        while (n < 31 && (1 << n) < value) {
            n++;
        }
        return n;
    }

    /**
     * Largest n with 2^n <= value; 0 for values below 2.
     */
    public static int floorLog2(float value) {
        int n = 0;
        // Stops at 30. For example, floorLog2(5) accepts 2 and 4, rejects 8, and returns 2.
        while (n < 30 && (1 << (n + 1)) <= value) {
            n++;
        }
        return n;
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static Point getRealDisplaySize(Display display) {
        Point size = new Point();
        // getRealSize reports the whole display, including areas used by system decorations.
        display.getRealSize(size);
        return size;
    }
}
