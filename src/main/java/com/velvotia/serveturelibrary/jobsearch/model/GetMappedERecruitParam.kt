package com.velvotia.serveturelibrary.jobsearch.model

/**
 * Asks the backend which eRecruit ids the given choice ids of a profile attribute map to.
 */
class GetMappedERecruitParam(val attribute: String, val values_id: List<Int?>, val map_action: String)
