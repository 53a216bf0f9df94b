/*
 * Caches image tiles by long key and, when a tile is evicted for space, returns its bitmap to the
 * shared pool; tiles removed or replaced explicitly keep their bitmaps.
 */
package com.lansabex.docviewer.image;

import androidx.collection.LruCache;

public class BitmapLruCache extends LruCache<Long, ImageTile> {

	public BitmapLruCache() {
		super(10);
	}


	@Override
	public void entryRemoved(boolean evicted, Long key,
			ImageTile oldValue, ImageTile newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		// evicted tiles hand their bitmap back to the shared pool
		if(evicted) {
			BitmapPool.getInstance().release(oldValue.getBitmap());
		}
	}

	@Override
	public int sizeOf(Long key, ImageTile value) {
		// Each tile counts as one unit, so the capacity of 10 set in the constructor means ten
		// tiles.
		return 1;
	}


}
