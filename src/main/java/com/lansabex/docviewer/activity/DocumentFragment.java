/*
 * Shows one document's pages in a vertical pager, with a fast scroller, a scroll-rect view, an
 * optional watermark and a drawing tool. onCreateView looks up the document by the content id in
 * its arguments and wires these views together. Page changes from swipes and from the fast
 * scroller are passed to the pager and to the scroller's page label. Drawing mode is entered and
 * left through events, which handleUiEvent applies to every view at once. Drawing callbacks from
 * the pager feed the tool widget, whose erase, undo and redo act on the current page.
 */
package com.lansabex.docviewer.activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansabex.docviewer.R;
import com.lansabex.docviewer.model.ContentInfo;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.model.PageInfo;
import com.lansabex.docviewer.pdf.PDFTile;
import com.lansabex.docviewer.pdf.PdfPageViewGroup;
import com.lansabex.docviewer.pdf.PdfViewPager;
import com.lansabex.docviewer.util.DocEventHandler;
import com.lansabex.docviewer.view.ContentFastScoller;
import com.lansabex.docviewer.view.DrawingToolWidget;
import com.lansabex.docviewer.view.ScrollRectView;
import com.lansabex.docviewer.view.VerticalViewPager;
import com.lansabex.docviewer.view.WaterMarkView;

import java.util.Arrays;

/**
 * Fragment DocumentFragment.java.
 */

