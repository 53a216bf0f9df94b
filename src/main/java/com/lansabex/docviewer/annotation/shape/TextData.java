/*
 * Draws multi-line text from sentence, starting at the area marked by two points. TextLineReader
 * splits the text into lines, and drawing wraps each line to a box width measured with the paint.
 * Every drawn or empty line moves the baseline down by size * 2.4, and the text size scales with
 * mScaleFactor.
 */
package com.lansabex.docviewer.annotation.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.lansabex.docviewer.annotation.Diagram;

public class TextData extends Diagram {

	public static class TextLineReader {
		public final String mText;
		public int mPos;
		public final int mEnd;

		public TextLineReader(String text) {
			mText = text;
			mPos = 0;
			mEnd = text.length();
		}

		/**
		 * Returns null at the end, so a trailing newline gives no final empty line. For example
		 * "a\r\nb" gives "a", then "b", then null, because \r followed by \n counts as one break.
		 */
		public String readLine() {
			if (mPos >= mEnd)
				return null;

			for (int i = mPos; i < mEnd; i++) {
				final char ch = mText.charAt(i);
				if (ch == '\n' || ch == '\r') {
					String line = mText.substring(mPos, i);
					mPos = i + 1;
					if (ch == '\r' && mPos < mEnd && mText.charAt(mPos) == '\n')
						mPos++;
					return line;
				}
			}

			String line = mText.substring(mPos, mEnd);
			mPos = mEnd;
			return line;
		}
	}

	public int size = 25;
	public String sentence;

	public TextData(String userId, long id, int drawType, int drawColor, String sentence) {
		super(userId, id, drawType, drawColor);
		this.sentence = sentence;
	}

	public int getSize() {
		return size;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	@Override
	public void drawing(Canvas canvas, int width, int height, float imageScale){
		if (drawPointList.size() < 2)
			return;

		float mTwoLineSpaceRatio = 2.4f;	// 두 줄간의 간격
		super.drawing(canvas, width, height, imageScale);

		endX = drawPointList.get(1).x * mScaleFactor;
		endY = drawPointList.get(1).y * mScaleFactor;

		pPaint.setStyle(Paint.Style.FILL);
		pPaint.setTextSize(size * mScaleFactor);

		float dx = Math.abs(drawPointList.get(0).x - drawPointList.get(1).x);
		float dy = Math.abs(drawPointList.get(0).y - drawPointList.get(1).y);

		// When the marked area's long side runs across the view's long side, the box width is
		// taken from height in place of width.
		boolean lanscapScreen = dx > dy && width < height ||
		                        dx < dy && width > height;

		float startX = Math.min(drawPointList.get(0).x, drawPointList.get(1).x) * (width / imageScale);
		// These locals shadow the fields. The first baseline sits one scaled text size below the
		// upper of the two points, so the first line lands inside the area.
		float startY = Math.min(this.startY, this.endY) + size * mScaleFactor;

		TextData.TextLineReader lineReader = new TextData.TextLineReader(sentence);

		// Example: width 1000, imageScale 500 and first x 100 give 1000 - 200 - width("AA"). If
		// the result is zero or less, nothing is drawn.
		float boxWidth = (lanscapScreen ? height : width) -
		                 drawPointList.get(0).x * (width / imageScale) -
		                 pPaint.measureText("AA");

		if(boxWidth <= 0)
			return;

		String sen;

		while ((sen = lineReader.readLine()) != null) {
			if(TextUtils.isEmpty(sen)) {
				startY += size * mTwoLineSpaceRatio;
				continue;
			}

			int length = sen.length();
			int i = 0;
			int k = 1;

			// 상자 폭을 넘지 않는 만큼씩 잘라서 한 줄씩 그리기
			while (true) {
				// Grows k until chars i..k-1 measure at least boxWidth or the line ends. Each
				// chunk holds at least one char because k starts at i + 1, so the loop always
				// advances.
				for (; pPaint.measureText(sen, i, k) < boxWidth && k < length; k++)
					;
				canvas.drawText(sen.substring(i, k), startX, startY, pPaint);
				startY += size * mTwoLineSpaceRatio;

				if (k >= length)
					break;
				i = k;
				k = k + 1;
			}
		}

		// Puts the paint back to STROKE after the FILL style used for the text.
		pPaint.setStyle(Paint.Style.STROKE);
	}
}
