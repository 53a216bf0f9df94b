/*
 * A RelativeLayout that watches touches passing to its children and reports horizontal swipes to a
 * SwipeListener, while always returning the base class's interception result. ACTION_DOWN stores
 * the start point and clears swipeHandled. Each ACTION_MOVE or ACTION_UP measures displacement
 * from that start, turns it into an angle and a Direction, and passes it to dispatchSwipe. Once a
 * callback fires, swipeHandled blocks further callbacks until the next down, so at most one swipe
 * is reported per gesture. On a DashboardActivity, dispatch also depends on the multi-select and
 * base-directory state held in BaseApplication.
 */
package com.lansabex.brity.drive.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.app.BaseApplication;

public class InterceptTouchRelativeLayout extends RelativeLayout {

    public SwipeListener swipeListener;
    public float downX;
    public float downY;

    public final Context context;
    /**
     * Set when a callback fires and cleared only on ACTION_DOWN.
     */
    public boolean swipeHandled = false;

    public InterceptTouchRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public InterceptTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public InterceptTouchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // Callback for horizontal swipes
    public interface SwipeListener {
        void onSwipeRight();

        void onSwipeLeft();
    }

    /**
     * touchY is the current event's y in this layout's coordinates, and distanceX is the signed
     * horizontal displacement from the down point.
     */
    public final void dispatchSwipe(Direction direction, double touchY, double deltaX, double deltaY, float distanceX) {
        // Only horizontal swipes low enough on the screen are reported
        if (direction == Direction.LEFT || direction == Direction.RIGHT) {
            // A gesture whose current point is above y = 950, for example at 900, is ignored; a
            // later move that reaches 950 or lower can still fire.
            if (touchY < 950) {
                return;
            }
            // With the "content" deep link the flag also limits reporting to once per gesture.
            if (BaseApplication.Companion.getDeepLinkUrl() != null) {
                if (BaseApplication.Companion.getDeepLinkUrl().equals("content")) {
                    // Example: distanceX -200, deltaX 200 and deltaY 40 pass the checks and call
                    // onSwipeLeft; a distanceX of exactly 150 does not.
                    if (deltaX > deltaY && Math.abs(distanceX) > 150 && !swipeHandled) {
                        swipeHandled = true;
                        if (distanceX < 0)
                            swipeListener.onSwipeLeft();
                        else
                            swipeListener.onSwipeRight();
                    }
                    return;
                }
            }
            if (deltaX > deltaY && Math.abs(distanceX) > 150) {
                if (!swipeHandled) {
                    swipeHandled = true;
                    if (distanceX < 0)
                        swipeListener.onSwipeLeft();
                    else
                        swipeListener.onSwipeRight();

                }
            }
        }
    }

    // Function for intercepting the movement of the inflated view
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swipeHandled = false;
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                float upY = ev.getY();

                float distanceX = upX - downX;
                double deltaX = Math.abs(downX - upX);
                double deltaY = Math.abs(downY - upY);

                // atan2 uses downY - upY because screen y grows downward, so moving the finger up
                // gives a positive angle. Adding π radians and then 180° and taking modulo 360
                // leaves the angle in [0, 360). For example, a pure leftward move gives atan2(0,
                // -200) = π, and (360 + 180) % 360 = 180, which is LEFT.
                double radians = Math.atan2(downY - upY, upX - downX) + Math.PI;
                // Convert the radians to degrees
                double degrees = (radians * 180 / Math.PI + 180) % 360;
                Direction direction = Direction.fromAngle(degrees);

                // Without a listener there is nothing to notify; the event still reaches the base
                // class below.
                if (context == null || swipeListener == null)
                    break;

                // On the dashboard, swipes are dispatched only while the multi-select view is hidden
                // or no base directory is set.
                if (context instanceof DashboardActivity){
                    if(!BaseApplication.Companion.getMultiSelectVisible()){
                        dispatchSwipe(direction, upY, deltaX, deltaY, distanceX);
                    }else{
                        if(BaseApplication.Companion.getMultiSelectVisible()){
                            if(BaseApplication.Companion.getBaseDirectory()==null){
                                dispatchSwipe(direction, upY, deltaX, deltaY, distanceX);
                            }
                        }
                    }
                }else{
                    // Outside the dashboard, every move or up event is passed to dispatchSwipe.
                    dispatchSwipe(direction, upY, deltaX, deltaY, distanceX);
                }

                break;
        }

        return super.onInterceptTouchEvent(ev);
    }


    public enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT;

        /***
         * Returns a direction given an angle.
         * Directions are defined as follows:
         * <p>
         * Up: [20, 160)
         * Right: [0, 20) and [315, 360)
         * Down: [225, 315)
         * Left: [160, 225)
         * Any other angle: Up
         *
         * @param angle an angle from 0 to 360 - e
         * @return the direction of an angle
         */
        public static Direction fromAngle(double angle) {
            if (inRange(angle, 20, 160)) {
                return UP;
            } else if (inRange(angle, 0, 20)
                    || inRange(angle, 315, 360)) {
                return RIGHT;
            } else if (inRange(angle, 225, 315)) {
                return DOWN;
            } else if (inRange(angle, 160, 225)) {
                return LEFT;
            } else {
                return UP;
            }

        }

        /**
         * Half-open range: the start is included and the end is not, so 360, negative angles and
         * NaN fall through to the final UP branch of fromAngle.
         */
        public static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }
}
