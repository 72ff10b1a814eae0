package com.velvotia.serveturelibrary.jobsearch.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch

/**
 * A branch placed on the map: its point, the branch it stands for and whether it is the selected
 * one.
 */
class BranchLocation(val latLng: LatLng, val item: RGSBranch) : ClusterItem {
    var isClicked: Boolean = false

    override fun getPosition(): LatLng = latLng

    override fun getTitle(): String? = item.name

    override fun getSnippet(): String? = item.location?.locationString
}
