/*
 * Draws a stroked rectangle between the first two recorded points, 10 times mScaleFactor wide.
 * Fewer than two points draws nothing.
 */
package com.lansabex.docviewer.annotation.shape;

import android.graphics.Canvas;

import com.lansabex.docviewer.annotation.Diagram;

public final class Rectangle extends Diagram {

	public static final String TAG = Rectangle.class.getSimpleName();

	public final int thick = 10;

	public Rectangle(final String userId, final long id, int drawColor) {
		super(userId, id, 4, drawColor);
	}

	@Override
	public void drawing(Canvas canvas, int width, int height, float imageScale) {
		if (drawPointList.size() < 2) {
			return;
		}

		super.drawing(canvas, width, height, imageScale);

		endX = drawPointList.get(1).x * mScaleFactor;
		endY = drawPointList.get(1).y * mScaleFactor;

		// 사각형 최소 굵기 설정
		pPaint.setStrokeWidth(thick * mScaleFactor);

		// Min and max order the corners, so a drag in any direction gives a valid rectangle.
		canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY),
				Math.max(startX, endX), Math.max(startY, endY), pPaint);
	}
}
