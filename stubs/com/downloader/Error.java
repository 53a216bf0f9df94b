// Stand-in for PRDownloader (com.downloader), which no registry serves: written from the app's calls.
package com.downloader;

/** Why a download failed: the exception of the connection or of writing the file. */
public class Error {
    private final Throwable connectionException;

    public Error(Throwable connectionException) {
        this.connectionException = connectionException;
    }

    public Throwable getConnectionException() {
        return connectionException;
    }
}
