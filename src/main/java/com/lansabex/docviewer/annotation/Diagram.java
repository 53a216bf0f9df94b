/*
 * Holds one annotation shape: its object id, owner, type, color and point list, plus the screen
 * size it was captured at and an undo flag. drawing() scales the first point into view space and
 * prepares the paint and path. The paint and path are static and shared by every instance, so each
 * call overwrites what the previous diagram left in them. Diagrams order by object id.
 */
package com.lansabex.docviewer.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Diagram implements Comparable<Diagram> {

    /** debug msg */
    public static final String CLASSNAME = "[Diagram] ";

    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;

    /** 펜 paint */
    public static Paint pPaint = new Paint();

    /** 펜 path */
    public static Path pPath = new Path();


    /** 그려진 point의 서버에서의 Id */
    public final long objId;

    /** 그려야 될 타입 */
    public final int drawType;

    /** 센드할 포인트 좌표 리스트 */
    public final ArrayList<PointF> drawPointList = new ArrayList<>();

    /** 그려야될 색 */
    public final int drawColor;

    /** 클라이언트의 아이디 */
    public final String userId;

    /** 해당 오브젝트가 언두된 객체인지 여부 */
    public boolean undoSign = false;

    public float startX = ZERO, startY = ZERO;
    public float nowX, nowY;
    public float prevX, prevY;
    public float endX, endY;

    /**
     * Zero means the capture screen size is unknown, which makes drawing() fall back to
     * imageScale.
     */
    public int screenWidth = ZERO, screenHeight = ZERO;

    public float mScaleFactor = 1.0f;

    static {
        pPaint.setAntiAlias(true);
        pPaint.setDither(true);
        pPaint.setStrokeJoin(Paint.Join.ROUND);
        pPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param userId  --  사용자정보
     * @param newObjId --  오브젝트 Id
     * @param drawType --  도형 타입
     * @param drawColor -- 도형 컬러
     */
    public Diagram(String userId, long newObjId, int drawType, int drawColor) {
        this.userId = userId;
        objId = newObjId;
        this.drawType = drawType;
        this.drawColor = drawColor;
    }

    /**
     * 사용하는 드로잉 메소드.
     */
    public void drawing(final Canvas canvas, final int viewWidth, final int viewHeight, final float imageScale) {
        // Maps stored points to this view. A shape captured on a 540-wide screen and shown in a
        // 1080-wide view gets 1080/540 = 2.0. Without both sizes, viewWidth is divided by
        // imageScale, so imageScale must be nonzero.
        if (viewWidth > ZERO && viewHeight > ZERO
                && screenWidth > ZERO && screenHeight > ZERO) {
            mScaleFactor = (float) viewWidth / screenWidth;

        } else {
            mScaleFactor = viewWidth / imageScale;
        }

        // Clears the shared path so the previous diagram's points do not carry over. Only the
        // start point is added here, and nothing is painted on the canvas.
        pPath.reset();
        pPaint.setStyle(Paint.Style.STROKE);

        //사용해야되는 색상.
        pPaint.setColor(getColor());

        //시작좌표.
        if (!drawPointList.isEmpty()) {
            // With no points, the path stays empty and startX/startY keep their old values.
            startX = drawPointList.get(0).x * mScaleFactor;
            startY = drawPointList.get(0).y * mScaleFactor;

            pPath.moveTo(startX, startY);
        }
    }

    public int getColor() {
        // Stored color has its bytes reversed. For drawColor 0x00112233, the shift gives
        // 0x11223300, reverseBytes gives 0x00332211, and the OR returns 0xFF332211, so the stored
        // low byte becomes red and alpha is always opaque.
        int alphaColor = 0xff << 24;
        return alphaColor | Integer.reverseBytes((drawColor << 8));
    }

    public int getDrawColor() {
        return this.drawColor;
    }


    public int getDrawType() {
        return this.drawType;
    }


    public long getObjId() {
        return this.objId;
    }

    public List<PointF> getPointList() {
        return this.drawPointList;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public String getUserId() {
        return this.userId;
    }


    public boolean isUndo() {
        return undoSign;
    }


    /**
     * Appends rather than replaces, so calling it twice doubles the list.
     */
    public void setPointList(List<PointF> pointList) {
        drawPointList.addAll(pointList);
    }


    public void setScreenHeight(int height) {
        this.screenHeight = height;
    }


    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }


    @Override
    public int compareTo(Diagram diagram) {
        // Compares instead of subtracting, so two long ids far apart cannot overflow into a wrong
        // sign.
        if (objId < diagram.getObjId()) {
            return -1;
        }
        if (objId > diagram.getObjId()) {
            return 1;
        }
        return 0;
    }

    public void isUndo(boolean isUndo) {
        this.undoSign = isUndo;
    }
}
