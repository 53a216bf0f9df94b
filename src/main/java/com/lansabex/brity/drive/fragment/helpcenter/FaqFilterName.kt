/*
 * Carries one FAQ filter entry with its selected flag, and implements Parcelable so it can travel
 * through a Bundle or Intent.
 */
package com.lansabex.brity.drive.fragment.helpcenter

import android.os.Parcel
import android.os.Parcelable

/**
 * class for FAQ filters
 */
data class FaqFilterName(
    var codeValidVal: String?,
    var thCdValidValNm: String?,
    var selected: Boolean
) : Parcelable {
    /**
     * Reads the fields in the same order that writeToParcel writes them, so changing one order
     * without the other shifts every value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codeValidVal)
        parcel.writeString(thCdValidValNm)
        // selected is stored as byte 1 or 0, and the constructor maps any non-zero byte back to
        // true.
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FaqFilterName> {
        override fun createFromParcel(parcel: Parcel): FaqFilterName {
            return FaqFilterName(parcel)
        }

        override fun newArray(size: Int): Array<FaqFilterName?> {
            return arrayOfNulls(size)
        }
    }

}
