package com.velvotia.serveturelibrary.model

/**
 * A city offered by the job-search city filter; latitude and longitude are filled by geocoding
 * when the city is picked.
 */
class City(val name: String, val region: String?, val postalCode: String?) {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var selected: Boolean = false
}
