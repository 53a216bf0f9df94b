/*
 * Draws a circular progress ring with a percentage label, animating the arc toward the latest
 * value. Progress from 1 to 99 draws a translucent disc, a faint full ring and a solid arc from
 * the top, clockwise. Each frame advances the arc 7 degrees toward the target and schedules
 * another frame until it arrives. Outside that range, including the initial -1, the stock
 * indeterminate ProgressBar drawing is used. `setProgress` jumps straight to the value, while
 * `updateProgress` animates to it.
 */
package com.lansabex.docviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lansabex.docviewer.R;
import com.lansabex.docviewer.util.GraphicUtil;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

public class CircleProgressBar extends ProgressBar {

  public float mCurrentAngle = 0;
  /**
   * Starts at -1, so the view shows the stock indeterminate drawing until a progress value is set.
   */
  public int mProgress = -1;
  public float mTargetAngle = 0;
  public final float mPad;
  public final Paint mPaint;
  public final Paint mTextPaint;
  public final RectF mInnerCircle = new RectF();
  public final RectF mOuterOval = new RectF();
  public final float mStrokeWidth;

  public CircleProgressBar(Context context) {
    this(context, null);
  }

  public CircleProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    mStrokeWidth = GraphicUtil.dpToPx(context, 6);

    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mPaint.setStyle(Style.STROKE);
    mPaint.setColor(Color.MAGENTA);
    mPaint.setStrokeWidth(mStrokeWidth);
    mPaint.setStrokeCap(Cap.ROUND);

    mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mTextPaint.setStyle(Style.STROKE);
    mTextPaint.setColor(Color.WHITE);
    mTextPaint.setTextAlign(Align.CENTER);
    mTextPaint.setAlpha(200);

    // Half the stroke width; insetting the outer oval by this keeps the stroke's outer edge inside
    // the view bounds.
    mPad = mStrokeWidth / 2;

    setIndeterminate(true);
  }

  @Override
  public int getProgress() {
    return mProgress;
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (mProgress <= 0 || 100 <= mProgress) {
      super.onDraw(canvas);
      return;
    }
    // Guards the degrees-per-frame stepping; 100% (360 degrees) never gets here because the check
    // above returns first.
    if (mCurrentAngle < 0 || mCurrentAngle >= 360) {
      return;
    }

    mPaint.setStyle(Style.FILL);
    mPaint.setColor(Color.BLACK);
    mPaint.setAlpha(70);
    canvas.drawArc(mInnerCircle, -90, 360, false, mPaint);

    mPaint.setStyle(Style.STROKE);
    mPaint.setColor(ContextCompat.getColor(getContext(), R.color.success_color));
    mPaint.setAlpha(100);
    canvas.drawArc(mOuterOval, -90, 360, false, mPaint);

    mPaint.setAlpha(255);
    // The arc sweeps `mCurrentAngle` degrees clockwise from the top (-90), so 180 fills the right
    // half.
    canvas.drawArc(mOuterOval, -90, mCurrentAngle, false, mPaint);

    // Steps 7 degrees per frame; going from 0 to 180 takes 26 frames, with the last step clamped
    // to 180.
    if (mCurrentAngle < mTargetAngle) {
      mCurrentAngle = mCurrentAngle + 7;
      if (mCurrentAngle > mTargetAngle)
        mCurrentAngle = mTargetAngle;
      ViewCompat.postInvalidateOnAnimation(this);
    }

    // Converts the drawn angle back to a percentage, so the label counts up with the arc; 175
    // degrees shows 48%.
    canvas.drawText((int)(mCurrentAngle / 3.6f) + "%", textXPos, textYPos, mTextPaint);

  }

  public int textXPos;
  public int textYPos;

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (changed) {
      int width = right - left;
      int height = bottom - top;
      int min = Math.min(width, height);

      // The inner disc is inset by a full stroke width so the ring is drawn around it rather than
      // over it.
      mInnerCircle.set(mStrokeWidth, mStrokeWidth, min - mStrokeWidth, min - mStrokeWidth);
      mOuterOval.set(mPad, mPad, min - mPad, min - mPad);
      mTextPaint.setTextSize(min / 4f);

      textXPos = min / 2;
      // Ascent is negative, so this sum is negative; subtracting half of it moves the baseline
      // down to centre the glyphs vertically.
      float textHeight = mTextPaint.ascent() + mTextPaint.descent();
      textYPos = (int)((min / 2) - (textHeight / 2));
    }
  }

  @Override
  public void setProgress(int progress) {
    // 0 ~ 100 범위로 제한
    mProgress = progress;
    if (mProgress < 0) {
      mProgress = 0;
    } else if (100 < mProgress) {
      mProgress = 100;
    }

    // Sets both angles at once, so the arc jumps to the new value without animating.
    mCurrentAngle = mTargetAngle = mProgress * 3.6f;
    ViewCompat.postInvalidateOnAnimation(this);
  }

  public void updateProgress(int progress) {
    mProgress = progress;
    if (mProgress < 0) {
      mProgress = 0;
    } else if (100 < mProgress) {
      mProgress = 100;
    }

    // Only the target moves; onDraw steps the current angle toward it frame by frame.
    mTargetAngle = mProgress * 3.6f;
    ViewCompat.postInvalidateOnAnimation(this);
  }
}
