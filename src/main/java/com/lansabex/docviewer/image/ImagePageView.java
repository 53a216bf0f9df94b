package com.lansabex.docviewer.image;

import android.content.Context;
import android.util.AttributeSet;

import com.lansabex.docviewer.pdf.PdfPageView;

/**
 * The page view of an image page cell: a PdfPageView, which draws image drawables as well.
 */
public class ImagePageView extends PdfPageView {

    public ImagePageView(Context context) {
        super(context);
    }

    public ImagePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
