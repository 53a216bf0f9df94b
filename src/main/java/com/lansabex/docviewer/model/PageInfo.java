/*
 * Per-page state for a content: a title, a page number (zero-based from both shown creators), an
 * optional file path, and a mutable rotation and progress.
 */
package com.lansabex.docviewer.model;

import com.lansabex.docviewer.util.Const;

import common.support.text.util.ListUtils;

public class PageInfo {

    public final String mTitle;
    public final String mFilePath;
    public final int mPageNo;
    public int mRotation = 0;

    public int mProgress = 0;

    public PageInfo(String title, int pageNo, int rotation) {
        this.mTitle = title;
        this.mPageNo = pageNo;
        this.mRotation = rotation;

        // Pages built with this constructor have an empty path rather than null, so getFilePath
        // returns "" for them.
        this.mFilePath = "";
    }

    public PageInfo(String title, int pageNo, int rotation, String mFilePath) {
        this.mTitle = title;
        this.mPageNo = pageNo;
        this.mRotation = rotation;
        this.mFilePath = mFilePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getPageNo() {
        return mPageNo;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Folds each pair of equivalent rotation constants onto one: ROTATION_M270 reads as
     * ROTATION_90, M180 as 180 and M90 as 270. Any value outside these six constants comes back
     * unchanged.
     */
    public int getRotation() {

        switch (mRotation) {
            case Const.CONTENTS_PAGE_ROTATION_90:
            case Const.CONTENTS_PAGE_ROTATION_M270:
                return Const.CONTENTS_PAGE_ROTATION_90;
            case Const.CONTENTS_PAGE_ROTATION_180:
            case Const.CONTENTS_PAGE_ROTATION_M180:
                return Const.CONTENTS_PAGE_ROTATION_180;
            case Const.CONTENTS_PAGE_ROTATION_270:
            case Const.CONTENTS_PAGE_ROTATION_M90:
                return Const.CONTENTS_PAGE_ROTATION_270;
            default:
                return mRotation;
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setRotation(int rotation) {
        this.mRotation = rotation;
    }

    @Override
    public String toString() {
        // Rotation and progress are left out of the string.
        return ListUtils.builder("mTitle = ").append(mTitle).append(", mPageNo = ").append(mPageNo).append(", mFilePath = ").append(mFilePath).toString();
    }
}
