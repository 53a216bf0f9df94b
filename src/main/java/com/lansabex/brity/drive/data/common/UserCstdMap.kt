package com.lansabex.brity.drive.data.common

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The user's default retention period: days, months and years, as the server sends them. */
@Parcelize
data class UserCstdMap(
    val cstdPrdDD: String?,
    val cstdPrdMM: String?,
    val cstdPrdYY: String?
) : Parcelable
