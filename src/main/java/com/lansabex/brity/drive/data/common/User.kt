/*
 * Implements Parcelable by hand. writeToParcel writes all 23 constructor fields in declaration
 * order, and createFromParcel passes what it reads back in as positional constructor arguments. A
 * field added, removed or moved must therefore change in the declaration, the writes and the reads
 * alike, or every later value lands in the wrong field. Every field is nullable, and each write
 * and read used here accepts null.
 */
package com.lansabex.brity.drive.data.common

import android.os.Parcel
import android.os.Parcelable

/** A user (member, owner, administrator) as the server describes one. */
data class User(
    val userId: String? = null,
    val userLoginId: String? = null,
    val userNm: String? = null,
    val userEngNm: String? = null,
    val userLangCdNm: String? = null,
    val userCopEngNm: String? = null,
    val userLangCdCopNm: String? = null,
    val coNm: String? = null,
    val deptNm: String? = null,
    val deptEngNm: String? = null,
    val deptLangCdNm: String? = null,
    val userSectCd: String? = null,
    val userTelno: String? = null,
    val userCelno: String? = null,
    val userPhotoFilePathVal: String? = null,
    val tenantId: String? = null,
    val langCd: String? = null,
    val allowNday: Int? = null,
    val name: String? = null,
    val config: Config? = null,
    val userCopNm: String? = null,
    val type: String? = null,
    val id: String? = null
) : Parcelable {

    /**
     * No flags are reported for this object's contents.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<User> {
        /** Reads the fields in the order writeToParcel writes them. */
        override fun createFromParcel(parcel: Parcel): User {
            // The arguments are positional. Reading the 18th value with readString instead of
            // readValue would shift every field after it.
            return User(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readParcelable(Config::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Used by the platform to build arrays when reading lists of users.
         */
        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userLoginId)
        parcel.writeString(userNm)
        parcel.writeString(userEngNm)
        parcel.writeString(userLangCdNm)
        parcel.writeString(userCopEngNm)
        parcel.writeString(userLangCdCopNm)
        parcel.writeString(coNm)
        parcel.writeString(deptNm)
        parcel.writeString(deptEngNm)
        parcel.writeString(deptLangCdNm)
        parcel.writeString(userSectCd)
        parcel.writeString(userTelno)
        parcel.writeString(userCelno)
        parcel.writeString(userPhotoFilePathVal)
        parcel.writeString(tenantId)
        parcel.writeString(langCd)
        // writeValue stores a type tag with the number, so a null allowNday comes back as null
        // through readValue. writeInt could not store null.
        parcel.writeValue(allowNday)
        parcel.writeString(name)
        // A null config is written as a null marker and read back as null. Reading a non-null
        // config needs the class loader of Config, which createFromParcel passes in.
        parcel.writeParcelable(config, flags)
        parcel.writeString(userCopNm)
        parcel.writeString(type)
        parcel.writeString(id)
    }
}
