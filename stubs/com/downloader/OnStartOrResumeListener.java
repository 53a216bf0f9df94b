// Stand-in for PRDownloader (com.downloader), which no registry serves: written from the app's calls.
package com.downloader;

/** Told on the main thread when a download starts or resumes transferring. */
public interface OnStartOrResumeListener {
    void onStartOrResume();
}
