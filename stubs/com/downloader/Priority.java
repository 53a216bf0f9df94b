// Stand-in for PRDownloader (com.downloader), which no registry serves: written from the app's calls.
package com.downloader;

/** Queued downloads with a higher priority start first. */
public enum Priority {
    MEDIUM, HIGH
}
