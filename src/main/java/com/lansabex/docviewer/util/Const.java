/*
 * Holds shared numeric constants for page rotation, whiteboard size, pen thickness, undo depth and
 * drawing limits.
 */
package com.lansabex.docviewer.util;

public class Const {
    // base num
    public static final int ZERO = 0;
    public static final int ONE = 1;

    // page rotation value
    public static final int CONTENTS_PAGE_ROTATION_0 = 0;
    public static final int CONTENTS_PAGE_ROTATION_90 = 90;
    public static final int CONTENTS_PAGE_ROTATION_180 = 180;
    public static final int CONTENTS_PAGE_ROTATION_270 = 270;
    /**
     * Negative counterparts of the rotation values above, kept as separate constants rather than
     * normalised.
     */
    public static final int CONTENTS_PAGE_ROTATION_M90 = -90;
    public static final int CONTENTS_PAGE_ROTATION_M180 = -180;
    public static final int CONTENTS_PAGE_ROTATION_M270 = -270;

    public static final int sMaxWhiteBoardWidth = 1280;
    public static final int sMaxWhiteBoardHeight = 1280;

    // pen
    public static final int THIN_PEN_THICK = 3;
    public static final int THICK_PEN_THICK = 7;
    public static final int HIGHLIGHTER_PEN_THICK = 7;
    public static final int STRAIGHT_LINE_THICK = 3;

    // undo
    public static final int MAX_UNDO_COUNT = 20;

    // draw
    public static final int MAX_DRAW_COUNT = 500;
    /**
     * The value is in milliseconds: 10 * 1000 gives 10000.
     */
    public static final int MAX_DRAW_MILLISECONDS = 10 * 1000;  // 10초


    /**
     * Holds a single code, PDF_OPEN_FAIL.
     */
    public enum ErrorCode {
        PDF_OPEN_FAIL;
    }

}
