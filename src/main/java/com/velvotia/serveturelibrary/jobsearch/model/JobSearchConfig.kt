package com.velvotia.serveturelibrary.jobsearch.model

/**
 * The "job_search_config" general data and one of its filters: the same JSON as
 * model.response.JobSearchConfig, so the same classes.
 */
typealias JobSearchConfig = com.velvotia.serveturelibrary.model.response.JobSearchConfig.JobSearchConfigFilter
typealias JobSearchConfigDataContent = com.velvotia.serveturelibrary.model.response.JobSearchConfig
