/*
 * Holds the job list an RGS search returns, or null.
 */
package com.velvotia.serveturelibrary.jobsearch.model.rgs

class RGSSearchResponse {
    var searchResults: List<RGSExternalJob>? = null
}
