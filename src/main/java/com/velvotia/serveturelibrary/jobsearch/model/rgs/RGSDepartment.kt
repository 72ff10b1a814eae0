/*
 * Carries one RGS department brand code and makes it Parcelable, writing and reading that single
 * nullable string so the department can travel between Android components.
 */
package com.velvotia.serveturelibrary.jobsearch.model.rgs

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Department of an RGS job; its brand code is the one an application is sent under.
 */
class RGSDepartment() : Parcelable {
    @SerializedName("BrandCode")
    var brandCode: String? = null

    /**
     * Reads back exactly what writeToParcel wrote. A new field must be written and read in the
     * same order in both methods.
     */
    constructor(parcel: Parcel) : this() {
        brandCode = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brandCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RGSDepartment> {
        override fun createFromParcel(parcel: Parcel): RGSDepartment {
            return RGSDepartment(parcel)
        }

        override fun newArray(size: Int): Array<RGSDepartment?> {
            return arrayOfNulls(size)
        }
    }
}
