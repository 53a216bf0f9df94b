/*
 * Shows one document page's ContentDrawable through an AccMatrix that holds the page's scale and
 * translation, and handles panning, flings, pinch zoom, double-tap zoom and stepped zoom on that
 * matrix. dispatchTouchEvent runs first and decides whether the gesture stays with this view or is
 * left to the ancestor pager, using the static VerticalViewPager.sCanPageChange flag and the
 * parent chain. In drawing mode, single-pointer touches go to an OnDrawingListener as strokes, and
 * a second pointer switches to pan and zoom. The ViewerInfo's PagePosition is shared by all pages:
 * the current page writes its scale and translation there, and resetToInitialState reads it back
 * to restore or align pages. setViewerInfo must be called before any touch, event or drawable is
 * handled, because mViewerInfo is used without null checks.
 */
package com.lansabex.docviewer.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.lansabex.docviewer.image.GifRenderDrawable;
import com.lansabex.docviewer.util.Const;
import com.lansabex.docviewer.util.DocEventHandler;
import com.lansabex.docviewer.util.MathUtils;
import com.lansabex.docviewer.view.ContentDrawable;
import com.lansabex.docviewer.view.VerticalViewPager;
import com.lansabex.docviewer.view.ViewerInfo;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ScaleGestureDetectorCompat;
import androidx.core.view.ViewCompat;

import java.util.Arrays;

