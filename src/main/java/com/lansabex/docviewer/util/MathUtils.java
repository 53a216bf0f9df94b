package com.lansabex.docviewer.util;

import android.graphics.Rect;

public class MathUtils {

    /**
     * The step to add to trans so that trans + delta stays where content may lie: content larger
     * than the view (space < 0) moves within [space, 0], smaller content stays centred at space / 2.
     */
    public static float calcTrans(float space, float trans, float delta) {
        if (space >= 0) {
            return space / 2f - trans;
        }
        return Math.min(0, Math.max(space, trans + delta)) - trans;
    }

    /**
     * Content smaller than the view scales around the view's centre; larger content around the
     * focus.
     */
    public static float calcFocus(float viewSize, float contentSize, float trans, float focus) {
        if (contentSize <= viewSize) {
            return viewSize / 2f;
        }
        return focus;
    }

    /**
     * The step to add to trans so that trans + delta stays within [min, max].
     */
    public static float calcScaleTranslation(float min, float max, float trans, float delta) {
        return Math.min(max, Math.max(min, trans + delta)) - trans;
    }

    public static Rect createRoundRect(float left, float top, float right, float bottom) {
        return new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }
}
