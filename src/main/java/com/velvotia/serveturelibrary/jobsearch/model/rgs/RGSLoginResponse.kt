package com.velvotia.serveturelibrary.jobsearch.model.rgs

/**
 * Answer of the RGS authenticate call.
 */
class RGSLoginResponse {
    var token: String? = null
}
