package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.google.gson.annotations.SerializedName

/**
 * Sort order of an RGS search: newest postings first unless told otherwise.
 */
class RGSSort(
    @SerializedName("Field")
    var field: String = "PostedDate",
    @SerializedName("Direction")
    var direction: String = "Descending"
)
