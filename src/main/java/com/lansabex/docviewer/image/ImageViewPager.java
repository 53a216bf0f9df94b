/*
 * Shows the pages of an image document as a horizontal pager, with a ContentPageAdapter building
 * one PdfPageViewGroup per page from the ViewerInfo that both of them share. Navigation methods
 * take 1-based page numbers or 0-based positions. They record the page in ViewerInfo through
 * setCurrentPageNumber before moving the pager with setCurrentItem. While attached to a window,
 * the pager receives new-document and zoom events from DocEventHandler. setContentInfo swaps the
 * shown document, resets the saved page position and leaves drawing mode.
 */
package com.lansabex.docviewer.image;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.lansabex.docviewer.model.ContentInfo;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.pdf.PdfPageView;
import com.lansabex.docviewer.pdf.PdfPageViewGroup;
import com.lansabex.docviewer.util.DocEventHandler;
import com.lansabex.docviewer.util.GraphicUtil;
import com.lansabex.docviewer.view.ContentPageAdapter;
import com.lansabex.docviewer.view.ViewerInfo;

import java.util.Arrays;
import java.util.Collection;

public class ImageViewPager extends HorizonViewPager implements DocEventHandler.Callback {

  public static final String TAG = "PdfViewPager";

  public ContentPageAdapter mAdapter;

  /**
   * Shared with the adapter; holds the shown content, the current page number, the saved page
   * position, the tile cache and the drawing mode.
   */
  public final ViewerInfo mViewerInfo = new ViewerInfo(ContentInfo.ContentType.IMAGE);

  /**
   * Limits DocEventHandler callbacks to the three event codes handled in handleUiEvent.
   */
  public final DocEventHandler.EventFilter mEventFilter =
      new DocEventHandler.EventFilter(Arrays.asList(DocEventHandler.UI_EVENT_NEW_DOC_OPEN, DocEventHandler.UI_EVENT_DOC_ZOOM_IN, DocEventHandler.UI_EVENT_DOC_ZOOM_OUT));

  /**
   * The last 0-based page that triggered an adapter redraw; 0 doubles as the start value.
   */
  public int lastBroadcastPageNum = 0;

  public ImageViewPager(Context context) {
    super(context);
    init();
  }

  public ImageViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private Collection<View> getAllContentPageViewList() {
    return mAdapter.getAllViews();
  }

  private void init() {
    // The adapter gets the same ViewerInfo instance, so page and mode changes made here are
    // visible to it.
    mAdapter = new ContentPageAdapter(mViewerInfo);
    setPageMargin(GraphicUtil.dpToPx(getContext(), 10));
    setAdapter(mAdapter);
    setWillNotDraw(true);
    setWillNotCacheDrawing(true);
    // Keeps one page on each side of the current one alive in the adapter.
    setOffscreenPageLimit(1);
  }

  private void refreshCurrentContentPageView() {
    PdfPageViewGroup pdfPageViewGroup = getCurrentContentPageViewGroup();

    if (pdfPageViewGroup != null) {
      pdfPageViewGroup.refreshContentsDrawing();
      pdfPageViewGroup.refreshDrawings();
    }
  }

  private void setCurrentPageNumber(int pageNumber) {
    mViewerInfo.setCurrentPageNo(pageNumber);
    // Redraws only when the page changed, except that page 0 always redraws: with last 3, page 3
    // skips; with last 0, page 0 redraws on every call.
    if (lastBroadcastPageNum == 0 || lastBroadcastPageNum != pageNumber) {
      mAdapter.redrawIfCurrentPage();
      lastBroadcastPageNum = pageNumber;
    }
  }

  public void addContentPageEventListener(
      PdfPageViewGroup.OnContentPageEventListener onContentPageEventListener) {
    mAdapter.setOnContentPageEventListener(onContentPageEventListener);
  }

  public void addDrawingEventListener(
      PdfPageViewGroup.OnDrawingEventListener onDrawingEventListener) {
    mAdapter.setOnDrawingEventListener(onDrawingEventListener);
  }

