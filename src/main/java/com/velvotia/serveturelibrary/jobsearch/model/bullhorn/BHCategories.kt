package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

/**
 * Bullhorn's to-many wrapper around a job's categories.
 */
class BHCategories {
    var data: ArrayList<BHCategory>? = null
}
