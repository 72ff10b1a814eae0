package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

/**
 * Reference to a Bullhorn entity by id, as associations are sent: {"id": ...}.
 */
class BHBody(val id: Long?)
