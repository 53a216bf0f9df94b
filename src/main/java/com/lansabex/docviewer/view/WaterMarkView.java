/*
 * Draws a repeating, rotated text watermark over the whole view. setWaterMarkText renders the text
 * four times into a small tile bitmap and installs that tile as a repeating shader on mPaint.
 * onLayout computes a square rect big enough to cover the view after rotation, and onDraw rotates
 * the canvas by -30 degrees around the centre and fills that rect with the tiled paint. Nothing is
 * drawn until a tile exists, and the tile is recycled when the view leaves its window.
 */
package com.lansabex.docviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lansabex.docviewer.util.GraphicUtil;

public class WaterMarkView extends View {

    public final Paint mPaint = new Paint();
    public final Rect mRect = new Rect();
    public int mViewWidth = 0;
    public int mViewHeight = 0;
    public String mWaterMarkText = "Unknown";
    /**
     * Stays null until refreshWaterMarkBitmap runs; onDraw checks it, so drawing is skipped before
     * any text is set and after detach.
     */
    public Bitmap mWaterMarkBitmap = null;

    public WaterMarkView(Context context) {
        super(context);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public WaterMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WaterMarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(mWaterMarkBitmap != null && !mWaterMarkBitmap.isRecycled())
            mWaterMarkBitmap.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {

        if(mWaterMarkBitmap != null && !mWaterMarkBitmap.isRecycled()) {
            // The negative angle turns the pattern counter-clockwise about the view centre; mRect
            // is sized so the rotated fill still reaches the corners.
            canvas.rotate(-30, mViewWidth / 2f, mViewHeight / 2f);
            canvas.drawRect(mRect, mPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            mViewWidth = right - left;
            mViewHeight = bottom - top;

            // 회전해도 뷰를 덮도록 대각선 길이의 정사각형 영역 사용.
            int distance = (int) Math.sqrt(Math.pow(mViewWidth, 2) + Math.pow(mViewHeight, 2));

            mRect.left = (-(distance - mViewWidth)) / 2;
            mRect.right = mViewWidth + ((distance - mViewWidth) / 2);
            mRect.top = (-(distance - mViewHeight)) / 2;
            mRect.bottom = mViewHeight + ((distance - mViewHeight) / 2);
        }
    }

    public void refreshWaterMarkBitmap() {

        Paint watermarkPaint = new Paint();
        watermarkPaint.setTextSize(GraphicUtil.dpToPx(getContext(), 10));

        Rect textBound = new Rect();
        // Needs non-null text; the width and height of these bounds set the tile size below.
        watermarkPaint.getTextBounds(mWaterMarkText, 0, mWaterMarkText.length(), textBound);
        int rowDistance = GraphicUtil.dpToPx(getContext(), 27);
        int colDistance = GraphicUtil.dpToPx(getContext(), 40);
        Rect origin = new Rect(0, 0, textBound.width(), textBound.height());

        // 2x2 격자로 텍스트 배치 (TL/BR 검정, TR/BL 흰색).
        Bitmap watermark = Bitmap.createBitmap(rowDistance*4 + origin.width()*2, colDistance*4 + origin.height()*2, Config.ARGB_8888);
        Canvas transCanvas = new Canvas(watermark);

        // TL
        transCanvas.save();
        // drawText places text by its baseline, so shifting by the negated bound offsets puts the
        // top-left of the text at the cell's padding point.
        transCanvas.translate(-textBound.left, -textBound.top);
        transCanvas.translate(rowDistance, colDistance);

        watermarkPaint.setColor(Color.BLACK);
        // Black copies use alpha 26 of 255, about 10%, and white copies use 102, 40%, so the
        // diagonal pairs differ in both colour and strength.
        watermarkPaint.setAlpha(26);
        transCanvas.drawText(mWaterMarkText, 0, 0, watermarkPaint);
        transCanvas.restore();

        // TR
        transCanvas.save();
        transCanvas.translate(-textBound.left, -textBound.top);
        // The second column starts after the first cell (2 * rowDistance + width) plus this cell's
        // own left padding of rowDistance.
        transCanvas.translate(rowDistance*3 + textBound.width(), colDistance);

        watermarkPaint.setColor(Color.WHITE);
        watermarkPaint.setAlpha(102);
        transCanvas.drawText(mWaterMarkText, 0, 0, watermarkPaint);
        transCanvas.restore();

        // BL
        transCanvas.save();
        transCanvas.translate(-textBound.left, -textBound.top);
        transCanvas.translate(rowDistance, colDistance*3 + textBound.height());

        watermarkPaint.setColor(Color.WHITE);
        watermarkPaint.setAlpha(102);
        transCanvas.drawText(mWaterMarkText, 0, 0, watermarkPaint);
        transCanvas.restore();

        // BR
        transCanvas.save();
        transCanvas.translate(-textBound.left, -textBound.top);
        transCanvas.translate(rowDistance*3 + textBound.width(), colDistance*3 + textBound.height());

        watermarkPaint.setColor(Color.BLACK);
        watermarkPaint.setAlpha(26);
        transCanvas.drawText(mWaterMarkText, 0, 0, watermarkPaint);
        transCanvas.restore();

        mWaterMarkBitmap = watermark;
        // REPEAT on both axes tiles the bitmap across mRect in onDraw; a new shader replaces the
        // one built for the previous tile.
        mPaint.setShader(new BitmapShader(mWaterMarkBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public void setWaterMarkText(String waterMarkText) {
        mWaterMarkText = waterMarkText;
        // The tile is rebuilt before invalidate so the next onDraw uses the new text.
        refreshWaterMarkBitmap();
        invalidate();
    }
}
