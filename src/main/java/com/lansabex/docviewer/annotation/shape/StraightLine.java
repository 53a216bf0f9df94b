package com.lansabex.docviewer.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lansabex.docviewer.annotation.Diagram;
import com.lansabex.docviewer.util.Const;

public final class StraightLine extends Diagram {

    public final int thick = Const.STRAIGHT_LINE_THICK;

    public StraightLine(final String userId, final long id, int drawColor) {
        super(userId, id, 8, drawColor);
    }

    @Override
    public void drawing(Canvas canvas, int width, int height, float imageScale) {
        super.drawing(canvas, width, height, imageScale);

        // 선 최소 굵기 설정
        pPaint.setStrokeWidth(thick * mScaleFactor);

        // 좌표가 없는 경우 리턴
        if (drawPointList.size() <= 0) {
            return;
        }

        // 클릭만 한 경우 점 찍기
        drawPoint(pPaint, canvas, mScaleFactor);

        // 선이 그려진 경우 2개 이상의 좌표를 가지고 있기 때문에 처리
        if (drawPointList.size() > 1) {
            // Only the second point is used as the end, and any later points are ignored.
            endX = drawPointList.get(1).x * mScaleFactor;
            endY = drawPointList.get(1).y * mScaleFactor;

            // lineTo starts from the path's current point, which this method does not set.
            pPath.lineTo(endX, endY);

            canvas.drawPath(pPath, pPaint);
        }
    }

    /**
     * 선 클릭시 한 개 점 찍기 (클릭만 했을 때도 그리는 것 처럼)
     */
    private void drawPoint(Paint pPaint, Canvas canvas, float mScaleFactor) {
        // Draws a dot only for exactly one point, so a tap without a drag still shows.
        if (drawPointList.size() == 1) {
            // 화면 크기가 없으면 배율 만큼 좌표 보정 하기
            if (0 != screenWidth && 0 != screenHeight) {
                canvas.drawPoint(startX, startY, pPaint);
            } else {
                canvas.drawPoint(startX * mScaleFactor, startY * mScaleFactor, pPaint);
            }
        }
    }

    public int getThick() {
        return thick;
    }
}