  public void flush() {
    if (mAdapter != null) {
      mAdapter.flush();
    }
  }

  /**
   * Returns null when the adapter holds no view for the current position.
   */
  public PdfPageView getCurrentContentPageView() {
    PdfPageViewGroup pdfPageViewGroup =
        (PdfPageViewGroup) mAdapter.getShowingView(getCurrentItem());
    if (pdfPageViewGroup != null) {
      return pdfPageViewGroup.getContentPageView();
    } else {
      return null;
    }
  }

  public PdfPageViewGroup getCurrentContentPageViewGroup() {
    return (PdfPageViewGroup) mAdapter.getShowingView(getCurrentItem());
  }

  public int getCurrentDocumentId() {
    // Yields 0 when no document is set.
    return mViewerInfo.getContentInfo() == null ? 0 : mViewerInfo.getContentInfo().getContentId();
  }

  /** @return pageNum by 1 base */
  public int getPageNumber() {
    return getCurrentItem() + 1;
  }

  public ViewerInfo getViewerInfo() {
    return mViewerInfo;
  }

  @Override
  public void handleUiEvent(int eventCode, Message message) {
    switch (eventCode) {
      case DocEventHandler.UI_EVENT_NEW_DOC_OPEN:
        // Nothing to refresh without a document or a message.
        if (mViewerInfo.getContentInfo() == null || message == null) {
          break;
        }
        // Rebuilds the pages only when the payload is the Integer id of the document shown here;
        // other ids are ignored.
        if (message.obj instanceof Integer) {
          int id = (Integer) message.obj;
          if (mViewerInfo.getContentInfo().getContentId() == id) {
            mAdapter.notifyDataSetChanged();
            int currentPos = getCurrentItem();
          }
        }
        break;
      case DocEventHandler.UI_EVENT_DOC_ZOOM_IN:
        if (getCurrentContentPageView() != null) {
          getCurrentContentPageView().zoomInCenter();
        }
        // 확대
        break;
      case DocEventHandler.UI_EVENT_DOC_ZOOM_OUT:
        if (getCurrentContentPageView() != null) {
          getCurrentContentPageView().zoomOutCenter();
        }
        // 축소
        break;
    }
  }

  /**
   * Stops writing on every page view the adapter holds, then refreshes the drawings of the current
   * page only.
   */
  public void interruptWriting() {
    // 필기 중단
    for (View view : getAllContentPageViewList()) {
      if (view instanceof PdfPageViewGroup) {
        ((PdfPageViewGroup) view).getContentPageView().interruptWriting(false);
      }
    }

    PdfPageViewGroup pdfPageViewGroup = getCurrentContentPageViewGroup();
    if (pdfPageViewGroup != null) {
      pdfPageViewGroup.refreshDrawings();
    }
  }

  /** @param pageNumber by 1 base */
  public void jumpToPageByFastScroller(int pageNumber) {
    // pageNumber is 1-based, so page 5 becomes position 4. The page is recorded first, and if the
    // pager already sits there the saved position is kept.
    if (mViewerInfo.getContentInfo() != null) {
      setCurrentPageNumber(pageNumber - 1);
      if (pageNumber - 1 == getCurrentItem()) {
        return;
      }
    } else {
      setCurrentPageNumber(pageNumber - 1);
    }
    // A full clear, unlike the left-top only clear in toNextPage and toPrevPage.
    mViewerInfo.getPagePosition().clear();
    setCurrentItem(pageNumber - 1);
  }

  /** Jump page by myself */
  public void jumpToPageByMyself(int pageNumber) {
    // Records the page but does not call setCurrentItem, so the pager itself is not moved.
    ContentsManager.getInstance().interruptDrawing();
    setCurrentPageNumber(pageNumber - 1);
  }

