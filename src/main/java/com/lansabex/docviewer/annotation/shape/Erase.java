/*
 * Clears a rectangle of the canvas to transparency with the CLEAR transfer mode and a FILL style.
 * For draw type 6 the rectangle lies between the first two points; any other type clears from the
 * start point to 10000,10000. Fewer than two points does nothing.
 */
package com.lansabex.docviewer.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lansabex.docviewer.annotation.Diagram;

public class Erase extends Diagram {

	public static final String TAG = Erase.class.getSimpleName();

	public Erase(final String userId, final long id, int drawColor) {
		super(userId, id, 4, drawColor);
	}

	@Override
	public void drawing(Canvas canvas, int width, int height, float imageScale) {
		if (drawPointList.size() < 2) {
			return;
		}

		super.drawing(canvas, width, height, imageScale);

		if (getDrawType() == 6) {
			endX = drawPointList.get(1).x * mScaleFactor;
			endY = drawPointList.get(1).y * mScaleFactor;
		} else {
			// 전체 지우기
			endX = 10000;
			endY = 10000;
		}


		pPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); // 모드를 CLEAR로 바꾸어 줌
		pPaint.setStyle(Paint.Style.FILL);


		pPath.addRect(Math.min(startX, endX),
				Math.min(startY, endY),
				Math.max(startX, endX),
				Math.max(startY, endY), Path.Direction.CW);
		canvas.drawPath(pPath, pPaint);

		// Turns the paint back to no transfer mode and STROKE style, so later drawing with this
		// paint paints rather than clears.
		if (pPaint.getXfermode() != null) {
			// CLEAR 모드를 해제하고
			pPaint.setXfermode(null);
			// 이를 그려줄 Paint를, FILL 스타일에서 STROKE 스타일로 바꾸어 줍니다.
			pPaint.setStyle(Paint.Style.STROKE);
		}
	}
}
