package com.lansabex.docviewer.util;

import androidx.collection.LruCache;

import com.lansabex.docviewer.pdf.SPDFDoc;

/**
 * Open documents by key; a document that leaves the cache is closed.
 */
public class SPDFDocLruCache extends LruCache<String, SPDFDoc> {

    public SPDFDocLruCache(int maxSize) {
        super(maxSize);
    }

    public void add(String key, SPDFDoc doc) {
        put(key, doc);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, SPDFDoc oldValue, SPDFDoc newValue) {
        if (oldValue != newValue) {
            oldValue.closeDoc();
        }
    }
}