public class PdfPageView extends View implements GestureDetector.OnGestureListener
        , GestureDetector.OnDoubleTapListener
        , ScaleGestureDetector.OnScaleGestureListener
        , DocEventHandler.Callback {

    public static final String TAG = PdfPageView.class.getSimpleName();
    public int mPosition = -1;
    /**
     * Set by onScaleEnd once its settle animation starts, and cleared by the clearAnimation
     * override; while it is true, onScroll and onFling do not move the page.
     */
    public boolean mIsAnimatingBack;
    /**
     * The only two UI events this view receives; registered on attach and unregistered on detach.
     */
    public final DocEventHandler.EventFilter mEventFilter =
            new DocEventHandler.EventFilter(Arrays.asList(DocEventHandler.UI_EVENT_START_SCROLL_PAGE
                    , DocEventHandler.UI_NOTIFY_FLIP_CONNECTION_STATE_CHANGED));
    public final GestureDetectorCompat mGestureDetector;
    public final ScaleGestureDetector mScaleGestureDetector;
    /**
     * Holds these defaults only until a drawable is set; resetToInitialState then sets max to ten
     * times min.
     */
    public float mMaxScale = 4;
    public float mFitScale = 1;
    public float mMinScale = 1;
    /**
     * These negative sentinels are saved in PagePosition.scale instead of a real scale, so a
     * restore maps them to the fit or min scale of the current view size; a real scale is never
     * negative, so they cannot collide.
     */
    public final static float INIT_SCALE_FIT = -2;
    public final static float INIT_SCALE_MIN = -3;
    /**
     * Unscaled content size copied from the drawable in setImageDrawable; every fit and bound
     * calculation divides by or multiplies these.
     */
    public float mIntrinsicWidth;
    public float mIntrinsicHeight;
    /**
     * Translation is the position of the content's top-left corner in view pixels, so a negative
     * value means the content starts off screen.
     */
    public final AccMatrix mMatrix = new AccMatrix();
    /**
     * Focus from the previous onScale call, already passed through calcFocus; the next call pans
     * by the difference.
     */
    public float mLastFocusX;
    public float mLastFocusY;
    public OnDrawingListener mOnDrawingListener = null;
    /**
     * Page index set through setPosition and compared with PagePosition.position to tell the
     * current page from the others.
     */
    public int mUiPosition = -2;
    public ContentDrawable mDrawable;
    public ViewerInfo mViewerInfo;
    /**
     * In drawing mode, true once a second pointer appears; only then do scroll, fling, pinch and
     * double-tap gestures act.
     */
    public boolean mIsWriteModeMovingStart = false;
    /**
     * True while a single-pointer stroke is being reported to the listener, from onDrawStart until
     * an end or an interrupt.
     */
    public boolean mIsDrawingStart = false;
    /**
     * Once true, dispatchTouchEvent stops re-deciding ownership until ACTION_UP or ACTION_CANCEL.
     */
    public boolean mPageDragStart = false;
    public float mInitialMotionX;
    public float mInitialMotionY;
    /**
     * The paging slop is used, so a drag must pass this distance before ownership is decided.
     */
    public int mTouchSlop;
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;


    public PdfPageView(Context context) {
        this(context, null);
    }

    public PdfPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PdfPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.mGestureDetector = new GestureDetectorCompat(context, this);
        this.mGestureDetector.setOnDoubleTapListener(this);
        this.mScaleGestureDetector = new ScaleGestureDetector(context, this);
        // Quick scale is off, so a double tap followed by a drag does not zoom; double taps are
        // handled only by onDoubleTap.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(this.mScaleGestureDetector, false);
        this.mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public int getPosition() {
        return mUiPosition;
    }

    /**
     * In drawing mode it always reports scrollable, so dispatchTouchEvent keeps every drag away
     * from the pager.
     */
    public boolean canScrollHorizontally(float dx) {

        if(mViewerInfo.isDrawingMode()){
            return true;
        } else {
            return canScroll(getMeasuredWidth(), mIntrinsicWidth * mMatrix.getScale(),
                    mMatrix.getTranslationX(), dx);
        }
    }

    public boolean canScrollVertically(float dy) {
        if(mViewerInfo.isDrawingMode()){
            return true;
        } else {
            return canScroll(getMeasuredHeight(), mIntrinsicHeight * mMatrix.getScale(),
                    mMatrix.getTranslationY(), dy);
        }

    }

    /**
     * Rounds the translation, then compares it. A positive delta is possible only while the
     * leading edge is off screen (translation below 0). A negative delta is possible only while
     * the trailing edge is more than 2 px beyond the view. Example: view 1000 and content 1500 at
     * translation -400 give -402 > -500, which is true; at -500 they give -502 > -500, which is
     * false because the end has been reached. A zero delta always returns false.
     */
    public static boolean canScroll(final float viewSize, final float contentSize,
                                     final float contentTrans, final float delta) {
        if (delta > 0) {
            return Math.round(contentTrans) < 0;
        } else if (delta < 0) {
            return Math.round(contentTrans) - 2 > viewSize - Math.round(contentSize);
        }
        return false;
    }

    /**
     * Acts only in drawing mode: drops both stroke flags and passes _isLast through to the
     * listener.
     */
    public void interruptWriting(boolean _isLast) {
        if(mViewerInfo.isDrawingMode()) {
            mIsWriteModeMovingStart = false;
            mIsDrawingStart = false;
            if(null != mOnDrawingListener) {
                mOnDrawingListener.onDrawInterrupted(_isLast, "interruptWriting !! addLastDrawing :" + _isLast);
            }
        }
    }

    public interface OnDrawingListener {
        void onDraw(MotionEvent event);

        void onDrawStart(MotionEvent event);

        void onDrawEnd(MotionEvent event);

        void onClick();

        void onDrawInterrupted(boolean _isLast, String logMsg);

    }

    public void setOnDrawingListener(OnDrawingListener onDrawingListener) {
        mOnDrawingListener = onDrawingListener;
    }

    /**
     * Decides, before any gesture runs, whether the pager ancestors may intercept. Up and cancel
     * always release them and clear the page-change flag. After that, a gesture already claimed,
     * drawing mode and multi-touch each claim the event at once. Multi-touch does not set
     * mPageDragStart, so the check is repeated for each event. Only a single-pointer gesture
     * outside drawing mode reaches the slop and direction tests below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                requestParentDisallowInterceptTouchEvent(false);
                mPageDragStart = false;
                VerticalViewPager.sCanPageChange.set(false);
                return super.dispatchTouchEvent(ev);
        }

        if(mPageDragStart) {
            return super.dispatchTouchEvent(ev);
        }

        if(mViewerInfo.isDrawingMode()) {
            requestParentDisallowInterceptTouchEvent(true);
            mPageDragStart = true;
            return super.dispatchTouchEvent(ev);
        }

        if(ev.getPointerCount() > ONE) {
            requestParentDisallowInterceptTouchEvent(true);
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN : {
                requestParentDisallowInterceptTouchEvent(false);
                mPageDragStart = false;
                VerticalViewPager.sCanPageChange.set(false);
                // The origin is stored here so each ACTION_MOVE measures the total drag from the
                // down point rather than the step since the previous move.
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE : {
                final float x = ev.getX();
                final float y = ev.getY();
                final float dx = Math.abs(x - mInitialMotionX);
                final float dy = Math.abs(y - mInitialMotionY);
                if(dx > mTouchSlop || dy > mTouchSlop) {
                    // A mostly vertical drag the page cannot scroll itself lets the pager change pages
                    if(0.5f * dy > dx && !canScrollVertically(y - mInitialMotionY)) {
                        VerticalViewPager.sCanPageChange.set(true);
                        if(null != mDrawable) {
                            float pageViewScale = mMatrix.getScale();
                            // This is exact float equality, so it matches only when the scale was
                            // set exactly to fit or min, as reset and the end of a double-tap
                            // animation do.
                            if( pageViewScale == mFitScale) {
                                pageViewScale = INIT_SCALE_FIT;
                            } else if (pageViewScale == mMinScale) {
                                pageViewScale = INIT_SCALE_MIN;
                            }
                            mViewerInfo.getPagePosition().setPagePosition(mUiPosition, pageViewScale, mMatrix.getTranslationX(), mMatrix.getTranslationY());
                            DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_START_SCROLL_PAGE);
                        }
                    } else if(!(0.5f * dx > dy) || canScrollHorizontally(x - mInitialMotionX)) {
                        requestParentDisallowInterceptTouchEvent(true);
                        mPageDragStart = true;
                    }
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both the parent and the grandparent are told, and only when both exist; with no grandparent,
     * neither is told.
     */
    private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if(parent != null && parent.getParent() != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            parent.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }

    }

    /**
     * Checks only one axis. If the page is letterboxed left and right, x must lie in the centered
     * band; otherwise, if it is letterboxed top and bottom, y is checked. Example: view width 1080
     * with translation 140 accepts x from 140 to 940. The band assumes the content is centered.
     */
    private boolean isDrawableContainPoint(float x, float y) {
        if(mMatrix.getTranslationX() > 0) {
            return (x >= mMatrix.getTranslationX() && x <= getMeasuredWidth() - mMatrix.getTranslationX());
        } else if(mMatrix.getTranslationY() > 0) {
            return (y >= mMatrix.getTranslationY() && y <= getMeasuredHeight() - mMatrix.getTranslationY());
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The scale detector sees every event, but the gesture detector is skipped while a pinch
        // is in progress, so pans and taps do not fire during a pinch.
        mScaleGestureDetector.onTouchEvent(event);
        if (!mScaleGestureDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }

        if (!mViewerInfo.isDrawingMode()) {
            return true;
        }
        // getAction() is not masked, so secondary ACTION_POINTER_DOWN/UP events do not match these
        // cases; a second pointer is detected through the pointer count on ACTION_MOVE.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A stroke starts only for one pointer that lands on the page area; a down outside
                // the page leaves mIsDrawingStart false, so the following moves draw nothing.
                if(event.getPointerCount() == ONE && null != mOnDrawingListener) {
                    if(isDrawableContainPoint(event.getX(), event.getY())) {
                        mIsDrawingStart = true;
                        mOnDrawingListener.onDrawStart(event);
                    }
                    mIsWriteModeMovingStart = false;
                } else {
                        mIsDrawingStart = false;
                        mIsWriteModeMovingStart = true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if(event.getPointerCount() == ONE) {
                    if(mIsDrawingStart) {
                        // A stroke longer than Const.MAX_DRAW_MILLISECONDS since its down event is
                        // cut off and reported as the last part; later moves in the same gesture
                        // are ignored.
                        if((event.getEventTime() - event.getDownTime()) > Const.MAX_DRAW_MILLISECONDS) {
                            if(mIsDrawingStart) {
                                if(null != mOnDrawingListener) {
                                    mOnDrawingListener.onDrawInterrupted(true, "DRAWING_LENGTH_EXCEED");
                                }
                            }
                            mIsDrawingStart = false;
                            mIsWriteModeMovingStart = false;

                        } else {
                            if(null != mOnDrawingListener) {
                                mOnDrawingListener.onDraw(event);
                            }
                        }
                    }
                } else {
                    // A second pointer ends the current stroke as not-last and enables pan and
                    // zoom for the rest of the gesture.
                    if(mIsDrawingStart) {
                        mOnDrawingListener.onDrawInterrupted(false, "MULTI_TOUCH");
                        mIsDrawingStart = false;
                    }
                    mIsWriteModeMovingStart = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL : {
                if(mIsDrawingStart) {
                    if(null != mOnDrawingListener) {
                        mOnDrawingListener.onDrawEnd(event);
                    }
                }
                mIsWriteModeMovingStart = false;
                mIsDrawingStart = false;
                break;
            }
        }
        return true;
    }


    /**
     * Pointer-class ACTION_SCROLL (mouse wheel) is consumed here without moving or zooming the
     * page.
     */
    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_POINTER)) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DocEventHandler.registerReceiver(this, mEventFilter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DocEventHandler.unregisterReceiver(this);
    }

    @Override
    public void handleUiEvent(int event, Message argument) {
        // The returned hash is discarded, so this call changes nothing.
        hashCode();

        switch (event) {
            // Every page except the one recorded in PagePosition returns to its initial layout, so
            // a page arrives fresh when it is swiped into view.
            case DocEventHandler.UI_EVENT_START_SCROLL_PAGE: {
                if(mViewerInfo.getPagePosition().position != mUiPosition) {
                    resetToInitialState();
                }
                break;
            }

            case DocEventHandler.UI_NOTIFY_FLIP_CONNECTION_STATE_CHANGED: {
                ViewCompat.postInvalidateOnAnimation(this);
                break;
            }
        }
    }

    public boolean isOriginalImageAttached() {
        // False both when there is no drawable and when the drawable is still a thumbnail.
        return (mDrawable != null) && !mDrawable.isThumbnail();
    }

    /**
     * Uses the raw matrix scale, not one relative to mMinScale, and truncates: a scale of 1.7647
     * gives 176.
     */
    public int getPercentScale() {
        return (int) (mMatrix.getScale()*100);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }

        try {
            // Any exception from drawing is swallowed, so a failed frame leaves the view blank for
            // that frame instead of crashing.
            mDrawable.draw(this, canvas, mMatrix);
        } catch (Exception ex) {
            // drawing failures are ignored
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The old size is read before super.onMeasure replaces it, so a reset happens only when
        // the size really changes and repeated layouts keep the zoom.
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (w != getMeasuredWidth() || h != getMeasuredHeight()) {
            resetToInitialState();
        }
    }

    public void resetToInitialState() {
        final ContentDrawable drawable = mDrawable;
        if (drawable == null) {
            return;
        }

        this.clearAnimation();
        this.mMatrix.reset();

        // Example: view 1080x1920 and content 612x792 give ratios 1.7647 and 2.4242; min 1.7647
        // shows the whole page, fit 2.4242 fills the height and crops the sides, and max is
        // 17.647.
        mMinScale = Math.min(((float) this.getMeasuredWidth()) / mIntrinsicWidth,
                ((float) this.getMeasuredHeight()) / mIntrinsicHeight);
        mFitScale = Math.max(((float) this.getMeasuredWidth()) / mIntrinsicWidth,
                ((float) this.getMeasuredHeight()) / mIntrinsicHeight);
        mMaxScale = mMinScale * 10;

        ViewerInfo.PagePosition ui_position = mViewerInfo.getPagePosition();
        int page_position = ui_position.position;

        // Float.MAX_VALUE marks a PagePosition with no saved scale; in that case the else branch
        // centers the page at min scale.
        if (ui_position.scale != Float.MAX_VALUE) {
            float scale = ui_position.scale;
            float finalTx = ui_position.tx;
            float finalTy = ui_position.ty;

            if (scale == INIT_SCALE_FIT) {
                scale = mFitScale;
            } else if (scale == INIT_SCALE_MIN) {
                scale = mMinScale;
            } else {
                // Saved real scales are clamped into [min, max] for the current size, so a
                // rotation cannot leave the page out of range.
                scale = Math.min(mMaxScale, Math.max(scale, mMinScale));
            }

            final int height = Math.round(getMeasuredHeight() - (mIntrinsicHeight * scale));
            // A page shorter than the view is centered. Otherwise, a page before the current one
            // shows its bottom, a page after it shows its top, and the current page keeps its
            // saved ty clamped to [height, 0], so neighbours line up with the current page's
            // edges.
            if (height >= 0) {
                finalTy = height / 2f;
            } else if (page_position != Integer.MAX_VALUE && mUiPosition < page_position) {
                finalTy = height;
            } else if (mUiPosition > page_position) {
                finalTy = 0;
            } else {
                finalTy = Math.min(0, Math.max(height, finalTy));
            }

            // Width stays a float, unlike height, and centering applies only when there is
            // strictly positive slack; otherwise the saved tx is clamped to [width, 0].
            final float width = getMeasuredWidth() - (mIntrinsicWidth * scale);
            if (width > 0) {
                finalTx = width / 2f;
            } else {
                finalTx = Math.min(0, Math.max(width, finalTx));
            }

            this.mMatrix.postScale(scale, scale);
            this.mMatrix.postTranslate(finalTx, finalTy);


        } else {
            // The int casts truncate the slack before halving, so the centered offset is a whole
            // pixel.
            final int finalTx = ((int) (getMeasuredWidth() - (mIntrinsicWidth * mMinScale))) / 2;
            final int finalTy = ((int) (getMeasuredHeight() - (mIntrinsicHeight * mMinScale))) / 2;
            this.mMatrix.postScale(mMinScale, mMinScale);
            this.mMatrix.postTranslate(finalTx, finalTy);

        }

        // The current page writes the clamped result back, replacing any sentinel with the real
        // scale.
        if (mUiPosition == page_position) {
            cacheLastPosition();
        }

        invalidate();
        ViewCompat.postInvalidateOnAnimation(this);

    }

    // stores the current scale and translation as this page's position
    private void cacheLastPosition() {

        // The real matrix scale is written rather than a sentinel, so later restores clamp it
        // instead of re-fitting.
        mViewerInfo.getPagePosition().setPagePosition(mUiPosition, mMatrix.getScale(),
                mMatrix.getTranslationX(), mMatrix.getTranslationY());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * In drawing mode before a second pointer, the fling is consumed without moving. Otherwise the
     * page scrolls with a ScrollAnimation bounded by the allowed translation range.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mViewerInfo.isDrawingMode()) {
            if (!mIsWriteModeMovingStart) {
                return true;
            }
        }
        if (mIsAnimatingBack) {
            return false;
        }
        if (!this.isEnabled()) {
            return false;
        }

        if (mDrawable != null) {
            mDrawable.clearRenderTilesForZoom(4);
        }

        // These are half the slack on each axis: positive when the scaled content is smaller than
        // the view, which is then the centered translation.
        final float width = (getMeasuredWidth() - (mIntrinsicWidth * mMatrix.getScale())) * 0.5f;
        final float height = (getMeasuredHeight() - (mIntrinsicHeight * mMatrix.getScale())) * 0.5f;

        this.clearAnimation();

        float translationX = mMatrix.getTranslationX();
        float translationY = mMatrix.getTranslationY();
        final PointF start =
                new PointF(translationX, translationY);

        // For each axis this passes the lowest allowed translation (view minus scaled content, or
        // the centered offset when the content is smaller) and the highest (0, or that same
        // centered offset). Example: view 1080 and content 2000 give -920 and 0; content 800 gives
        // 140 for both.
        final Rect flingArea =
                MathUtils.createRoundRect((width <= 0) ? getMeasuredWidth() - (mIntrinsicWidth * mMatrix.getScale()) : width,
                        (height <= 0) ? getMeasuredHeight() - (mIntrinsicHeight * mMatrix.getScale()) : height,
                        (width <= 0) ? 0 : width,
                        (height <= 0) ? 0 : height);

        this.startAnimation(new ScrollAnimation(start, velocityX, velocityY, flingArea));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        performLongClick();
    }

    /**
     * GestureDetector reports distance as previous minus current position, so it is negated before
     * calcTrans turns it, with the slack and the current translation, into the delta applied here.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mViewerInfo.isDrawingMode()) {
            if (!mIsWriteModeMovingStart) {
                return true;
            }
        }

        if (mIsAnimatingBack) {
            ViewCompat.postInvalidateOnAnimation(this);
            return false;
        }
        if (!this.isEnabled()) {
            return false;
        }

        final float width = mIntrinsicWidth * mMatrix.getScale();
        final float height = mIntrinsicHeight * mMatrix.getScale();

        final float dx = MathUtils.calcTrans(getMeasuredWidth() - width,
                mMatrix.getTranslationX(),
                -distanceX);

        final float dy = MathUtils.calcTrans(getMeasuredHeight() - height,
                mMatrix.getTranslationY(),
                -distanceY);

        mMatrix.postTranslate(dx, dy);

        // The position is saved on every scroll step, so a page change or reset always sees the
        // latest translation.
        cacheLastPosition();

        this.clearAnimation();
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /**
     * After a pinch, a zero-delta calcTrans gives the correction for the current translation. The
     * page is animated over 200 ms to that translation at the same scale, and mIsAnimatingBack
     * holds off scrolls and flings until the animation is cleared.
     */
    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {
        if (!this.isEnabled()) {
            return;
        }

        if (mViewerInfo.isDrawingMode()) {
            if (!mIsWriteModeMovingStart) {
                return;
            }
        }

        if (mViewerInfo.isDrawingMode()) {
            if (mOnDrawingListener != null) {
                mOnDrawingListener.onDrawInterrupted(false, "onScaleEnd!!");
            }
        }
        final float dx = MathUtils.calcTrans(getMeasuredWidth() - (mIntrinsicWidth * mMatrix.getScale()),
                mMatrix.getTranslationX(),
                0f);
        final float dy = MathUtils.calcTrans(getMeasuredHeight() - (mIntrinsicHeight * mMatrix.getScale()),
                mMatrix.getTranslationY(),
                0f);

        final float finalTx = mMatrix.getTranslationX()
                + dx;
        final float finalTy = mMatrix.getTranslationY()
                + dy;

        this.clearAnimation();
        TouchAnimation touchAnimation = new TouchAnimation(mMatrix.getScale(), finalTx, finalTy);
        touchAnimation.setDuration(200);
        this.startAnimation(touchAnimation);
        mIsAnimatingBack = true;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        if (!this.isEnabled()) {
            return false;
        }

        if (mViewerInfo.isDrawingMode()) {
            if (!mIsWriteModeMovingStart) {
            }
        }
        // Returns true whenever enabled, so the detector keeps sending onScale and onScaleEnd for
        // this pinch.
        return true;
    }

    /**
     * The first call of a pinch, when the drawable is not marked as scaling, only snapshots render
     * tiles and sets the flag, because mLastFocus still holds the previous pinch's focus. Later
     * calls first pan by the focus movement, then scale about the focus. The flag is cleared when
     * a TouchAnimation ends, such as the one onScaleEnd starts.
     */
    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        if (mViewerInfo.isDrawingMode()) {
            if (!mIsWriteModeMovingStart) {
                return true;
            }
        }

        if (mDrawable == null) {
            return true;
        }

        this.clearAnimation();

        final float vWidth = getMeasuredWidth();
        final float vHeight = getMeasuredHeight();
        final float cWidth = mIntrinsicWidth * mMatrix.getScale();
        final float cHeight = mIntrinsicHeight * mMatrix.getScale();

        final float realFocusX = MathUtils.calcFocus(vWidth,
                cWidth,
                mMatrix.getTranslationX(),
                detector.getFocusX());

        final float realFocusY = MathUtils.calcFocus(getMeasuredHeight(),
                cHeight,
                mMatrix.getTranslationY(),
                detector.getFocusY());

        if (mDrawable.onScale()) {
            // The first two arguments are the allowed translation range for the axis: [0, slack]
            // when the content is smaller than the view, otherwise [slack, 0].
            final float dx = MathUtils.calcScaleTranslation((vWidth > cWidth) ? 0 : vWidth - cWidth
                    , (vWidth > cWidth) ? vWidth - cWidth : 0
                    , mMatrix.getTranslationX()
                    , realFocusX - mLastFocusX);

            final float dy = MathUtils.calcScaleTranslation((vHeight > cHeight) ? 0 : vHeight - cHeight
                    , (vHeight > cHeight) ? vHeight - cHeight : 0
                    , mMatrix.getTranslationY()
                    , realFocusY - mLastFocusY);

            if (dx != 0 || dy != 0) {
                mMatrix.postTranslate(dx, dy);
            }


        } else {
            mDrawable.setOnScale(true);
            mDrawable.saveRenderTilesForZoom(this);
        }

        float scale = mMatrix.getScale();

        // The bounds are ratios, so the resulting scale stays in [min, max]. Example: scale 2, min
        // 1, max 10 and factor 0.4 give bounds 0.5 to 5, factor 0.5, and a new scale of 1.
        scale = this.calcScale(mMinScale / scale,
                mMaxScale / scale,
                detector.getScaleFactor());
        mMatrix.postScale(scale,
                scale,
                realFocusX,
                realFocusY);

        ViewCompat.postInvalidateOnAnimation(this);

        // The focus is stored after scaling so the next call measures only the finger movement
        // since this event.
        mLastFocusX = realFocusX;
        mLastFocusY = realFocusY;
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Single taps are ignored in drawing mode; otherwise the listener gets onClick and a GIF
        // drawable is restarted.
        if (mViewerInfo.isDrawingMode()) {
            return false;
        }

        if (mOnDrawingListener != null) {
            mOnDrawingListener.onClick();
        }
        if (this.mDrawable != null) {
            if (mDrawable instanceof GifRenderDrawable) {
                ((GifRenderDrawable) mDrawable).startGif();
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
        return true;
    }

    /**
     * Toggles the zoom: a scale at or below min, or above fit, goes to fit; a scale above min and
     * up to fit goes to min. Drawing mode never zooms here, even after the tile clearing.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!this.isEnabled()) {
            return true;
        }
        if (mViewerInfo.isDrawingMode()) {
            if (!mIsWriteModeMovingStart) {
                return true;
            }
        }
        if (mDrawable != null) {
            mDrawable.clearRenderTilesForZoom(3);
        }
        if (mViewerInfo.isDrawingMode()) {
            return true;
        }

        float finalScale;
        if (mMatrix.getScale() <= mMinScale || mMatrix.getScale() > mFitScale) {
            finalScale = mFitScale;
        } else {
            finalScale = mMinScale;
        }


        // The new translation keeps the tapped content point under the finger: x - (x - tx) *
        // ratio. Example: a tap at 540 with tx 0 going from scale 1 to 2 gives 540 - 540*2 = -540.
        final float finalX = e.getX() - ((e.getX() - mMatrix.getTranslationX()) * (finalScale / mMatrix.getScale()));
        final float finalY = e.getY() - ((e.getY() - mMatrix.getTranslationY()) * (finalScale / mMatrix.getScale()));

        // A zero-delta calcTrans adds the correction for the new scale, so the target translation
        // is checked against the new slack, not the current one.
        float finalTx = finalX + MathUtils.calcTrans(getMeasuredWidth() - (mIntrinsicWidth * finalScale),
                finalX,
                0f);

        float finalTy = finalY + MathUtils.calcTrans(getMeasuredHeight() - (mIntrinsicHeight * finalScale),
                finalY,
                0f);

        this.clearAnimation();
        TouchAnimation touchAnimation = new TouchAnimation(finalScale, finalTx, finalTy);
        touchAnimation.setDuration(300);
        this.startAnimation(touchAnimation);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Only leaving drawing mode has an effect: an open stroke is dropped and reported as not-last.
     */
    public void changedDrawingMode() {
        if (mViewerInfo.isDrawingMode()) {
            hashCode();
        } else {
            hashCode();
            if (mIsDrawingStart) {
                mIsDrawingStart = false;
                mIsWriteModeMovingStart = false;
                if(null != mOnDrawingListener) {
                    mOnDrawingListener.onDrawInterrupted(false, "UI_EVENT_EXIT_DRAWING_MODE");
                }
            }
        }
    }

    /**
     * Clamps scale into [minScale, maxScale]; the lower bound is checked first, so it wins if the
     * bounds cross.
     */
    private float calcScale(float minScale, float maxScale, float scale) {
        return (scale < minScale) ?
                minScale :
                ((scale > maxScale) ? maxScale : scale);
    }

    /**
     * The old drawable is detached first. The new size is copied before the reset, because
     * resetToInitialState divides by it. A null drawable leaves the view blank with no reset.
     */
    public void setImageDrawable(ContentDrawable drawable) {
        final ContentDrawable l_oldDrawable = mDrawable;
        if (l_oldDrawable != null) {
            l_oldDrawable.detach();
            mDrawable = null;
        }

        if (drawable != null) {
            mDrawable = drawable;
            mIntrinsicWidth = drawable.getContentWidth();
            mIntrinsicHeight = drawable.getContentHeight();
            this.resetToInitialState();
        } else {
            mDrawable = null;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean isOpaque() {
        return true;
    }

    public float getContentWidth() {
        // The size is read from the drawable on each call, and is 0 when there is none.
        if (mDrawable != null) {
            return mDrawable.getContentWidth();
        }
        return 0;
    }

    public float getContentHeight() {
        if (mDrawable != null) {
            return mDrawable.getContentHeight();
        }
        return 0;
    }

    public void setPosition(int position) {
        mUiPosition = position;
    }

    public void setViewerInfo(ViewerInfo viewerInfo) {
        mViewerInfo = viewerInfo;
    }


    /**
     * Adds a fixed 0.2 to the absolute scale, capped at max, and applies it at once, anchored at
     * (x, y) as in onDoubleTap. The broadcast value is relative to min: min 1.7647 and scale
     * 1.9647 give 111. An open stroke is cut off as the last part.
     */
    public void zoomIn(float x, float y) {
        this.clearAnimation();

        if (mDrawable != null) {
            mDrawable.clearRenderTilesForZoom(2);
        }

        final float scale =
                Math.min(mMaxScale, mMatrix.getScale() + 0.2f);

        final float finalTx = x - ((x - mMatrix.getTranslationX()) * (scale / mMatrix.getScale()));
        final float finalTy = y - ((y - mMatrix.getTranslationY()) * (scale / mMatrix.getScale()));

        final float dx = MathUtils.calcTrans(getMeasuredWidth() - (mIntrinsicWidth * scale),
                finalTx,
                0f);
        final float dy = MathUtils.calcTrans(getMeasuredHeight() - (mIntrinsicHeight * scale),
                finalTy,
                0f);

        mMatrix.setScaleAndTranslate(scale, finalTx + dx, finalTy + dy);
        cacheLastPosition();

        ViewCompat.postInvalidateOnAnimation(this);
        DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_DOC_ZOOM_SCALE_CHANGED, (int) (scale * 100 / mMinScale));
        if (mIsDrawingStart) {
            if (null != mOnDrawingListener) {
                mOnDrawingListener.onDrawInterrupted(true, "MOUSE WHEEL");
            }
            mIsDrawingStart = false;
            mIsWriteModeMovingStart = false;
        }
    }

    public void zoomInCenter() {
        // The integer division halves the size in whole pixels before converting to float.
        zoomIn(this.getWidth() / 2, this.getHeight() / 2);
    }

    /**
     * Mirror of zoomIn: subtracts 0.2 with a floor at min, so repeated calls end at the whole-page
     * view.
     */
    public void zoomOut(float x, float y) {
        this.clearAnimation();

        final float scale =
                Math.max(mMinScale, mMatrix.getScale() - 0.2f);

        final float finalTx = x - ((x - mMatrix.getTranslationX()) * (scale / mMatrix.getScale()));
        final float finalTy = y - ((y - mMatrix.getTranslationY()) * (scale / mMatrix.getScale()));

        final float dx = MathUtils.calcTrans(getMeasuredWidth() - (mIntrinsicWidth * scale),
                finalTx,
                0f);
        final float dy = MathUtils.calcTrans(getMeasuredHeight() - (mIntrinsicHeight * scale),
                finalTy,
                0f);

        mMatrix.setScaleAndTranslate(scale, finalTx + dx, finalTy + dy);
        cacheLastPosition();

        ViewCompat.postInvalidateOnAnimation(this);
        DocEventHandler.sendBroadcastUiEvent(DocEventHandler.UI_EVENT_DOC_ZOOM_SCALE_CHANGED, (int) (scale * 100 / mMinScale));
        if (mIsDrawingStart) {
            if (null != mOnDrawingListener) {
                mOnDrawingListener.onDrawInterrupted(true, "MOUSE WHEEL");
            }
            mIsDrawingStart = false;
            mIsWriteModeMovingStart = false;
        }

    }

    public void zoomOutCenter() {
        zoomOut(this.getWidth() / 2, this.getHeight() / 2);
    }

    /**
     * Every path that cancels an animation, including the start of each scroll, pinch step and
     * zoom, also ends the settle state.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
        mIsAnimatingBack = false;
    }

    /**
     * Drops both stroke flags and reports the stroke as the last part, whether or not drawing mode
     * is on.
     */
    public void withdrawPresenter() {
        mIsDrawingStart = false;
        mIsWriteModeMovingStart = false;
        if(null != mOnDrawingListener) {
            mOnDrawingListener.onDrawInterrupted(true, "Withdraw Presenter!!");
        }
    }


    /**
     * Animates the matrix from its state at construction to a target scale and translation. The
     * field initializers read mMatrix before the constructor body runs, so the start values are
     * those at creation.
     */
    public class TouchAnimation extends Animation {
        public static final float END_INTERPPOLATED_TIME = 1f;

        public final float targetScale;
        public final float targetTranslationX;
        public final float targetTranslationY;

        /**
         * These start values are read at construction, so a TouchAnimation should be built just
         * before it starts.
         */
        public final float initialScale = mMatrix.getScale();
        public final float initialTranslationX = mMatrix.getTranslationX();
        public final float initialTranslationY = mMatrix.getTranslationY();

        public TouchAnimation(float param_targetScale, float param_targetTranslationX, float param_targetTranslationY) {
            targetScale = param_targetScale;
            targetTranslationX = param_targetTranslationX;
            targetTranslationY = param_targetTranslationY;


            // The drawable is marked as scaling for the whole animation, and clearing the mark at
            // the end also lets the next pinch start with a fresh tile snapshot.
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (null != mDrawable) {
                        mDrawable.setOnScale(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (null != mDrawable) {
                        mDrawable.setOnScale(false);
                        ViewCompat.postInvalidateOnAnimation(PdfPageView.this);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // The last frame sets the target exactly, so rounding from the step-by-step postScale
            // calls cannot remain.
            if (interpolatedTime >= END_INTERPPOLATED_TIME) {
                mMatrix.setScaleAndTranslate(targetScale,
                        targetTranslationX,
                        targetTranslationY);
            } else {
                // The scale is interpolated linearly: 1 to 2 gives 1.5 at time 0.5. The matrix is
                // rescaled by the ratio to its current scale, then translated to the interpolated
                // position.
                final float scale =
                        (targetScale - initialScale) * interpolatedTime + initialScale;

                final float s = scale / mMatrix.getScale();
                mMatrix.postScale(s, s);

                final float curTranslationX = mMatrix.getTranslationX();
                final float curTranslationY = mMatrix.getTranslationY();
                final float x =
                        (interpolatedTime * (targetTranslationX - initialTranslationX)) + initialTranslationX;
                final float y =
                        (interpolatedTime * (targetTranslationY - initialTranslationY)) + initialTranslationY;
                mMatrix.postTranslate(x - curTranslationX, y - curTranslationY);
            }

            cacheLastPosition();
            ViewCompat.postInvalidateOnAnimation(PdfPageView.this);
        }
    }

    /**
     * Moves the translation along the fling direction with an ease-out curve, stopping at the
     * fling area's edges.
     */
    public class ScrollAnimation extends Animation {

        public final Rect mFlingAreaRect;

        public final double mFlingSinAngle;
        public final double mFlingCosAngle;

        public final int mFlingDistance;

        public final int stX;
        public final int stY;

        public ScrollAnimation(final PointF startPosi,
                               final float flingVelX,
                               final float flingVelY,
                               final Rect flingAreaRect) {
            super();

            stX = Math.round(startPosi.x);
            stY = Math.round(startPosi.y);

            mFlingAreaRect = flingAreaRect;

            // The direction is kept as a unit vector, cosine for x and sine for y, from the
            // velocity's magnitude.
            final double l_flingDistance = Math.hypot(flingVelX, flingVelY);
            mFlingSinAngle = flingVelY / l_flingDistance;
            mFlingCosAngle = flingVelX / l_flingDistance;

            // The duration grows with the cube root of speed and the distance with duration times
            // speed: 8000 px/s gives 50*20 = 1000 ms and 1000*8000/4000 = 2000 px.
            final int l_flingTime = (int) Math.round(50 * (Math.pow(Math.abs(l_flingDistance), 1.0 / 3.0)));
            mFlingDistance = (int) Math.round(l_flingTime * (l_flingDistance / 4000));

            setDuration(l_flingTime);
            // The linear interpolator leaves all easing to the curve in applyTransformation.
            setInterpolator(new LinearInterpolator());
        }

        private int getX(final float interpolatedTime) {
            final int nextPositionX =
                    (int) Math.round(stX + (interpolatedTime * mFlingDistance * mFlingCosAngle));
            // The position is clamped to the right edge only when moving right from at or left of
            // it; a start already past the edge is not pulled back.
            if (mFlingCosAngle > 0 && stX <= mFlingAreaRect.right) {
                return Math.min(nextPositionX, mFlingAreaRect.right);
            } else if (mFlingCosAngle < 0 && stX >= mFlingAreaRect.left) {
                return Math.max(nextPositionX, mFlingAreaRect.left);
            }
            return nextPositionX;
        }

        private int getY(final float interpolatedTime) {
            final int nextPositionY =
                    (int) Math.round(stY + (interpolatedTime * mFlingDistance * mFlingSinAngle));
            // Same as getX: clamped to the bottom edge when moving down from above it, and to the
            // top edge when moving up from below it.
            if (mFlingSinAngle > 0 && stY <= mFlingAreaRect.bottom) {
                return Math.min(nextPositionY, mFlingAreaRect.bottom);
            } else if (mFlingSinAngle < 0 && stY >= mFlingAreaRect.top) {
                return Math.max(nextPositionY, mFlingAreaRect.top);
            }
            return nextPositionY;
        }

        @Override
        public void applyTransformation(final float interpolatedTime,
                                           final Transformation transformation) {
            // Ease-out quartic: time 0.5 gives 1 - 0.0625 = 0.9375, so most of the distance is
            // covered early.
            final float value = 1f - (float) Math.pow(1f - interpolatedTime, 4);
            final int newX = getX(value);
            final int newY = getY(value);
            // The position is set by moving by its difference from the current translation, so the
            // scale is untouched.
            mMatrix.postTranslate(newX - mMatrix.getTranslationX(), newY - mMatrix.getTranslationY());
            cacheLastPosition();
            ViewCompat.postInvalidateOnAnimation(PdfPageView.this);
        }
    }
}
