package com.velvotia.serveturelibrary.model.serverRequest

/**
 * Body of getTimeSheetShifts: the shifts of a job order, or of a time period ("yyyyMMdd HHmm").
 */
data class TimeSheetShiftsRequest(
    val endDate: String?,
    val jobId: Int?,
    val jobInstance: Int?,
    val startDate: String?
)
