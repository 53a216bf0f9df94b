/*
 * Carries the mutable state of one file transfer as a Serializable data class: local and target
 * paths, full and remaining size, chunk range, count and list, progress, status and failure flags,
 * and session string fields; transferType defaults to upload.
 */
package com.lansabex.brity.drive.data.upload

import java.io.Serializable

/**
 * Every constructor property feeds the generated equals, hashCode and copy; copy is shallow, so a
 * copy shares its source's chunkList instance.
 */
data class UploadFileModel(
    var fileId: Long,
    var downloadId: Long = 0L,
    var filePath: String? = null, //로컬 파일 경로
    var uploadPath: String?= null, //업로드 대상 경로
    var fileName: String?= null,
    var fileSize: Long? = 0L,
    var restFileSize: Long? = 0L,
    var startChunk: Int = 0,
    var endChunk: Int = 0,
    var fileProgress: Int = -1,
    var fileStatus: Int = 1,
    var isFileRequested: Boolean = false,
    var isNetworkFailed: Boolean = false, // 업로드 or 다운로드 중 네트워크 실패 유무
    var onpstid: String = "",
    var obj: String = "",
    var hmac: String = "",
    var physicalid: String = "",
    var sessionid: String = "",
    var pathstring: String = "", // upload or download 타겟 물리 폴더 패스
    var tuid: String? = null,
    var chip: String? = null,
    var transferType: String?= "upload",
    var isUploaded: Boolean = false,
    var setCookie: String? = null,
    var chunkCount: Int = 0,
    val chunkList: ArrayList<String> = ArrayList()
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it: models differing only in id
     * compare equal, and a copy gets id 0.
     */
    var id: Int = 0

    /**
     * Hand-written so that id, which the generated toString would omit, appears in the output.
     */
    override fun toString(): String {
        return "UploadFileModel(fileId=$fileId, downloadId=$downloadId, filePath=$filePath, uploadPath=$uploadPath, " +
                "fileName=$fileName, fileSize=$fileSize, restFileSize=$restFileSize, startChunk=$startChunk, " +
                "endChunk=$endChunk, fileProgress=$fileProgress, fileStatus=$fileStatus, " +
                "isFileRequested=$isFileRequested, isNetworkFailed=$isNetworkFailed, onpstid='$onpstid', " +
                "obj='$obj', hmac='$hmac', physicalid='$physicalid', sessionid='$sessionid', " +
                "pathstring='$pathstring', tuid=$tuid, chip=$chip, transferType=$transferType, " +
                "isUploaded=$isUploaded, id=$id, setCookie=$setCookie, chunkCount=$chunkCount, " +
                "chunkList=$chunkList)"
    }
}
