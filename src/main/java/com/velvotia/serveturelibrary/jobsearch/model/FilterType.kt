package com.velvotia.serveturelibrary.jobsearch.model

/**
 * The job-search filter a change applies to (see JobSearchFragment.filterModified).
 */
enum class FilterType {
    PAY, CITY, RADIUS, CLOSEST, CATEGORY, SHOW_REMOTE, RECRUIT_ID, ONLY_QUALIFIED, SEARCH_ADDRESS
}
