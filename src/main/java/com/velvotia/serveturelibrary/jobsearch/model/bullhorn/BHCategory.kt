package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

/**
 * A Bullhorn category; selected is the filter's own state, not sent by Bullhorn.
 */
class BHCategory(var id: Int, var name: String, var selected: Boolean)
