/*
 * Draws an ellipse inside the box spanned by the first two recorded points, as a stroked path 10
 * times mScaleFactor wide. A null list or fewer than two points draws nothing.
 */
package com.lansabex.docviewer.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.lansabex.docviewer.annotation.Diagram;

public class Ellipse extends Diagram {

	public static final String TAG = Ellipse.class.getSimpleName();
	public final int thick = 10;

	public Ellipse(final String userId, final long id, int drawColor) {
		super(userId, id, 4, drawColor);
	}

	@Override
	public void drawing(Canvas canvas, int width, int height, float imageScale) {
		if (drawPointList == null || drawPointList.size() < 2) {
			return;
		}

		super.drawing(canvas, width, height, imageScale);
		endX = drawPointList.get(1).x * mScaleFactor;
		endY = drawPointList.get(1).y * mScaleFactor;

		// 타원 최소 굵기 설정
		pPaint.setStrokeWidth(thick * mScaleFactor);

		// Min and max per axis order the corners, so a drag from (50,80) back to (10,20) still
		// gives left 10, top 20, right 50, bottom 80.
		RectF boundBox = new RectF();
		boundBox.set(Math.min(startX, endX),
				Math.min(startY, endY),
				Math.max(startX, endX),
				Math.max(startY, endY));
		pPath.addOval(boundBox, Path.Direction.CW);

		canvas.drawPath(pPath, pPaint);
	}
}
