package com.lansabex.docviewer.model;

import com.lansabex.docviewer.util.Const;

/**
 * Result of PdfContentInfo.open: the content and its page count, or the error.
 */
public interface OnOpenListener {
    void successToOpen(ContentInfo contentInfo, int totalPages);

    void failToOpen(ContentInfo contentInfo, Const.ErrorCode errorCode);
}
