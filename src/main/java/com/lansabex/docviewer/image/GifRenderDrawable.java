/*
 * Plays a GIF Movie through the page matrix for two loop durations per run. Each draw derives the
 * frame time from SystemClock uptime since a stored start. It asks for the next animation frame
 * only while this page is current. When the run completes or another page is current, it clears
 * the start so the next draw begins from the first frame. detach drops the movie, and later draws
 * then return at once.
 */
package com.lansabex.docviewer.image;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;

import com.lansabex.docviewer.pdf.AccMatrix;
import com.lansabex.docviewer.pdf.PdfPageView;
import com.lansabex.docviewer.view.ContentDrawable;
import com.lansabex.docviewer.view.ViewerInfo;

import androidx.core.view.ViewCompat;

/**
 * Movie 로 GIF 애니메이션을 그리는 ContentDrawable
 */
public class GifRenderDrawable extends ContentDrawable {

    public static final String TAG = GifRenderDrawable.class.getSimpleName();
    public static final int PLAY_COUNT = 2;

	public final ViewerInfo mViewerInfo;
	public final int mPageIndex;
	public final int mContentWidth, mContentHeight;
	public Movie mMovie;

	public long mMoviestart;
	public boolean mPlayCompleted;

    public boolean mIsDetached = false;

	public GifRenderDrawable(ViewerInfo viewerInfo, int pageIndex,
			int contentWidth, int contentHeight, Movie movie) {

		mViewerInfo = viewerInfo;
		mPageIndex = pageIndex;
		mContentWidth = contentWidth;
		mContentHeight = contentHeight;

		mMovie = movie;
	}

    @Override
    public void detach() {
        mIsDetached = true;
        mMovie = null;
    }

    @Override
    public void draw(PdfPageView targetView, Canvas canvas, AccMatrix accMatrix) {
        if(mIsDetached) {
            return;
        }

		if(mMovie != null) {
			long now = SystemClock.uptimeMillis();
			// Zero means not started, so the first draw after a reset anchors playback at the
			// current time.
			if(mMoviestart == 0) {
				mMoviestart = now;
			}

			// Clamped to 1 so the modulo below never divides by zero for a movie that reports zero
			// duration.
			int duration = Math.max(mMovie.duration(), 1);
			// With a duration of 500 ms, 1200 ms elapsed exceeds 1000, which marks completion and
			// passes the raw 1200 to setTime, while 700 ms elapsed becomes 200, inside the second
			// loop.
			int relTime = (int)(now - mMoviestart);
			if(relTime > (duration * PLAY_COUNT)) {
				mPlayCompleted = true;
			} else {
				relTime = (int)((now - mMoviestart) % duration);
			}
			mMovie.setTime(relTime);
			canvas.setMatrix(accMatrix);
			mMovie.draw(canvas, 0, 0);
			// Completion or another current page resets the timer; the redraw is asked only while
			// this page keeps playing.
			if(mPlayCompleted || mViewerInfo.getCurrentPageNo() != mPageIndex) {

				mMoviestart = 0;
				mPlayCompleted = false;
			} else {
				ViewCompat.postInvalidateOnAnimation(targetView);
			}
		}
	}

	@Override
	public int getPageNum() {
		return mPageIndex;
	}

	public void startGif() {
		if(mPlayCompleted) {
			mPlayCompleted = false;
			mMoviestart = 0;
		}
	}

	@Override
	public float getContentWidth() {
		return mContentWidth;
	}

	@Override
	public float getContentHeight() {
		return mContentHeight;
	}


	@Override
	public boolean onScale() {
		return false;
	}


	@Override
	public void setOnScale(boolean onScale) {

	}

	@Override
	public void clearRenderTilesForZoom(int nozoomBucket) {

	}


	@Override
	public void saveRenderTilesForZoom(PdfPageView targetView) {

	}

	@Override
	public boolean isThumbnail() {
		return false;
	}

}
