/*
 * Parcelable pair of a search text and a date string, so that a past job search can be passed
 * between Android components. The parcel constructor reads the two strings in the same order that
 * writeToParcel writes them; if either read returns null, the !! throws.
 */
package com.velvotia.serveturelibrary.jobsearch.model

import android.os.Parcel
import android.os.Parcelable

class ExternalJobSearchHistory(
    var searchText: String,
    var date: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(searchText)
        parcel.writeString(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild instances and to size arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<ExternalJobSearchHistory> {
        override fun createFromParcel(parcel: Parcel): ExternalJobSearchHistory {
            return ExternalJobSearchHistory(parcel)
        }

        override fun newArray(size: Int): Array<ExternalJobSearchHistory?> {
            return arrayOfNulls(size)
        }
    }

}
