/*
 * Base for one open document, either an image list or a PDF, holding an id, a title, a type and an
 * ordered page list that subclasses fill. The page list field is final but the list itself is
 * mutable, so getPageList hands out the same list that subclasses clear and rebuild.
 */
package com.lansabex.docviewer.model;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentInfo {

    public static enum ContentType {
        IMAGE, PDF;
    }

    public boolean removeFromCacheWhenDestroyView = false;

    public final int mContentId;
    public final ContentType mContentType;

    public final String mTitle;

    public final List<PageInfo> mPageList = new ArrayList<PageInfo>();

    public ContentInfo(ContentType contentType, String title) {
        this.mContentType = contentType;
        // The id is the title's hash, so two contents with equal titles get the same id and
        // replace each other when registered in the manager.
        this.mContentId = title.hashCode();
        this.mTitle = title;
    }

    public ContentInfo(ContentType contentType, int contentId, String title) {
        this.mContentType = contentType;
        this.mContentId = contentId;
        this.mTitle = title;
    }

    public abstract void destroy();

    public int getContentId() {
        return mContentId;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * Example: page 3 of a 10-page content gives "3/10"; pageNo is printed as passed, with no
     * shift from a zero-based index.
     */
    public String getPageIndexString(int pageNo) {
        StringBuilder indexString = new StringBuilder();
        indexString.append(pageNo).append("/").append(mPageList.size());
        return indexString.toString();
    }

    public PageInfo getPageInfo(int position) {
        return mPageList.get(position);
    }

    public List<PageInfo> getPageList() {
        return mPageList;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getTotalPages() {
        return mPageList.size();
    }

    public boolean isRemoveFromCacheWhenDestroyView() {
        return removeFromCacheWhenDestroyView;
    }

    public void removeFromCacheWhenDestroyView() {
        this.removeFromCacheWhenDestroyView = true;
    }
}
