/*
 * A ListView that takes every touch from its children and, whenever it is scrolled away from its
 * top, stops its parent from intercepting the gesture, so the list scrolls instead of the parent.
 */
package com.lansabex.brity.drive.helper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class BottomSheetListView extends ListView {
    /**
     * 기본 생성자
     * @param context context
     * @param attrs   AttributeSet
     */
    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends each gesture to onTouchEvent below, so child rows never receive
        // touches directly.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean canMove = false;
        boolean canScroll = false;
        if (getChildCount() > 0) {
            canMove = getFirstVisiblePosition() != 0 || getChildAt(0)
                    .getTop() != 0;
            canScroll = canMove && getLastVisiblePosition() == getChildCount();
        }
        if (canMove || canScroll) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(ev);
    }
}
