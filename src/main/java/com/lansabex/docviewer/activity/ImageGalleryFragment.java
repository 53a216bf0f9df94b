/*
 * Shows one document's pages in a horizontal image pager with a fast scroller and a scroll-rect
 * view, without drawing or a watermark. onCreateView finds the content by the id in its arguments
 * and wires the views together. Swipes and fast-scroller jumps keep the pager and the scroller's
 * page label in step. Pager movement refreshes the scroll-rect view.
 */
package com.lansabex.docviewer.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansabex.docviewer.R;
import com.lansabex.docviewer.image.HorizonViewPager;
import com.lansabex.docviewer.image.ImageViewPager;
import com.lansabex.docviewer.model.ContentInfo;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.model.PageInfo;
import com.lansabex.docviewer.pdf.PDFTile;
import com.lansabex.docviewer.pdf.PdfPageViewGroup;
import com.lansabex.docviewer.view.ContentFastScoller;
import com.lansabex.docviewer.view.ScrollRectView;

/**
 * ImageGalleryFragment.java.
 */

public class ImageGalleryFragment extends Fragment implements PdfPageViewGroup.OnContentPageEventListener {

    /**
     * The same string as DocumentFragment.TAG, so log lines from both fragments read alike.
     */
    public static final String TAG = "[DocumentFragment]";

    /**
     * Differs from DocumentFragment's key, so callers of this fragment must put the id under
     * "documentId".
     */
    public static final String ARGUMENT_CONTENT_ID = "documentId";
    /**
     * Percent zoom above which onPageMoved refreshes the scroll-rect view even in the middle of a
     * scroll.
     */
    public static final int MINIMUM_SCALE = 100;

    public ImageViewPager mContentView;
    public ContentInfo mContentInfo;
    public ContentFastScoller mContentFastScoller;
    public ScrollRectView mScrollRectView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_image_gallery, null);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields 0, which is then looked up like any other id.
            int contentId = args.getInt(ARGUMENT_CONTENT_ID);
            mContentInfo = ContentsManager.getInstance().getContents(contentId);
        }
        // With no content, the activity is finished and the bare view is returned before any
        // listener is set.
        if (mContentInfo == null) {
            Log.e(TAG, "onCreateView::mContentInfo is NULL!!");
            getActivity().finish();
            return view;
        }

        mContentView = view.findViewById(R.id.content_viewpager);
        mContentFastScoller = view.findViewById(R.id.fast_scroller);
        mScrollRectView = view.findViewById(R.id.scroll_rect);
        mContentView.addContentPageEventListener(this);
        mContentView.setOnPageChangeListener(new HorizonViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // 1: 드래그 중
                if (state == HorizonViewPager.SCROLL_STATE_DRAGGING) {
                    if (mContentFastScoller != null) {
                        mContentFastScoller.show();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mContentView != null) {
                    // Positions are 0-based and page numbers are 1-based, so position 2 becomes
                    // page 3 for both the pager and the scroller.
                    mContentView.jumpToPageByMyself(position + 1);
                }
                if (mContentFastScoller != null) {
                    mContentFastScoller.setPageNo(position + 1, mContentInfo.getPageIndexString(position + 1));
                }
            }

            // The end of scrolling needs no action here.
            @Override
            public void onEndScroll() {
            }
        });
        mContentView.setContentInfo(mContentInfo);
        // The scroller's page total comes from the same ContentInfo the pager shows.
        mContentFastScoller.setTotalPageCount(mContentInfo.getTotalPages());

        mContentFastScoller.setOnFastScollEvent(new ContentFastScoller.OnFastScollEvent() {
            @Override
            public void changePageNo(final int pageNo) {
                mContentView.jumpToPageByFastScroller(pageNo);
            }
        });

        return view;
    }

    @Override
    public void onPageMoved(boolean scrollDone, int percentScale, Point translate, Point pageSize, Rect displayRect, float screenRatio, int rotation, PDFTile tile, Bitmap drawingBitmap) {

        // Updates only when scrolling is done or percentScale exceeds MINIMUM_SCALE (100): 80 in
        // mid-scroll skips it.
        if (scrollDone || percentScale > MINIMUM_SCALE) {
            // The page index comes from getPageNumber, not from getCurrentItem as in
            // DocumentFragment.
            mScrollRectView.update(mContentView.getCurrentDocumentId(), mContentView.getPageNumber(), pageSize, translate, displayRect, tile, drawingBitmap);
        }
    }

    /**
     * Page clicks are ignored.
     */
    @Override
    public void onPageClicked(PageInfo pageinfo) {

    }
}
