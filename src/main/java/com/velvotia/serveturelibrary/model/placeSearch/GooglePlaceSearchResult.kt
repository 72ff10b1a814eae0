package com.velvotia.serveturelibrary.model.placeSearch

/**
 * One address found by a place search.
 */
class GooglePlaceSearchResult(
    var name: String? = null,
    var address: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
)
