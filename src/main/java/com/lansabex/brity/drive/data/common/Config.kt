/*
 * Two Boolean flags plus a UserCstdMap; @Parcelize generates the Parcel code, so userCstdMap must
 * be parcelable too.
 */
package com.lansabex.brity.drive.data.common

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Config (
    val useCstdPolicy: Boolean,
    val useCpgs: Boolean,
    val userCstdMap: UserCstdMap
) : Parcelable
