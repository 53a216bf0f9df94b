// Stand-in for PRDownloader (com.downloader), which no registry serves: written from the app's calls.
package com.downloader;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the url, target file, request headers and priority of one download. */
public class DownloadRequestBuilder {
    final String url;
    final String dirPath;
    final String fileName;
    final Map<String, String> headers = new LinkedHashMap<>();
    Priority priority = Priority.MEDIUM;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /** A header whose value is null is not sent. */
    public DownloadRequestBuilder setHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
        return this;
    }

    public DownloadRequestBuilder setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }
}
