/*
 * Supplies one PdfPageViewGroup per page of the ViewerInfo's current content and forwards each
 * page view's click, move and drawing callbacks to at most one outside listener of each kind.
 * getView creates or recycles a page view, wires this adapter in as its listener, and then gives
 * it its PageInfo and position. changedDrawingMode and redrawIfCurrentPage reach every page view
 * that getAllViews returns.
 */
package com.lansabex.docviewer.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.lansabex.docviewer.model.ContentInfo;
import com.lansabex.docviewer.model.PageInfo;
import com.lansabex.docviewer.pdf.PDFTile;
import com.lansabex.docviewer.pdf.PdfPageViewGroup;

import java.util.Collection;

public class ContentPageAdapter extends CachedPageAdapter
                             	implements PdfPageViewGroup.OnContentPageEventListener, PdfPageViewGroup.OnDrawingEventListener{
	public static final String TAG = "[ContentPageAdapter]";

	/**
	 * getCount and getView read the content from here on every call, so this adapter holds no copy
	 * of it and sees a content change on the next call.
	 */
	public final ViewerInfo mViewerInfo;

	/**
	 * These are the outside receivers of relayed events; while one is null, its matching events
	 * are dropped.
	 */
	public PdfPageViewGroup.OnContentPageEventListener mPageEventListener = null;
	public PdfPageViewGroup.OnDrawingEventListener mDrawingEventListener = null;

	public ContentPageAdapter(ViewerInfo viewerInfo) {
		super();
		
		mViewerInfo = viewerInfo;		
	}
	
	public void changedDrawingMode(){
		// Views of other types in the cache are skipped, so only page views switch mode.
		Collection<View> views = getAllViews();
		for (View view : views){
			if (view instanceof PdfPageViewGroup){
				((PdfPageViewGroup)view).changedDrawingMode();
			}
		}
	}
	
	@Override
	public int getCount() {
		// With no content loaded the count is zero, so the call does not fail.
		if(mViewerInfo.getContentInfo() == null) {
			return 0;
		}
		return mViewerInfo.getContentInfo().getTotalPages();
	}

	@Override
	public View getView(View convertView, int position, ViewGroup parent) {

		// A recycled view is assumed to be a PdfPageViewGroup; only new views get the viewer info
		// and listeners, because recycled ones already have them.
		PdfPageViewGroup pageContent = (PdfPageViewGroup) convertView;

		if (pageContent == null) {
			pageContent = new PdfPageViewGroup(parent.getContext());
			pageContent.setViewerInfo(mViewerInfo);
			pageContent.setOnContentPageEventListener(this);
			pageContent.setOnDrawingEventListener(this);
		}
		
		ContentInfo contentInfo = mViewerInfo.getContentInfo();
		// Without content the view keeps whatever page it showed before, but its position is still
		// updated below.
		if(contentInfo != null) {
			PageInfo item = contentInfo.getPageInfo(position);
			item.getPageNo();
		
			pageContent.setPage(item, contentInfo.getContentId());
			pageContent.setVisibility(View.VISIBLE);
		} 

    	pageContent.getContentPageView().setPosition(position);
		
		return pageContent;
	}

	@Override
	public void onDrawing(float x, float y) {
		if (mDrawingEventListener != null)
			mDrawingEventListener.onDrawing(x, y);
	}
	
	@Override
	public void onEndDrawing() {
		if (mDrawingEventListener != null)
			mDrawingEventListener.onEndDrawing();
	}
	@Override
	public void onPageClicked(PageInfo item) {
		// A null page is dropped here and never reaches the outside listener.
		if(item == null) return;
		
		item.getPageNo();
		
		if (mPageEventListener != null)
			mPageEventListener.onPageClicked(item);
	}

	@Override
	public void onPageMoved(boolean shouldUpdateUI, int percentScale, Point offset,
			Point pageSize, Rect fittingRect, float zoom, int rotation, PDFTile tile, Bitmap bitmap) {
		if (mPageEventListener != null)
			mPageEventListener.onPageMoved(shouldUpdateUI, percentScale, offset, pageSize, fittingRect, zoom, rotation, tile, bitmap);
	}

	public void redrawIfCurrentPage() {
		Collection<View> views = getAllViews();
		for (View view : views){
			if (view instanceof PdfPageViewGroup){
				((PdfPageViewGroup)view).redrawIfCurrentPage();
			}
		}
	}
	
	public void setOnContentPageEventListener(PdfPageViewGroup.OnContentPageEventListener l) {
		mPageEventListener = l;
	}

	public void setOnDrawingEventListener(PdfPageViewGroup.OnDrawingEventListener listener) {
		mDrawingEventListener = listener;
	}
	

	@Override
	public void onStartDrawing() {
		if (mDrawingEventListener != null)
			mDrawingEventListener.onStartDrawing();
	}
}
