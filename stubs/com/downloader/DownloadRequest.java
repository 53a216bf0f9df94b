// Stand-in for PRDownloader (com.downloader), which no registry serves: written from the app's calls.
package com.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One download of a url into dirPath/fileName. Bytes go to fileName + ".temp" first, which is
 * renamed when the transfer is complete; a resumed download asks the server for the remaining
 * range and appends when the server answers 206, else it starts over.
 */
public class DownloadRequest {
    final String url;
    final String dirPath;
    final String fileName;
    final Map<String, String> headers;
    final Priority priority;
    final int id;
    volatile Status status = Status.UNKNOWN;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;
    OnDownloadListener onDownloadListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        headers = builder.headers;
        priority = builder.priority;
        // the same url into the same file gives the same id
        id = (url + File.separator + dirPath + File.separator + fileName).hashCode();
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Queues the download and returns its id; the listener is told on the main thread. */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        return PRDownloader.enqueue(this);
    }

    File tempFile() {
        return new File(dirPath, fileName + ".temp");
    }

    void run() {
        if (status != Status.QUEUED) {
            return;
        }
        status = Status.RUNNING;
        if (onStartOrResumeListener != null) {
            PRDownloader.post(onStartOrResumeListener::onStartOrResume);
        }
        File temp = tempFile();
        HttpURLConnection connection = null;
        try {
            long received = temp.exists() ? temp.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PRDownloader.config.connectTimeout);
            connection.setReadTimeout(PRDownloader.config.readTimeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            if (received > 0) {
                connection.setRequestProperty("Range", "bytes=" + received + "-");
            }
            int code = connection.getResponseCode();
            // A status of 400 or above fails as a plain IOException wrapped as the connection
            // exception; the library's Error instead marks it as a server error and keeps the
            // response code and message.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            boolean append = received > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                received = 0;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : received + length;
            temp.getParentFile().mkdirs();
            long lastPost = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (status != Status.RUNNING) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    received += n;
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= 100) {
                        lastPost = now;
                        postProgress(received, total);
                    }
                }
            }
            if (status != Status.RUNNING) {
                return;
            }
            File target = new File(dirPath, fileName);
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            status = Status.COMPLETED;
            postProgress(received, total < 0 ? received : total);
            if (onDownloadListener != null) {
                PRDownloader.post(onDownloadListener::onDownloadComplete);
            }
        } catch (IOException | RuntimeException e) {
            if (status != Status.RUNNING) {
                return;
            }
            status = Status.FAILED;
            if (onDownloadListener != null) {
                PRDownloader.post(() -> onDownloadListener.onError(new Error(e)));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (status == Status.CANCELLED) {
                temp.delete();
            }
        }
    }

    private void postProgress(long received, long total) {
        if (onProgressListener != null) {
            Progress progress = new Progress(received, total);
            PRDownloader.post(() -> onProgressListener.onProgress(progress));
        }
    }
}
