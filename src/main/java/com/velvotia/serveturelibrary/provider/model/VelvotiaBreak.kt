package com.velvotia.serveturelibrary.provider.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.joda.time.LocalDateTime

/**
 * A break entered by hand on the manual time screen; either end may still be unset.
 */
@Parcelize
data class VelvotiaBreak(var breakStart: LocalDateTime?, var breakEnd: LocalDateTime?) : Parcelable
