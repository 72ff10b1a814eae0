package com.velvotia.serveturelibrary.model.serverRequest

/**
 * Sort order of the job-order reports: fieldId 5 is the submit date, 2 the start date.
 */
data class JobOrderReportOrder(val ascending: Boolean, val fieldId: Int)