public class DocumentFragment extends Fragment implements PdfPageViewGroup.OnContentPageEventListener,
        PdfPageViewGroup.OnDrawingEventListener, DrawingToolWidget.OnDrawingToolChangedListener, DocEventHandler.Callback {

    public static final String TAG = "[DocumentFragment]";

    public static final String ARGUMENT_WATERMARK_TEXT = "ARGUMENT_WATERMARK_TEXT";
    public static final String ARGUMENT_CONTENT_ID = "ARGUMENT_CONTENT_ID";
    /**
     * Percent zoom above which onPageMoved refreshes the scroll-rect view even in the middle of a
     * scroll.
     */
    public static final int MINIMUM_SCALE = 100;
    /**
     * Stays null when no watermark argument is given, and the watermark view is then left as the
     * layout sets it.
     */
    public String mWaterMarkText = null;
    public PdfViewPager mContentView;
    public ContentInfo mContentInfo;
    public ContentFastScoller mContentFastScoller;
    public ScrollRectView mScrollRectView;
    public WaterMarkView mWaterMarkView;
    public DrawingToolWidget mDrawingToolWidget;
    public View mDrawingButton;

    /**
     * UI_EVENT_ENTER_DRAWING_MODE enters drawing mode and UI_EVENT_EXIT_DRAWING_MODE leaves it; handleUiEvent switches the views.
     */
    public final DocEventHandler.EventFilter mEventFilter = new DocEventHandler.EventFilter(Arrays.asList(DocEventHandler.UI_EVENT_ENTER_DRAWING_MODE, DocEventHandler.UI_EVENT_EXIT_DRAWING_MODE));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_document, null);

        Bundle args = getArguments();
        if (args != null) {
            // getInt yields 0 when the key is missing, and that id is looked up like any other.
            int contentId = args.getInt(ARGUMENT_CONTENT_ID);
            mContentInfo = ContentsManager.getInstance().getContents(contentId);
            mWaterMarkText = args.getString(ARGUMENT_WATERMARK_TEXT);
        }
        // Without content, the activity is finished and the bare view is returned, with no
        // listeners set and no event receiver registered.
        if (mContentInfo == null) {
            Log.e(TAG, "onCreateView::mContentInfo is NULL!!");
            getActivity().finish();
            return view;
        }

        mContentView = view.findViewById(R.id.content_viewpager);
        mContentFastScoller = view.findViewById(R.id.fast_scroller);
        mScrollRectView = view.findViewById(R.id.scroll_rect);
        mWaterMarkView = view.findViewById(R.id.watermark_view);
        mDrawingToolWidget = view.findViewById(R.id.drawing_tool_widget);
        mDrawingToolWidget.setOnDrawingChangedListener(this);
        mDrawingButton = view.findViewById(R.id.btn_drawing_enter);
        mDrawingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views do not switch here; they switch only in handleUiEvent, when
                // UI_EVENT_ENTER_DRAWING_MODE arrives.
                ContentsManager.getInstance().enterDrawingMode();
            }
        });

        if (!TextUtils.isEmpty(mWaterMarkText)) {
            mWaterMarkView.setWaterMarkText(mWaterMarkText);
            mWaterMarkView.setVisibility(View.VISIBLE);
        }

        mContentView.setPageScrollEnabled(true);
        mContentView.setSeparateMode();
        mContentView.addContentPageEventListener(this);
        mContentView.addDrawingEventListener(this);
        mContentView.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // 1: 드래그 중
                if (state == VerticalViewPager.SCROLL_STATE_DRAGGING) {
                    if (mContentFastScoller != null) {
                        mContentFastScoller.show();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mContentView != null) {
                    // Pager positions are 0-based and page numbers are 1-based, so position 0 is
                    // page 1.
                    mContentView.jumpToPageByMyself(position + 1);
                }
                if (mContentFastScoller != null) {
                    mContentFastScoller.setPageNo(position + 1, mContentInfo.getPageIndexString(position + 1));
                }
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
        // Registered last, after every view field is set, because handleUiEvent uses those fields
        // without null checks.
        DocEventHandler.registerReceiver(this, mEventFilter);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView and stops events from reaching views that
        // are being torn down.
        DocEventHandler.unregisterReceiver(this);
        super.onDestroyView();
    }

    @Override
    public void handleUiEvent(int what, Message msg) {
        // Any event other than enter counts as leaving drawing mode. The filter only admits the
        // enter and exit events.
        boolean isDrawing = what == DocEventHandler.UI_EVENT_ENTER_DRAWING_MODE;
        if (isDrawing) {
            mContentView.setOnDrawingMode();
        } else {
            mContentView.setOffDrawingMode();
        }
        mDrawingToolWidget.setDrawingMode(isDrawing);
        mContentFastScoller.setDrawingMode(isDrawing);
        mScrollRectView.setDrawingMode(isDrawing);
        // The enter button is hidden while drawing and shown again on exit.
        mDrawingButton.setVisibility(isDrawing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStartDrawing() {
        mDrawingToolWidget.startDrawing();
    }

    /**
     * Tells the tool widget whether the stroke is over it. For example, a touch at (500, 1200),
     * with the widget's left at 400 and top at 1000, is tested as (100, 200) against the widget's
     * rect.
     */
    @Override
    public void onDrawing(float x, float y) {
        // the page fills the fragment; the tool's rect is relative to the widget
        mDrawingToolWidget.setIntersect(mDrawingToolWidget.getViewRect().contains(x - mDrawingToolWidget.getLeft(), y - mDrawingToolWidget.getTop()));
    }

    @Override
    public void onEndDrawing() {
        // A finished stroke always clears the overlap flag.
        mDrawingToolWidget.setIntersect(false);
    }

    @Override
    public void onDrawTypeChanged(int preDrawType, int nextDrawType) {
        // DrawingView reads the widget's draw type and colour when a stroke starts.
    }

    @Override
    public void onEraseAll() {
        // Erase, undo and redo only affect the page now shown, and do nothing when no page view is
        // current.
        PdfPageViewGroup pageView = mContentView.getCurrentContentPageViewGroup();
        if (pageView != null) {
            pageView.mDrawingView.erase();
        }
    }

    @Override
    public void onUndo() {
        PdfPageViewGroup pageView = mContentView.getCurrentContentPageViewGroup();
        if (pageView != null) {
            pageView.mDrawingView.undo();
        }
    }

    @Override
    public void onRedo() {
        PdfPageViewGroup pageView = mContentView.getCurrentContentPageViewGroup();
        if (pageView != null) {
            pageView.mDrawingView.redo();
        }
    }

    /**
     * Only pageSize, translate, displayRect, tile and drawingBitmap are passed on. The page index
     * comes from the pager's current item.
     */
    @Override
    public void onPageMoved(boolean scrollDone, int percentScale, Point translate, Point pageSize, Rect displayRect, float screenRatio, int rotation, PDFTile tile, Bitmap drawingBitmap) {

        // The scroll-rect view updates only when scrolling is done or percentScale exceeds
        // MINIMUM_SCALE (100): percentScale 80 in mid-scroll skips the update.
        if (scrollDone || percentScale > MINIMUM_SCALE) {
            // DiagramManagers are kept by the 0-based page number, as DrawingView looks them up.
            mScrollRectView.update(mContentView.getCurrentDocumentId(), mContentView.getCurrentItem(), pageSize, translate, displayRect, tile, drawingBitmap);
        }
    }

    /**
     * Page clicks are ignored.
     */
    @Override
    public void onPageClicked(PageInfo pageinfo) {

    }
}
