/*
 * Pages a document vertically, one PdfPageViewGroup per page through ContentPageAdapter, with a
 * single PDF ViewerInfo shared with the adapter. While attached it receives new-document and zoom
 * events; on detach it unregisters and clears the viewer's cache. Page changes first go through
 * setCurrentPageNumber, which records the page in ViewerInfo and asks the adapter to redraw when
 * the number changes, and only then move the pager with setCurrentItem. The jump methods take
 * one-based numbers, while pager items and ViewerInfo page numbers are zero-based.
 */
package com.lansabex.docviewer.pdf;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.lansabex.docviewer.model.ContentInfo;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.util.DocEventHandler;
import com.lansabex.docviewer.util.GraphicUtil;
import com.lansabex.docviewer.view.ContentPageAdapter;
import com.lansabex.docviewer.view.VerticalViewPager;
import com.lansabex.docviewer.view.ViewerInfo;

import java.util.Arrays;
import java.util.Collection;

public class PdfViewPager extends VerticalViewPager implements DocEventHandler.Callback {
	public static final String TAG = "PdfViewPager";
	public ContentPageAdapter mAdapter;

	public final ViewerInfo mViewerInfo = new ViewerInfo(ContentInfo.ContentType.PDF);

	/**
	 * Only these three event types reach handleUiEvent.
	 */
	public final DocEventHandler.EventFilter mEventFilter = new DocEventHandler.EventFilter(Arrays.asList(DocEventHandler.UI_EVENT_NEW_DOC_OPEN, DocEventHandler.UI_EVENT_DOC_ZOOM_IN, DocEventHandler.UI_EVENT_DOC_ZOOM_OUT));

	public PdfViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PdfViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PdfViewPager(Context context) {
		super(context);
		init();
	}

	private void init() {
		mAdapter = new ContentPageAdapter(mViewerInfo);
		setPageMargin(GraphicUtil.dpToPx(getContext(), 10));
		setAdapter(mAdapter);
		setWillNotDraw(true);
		setWillNotCacheDrawing(true);
		// Keeps one page on each side of the current one alive, with a 10dp gap between pages.
		setOffscreenPageLimit(1);
	}

	@Override
	public void onAttachedToWindow() {
		DocEventHandler.registerReceiver(this, mEventFilter);
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DocEventHandler.unregisterReceiver(this);
		mViewerInfo.clearCache();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (changed) {
			scrollToItem();

			// The tile cache is sized from the laid-out size: a view 3 tile units wide and 5 high
			// gives (5 + 1) * (3 + 1) = 24 tiles, and 24 * 1.3 = 31.2 is truncated to a cache of
			// 31.
			int pageWidthUnit = (int) Math.ceil((r - l) / (float) SPDFLib.TILE_SIZE);
			int pageHeightUnit = (int) Math.ceil((b - t) / (float) SPDFLib.TILE_SIZE);
			int pageTileCount = (pageHeightUnit + 1) * (pageWidthUnit + 1);

			int cacheSize = (int) (pageTileCount * 1.3f);

			mViewerInfo.resizeTileCache(cacheSize);

		}
	}

