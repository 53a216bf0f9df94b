package com.lansabex.docviewer.util;

import androidx.collection.LruCache;

import com.lansabex.docviewer.pdf.SPDFTile;
import com.lansabex.docviewer.view.ViewerInfo;

/**
 * Rendered PDF tiles by key; a tile that leaves the cache hands its bitmap back for reuse. The
 * viewer sizes it to the tiles one screen needs.
 */
public class SPDFTileLruCache extends LruCache<String, SPDFTile> {

    public SPDFTileLruCache() {
        super(10);
    }

    public SPDFTile createTile(String key, ViewerInfo viewerInfo) {
        return new SPDFTile(key, viewerInfo);
    }

    public SPDFTile getCacheTile(String key) {
        return get(key);
    }

    public void putCacheTile(String key, SPDFTile tile) {
        put(key, tile);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, SPDFTile oldValue, SPDFTile newValue) {
        if (oldValue != newValue) {
            oldValue.destroy();
        }
    }
}
