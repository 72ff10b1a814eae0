/*
 * Workflow entry filled by Gson from its three JSON fields and made Parcelable for passing between
 * Android components. Each field starts as an empty string, so a field missing from the JSON stays
 * empty. Parceling writes the ID, the workflow and the creation date in that order, and the parcel
 * constructor must read them back in that same order.
 */
package com.velvotia.serveturelibrary.jobsearch.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Workflow() : Parcelable {

    @SerializedName("workflowInstanceId")
    var workflowInstanceId : String = ""

    @SerializedName("workflow")
    var workflow : String = ""

    @SerializedName("dateCreated")
    var dateCreated : String = ""

    constructor(parcel: Parcel) : this() {
        // A null read throws at the !!, so the object is not rebuilt with a null field.
        workflowInstanceId = parcel.readString()!!
        workflow = parcel.readString()!!
        dateCreated = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(workflowInstanceId)
        parcel.writeString(workflow)
        parcel.writeString(dateCreated)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to unparcel single instances and to allocate arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<Workflow> {
        override fun createFromParcel(parcel: Parcel): Workflow {
            return Workflow(parcel)
        }

        override fun newArray(size: Int): Array<Workflow?> {
            return arrayOfNulls(size)
        }
    }

}
