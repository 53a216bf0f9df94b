/*
 * Reuses square RGB_565 bitmaps of one fixed size through a single lazily created instance: borrow
 * pops a pooled bitmap or creates a new one, release pushes a live bitmap back, and clear recycles
 * every bitmap still held.
 */
package com.lansabex.docviewer.image;

import android.graphics.Bitmap;

import java.util.Stack;

public class BitmapPool {
	public static final String TAG = "BitmapPool";

	/**
	 * Incremented when borrow creates a bitmap from an empty pool and decremented for each bitmap
	 * that clear recycles.
	 */
	public int count = 0;

	public static class BitmapPoolHolder {
		public static final BitmapPool INSTANCE = new BitmapPool(270);
	}
	public static BitmapPool getInstance() {
		return BitmapPoolHolder.INSTANCE;
	}

	public final Stack<Bitmap> pool = new Stack<Bitmap>();
	public final int BITMAP_SIZE;

	public Bitmap borrow() {
		if (pool.empty()) {
			count++;
			return Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.RGB_565);
		}

		Bitmap result = pool.pop();
		// A bitmap recycled while sitting in the pool is dropped and replaced by a new one,
		// without touching count.
		if(!result.isRecycled()) {
			return result;
		}

		return Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.RGB_565);
	}

	public void clear() {
		while (!pool.isEmpty()) {
			Bitmap bitmap = pool.pop();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				count--;
			}
		}
	}

	public void release(final Bitmap value) {
		if(value != null && !value.isRecycled()) {
			pool.push(value);
		}
	}

	private BitmapPool(final int bitmapSize) {
		BITMAP_SIZE = bitmapSize;
	}
}
