package com.lansabex.docviewer.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.lansabex.docviewer.annotation.Diagram;
import com.lansabex.docviewer.util.Const;

import java.util.Iterator;

/**
 * 선 스타일 결정
 * 1. 선 매끄럽게 만들기
 * 2. Alpha 값 적용
 */
public class AlphaPen extends Diagram {

    public final int thick = Const.HIGHLIGHTER_PEN_THICK;

    /**
     * Stroke width is set on every draw from thick and mScaleFactor, so it follows the current
     * zoom.
     */
    public AlphaPen(final String userId, final long id, int drawColor) {
        super(userId, id, 16, drawColor);
    }

    @Override
    public void drawing(Canvas canvas, int width, int height, float imageScale) {
        super.drawing(canvas, width, height, imageScale);

        pPaint.setColor(getColor()); // 펜 색깔 설정 및 펜 최소 굵기 설정
        pPaint.setStrokeWidth(thick * mScaleFactor);

        if (drawPointList.size() <= 0) {
            return;
        }

        drawPoint(pPaint, canvas, mScaleFactor); // 펜 클릭시 한 개 점 찍기 (클릭만 했을 때도 그리는 것 처럼)

        Iterator<PointF> iterator = drawPointList.iterator();
        // After taking the first point (odd count) or the first two (even count), the rest is
        // always even, so the second next() in the loop never runs past the end.
        if (iterator.hasNext()) {
            // 짝수 개면 처음 두 점, 홀수 개면 첫 점으로 시작해서 이후 두 점씩 처리
            if ((drawPointList.size() & 1) == 0) {
                PointF it = iterator.next();
                prevX = it.x;
                prevY = it.y;
                it = iterator.next();
                nowX = it.x;
                nowY = it.y;
                // Each recorded point is a control point, and each segment ends halfway to the
                // next point. For example, (0,0) then (10,4) ends at (5,2) before scaling.
                pPath.quadTo(prevX * mScaleFactor, prevY * mScaleFactor, (nowX + prevX) / 2 * mScaleFactor,
                        (nowY + prevY) / 2 * mScaleFactor);
            } else {
                PointF it = iterator.next();
                nowX = it.x;
                nowY = it.y;
            }

            while (iterator.hasNext()) {
                final PointF it = iterator.next();

                prevX = it.x;
                prevY = it.y;
                pPath.quadTo(nowX * mScaleFactor, nowY * mScaleFactor, (prevX + nowX) / 2 * mScaleFactor,
                        (prevY + nowY) / 2 * mScaleFactor);

                final PointF newPoint = iterator.next();
                nowX = newPoint.x;
                nowY = newPoint.y;

                pPath.quadTo(prevX * mScaleFactor, prevY * mScaleFactor, (nowX + prevX) / 2 * mScaleFactor, (nowY + prevY) / 2 * mScaleFactor);
            }

            // Control and end are both the last point, so the stroke reaches the final touch point
            // instead of stopping at the last midpoint.
            pPath.quadTo(nowX * mScaleFactor, nowY * mScaleFactor,
                    nowX * mScaleFactor, nowY * mScaleFactor);
        }

        canvas.drawPath(pPath, pPaint);
    }

    /**
     * Draws only when there is exactly one point. Longer lists are drawn by the path.
     */
    private void drawPoint(Paint pPaint, Canvas canvas, float mScaleFactor) {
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

    @Override
    public int getColor() {
        // 투명도를 60%로 적용
        // ARGB -> ABGR 순서 변경
        return 0x64000000 | Integer.reverseBytes(drawColor << 8);
    }

}
