/*
 * Shows one page of a document as a page view with a drawing overlay of the same size and a
 * centered progress spinner, and loads that page's content from ContentsManager asynchronously.
 * setPage, setPageRotation, a resize of the page view or redrawIfCurrentPage leads to
 * attachContentDrawable, which opens a PDF or image page; mOnInitializeListener then hides the
 * spinner, stores the page geometry, computes mDrawingRatio and connects the overlay. Page moves
 * flow from the page view through onTouched to the overlay and mListener, and pen strokes flow
 * through mOnDrawingListener to the overlay and mDrawingListener. redrawIfCurrentPage reads
 * mViewerInfo without a null check, so setViewerInfo needs to come before it.
 */
package com.lansabex.docviewer.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lansabex.docviewer.R;
import com.lansabex.docviewer.image.OpenImageRunnable;
import com.lansabex.docviewer.model.ContentInfo;
import com.lansabex.docviewer.model.ContentsManager;
import com.lansabex.docviewer.model.ImageContentInfo;
import com.lansabex.docviewer.model.PageInfo;
import com.lansabex.docviewer.model.PdfContentInfo;
import com.lansabex.docviewer.util.Const;
import com.lansabex.docviewer.view.ContentDrawable;
import com.lansabex.docviewer.view.DrawingView;
import com.lansabex.docviewer.view.ViewerInfo;

public class PdfPageViewGroup extends RelativeLayout {
	public static final String TAG = "[ContentPageViewGroup] ";

	public PdfPageView mContentPageView;
	public DrawingView mDrawingView;
	public ProgressBar mProgressBar;

	public OnContentPageEventListener mListener = null;
	public OnDrawingEventListener mDrawingListener = null;

	/**
	 * Key passed to ContentsManager.getContents; stays -1 until setPage is called.
	 */
	public int mDocumentId = -1;
	public PageInfo mPageInfo = null;
	/**
	 * Scale from content size to drawing bitmap size, recomputed each time a page finishes loading
	 * and reset to 1 when setPage finds no content.
	 */
	public float mDrawingRatio = 1.0f;
	public int mRotation = 0;

	/**
	 * Last translation, scaled page size and visible window, written when loading ends and on
	 * every page move.
	 */
	public final Point mTranslate = new Point();
	public final Point mCurrentPageSize = new Point();
	public final Rect mWindowBounds = new Rect();

	/**
	 * True only from onEndInitialization until the next onStartInitialization.
	 */
	public boolean mIsContentAttached = false;
	public ViewerInfo mViewerInfo;

	public PdfPageViewGroup(Context context) {
		super(context);
		init(context);
	}

