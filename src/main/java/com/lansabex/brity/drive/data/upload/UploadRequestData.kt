/*
 * Carries one upload request, made of an image byte array with its total size, hmac, physicalId
 * and sessionId, plus the mutable range fields startRange, endRange and restSize, and lets it pass
 * through Android Parcels. Equality and hashing compare the byte array by content, and
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order.
 */
package com.lansabex.brity.drive.data.upload

import android.os.Parcel
import android.os.Parcelable

data class UploadRequestData(
    val hmac: String,
    val imageByteArray: ByteArray,
    val totalSize: Int,
    val physicalId: String,
    val sessionId: String,
    var startRange: Int = 0,
    var endRange: Int = 0,
    var restSize: Int = 0,
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UploadRequestData

        if (hmac != other.hmac) return false
        // Plain == on arrays compares references, so two requests with equal bytes in separate
        // arrays would differ without contentEquals.
        if (!imageByteArray.contentEquals(other.imageByteArray)) return false
        if (totalSize != other.totalSize) return false
        if (physicalId != other.physicalId) return false
        if (sessionId != other.sessionId) return false
        if (startRange != other.startRange) return false
        if (endRange != other.endRange) return false
        if (restSize != other.restSize) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hmac.hashCode()
        // contentHashCode keeps the hash consistent with equals, so requests with equal bytes hash
        // alike.
        result = 31 * result + imageByteArray.contentHashCode()
        result = 31 * result + totalSize
        result = 31 * result + physicalId.hashCode()
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + startRange
        result = 31 * result + endRange
        result = 31 * result + restSize
        return result
    }

    /**
     * The write order is the parcel format: createFromParcel reads the same eight values in this
     * order, so adding or moving a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hmac)
        parcel.writeByteArray(imageByteArray)
        parcel.writeInt(totalSize)
        parcel.writeString(physicalId)
        parcel.writeString(sessionId)
        parcel.writeInt(startRange)
        parcel.writeInt(endRange)
        parcel.writeInt(restSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadRequestData> {
        override fun createFromParcel(parcel: Parcel): UploadRequestData {
            // Each !! throws if a string or the byte array reads back as null.
            return UploadRequestData(
                parcel.readString()!!,
                parcel.createByteArray()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UploadRequestData?> {
            return arrayOfNulls(size)
        }
    }
}
