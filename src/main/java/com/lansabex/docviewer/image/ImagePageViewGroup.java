/*
 * Binds one page's PageInfo and list position to a RelativeLayout that shows a content-type icon,
 * an ImagePageView and a circular progress bar, all inflated from one layout. setPageInfo stores
 * the binding, resets the image view to a disabled, translucent and empty state, starts the image
 * load and updates the progress bar. refreshCurrentPageItem compares the bound position with an
 * AtomicInteger shared through setCurrentPageRef, so that reference and a page must both be set
 * before it runs. Detaching from the window drops the binding, and setPageInfo must run again
 * before the page is used.
 */
package com.lansabex.docviewer.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansabex.docviewer.R;
import com.lansabex.docviewer.model.PageInfo;
import com.lansabex.docviewer.view.CircleProgressBar;

import java.util.concurrent.atomic.AtomicInteger;

public class ImagePageViewGroup extends RelativeLayout
{
    public static final String TAG = ImagePageViewGroup.class.getSimpleName();
    public AtomicInteger mCurrentPage;
    public ImagePageView mContentPageView;
    public ImageView mImageContentTypeView;
    public CircleProgressBar mProgressBar;

    public PageInfo mPageInfo = null;
    /**
     * -1 means no page is bound, and onDetachedFromWindow sets it back to -1.
     */
    public int mPosition = -1;
    public boolean mIsAttached = false;
    public boolean mIsLoading = false;

    public ImagePageViewGroup(Context context)
    {
        super(context);

        init(context);
    }

    public ImagePageViewGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    public ImagePageViewGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * The layout is inflated with attachToRoot true, so the returned view is this group, and the
     * three children are looked up inside it.
     */
    private void init(Context context)
    {
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);

        View v = LayoutInflater.from(context).inflate(R.layout.layout_content_view_group, this, true);

        mImageContentTypeView = v.findViewById(R.id.image_content_type);
        mContentPageView = v.findViewById(R.id.content_page_view);
        mProgressBar = v.findViewById(R.id.progress_view);
    }

    public PageInfo getPageInfo()
    {
        return mPageInfo;
    }

    public int getPosition()
    {
        return mPosition;
    }

    public boolean isAttached()
    {
        return mIsAttached;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        mIsAttached = true;
    }

    @Override
    public void onDetachedFromWindow()
    {
        // After detach, mPageInfo is null, and both refreshCurrentPageItem and updateProgressbar
        // read it, so a new setPageInfo call has to come first.
        mPosition = -1;
        mPageInfo = null;
        mIsAttached = false;

        super.onDetachedFromWindow();
    }

    /**
     * Only the item whose position equals the shared current page reloads and redraws. Any other
     * item resets its image view. For example, with current page 3, item 3 reloads while items 2
     * and 4 reset.
     */
    public void refreshCurrentPageItem()
    {
        if (mPosition == mCurrentPage.get())
        {
            mPageInfo.getFilePath();
            downloadImage();
            mContentPageView.invalidate();
        }
        else
        {
            mContentPageView.resetToInitialState();
        }
    }

    public void setCurrentPageRef(AtomicInteger currentPageRef)
    {
        mCurrentPage = currentPageRef;
    }

    public void setPageInfo(int position, final PageInfo pageInfo)
    {
        mPosition = position;
        mPageInfo = pageInfo;
        mContentPageView.setPosition(mPosition);
        // By default, do not click ImagePageView
        mContentPageView.setEnabled(false);
        mContentPageView.setAlpha(0.8f);
        // Clear previous Drawable
        mContentPageView.setImageDrawable(null);
        // Set image type view
        mImageContentTypeView.setVisibility(View.VISIBLE);
        {
            mImageContentTypeView.setImageResource(R.drawable.trunk_no_image_default);
        }
        mPageInfo.getFilePath();
        {
            downloadImage();
        }

        updateProgressbar();
    }

    /**
     * The bar shows while progress is 0–99. Otherwise it shows only if mIsLoading is set. For
     * example, progress 100 with mIsLoading false gives GONE, and progress -1 with mIsLoading true
     * gives VISIBLE.
     */
    public void updateProgressbar()
    {
        mProgressBar.setProgress(mPageInfo.getProgress());
        if (mPageInfo.getProgress() >= 0 && mPageInfo.getProgress() < 100)
        {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            if (mIsLoading)
            {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    private void downloadImage() {

    }
}
