package com.lansabex.docviewer.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager of pages side by side whose listener also hears when a scroll has come to rest.
 */
public class HorizonViewPager extends ViewPager {

    public HorizonViewPager(Context context) {
        super(context);
    }

    public HorizonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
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
                    if (state == SCROLL_STATE_IDLE) {
                        listener.onEndScroll();
                    }
                }
            });
        }
    }

    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageSelected(int position);

        void onEndScroll();
    }
}
