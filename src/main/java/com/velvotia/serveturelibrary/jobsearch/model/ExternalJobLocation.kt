package com.velvotia.serveturelibrary.jobsearch.model

import com.google.android.gms.maps.model.LatLng

/**
 * One point on the job map with the search results found there.
 */
class ExternalJobLocation(val latLng: LatLng, val jobs: ArrayList<BaseJobSearchItem>)
