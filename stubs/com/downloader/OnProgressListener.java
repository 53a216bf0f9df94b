// Stand-in for PRDownloader (com.downloader), which no registry serves: written from the app's calls.
package com.downloader;

/** Told on the main thread as bytes arrive. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
