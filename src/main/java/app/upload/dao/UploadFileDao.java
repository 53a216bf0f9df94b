/*
 * Declares every operation on the stored transfer records: one insert; deletions by file id, by
 * transfer type or of everything; field updates addressed by file id; and reads, either observed
 * through LiveData or fetched once for a transfer type.
 */
package app.upload.dao;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.lansabex.brity.drive.data.upload.UploadFileModel;

import java.util.List;

/**
 * Access to the Upload table of UploadDataBase; UploadDao is its implementation.
 */
public interface UploadFileDao {
    long insertUploadFile(UploadFileModel uploadFile);

    void deleteByTransferType(String transferType);

    int deleteAllUploads();

    int deleteByFileId(long fileId);

    void setFileRequested(long fileId, boolean isRequested);

    void deleteUploadsByTransferType(String transferType);

    void setNetworkFailedAndStatus(long fileId, boolean isNetworkFailed, int fileStatus);

    void setFileStatus(long fileId, int fileStatus);

    int updateTransferProgress(long fileId, int fileStatus, int fileProgress, long restFileSize,
                               int startChunk, int endChunk, String setCookie);

    void updateServerInfo(long fileId, String onpstid, String obj, String hmac, String physicalid,
                          String sessionid, String setCookie);

    /**
     * Unlike the other updates, this one is addressed by download id, and it takes the remaining
     * size as an int rather than a long.
     */
    int updateProgressByDownloadId(long downloadId, int fileStatus, int fileProgress, int restFileSize);

    void setUploaded(long fileId, boolean isUploaded);

    LiveData<List<UploadFileModel>> getAllUploads();

    List<UploadFileModel> getUploadFiles(String transferType);

    /**
     * The caller builds the whole SQL query, so the count can use any filter.
     */
    int countByQuery(SupportSQLiteQuery query);
}
