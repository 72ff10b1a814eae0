/*
 * Address with city, state and zip, each null until set.
 */
package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

class BHAddress {
    var city: String? = null
    var state: String? = null
    var zip: String? = null
}