  @Override
  public void onAttachedToWindow() {
    // Registers before super so events are received as soon as the view is attached.
    DocEventHandler.registerReceiver(this, mEventFilter);
    super.onAttachedToWindow();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    DocEventHandler.unregisterReceiver(this);
    // Clears the cache on detach, so a re-attached pager starts empty.
    mViewerInfo.clearCache();
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    if (changed) {
      scrollToItem();

      // Counts 270-pixel tiles across the view plus one. Example 1080x1920: ceil(4)+1 = 5 columns
      // and ceil(7.11)+1 = 9 rows, so 45 tiles times 1.3 gives a cache of 58.
      int colCount = (int) Math.ceil((r - l) / 270f) + 1; // 1 for extra

      int rowCount = (int) Math.ceil((b - t) / 270f) + 1; // 1 for extra

      int cacheTileSize = (int) (colCount * rowCount * 1.3f);

      mViewerInfo.resizeTileCache(cacheTileSize);
    }
  }

  public void setContentInfo(ContentInfo contentInfo) {
    String logMessage;

    logMessage = "setContentInfo() contentInfo : " + contentInfo + "  ViewPagerHash::" + hashCode();

    ContentInfo oldContentInfo = mViewerInfo.getContentInfo();

    // The same document id is a no-op, keeping the page position and the adapter as they are; a
    // null argument still goes on and clears them.
    if (oldContentInfo != null
        && contentInfo != null
        && oldContentInfo.getContentId() == contentInfo.getContentId()) {
      logMessage = "setContentInfo() same contentInfo : " + contentInfo;
      return;
    }

    mViewerInfo.getPagePosition().clear();
    mViewerInfo.setContentInfo(contentInfo);
    // Drawing mode is left before the adapter rebuilds its pages for the new document.
    ContentsManager.getInstance().exitDrawingMode();

    mAdapter.notifyDataSetChanged();
  }

  public void setOffDrawingMode() {
    mViewerInfo.setOffDrawingMode();
    // The mode is stored in ViewerInfo first, so the adapter reads the new value when notified.
    mAdapter.changedDrawingMode();
  }

  public void setOnDrawingMode() {
    mViewerInfo.setOnDrawingMode();
    mAdapter.changedDrawingMode();
  }

  public void toNextPage() {
    if (mViewerInfo.getContentInfo() == null) {
      return;
    }
    int currentPosition = getCurrentItem();
    // The last position is totalPages-1; at or past it a toast is shown and nothing moves. With 0
    // pages every position stops here.
    if (mViewerInfo.getContentInfo().getTotalPages() - 1 <= currentPosition) {
      // 마지막 페이지
      Toast.makeText(getContext(), "마지막 페이지 입니다.", Toast.LENGTH_LONG).show();
      return;
    }
    int nextPosition = currentPosition + 1;
    // Records the page before moving; if the pager is already at that position, the page position
    // and drawing mode stay untouched.
    setCurrentPageNumber(nextPosition);

    if (mViewerInfo.getContentInfo() != null) {
      if (nextPosition == getCurrentItem()) {
        return;
      }
    }
    // Clears only the left-top part of the saved position, then leaves drawing mode before the
    // page changes.
    mViewerInfo.getPagePosition().clearLeftTop();
    ContentsManager.getInstance().exitDrawingMode();
    setCurrentItem(nextPosition);
  }

  public void toPrevPage() {
    if (mViewerInfo.getContentInfo() == null) {
      return;
    }
    int currentPosition = getCurrentItem();

    // The toast fires only at exactly position 0; the next check also stops negative positions.
    if (currentPosition == 0) {
      Toast.makeText(getContext(), "첫 페이지 입니다.", Toast.LENGTH_LONG).show();
    }

    if (currentPosition <= 0) {
      return;
    }

    int nextPosition = currentPosition - 1;
    setCurrentPageNumber(nextPosition);

    if (mViewerInfo.getContentInfo() != null) {
      if (nextPosition == getCurrentItem()) {
        return;
      }
    }
    mViewerInfo.getPagePosition().clearLeftTop();
    ContentsManager.getInstance().exitDrawingMode();
    setCurrentItem(nextPosition);
  }
}
