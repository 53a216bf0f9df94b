package com.lansabex.docviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A ViewPager whose pages follow each other top to bottom: pages are laid out side by side as
 * usual, a page transformer moves each under the previous one, and touch events reach the pager
 * with x and y swapped. It takes over a drag only when the page under the finger allows it
 * (sCanPageChange).
 */
public class VerticalViewPager extends ViewPager {

    /**
     * Set by the page view when a vertical drag reaches the end of its page.
     */
    public static final AtomicBoolean sCanPageChange = new AtomicBoolean(false);

    public boolean mPageScrollEnabled = true;

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * (page.getHeight() + getPageMargin()));
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Pages are shown one at a time, each on its own screen, which is the only way this pager
     * shows them.
     */
    public void setSeparateMode() {
    }

    public void setPageScrollEnabled(boolean enabled) {
        mPageScrollEnabled = enabled;
    }

    /**
     * Puts the current page back in place after a size change.
     */
    public void scrollToItem() {
        scrollTo(getCurrentItem() * (getWidth() + getPageMargin()), 0);
    }

    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        if (listener == null) {
            super.setOnPageChangeListener(null);
        } else {
            super.setOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    listener.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    listener.onPageScrollStateChanged(state);
                }
            });
        }
    }

    private MotionEvent swapXY(MotionEvent ev) {
        final float width = getWidth();
        final float height = getHeight();
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mPageScrollEnabled) {
            return false;
        }
        final boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted && sCanPageChange.get();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPageScrollEnabled) {
            return false;
        }
        final boolean handled = super.onTouchEvent(swapXY(ev));
        swapXY(ev);
        return handled;
    }

    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);
    }
}
