/*
 * Draws a vertical fast-scroll thumb at the right edge with a rounded page-number badge beside it,
 * and turns thumb drags into page changes. A touch down on the thumb starts a drag that moves the
 * thumb pixel by pixel. Each move maps the thumb offset to a page and reports it to the listener.
 * On release the thumb animates to the exact slot of the current page, and a main-looper handler
 * hides the view after `FAST_SCROLL_POPUP_DURATION`. `setPageNo` is the external entry point; it
 * places the thumb for a page and is re-posted after each layout change so the thumb matches the
 * new height.
 */
package com.lansabex.docviewer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.lansabex.docviewer.R;
import com.lansabex.docviewer.util.GraphicUtil;

import androidx.core.view.ViewCompat;

/**
 * 스크롤 시 보여지는 페이지 번호 셋팅
 * 셋팅될 때에 전후 좌표값 스크롤바 애니메이션 
 * 레이아웃 변경 시 view Rect 재정의
 *
 */
public class ContentFastScoller extends View implements View.OnTouchListener {

  /**
   * Delay in milliseconds after which the pending hide message slides the view out.
   */
  public static final long FAST_SCROLL_POPUP_DURATION = 2000;
  public static final int EVENT_HIDE_FAST_SCROLL = 1;
  /**
   * Alpha range for the thumb and badge: it rises toward the maximum while dragging and falls back
   * toward the minimum during the snap animation.
   */
  public static final int TEXT_RECT_ALPHA_MIN = 153;
  public static final int TEXT_RECT_ALPHA_MAX = 230;
  /**
   * These paints are static, so all instances share them, and every construction reconfigures them
   * through init.
   */
  public static final Paint BAR_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);
  public static final Paint PAGE_NO_PAINT = new Paint();
  public static final Paint TEXT_PAINT = new Paint();
  
  public int distanceScrollBarPageNoRect; //scroll 바와 pageno 간의 거리
  public int touchAvailableWidth; //스크롤이 감지되는 범위 
  public int scrollBarStrokeWidth; //스크롤바 넓이
  public int scrollRightMargin;  //scroller view 오른쪽 마진값
  public int scrollBarHeight; //스크롤바 높이
  /**
   * Used as both corner radii of the page-number badge.
   */
  public int mTextBoundRectStrokWidth;
  public int mPageNoRectAlpha; //스크롤바와 page No 배경의 알파값
  public Context mContext;
  /**
   * Last touch Y used for drag deltas, kept offset by the fractional pixel not yet applied to the
   * thumb.
   */
  public float mLastY;
  /**
   * One-based page number, always kept between 1 and `mTotalPageCount` by setCurrentPageNo.
   */
  public int mCurrentPageNo;
  public int mPageNoRectHeight; // 페이지 넘버 영역의 height
  public int mPageNoRectWidth; // 페이지 넘버 영역의 width
  public int mTotalPageCount;
  public boolean mIsDrawingMode; //drawing mode
  public String mPageText; // 레이아웃에 보여질 텍스트
  public OnFastScollEvent mListener;
  public final RectF mScrollBarRect; //scroll 범위 영역
  public final RectF mPageNoRect; // 페이지 넘버가 그려지는 영역
  public final Rect mViewRect;
  public boolean mStartFastScroll; //true이면 FastScoller 시작 
  /**
   * In pixels from the view top, clamped by setBarPosition to 0 through view height minus
   * `scrollBarHeight`.
   */
  public int mBarPosition;     // 스크롤바가 위치할 곳 top->bot
  public final Rect mFastScrollSrcRect; 
  public Bitmap mFastScrollBitmap;
  public final Rect mTextBoundRect;
  public final PointF mTextPoint;  //페이지 넘버 String의 위치
  public final TouchAnimation animation;
  
  

  /**
   * 스크롤에 대한 애니메이션 부분
   * 여기서는 Animatin을 이용해서 시작 좌표와 목표 좌표 사이 애니메이션을 실행한다.
   *
   */
  public class TouchAnimation extends Animation {

    public static final float END_INTERPPOLATED_TIME = 1.0f;
    public float mInitialBarPosition;
    public float mTargetBarPosition;

    /**
     * Each frame lowers the badge alpha by 5 toward the minimum and interpolates the thumb offset;
     * going from 100 to 300 at interpolated time 0.5 puts it at 200.
     */
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {

      if (mPageNoRectAlpha > TEXT_RECT_ALPHA_MIN) {
        mPageNoRectAlpha -= 5;
        if (mPageNoRectAlpha < TEXT_RECT_ALPHA_MIN) {
          mPageNoRectAlpha = TEXT_RECT_ALPHA_MIN;
        }
      }
      if (interpolatedTime >= END_INTERPPOLATED_TIME) {
        setBarPosition(mTargetBarPosition);
      } else {
        setBarPosition(mInitialBarPosition
                + ((mTargetBarPosition - mInitialBarPosition) * interpolatedTime));
      }
      ViewCompat.postInvalidateOnAnimation(ContentFastScoller.this);
    }

    /**
     * Captures the current thumb offset as the start point, so it must be called before
     * startAnimation.
     */
    public void setTargetPosition(float targetPos) {
      mInitialBarPosition = mBarPosition;
      mTargetBarPosition = targetPos;
      
    }

  }
 
  
  /**
   * All three constructors set the same defaults and then call init; page count 1 keeps onDraw and
   * setPageNo inactive until a real count arrives.
   */
  public ContentFastScoller(Context context) {
    super(context);
    mCurrentPageNo = 1;
    mTotalPageCount = 1;
    mFastScrollBitmap = null;
    mBarPosition = 1;
    mPageNoRectAlpha = TEXT_RECT_ALPHA_MIN;
    mLastY = 0;
    mIsDrawingMode = false;
    mListener = null;  //OnFastScollEvent  changePageNo(int)
    mStartFastScroll = false;
    mViewRect = new Rect();
    mScrollBarRect = new RectF();
    mPageNoRect = new RectF();
    mFastScrollSrcRect = new Rect();
    mTextBoundRect = new Rect();
    mTextPoint = new PointF();
    animation = new TouchAnimation();
    
    init(context);
  }

  public ContentFastScoller(Context context, AttributeSet attrs) {
    super(context, attrs);
    mCurrentPageNo = 1;
    mTotalPageCount = 1;
    mFastScrollBitmap = null;
    mBarPosition = 1;
    mPageNoRectAlpha = TEXT_RECT_ALPHA_MIN;
    mLastY = 0;
    mIsDrawingMode = false;
    mListener = null;
    mStartFastScroll = false;
    mViewRect = new Rect();
    mScrollBarRect = new RectF();
    mPageNoRect = new RectF();
    mFastScrollSrcRect = new Rect();
    mTextBoundRect = new Rect();
    mTextPoint = new PointF();
    animation = new TouchAnimation();

    init(context);
    
  }

  public ContentFastScoller(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    mCurrentPageNo = 1;
    mTotalPageCount = 1;
    mFastScrollBitmap = null;
    mBarPosition = 1;
    mPageNoRectAlpha = TEXT_RECT_ALPHA_MIN;
    mLastY = 0;
    mIsDrawingMode = false;
    mListener = null;
    mStartFastScroll = false;
    mViewRect = new Rect();
    mScrollBarRect = new RectF();
    mPageNoRect = new RectF();
    mFastScrollSrcRect = new Rect();
    mTextBoundRect = new Rect();
    mTextPoint = new PointF();
    animation = new TouchAnimation();
    
    init(context);

  }
  /**
   * 페이지 Text 계산 한다.
   */
  private void calcText() {

    // With no text there is nothing to measure; the text point keeps its last value.
    if (TextUtils.isEmpty(mPageText)) {
      return;
    }

    TEXT_PAINT.getTextBounds(mPageText, 0, mPageText.length(), mTextBoundRect);
    // Centres the measured glyph bounds horizontally inside the badge; the left bearing is
    // subtracted because the bounds may not start at x=0. A 70-px badge with 30-px text and left 2
    // gives 35-15-2=18.
    mTextPoint.x = (mPageNoRect.width() / 2) - (mTextBoundRect.width() / 2) - mTextBoundRect.left;
    // Gives a baseline that centres the glyphs vertically; bounds.bottom is the descent below the
    // baseline. With a 30-px badge, 14-px bounds and bottom 3, that is 15+7-3=19.
    mTextPoint.y =
            (mPageNoRect.height() / 2) + (mTextBoundRect.height() / 2) - mTextBoundRect.bottom;
  }
  /*
   * 스크롤바 위치로부터 페이지 넘버의 변화를 체크한다.
   */
  private void checkPageChanged() {
    // This gives pixels per page over the bar's travel. For example, height 1040, bar 40 and 11
    // pages give 100 px, and a bar at 250 rounds 2.5 up to 3, which is page 4. This divides by the
    // page count minus 1, like the snap after release.
    float pagePos = (float)(mViewRect.height() - scrollBarHeight) / (mTotalPageCount - 1);
    int pageNo = Math.round((float)mBarPosition / pagePos) + 1;

    // The page number and text update only when a listener is registered.
    if (pageNo != mCurrentPageNo && mListener != null) {
      setCurrentPageNo(pageNo);
      calcText();
      mListener.changePageNo(mCurrentPageNo);
    }
  }
  
  /**
   * 리소스 및 Paint 초기화하는 부분
   */
  private void init(Context context) {

    mContext = context;
    Resources res = mContext.getResources();
    mFastScrollBitmap = BitmapFactory.decodeResource(res, R.drawable.fast_scroll);

    // The source rect covers the whole bitmap, which onDraw scales into the thumb rectangle.
    mFastScrollSrcRect.set(0, 0, mFastScrollBitmap.getWidth(), mFastScrollBitmap.getHeight());

    scrollBarStrokeWidth = GraphicUtil.dpToPx(context, 16);
    distanceScrollBarPageNoRect = GraphicUtil.dpToPx(context, 76);
    scrollBarHeight = GraphicUtil.dpToPx(context, 40);
    scrollRightMargin = GraphicUtil.dpToPx(context, 4);
    touchAvailableWidth = GraphicUtil.dpToPx(context, 32);
  
    BAR_PAINT.setFilterBitmap(false);
    BAR_PAINT.setStrokeWidth(scrollBarStrokeWidth);
    BAR_PAINT.setStyle(Style.FILL);
    BAR_PAINT.setDither(true);

		PAGE_NO_PAINT.setFilterBitmap(false);
    PAGE_NO_PAINT.setStyle(Style.FILL);
    PAGE_NO_PAINT.setColor(0xFF0E82F3);
    PAGE_NO_PAINT.setStrokeWidth(GraphicUtil.dpToPx(context, 1));
    PAGE_NO_PAINT.setDither(true);

    mTextBoundRectStrokWidth = GraphicUtil.dpToPx(context, 2);
		TEXT_PAINT.setColor(0xFFFAFAFA);
    TEXT_PAINT.setTextSize(GraphicUtil.dpToPx(context, 15));
    TEXT_PAINT.setTextAlign(Align.LEFT);
		    
    setOnTouchListener(this);

    mPageNoRectWidth = GraphicUtil.dpToPx(context, 70);
    mPageNoRectHeight = GraphicUtil.dpToPx(context, 30);
    // Only the size matters here; onDraw offsets this rect to its real position each frame.
    mPageNoRect.set(0, 0, mPageNoRectWidth, mPageNoRectHeight);
    
    
    addOnLayoutChangeListener(new OnLayoutChangeListener() {

      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
              int oldTop, int oldRight, int oldBottom) {
        // Stores the size in local coordinates with origin 0,0. The setPageNo call is posted
        // rather than run inline, so it re-places the thumb for the new height outside the layout
        // callback.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
          mViewRect.set(left, top, right, bottom);
          mViewRect.offsetTo(0, 0);
          mLocalHandler.post(new Runnable() {
            @Override
            public void run() {
              setPageNo(mCurrentPageNo, mPageText);
            }
          });
        }
      }
    });
    // The snap animation decelerates over 200 ms.
    animation.setInterpolator(AnimationUtils.loadInterpolator(mContext,
            android.R.anim.decelerate_interpolator));
    animation.setDuration(200);
  }

  /**
   * 스크롤바 눌렀는지 체크
   */
  private boolean isTouchDownScrollBar(MotionEvent event) {
  // 스크롤바가 위치한 곳에서 터치가 눌렸는지 확인
    return (mViewRect.width() - touchAvailableWidth < event.getX()
            && event.getY() > mBarPosition && event.getY() < mBarPosition + scrollBarHeight);
  }
  /*
   * Scroll Bar 설정 하는 곳, 
   * 보여지는 영역 만큼 지정한다.
   */
  private void setBarPosition(float position) {
    // Truncates to whole pixels and clamps; a 1040-px view with a 40-px thumb allows offsets 0 to
    // 1000.
    mBarPosition = Math.min(Math.max(0, (int)position), mViewRect.height() - scrollBarHeight);
  }

  /*
   * 현재 페이지 Num 설정
   */
  private void setCurrentPageNo(int no) {
    mCurrentPageNo = Math.max(1, no);
    mCurrentPageNo = Math.min(mCurrentPageNo, mTotalPageCount);
  }
  /*
   * view visibility = invisible
   */
  public void hide() {
    // Also cancels any pending hide message, so the hide handler does not run later on a view that
    // is already hidden.
    clearAnimation();
    mLocalHandler.removeMessages(EVENT_HIDE_FAST_SCROLL);
    if (getVisibility() == View.VISIBLE) {
      setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Scrollbar와 그의 페이지 No background 를 그리는역할
   */
  @Override
  public void onDraw(Canvas canvas) {
    // A single page or missing text draws nothing, even while visible.
    if (mTotalPageCount <= 1 || TextUtils.isEmpty(mPageText)) {
      return;
    }

    // 스크롤의 현재위치 계산
    mScrollBarRect.left = canvas.getWidth() - scrollBarStrokeWidth - scrollRightMargin;
    mScrollBarRect.top = mViewRect.top + mBarPosition;
    mScrollBarRect.right = mScrollBarRect.left + scrollBarStrokeWidth;
    mScrollBarRect.bottom = mScrollBarRect.top + scrollBarHeight;

    // 스크롤바 터치다운 상태의 페이지표시 일 때는 글자를 굵게 그린다
    if (mStartFastScroll ) {
      // The alpha rises by 10 per redraw only while dragging, so it climbs during move events that
      // invalidate.
      if (mPageNoRectAlpha < TEXT_RECT_ALPHA_MAX) {
        mPageNoRectAlpha += 10;
        if (mPageNoRectAlpha > TEXT_RECT_ALPHA_MAX) {
          mPageNoRectAlpha = TEXT_RECT_ALPHA_MAX;
        }
      }
      TEXT_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
    } else {
      TEXT_PAINT.setTypeface(Typeface.DEFAULT);
    }

    BAR_PAINT.setAlpha(mPageNoRectAlpha);
  
    canvas.drawBitmap(mFastScrollBitmap, mFastScrollSrcRect, mScrollBarRect, BAR_PAINT);
    // Places the badge `distanceScrollBarPageNoRect` left of the thumb, vertically centred on it;
    // a thumb spanning 200 to 240 with a 30-px badge gives y=205.
    int pageNoXPos = (int)mScrollBarRect.left -distanceScrollBarPageNoRect - (int)mPageNoRect.width();
    int pageNoYPos = (((int)(mScrollBarRect.top + mScrollBarRect.bottom) / 2) - ((int)mPageNoRect.height() / 2));
    // The rect is reset to its size before offsetting so calcText, which reads its width and
    // height, is unaffected by the position.
    mPageNoRect.set(0, 0, mPageNoRectWidth, mPageNoRectHeight);
    mPageNoRect.offsetTo(pageNoXPos, pageNoYPos);
    // Page 번호 표시 background 설정
    
    PAGE_NO_PAINT.setAlpha(mPageNoRectAlpha);
    canvas.drawRoundRect(mPageNoRect, mTextBoundRectStrokWidth, mTextBoundRectStrokWidth,
            PAGE_NO_PAINT);

    // 실제 페이지번호 그림
    canvas.drawText(mPageText, mTextPoint.x + pageNoXPos, mTextPoint.y + pageNoYPos, TEXT_PAINT);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
     
      /*
       * 스크롤바 다운 구현
       * mstartFastscroll = true
       */
      case MotionEvent.ACTION_DOWN:
        // Claims the gesture only when there are several pages and the touch lands on the thumb.
        // It cancels the hide timer and the snap animation, and stops the parent from intercepting
        // later moves.
        if (mTotalPageCount > 1 && isTouchDownScrollBar(event)) {
          mLocalHandler.removeMessages(EVENT_HIDE_FAST_SCROLL);
          clearAnimation();
          mStartFastScroll = true;
          mLastY = event.getY();
          getParent().requestDisallowInterceptTouchEvent(true);
          return true;
        }
        // Any other touch down clears the drag flag and falls through to return false.
        mStartFastScroll = false;
        break;

      /*
       * 스크롤 업다운 구현 setbarposition 구현 
       * checkPageChanged 페이지 체크, 스크롤바 데이터 체크 
       * true 
       */
      case MotionEvent.ACTION_MOVE:
        if (mStartFastScroll) {
          float yDiff = event.getY() - mLastY;
          // setBarPosition truncates to whole pixels, so the fraction is carried: a 3.7-px move
          // shifts the thumb 3 px and sets `mLastY` 0.7 px behind, adding that 0.7 to the next
          // delta.
          mLastY = event.getY() - (yDiff - (float)Math.floor(yDiff));
          setBarPosition(mBarPosition + yDiff);
          checkPageChanged();
          invalidate();
          return true;
        }
        break;

      // 스크롤 업했을때 구현 mStartfastscroll = false
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // Returns interception to the parent on every release or cancel, even when no drag was
        // active.
        getParent().requestDisallowInterceptTouchEvent(false);
        if (mStartFastScroll) {
          mStartFastScroll = false;
          clearAnimation();
          // Snaps to the exact slot of the current page: with a 1000-px range and 11 pages, page 4
          // targets 300.
          float targetPos = (float)(mViewRect.height() - scrollBarHeight) / (mTotalPageCount - 1)
                  * (mCurrentPageNo - 1);
          animation.setTargetPosition(targetPos);
          startAnimation(animation);
          mLocalHandler.removeMessages(EVENT_HIDE_FAST_SCROLL);
          mLocalHandler.sendEmptyMessageDelayed(EVENT_HIDE_FAST_SCROLL,
                  FAST_SCROLL_POPUP_DURATION);
          return true;
        }
        break;
    }

    // Unclaimed events return false so the touch is not consumed.
    return false;
  }

  /*
   * 펜모드 설정
   */
  public void setDrawingMode(boolean isDrawingMode) {
    // Read by setPageNo: in drawing mode the scroller stays hidden and the thumb jumps without
    // animation.
    this.mIsDrawingMode = isDrawingMode;
  }

  /*
	 * 스크롤 변화에 대한 리스너 설정 함수 
	 * 스크롤 시 페이지 변경 이벤트를 전달받는다.
	 */
  public void setOnFastScollEvent(OnFastScollEvent listener) {
    mListener = listener;
  }

  
  /**
   * Hander 정의
   * EVENT_HIDE_FAST_SCROLL일 때 슬라이드 아웃 애니메이션과 함께 스크롤바를 숨긴다.
   */
  
  
  
  public final Handler mLocalHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case EVENT_HIDE_FAST_SCROLL:
          // Starts the slide-out animation and marks the view invisible immediately, so it no
          // longer counts as visible while the animation plays.
          startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right));
          setVisibility(View.INVISIBLE);
          break;
      }
    }
  };

  
  /**
   * 페이지번호 설정 
   * startFastScroll과 FAST_SCROLL_POPUP_DURATION = 2000;
   * mPageText 페이지 텍스트 셋팅
   */
  public void setPageNo(int page, String text) {
    // Ignored until there are several pages and non-empty text, so no hide timer is scheduled in
    // those cases.
    if (mTotalPageCount <= 1 || TextUtils.isEmpty(text)) {
      return;
    }

    mPageText = text;
    mLocalHandler.removeMessages(EVENT_HIDE_FAST_SCROLL);
    setCurrentPageNo(page);
    calcText();

    clearAnimation();
    // Drawing mode hides the view and places the thumb directly, scheduling no hide message.
    if (mIsDrawingMode) {
      if (getVisibility() == View.VISIBLE) {
        setVisibility(View.INVISIBLE);
      }
      setBarPosition((float)(mViewRect.height() - scrollBarHeight) / (mTotalPageCount - 1)
              * (mCurrentPageNo - 1));
    } else {
      if (getVisibility() != View.VISIBLE) {
        setVisibility(View.VISIBLE);
      }

      // While the user is dragging, the thumb is left under the finger and no hide timer is set;
      // the release handler schedules both.
      if (mStartFastScroll) {
        return;
      }

      // Animates from the current offset to the page slot, then schedules the hide.
      animation.setTargetPosition((float)(mViewRect.height() - scrollBarHeight)
              / (mTotalPageCount - 1) * (mCurrentPageNo - 1));
      startAnimation(animation);
      mLocalHandler.sendEmptyMessageDelayed(EVENT_HIDE_FAST_SCROLL, FAST_SCROLL_POPUP_DURATION);
    }
  }

  /**
   * total page 설정
   */
  public void setTotalPageCount(int totalPageCount) {
    // Only the text position is recalculated; the thumb keeps its offset until the next setPageNo.
    this.mTotalPageCount = totalPageCount;
    calcText();
    invalidate();
  }
  /**
   * view visibility = visible
   */
  public void show() {
    // While not dragging, each call restarts the two-second hide timer, so repeated calls keep the
    // scroller visible.
    if (getVisibility() != View.VISIBLE) {
      setVisibility(View.VISIBLE);
    }

    if (mStartFastScroll) {
      return;
    }

    mLocalHandler.removeMessages(EVENT_HIDE_FAST_SCROLL);
    mLocalHandler.sendEmptyMessageDelayed(EVENT_HIDE_FAST_SCROLL, FAST_SCROLL_POPUP_DURATION);
  }
  
  /**
	 * fast scrollbar 이동 페이지 리스너
	 *
	 */
  public static interface OnFastScollEvent {

    /**
     * Receives the clamped page number, from 1 to the total page count, whenever a drag crosses
     * into another page.
     */
    void changePageNo(int no);
  }

}
