/*
 * Holds one drive file or folder entry and lets Android pass it between components as a
 * Parcelable. The secondary constructor rebuilds an instance by reading the parcel in exactly the
 * order writeToParcel writes it, field by field. Strings go through writeString, while Number,
 * ActionPolicy and DriveItemSize values go through Serializable. Other nullable values are
 * preceded by an int flag, 0 for null and 1 for present. The CREATOR companion is the entry point
 * Android uses to unparcel.
 */
package com.lansabex.brity.drive.data.file

import android.os.Parcel
import android.os.Parcelable
import com.lansabex.brity.drive.data.common.DriveItemSize
import com.lansabex.brity.drive.data.common.ShareTarget
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.data.policy.ActionPolicy

/**
 * Every field except errorMessage has a null default, so errorMessage must always be passed
 * explicitly.
 */
data class FileFolderInfo(
    val objtId: String? = null,
    val objtSectCd: String? = null,
    val objtNm: String? = null,
    val onpstFolderId: String? = null,
    val onpstFolderNm: String? = null,
    val pathValNm: String? = null,
    val objtRegDt: Number? = null,
    val objtStatChgDt: Number? = null,
    val onpstId: String? = null,
    val onpstSectCd: String? = null,
    val tagInfoVal: String? = null,
    var onpstFolderPathVal: String? = null,
    // 공유링크
    val incomLinkUrl: String? = null,
    val authCd: String? = null, // 권한 설정 필드
    val sharePolicy: ActionPolicy? = null, // 공유 정책 설정 필드
    val filePOwnerUserMap: User? = null, // 소유자 정보
    val objtStatChgUserMap: User? = null, // 최종 수정시 정보
    val shareTgtList: List<ShareTarget>? = null, // 공유대상 리스트
    val fileVerSno: Int? = null, // 버전 번호
    val totalInfoMap: DriveItemSize? = null, // 총 폴더 사이즈
    val fileSize: Long? = null, // 파일 사이즈
    val objtExpiredDt: Number? = null, // 만료일시
    val errorMessage: String?,
    var incomLinkUnautPermCd: String? = null
) : Parcelable {
    /**
     * Each read must line up with the matching write in writeToParcel, so adding or reordering a
     * field means changing both in the same position.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as Number?,
        parcel.readSerializable() as Number?,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as ActionPolicy?,
        if (parcel.readInt() == 0) null else User.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else User.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
            ArrayList<ShareTarget>(count).apply {
                // Reads the flag, then the count, then that many records; for example 1, 2, A, B
                // yields a two-item list, and 1, 0 yields an empty list rather than null.
                repeat(count) { add(ShareTarget.CREATOR.createFromParcel(parcel)) }
            }
        },
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readSerializable() as DriveItemSize?,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readSerializable() as Number?,
        parcel.readString(),
        parcel.readString(),
    )

    /**
     * Uses writeString and writeSerializable for fields that can carry null directly, and a
     * presence flag for the others.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(objtId)
            writeString(objtSectCd)
            writeString(objtNm)
            writeString(onpstFolderId)
            writeString(onpstFolderNm)
            writeString(pathValNm)
            writeSerializable(objtRegDt)
            writeSerializable(objtStatChgDt)
            writeString(onpstId)
            writeString(onpstSectCd)
            writeString(tagInfoVal)
            writeString(onpstFolderPathVal)
            writeString(incomLinkUrl)
            writeString(authCd)
            writeSerializable(sharePolicy)
            // Writes 0 for null, with nothing after it, or 1 followed by the user's own parcel
            // data, matching the flag check in the reading constructor.
            if (filePOwnerUserMap == null) {
                writeInt(0)
            } else {
                writeInt(1)
                filePOwnerUserMap.writeToParcel(parcel, flags)
            }
            if (objtStatChgUserMap == null) {
                writeInt(0)
            } else {
                writeInt(1)
                objtStatChgUserMap.writeToParcel(parcel, flags)
            }
            // An empty list writes 1 then 0, so it comes back as an empty list; only a null list
            // writes the lone 0.
            if (shareTgtList == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(shareTgtList.size)
                shareTgtList.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
            // writeInt cannot encode null, so the flag tells the reader whether a version number
            // follows.
            if (fileVerSno == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(fileVerSno)
            }
            // DriveItemSize must be Serializable for this write and for the cast back on read.
            writeSerializable(totalInfoMap)
            if (fileSize == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(fileSize)
            }
            writeSerializable(objtExpiredDt)
            writeString(errorMessage)
            writeString(incomLinkUnautPermCd)
        }
    }

    /**
     * Returns 0 because none of these fields holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The object must be named CREATOR so Android can find it when rebuilding instances, including
     * arrays, from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<FileFolderInfo> {
        override fun createFromParcel(parcel: Parcel): FileFolderInfo {
            return FileFolderInfo(parcel)
        }

        override fun newArray(size: Int): Array<FileFolderInfo?> {
            return arrayOfNulls(size)
        }
    }
}
