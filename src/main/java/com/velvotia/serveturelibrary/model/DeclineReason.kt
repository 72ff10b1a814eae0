package com.velvotia.serveturelibrary.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A choice of a request's decline-reason attribute: the choice id sent back with the decline, and
 * its text.
 */
@Parcelize
data class DeclineReason(val id: Int, val reason: String) : Parcelable
