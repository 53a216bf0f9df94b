/*
 * A NestedScrollView that stops intercepting a touch gesture once its total horizontal movement
 * exceeds its total vertical movement, so children that scroll sideways keep the gesture.
 * ACTION_DOWN records the start point and clears the running totals. Each ACTION_MOVE adds the
 * absolute step since the previous event to those totals. Every other case falls through to the
 * base class's interception logic.
 */
package com.lansabex.brity.drive.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

public class CustomNestedScrollView extends NestedScrollView {

    /**
     * Position of the previous event in this gesture, updated on each move so that each step is
     * measured from the last event rather than from the down point.
     */
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Sums of absolute per-step movement, not net displacement: steps of (+10,+2) then (-10,+2)
     * give totalDeltaX 20 and totalDeltaY 4, so moving back and forth sideways still counts as
     * horizontal.
     */
    public float totalDeltaX;
    public float totalDeltaY;

    // Constructors
    public CustomNestedScrollView(Context context) {
        super(context);
        initEdgeSlop(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEdgeSlop(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEdgeSlop(context);
    }

    public final void initEdgeSlop(Context context) {
        // Queries the scaled edge slop; the value is not used
        ViewConfiguration configuration = ViewConfiguration.get(context);
        configuration.getScaledEdgeSlop();
    }

    // Stops intercepting touches when the gesture is mostly horizontal
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Record initial touch position for X and Y movements
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();

                // Reset on each down so that totals from an earlier gesture never carry over.
                totalDeltaX = 0;
                totalDeltaY = 0;
                computeScroll();
                break;

            case MotionEvent.ACTION_MOVE:
                // Calculate delta movements
                float currentX = ev.getX();
                float currentY = ev.getY();

                float deltaX = Math.abs(currentX - lastTouchX);
                float deltaY = Math.abs(currentY - lastTouchY);

                totalDeltaX += deltaX;
                totalDeltaY += deltaY;

                lastTouchX = currentX;
                lastTouchY = currentY;

                // Horizontal movement dominates: leave the gesture to the children
                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
                break;
        }

        // Down events, vertical-dominant moves and all other actions get the base class's
        // decision.
        return super.onInterceptTouchEvent(ev);
    }
}
