package com.lansabex.docviewer.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.lansabex.docviewer.annotation.Diagram;
import com.lansabex.docviewer.util.Const;

import java.util.Iterator;

public final class Pen extends Diagram {

	public final int thick = Const.THIN_PEN_THICK;

	public Pen(final String userId, final long id, int drawColor) {
		super(userId, id, 1, drawColor);
	}
	@Override
	public void drawing(Canvas canvas, int width, int height, float imageScale) {
		super.drawing(canvas, width, height, imageScale);

		pPaint.setStrokeWidth(thick * mScaleFactor); // 펜 최소 굵기 설정

		if (drawPointList.size() <= 0) {
			return;
		}

		drawPoint(pPaint, canvas, mScaleFactor); // 펜 클릭시 한 개 점 찍기 (클릭만 했을 때도 그리는 것 처럼)

		// After the first point (odd count) or the first two (even count), the remaining count is
		// even, so the paired next() calls in the loop never overrun.
		Iterator<PointF> iterator = drawPointList.iterator();
		if (iterator.hasNext()) {
			// 짝수 개면 처음 두 점, 홀수 개면 첫 점으로 시작해서 이후 두 점씩 처리
			if ((drawPointList.size() & 1) == 0) {
				PointF it = iterator.next();
				prevX = it.x;
				prevY = it.y;
				it = iterator.next();
				nowX = it.x;
				nowY = it.y;
				// Control at the recorded point, end at the midpoint to the next one. For example,
				// (0,0) and (10,4) end at (5,2) before scaling.
				pPath.quadTo(prevX * mScaleFactor, prevY * mScaleFactor, (nowX + prevX) / 2 * mScaleFactor, (nowY + prevY) / 2 * mScaleFactor);
			} else {
				PointF it = iterator.next();
				nowX = it.x;
				nowY = it.y;
			}

			while (iterator.hasNext()) {
				final PointF it = iterator.next();

				prevX = it.x;
				prevY = it.y;
				pPath.quadTo(nowX * mScaleFactor, nowY * mScaleFactor, (prevX + nowX) / 2 * mScaleFactor, (prevY + nowY) / 2 * mScaleFactor);

				final PointF newPoint = iterator.next();
				nowX = newPoint.x;
				nowY = newPoint.y;

				pPath.quadTo(prevX * mScaleFactor, prevY * mScaleFactor, (nowX + prevX) / 2 * mScaleFactor, (nowY + prevY) / 2 * mScaleFactor);
			}

			// Ends exactly on the last touch point instead of the last midpoint.
			pPath.quadTo(nowX * mScaleFactor, nowY * mScaleFactor,
					nowX * mScaleFactor, nowY * mScaleFactor);
		}

		canvas.drawPath(pPath, pPaint);
	}

	/**
	 * 펜 클릭시 한 개 점 찍기 (클릭만 했을 때도 그리는 것 처럼)
	 */
	private void drawPoint(Paint pPaint, Canvas canvas, float mScaleFactor) {
		// A dot is drawn only for a single point, so a tap without a drag still leaves a mark.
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
