/*
 * Checked exception whose only payload is a PDFError code, which handlers read with getErrorCode.
 */
package com.lansabex.docviewer.pdf;

public class PDFException extends Exception {
    public static final long serialVersionUID = 1L;
    public final PDFError errorCode;

    public PDFException(PDFError errorCode) {
        this.errorCode = errorCode;
    }

    public PDFError getErrorCode() {
        return errorCode;
    }
}
