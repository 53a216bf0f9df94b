/*
 * Image-list content in which each path in the given list becomes one page, in list order; the
 * static factory also registers the result with the content manager.
 */
package com.lansabex.docviewer.model;

import common.support.text.util.ListUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageContentInfo extends ContentInfo {

    public static final String TAG = "ImageContentInfo";

    /**
     * Registers the new content under the hash of its image paths, so only equal lists share an id.
     */
    public static ImageContentInfo createFileImageListInfo(ArrayList<String> imageList) {
        ImageContentInfo imageContentInfo = new ImageContentInfo(imageList);
        ContentsManager.getInstance().addContent(imageContentInfo);
        return imageContentInfo;
    }

    public ImageContentInfo(ArrayList<String> imageList) {
        // The id is the list's hashCode, and the title only records the count, e.g. three paths
        // give "Image List size : 3".
        super(ContentType.IMAGE, imageList.hashCode(), ListUtils.builder("Image List size : ").append(imageList.size()).toString());

        for (int index = 0; index < imageList.size(); index++) {
            String filePath = imageList.get(index);
            // Keeps the text after the last separator; with no separator lastIndexOf gives -1, so
            // the whole path is kept. Example: "/sd/a.png" becomes "a.png".
            String title = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            mPageList.add(new PageInfo(title, index, 0, filePath));
        }

        for (final PageInfo pi : mPageList) {
            String log = "PageInfo : " + pi;
        }
    }

    @Override
    public void destroy() {

    }
}
