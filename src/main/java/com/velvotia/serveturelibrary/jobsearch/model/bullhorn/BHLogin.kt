package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

import com.google.gson.annotations.SerializedName

/**
 * Answer of the Bullhorn REST login: the session token and the REST base URL.
 */
class BHLogin {
    @SerializedName("BhRestToken")
    var bhRestToken: String? = null
    @SerializedName("restUrl")
    var restUrl: String? = null
}
