package com.velvotia.serveturelibrary.jobsearch.model

/**
 * The "job_search_config" general data is modelled once, in model.response.JobSearchConfig; these
 * are the names the job search reads it under.
 */
typealias JobSearchConfig = com.velvotia.serveturelibrary.model.response.JobSearchConfig.JobSearchConfigFilter
typealias JobSearchConfigDataContent = com.velvotia.serveturelibrary.model.response.JobSearchConfig
