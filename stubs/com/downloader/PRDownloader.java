// Stand-in for PRDownloader (com.downloader), which no registry serves: written from the app's calls.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads over HTTP on background threads (three at a time, higher priority first) and tells
 * the listeners on the main thread. Requests are kept by id until cancelled, so a paused or
 * failed download can be resumed.
 */
public final class PRDownloader {
    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private static final AtomicLong sequence = new AtomicLong();
    /**
     * Three downloads run at once on any device; the library sizes its pool from the number of
     * processors.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 0L,
            TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "PRDownloader");
                thread.setDaemon(true);
                return thread;
            });
    private static Handler mainHandler;

    private PRDownloader() {
    }

    /**
     * The context is ignored, and only the two timeouts of the config are used.
     */
    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? Status.UNKNOWN : request.status;
    }

    public static void pause(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null && (request.status == Status.RUNNING || request.status == Status.QUEUED)) {
            request.status = Status.PAUSED;
        }
    }

    public static void resume(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null && (request.status == Status.PAUSED || request.status == Status.FAILED)) {
            request.status = Status.QUEUED;
            executor.execute(new Task(request));
        }
    }

    /** Stops the download, deletes what it received and forgets the id. */
    public static void cancel(int downloadId) {
        DownloadRequest request = requests.remove(downloadId);
        if (request != null) {
            Status previous = request.status;
            request.status = Status.CANCELLED;
            if (previous != Status.RUNNING) {
                request.tempFile().delete();
            }
        }
    }

    public static void cancelAll() {
        for (Integer id : requests.keySet()) {
            cancel(id);
        }
    }

    /** A request for a url and file that is already queued or running is not started twice. */
    static int enqueue(DownloadRequest request) {
        DownloadRequest current = requests.get(request.id);
        if (current != null && (current.status == Status.QUEUED || current.status == Status.RUNNING)) {
            return request.id;
        }
        request.tempFile().delete();
        request.status = Status.QUEUED;
        requests.put(request.id, request);
        executor.execute(new Task(request));
        return request.id;
    }

    static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private static final class Task implements Runnable, Comparable<Task> {
        private final DownloadRequest request;
        private final long order = sequence.incrementAndGet();

        Task(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            request.run();
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.priority.compareTo(request.priority);
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }
}
