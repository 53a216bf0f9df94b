/*
 * Models one share target as a Parcelable data class so it can be passed through Android parcels.
 * writeToParcel writes twelve nullable strings, then three booleans as 1/0 ints, then one more
 * string. createFromParcel reads them back in exactly that order into the constructor's positional
 * parameters. Any field that is added, removed or reordered must change both methods together, or
 * values land in the wrong fields.
 */
package com.lansabex.brity.drive.data.common

import android.os.Parcel
import android.os.Parcelable

data class ShareTarget(
   var objtShareTgtId: String?,
   var objtShareTgtSectCd : String?,
   var authCd : String?,
   var lwrDeptIcluYn: String?,
   var objtShareTgtNm : String?,
   var objtShareTgtDeptNm: String?,
   var objtShareTgtCopNm: String?,
   var objtShareTgtPhotoFilePathVal: String?,
   var inheritedFolderPathValNm: String?,
   var email: String? = "",
   var evtSectCd: String? = "",
   var userType: String? = null,
   var isTypeChange: Boolean = false,
   var isNewlyAdded: Boolean = false,
   var isExcludeInclude: Boolean = false,
   var inheritedFolderId: String?,
) : Parcelable {
    // Parcelable 인터페이스 구현
    override fun describeContents(): Int {
        // Returns 0 because no field holds a file descriptor.
        return 0
    }

    /**
     * Named CREATOR so the Android framework finds it as the static CREATOR field when rebuilding
     * objects from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ShareTarget> {
        override fun createFromParcel(parcel: Parcel): ShareTarget {
            // Arguments are positional, so each read must match both the constructor order and the
            // write order. email and evtSectCd receive whatever was written, including null, not
            // their empty-string defaults.
            return ShareTarget(
                parcel.readString(),  // objtShareTgtId
                parcel.readString(),  // objtShareTgtSectCd
                parcel.readString(),  // authCd
                parcel.readString(),  // lwrDeptIcluYn
                parcel.readString(),  // objtShareTgtNm
                parcel.readString(),  // objtShareTgtDeptNm
                parcel.readString(),  // objtShareTgtCopNm
                parcel.readString(),  // objtShareTgtPhotoFilePathVal
                parcel.readString(),  // inheritedFolderPathValNm
                parcel.readString(),  // email
                parcel.readString(),  // evtSectCd
                parcel.readString(),  // userType
                parcel.readInt() != 0, // isTypeChange (Int를 Boolean으로 변환)
                parcel.readInt() != 0, // isNewlyAdded (Int를 Boolean으로 변환)
                parcel.readInt() != 0,  // isExcludeInclude
                parcel.readString() // inheritedFolderId
            )
        }

        /**
         * Supplies a null-filled array for the framework to fill when reading typed arrays.
         */
        override fun newArray(size: Int): Array<ShareTarget?> {
            return arrayOfNulls(size)
        }
    }

    // Parcelable 인터페이스의 writeToParcel 메서드 구현
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order defines the parcel layout and must stay identical to the reads in
        // createFromParcel.
        parcel.writeString(objtShareTgtId)
        parcel.writeString(objtShareTgtSectCd)
        parcel.writeString(authCd)
        parcel.writeString(lwrDeptIcluYn)
        parcel.writeString(objtShareTgtNm)
        parcel.writeString(objtShareTgtDeptNm)
        parcel.writeString(objtShareTgtCopNm)
        parcel.writeString(objtShareTgtPhotoFilePathVal)
        parcel.writeString(inheritedFolderPathValNm)
        parcel.writeString(email)
        parcel.writeString(evtSectCd)
        parcel.writeString(userType)
        // Each flag is stored as 1 or 0, and reading treats any nonzero value as true.
        parcel.writeInt(if (isTypeChange) 1 else 0) // Boolean을 Int로 변환
        parcel.writeInt(if (isNewlyAdded) 1 else 0) // Boolean을 Int로 변환
        parcel.writeInt(if (isExcludeInclude) 1 else 0)
        // Written last, after the three flags, because it is the last constructor parameter.
        parcel.writeString(inheritedFolderId)
    }

}
