/*
 * Immutable pairing of a bookmark title with the page number it points to.
 */
package com.lansabex.docviewer.model;

public class Bookmark {
    public final String mTitle;
    public final int mPageNo;

    public Bookmark(String mTitle, int mPageNo) {
        this.mTitle = mTitle;
        this.mPageNo = mPageNo;
    }
}