	public PdfPageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PdfPageViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void init(Context context) {
		mContentPageView = new PdfPageView(context);
		mContentPageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(mContentPageView);
		mContentPageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// reattach the content only when the view was resized in place
				if (left == oldLeft && top == oldTop) {
					if (right != oldRight || bottom != oldBottom) {
						// With no page set there is nothing to reopen.
						if (mPageInfo == null)
							return;

						mContentPageView.hashCode();

						// A size change at the same origin reopens the content through the same
						// path as setPage.
						attachContentDrawable();
					}

				}
			}
		});

		// laid over the page at the same size, so it shares the page view's touch coordinates
		mDrawingView = new DrawingView(context);
		addView(mDrawingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		mProgressBar = new ProgressBar(context);
		// The spinner is sized from dimension resources and starts hidden; it shows while a page
		// loads and also when setPage finds no content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.conference_document_page_progressbar_width),
				context.getResources().getDimensionPixelSize(R.dimen.conference_document_page_progressbar_height));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, params);
	}

	private void startProgressAnimation() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	private void stopProgressAnimation() {
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * reattach the content if this is the current page, then invalidate the page view
	 */
	public void redrawIfCurrentPage() {
		if (getPageInfo() == null) {
			return;
		}
		// Only the page matching the viewer's current page number is reopened, and only if its
		// content is not attached, so a loaded page is not opened twice.
		if (mViewerInfo.getCurrentPageNo() == getPageInfo().getPageNo() && !isContentAttached()) {
			attachContentDrawable();
		}
		// the drawing bitmap is shared by the pages, so the new current page draws its own into it
		refreshDrawings();
		getContentPageView().invalidate();
	}

	private void attachContentDrawable() {
		if (mPageInfo == null) {
			return;
		}
		ContentInfo contentInfo = ContentsManager.getInstance().getContents(mDocumentId);
		// An unknown document leaves the view and spinner as they are.
		if (contentInfo == null) {
			return;
		}

		// PDF content is opened with the page rotation; image content goes through the main-thread
		// handler and takes no rotation. Other content types are ignored.
		if (contentInfo instanceof PdfContentInfo) {
			PdfFileDrawable.openPdfPageDrawable(mContentPageView, mViewerInfo, contentInfo.getContentId(), mPageInfo.getPageNo(), mRotation, mOnInitializeListener);

		} else if (contentInfo instanceof ImageContentInfo) {
			OpenImageRunnable.openPage(mHandler, mViewerInfo, mContentPageView, mPageInfo.getPageNo(), mPageInfo, false, mOnInitializeListener);
		}
	}

	public final ContentDrawable.OnContentDrawableListener mOnInitializeListener = new ContentDrawable.OnContentDrawableListener() {

		@Override
		public void onStartInitialization() {
			// The old drawable and drawing listener are removed first, so no strokes reach a page
			// that is still loading.
			mIsContentAttached = false;
			mContentPageView.setImageDrawable(null);
			mContentPageView.setOnDrawingListener(null);
			startProgressAnimation();
		}

		@Override
		public void onEndInitialization(Point trans, Point curPageSize, Rect win) {
			// If setPage cleared the page while it loaded, the result is dropped and the spinner
			// stays.
			if (mPageInfo == null) {
				return;
			}
			mIsContentAttached = true;
			stopProgressAnimation();
			mTranslate.set(trans.x, trans.y);
			mCurrentPageSize.set(curPageSize.x, curPageSize.y);
			mWindowBounds.set(win);
			float width = mContentPageView.getContentWidth();
			float height = mContentPageView.getContentHeight();
			// The longer side is scaled to the whiteboard limit: for 800x600 content the ratio is
			// sMaxWhiteBoardWidth / 800, so the bitmap is sMaxWhiteBoardWidth wide and round(600 *
			// ratio) high, keeping the aspect. A square page takes the width branch.
			if (width >= height) {
				mDrawingRatio = Const.sMaxWhiteBoardWidth / width;
			} else {
				mDrawingRatio = Const.sMaxWhiteBoardHeight / height;
			}
			mDrawingView.setContentInfo(mDocumentId, mPageInfo.getPageNo(), width, height, Math.round(width * mDrawingRatio), Math.round(height * mDrawingRatio), mRotation);
			mDrawingView.refershDrawingData();
			// Strokes are accepted only once the overlay knows its sizes.
			mContentPageView.setOnDrawingListener(mOnDrawingListener);
		}

		@Override
		public void onError(Exception e) {
			// the page thread reports errors too, so the spinner is hidden on the main thread
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					stopProgressAnimation();
				}
			});
			// For a PDFException only its error code is logged.
			if (e instanceof PDFException) {
				Log.e(TAG, " errorCode : " + ((PDFException) e).getErrorCode());
			} else {
				Log.e(TAG, " open error", e);
			}
		}

		@Override
		public void onTouched(Point trans, Point currentPageSize, boolean forceUpdate, float ratio, Rect windowBounds, PDFTile abstractTile) {
			mTranslate.set(trans.x, trans.y);
			mCurrentPageSize.set(currentPageSize.x, currentPageSize.y);
			mWindowBounds.set(windowBounds);
			// The stored copy is made relative to the page origin: left 100 with trans.x 40
			// becomes 60. The listener still receives the unshifted windowBounds.
			mWindowBounds.offset(-trans.x, -trans.y);
			// the drawing bitmap holds the page at mDrawingRatio; the screen shows it at ratio
			mDrawingView.onMove(trans, currentPageSize, ratio / mDrawingRatio);

			// The listener also gets the viewer's shared drawing bitmap.
			if (mListener != null)
				mListener.onPageMoved(forceUpdate, mContentPageView.getPercentScale(), mTranslate, mCurrentPageSize, windowBounds, ratio, mRotation, abstractTile,
						mViewerInfo.getDrawingBitmap());
		}

	};

	/**
	 * Each pen event goes to the overlay first, then to mDrawingListener if one is set.
	 */
	public final PdfPageView.OnDrawingListener mOnDrawingListener = new PdfPageView.OnDrawingListener() {

		@Override
		public void onDrawStart(MotionEvent event) {
			mDrawingView.onDrawStart(event);
			if (mDrawingListener != null)
				mDrawingListener.onStartDrawing();
		}

		@Override
		public void onDraw(MotionEvent event) {
			mDrawingView.onDrawMove(event);
			if (mDrawingListener != null)
				mDrawingListener.onDrawing(event.getX(), event.getY());
		}

		@Override
		public void onDrawEnd(MotionEvent event) {
			mDrawingView.onDrawEnd(event);
			if (mDrawingListener != null)
				mDrawingListener.onEndDrawing();
		}

		@Override
		public void onClick() {
			if (mListener != null)
				mListener.onPageClicked(mPageInfo);
		}

		@Override
		public void onDrawInterrupted(boolean isLast, String logMsg) {
			// An interrupted stroke ends the listener's drawing the same way onDrawEnd does.
			mDrawingView.onDrawInterrupted(isLast);
			if (mDrawingListener != null)
				mDrawingListener.onEndDrawing();
		}
	};

	/**
	 * Runs on the main looper; messages whose obj is null are dropped, and others get the default
	 * Handler handling.
	 */
	public final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {

				return;
			}
			super.handleMessage(msg);
		}
	};

	public void changedDrawingMode() {
		mContentPageView.changedDrawingMode();
	}

	public int getPageRotation() {
		return mRotation;
	}

	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	public PdfPageView getContentPageView() {
		return mContentPageView;
	}

	public boolean isContentAttached() {
		return mIsContentAttached;
	}

	public void setOnContentPageEventListener(OnContentPageEventListener listener) {
		mListener = listener;
	}

	public void setOnDrawingEventListener(OnDrawingEventListener listener) {
		mDrawingListener = listener;
	}

	public void setViewerInfo(ViewerInfo viewerInfo) {
		mViewerInfo = viewerInfo;
		mContentPageView.setViewerInfo(viewerInfo);
		mDrawingView.setViewerInfo(viewerInfo);
	}

	public void setPage(PageInfo pageInfo, int documentId) {

		mDocumentId = documentId;
		mPageInfo = pageInfo;
		// The document id is kept even when the page is cleared, and the geometry returns to its
		// defaults with the spinner showing.
		if (ContentsManager.getInstance().getContents(documentId) == null || pageInfo == null) {
			mPageInfo = null;
			mTranslate.set(0, 0);
			mCurrentPageSize.set(0, 0);
			mDrawingRatio = 1.0f;
			mRotation = 0;
			mWindowBounds.setEmpty();
			mContentPageView.setImageDrawable(null);
			startProgressAnimation();
			return;
		}

		// The rotation comes from the page info before the content is opened.
		mRotation = mPageInfo.getRotation();

		attachContentDrawable();
	}

	public void setPageRotation(int rotation) {
		// An unchanged rotation does not reload the page.
		if (rotation != mRotation) {
			mRotation = rotation;
			attachContentDrawable();
		}
	}

	public void refreshDrawings() {
		mDrawingView.refershDrawingData();
	}

	public void refreshContentsDrawing() {
		mContentPageView.invalidate();
	}

	public interface OnContentPageEventListener {
		void onPageMoved(boolean forceUpdate, int percentScale, Point translate, Point pageSize, Rect windowsBounds, float drawingRatio, int rotation, PDFTile abstractTile,
				Bitmap cachedBitmap);

		void onPageClicked(PageInfo pageInfo);
	}

	public interface OnDrawingEventListener {
		void onStartDrawing();

		void onDrawing(float x, float y);

		void onEndDrawing();
	}
}
