/*
 * Error codes carried by PDFException, telling which document, page or rendering step failed.
 */
package com.lansabex.docviewer.pdf;

public enum PDFError {
    INVALID_HANDLE,
    FAILED_TO_OPEN_FILE,
    OPERATION_FAILED,
    ERROR_DOCUMENT_OPEN,
    ERROR_DOCUMENT_GET_PAGE_COUNT,
    ERROR_DOCUMENT_GET_PAGE,
    ERROR_FIRST_PAGE_OPEN,
    ERROR_RENDER_THUMBNAIL,
    ERROR_RENDER_TILE,
    ERROR_NOT_INITIALIZED,
}