	@Override
	public void handleUiEvent(int type, Message msg) {
		switch (type) {
		case DocEventHandler.UI_EVENT_NEW_DOC_OPEN:
			// Without content or a message the event is ignored; the adapter is refreshed only
			// when obj is an Integer equal to the shown content id.
			if (mViewerInfo.getContentInfo() == null || msg == null) {
				return;
			}
			if (msg.obj instanceof Integer) {
				int contentId = (Integer) msg.obj;
				if (mViewerInfo.getContentInfo().getContentId() == contentId) {

					mAdapter.notifyDataSetChanged();
					int curIdx = getCurrentItem();

				}
			}
			break;
		case DocEventHandler.UI_EVENT_DOC_ZOOM_IN:
			// Zoom acts on the current page only when the adapter has a view for it.
			if (getCurrentContentPageView() != null) {
				getCurrentContentPageView().zoomInCenter();
			}
			break;
		case DocEventHandler.UI_EVENT_DOC_ZOOM_OUT:
			if (getCurrentContentPageView() != null) {
				getCurrentContentPageView().zoomOutCenter();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 0 counts as unset, so while it is 0 every call redraws, including repeated moves to page 0.
	 */
	public int lastBroadcastPageNum = 0;

	private void setCurrentPageNumber(int pageNo) {
		mViewerInfo.setCurrentPageNo(pageNo);
		if (lastBroadcastPageNum == 0 || lastBroadcastPageNum != pageNo) {

			mAdapter.redrawIfCurrentPage();

			lastBroadcastPageNum = pageNo;
		}
	}

	private void refreshCurrentContentPageView() {
		PdfPageViewGroup pageView = getCurrentContentPageViewGroup();
		if (pageView != null) {
			pageView.refreshContentsDrawing();
			pageView.refreshDrawings();
		}
	}

	public void addContentPageEventListener(PdfPageViewGroup.OnContentPageEventListener listener) {
		mAdapter.setOnContentPageEventListener(listener);
	}

	public void addDrawingEventListener(PdfPageViewGroup.OnDrawingEventListener listener) {
		mAdapter.setOnDrawingEventListener(listener);
	}

	public void flush() {
		if (mAdapter != null) {
			mAdapter.flush();
		}
	}

	/**
	 * Returns null when the adapter holds no view for the current item.
	 */
	public PdfPageView getCurrentContentPageView() {
		PdfPageViewGroup viewGroup = (PdfPageViewGroup) mAdapter.getShowingView(getCurrentItem());
		if (viewGroup != null)
			return viewGroup.getContentPageView();
		return null;
	}

	public PdfPageViewGroup getCurrentContentPageViewGroup() {
		return (PdfPageViewGroup) mAdapter.getShowingView(getCurrentItem());
	}

	public int getCurrentDocumentId() {
		// Reports 0 when no content is set.
		if (mViewerInfo.getContentInfo() == null)
			return 0;
		return mViewerInfo.getContentInfo().getContentId();
	}

	public int getPageNumber() {
		return getCurrentItem() + 1;
	}

	public ViewerInfo getViewerInfo() {
		return mViewerInfo;
	}

	public void interruptWriting() {
		// Writing is interrupted on every page view the adapter holds, then the current page
		// reloads its drawings.
		for (View view : getAllContentPageViewList()) {
			if (view instanceof PdfPageViewGroup)
				((PdfPageViewGroup) view).getContentPageView().interruptWriting(false);
		}
		PdfPageViewGroup pageView = getCurrentContentPageViewGroup();
		if (pageView != null) {
			pageView.refreshDrawings();
		}
	}

	private Collection<View> getAllContentPageViewList() {
		return mAdapter.getAllViews();
	}

	/**
	 * @param pageNumber
	 *            actual page number + 1
	 */
	public void jumpToPageByFastScroller(int pageNumber) {
		// pageNumber 5 becomes item 4. The page number is recorded before the comparison, so
		// ViewerInfo updates even if the pager is already there; otherwise the whole page position
		// is cleared before moving.
		int pageNo = pageNumber - 1;
		setCurrentPageNumber(pageNo);
		if (mViewerInfo.getContentInfo() != null && pageNo == getCurrentItem()) {
			return; // No Action
		}
		mViewerInfo.getPagePosition().clear();
		setCurrentItem(pageNo);
	}

	/**
	 * @param pageNumber
	 *            actual page number + 1
	 */
	public void jumpToPageByMyself(int pageNumber) {
		// Stops drawing and records the page without moving the pager.
		ContentsManager.getInstance().interruptDrawing();
		setCurrentPageNumber(pageNumber - 1);
	}

	public void setContentInfo(ContentInfo contentInfo) {
		String logMessage = "setContentInfo() contentInfo : " + contentInfo + "  ViewPagerHash::" + hashCode();

		ContentInfo curContentInfo = mViewerInfo.getContentInfo();
		// The same content id returns early, keeping the page position and drawing mode.
		if (curContentInfo != null && contentInfo != null && curContentInfo.getContentId() == contentInfo.getContentId()) {
			String sameContentLogMessage = "setContentInfo() same contentInfo : " + contentInfo;
			return;
		}
		// A new document clears the page position and leaves drawing mode before the adapter
		// rebuilds.
		mViewerInfo.getPagePosition().clear();
		mViewerInfo.setContentInfo(contentInfo);
		ContentsManager.getInstance().exitDrawingMode();
		mAdapter.notifyDataSetChanged();
	}

	public void setOffDrawingMode() {
		mViewerInfo.setOffDrawingMode();
		mAdapter.changedDrawingMode();
	}

	public void setOnDrawingMode() {
		mViewerInfo.setOnDrawingMode();
		mAdapter.changedDrawingMode();
	}

	public void toNextPage() {
		if (mViewerInfo.getContentInfo() == null)
			return;
		int nextIdx = getCurrentItem();
		// With 10 pages, item 9 is the last one (10 - 1 <= 9), so a toast shows and nothing moves.
		if (mViewerInfo.getContentInfo().getTotalPages() - 1 <= nextIdx) {
			Toast.makeText(getContext(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show(); //Last Page
			return;
		} else {
			nextIdx++;
		}
		setCurrentPageNumber(nextIdx);
		if (mViewerInfo.getContentInfo() != null && nextIdx == getCurrentItem()) {
			return; // No Action
		}
		// Only the left and top of the page position are reset, and drawing mode is exited before
		// moving.
		mViewerInfo.getPagePosition().clearLeftTop();
		ContentsManager.getInstance().exitDrawingMode();
		setCurrentItem(nextIdx);
	}

	public void toPrevPage() {
		if (mViewerInfo.getContentInfo() == null) {
			return;
		}
		int prevIdx = getCurrentItem();
		if (prevIdx == 0) {
			Toast.makeText(getContext(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
		}
		// At item 0 the toast has already shown, and the method returns without moving.
		if (prevIdx <= 0) {
			return;
		} else {
			prevIdx--;
		}
		setCurrentPageNumber(prevIdx);
		if (mViewerInfo.getContentInfo() != null && prevIdx == getCurrentItem()) {
			return; // No Action
		}
		mViewerInfo.getPagePosition().clearLeftTop();
		ContentsManager.getInstance().exitDrawingMode();
		setCurrentItem(prevIdx);
	}

}
