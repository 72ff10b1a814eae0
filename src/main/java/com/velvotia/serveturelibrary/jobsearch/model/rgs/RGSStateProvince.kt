/*
 * Holds a state or province name read from "Name".
 */
package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.google.gson.annotations.SerializedName

class RGSStateProvince {
    @SerializedName("Name")
    var name: String? = null
}
