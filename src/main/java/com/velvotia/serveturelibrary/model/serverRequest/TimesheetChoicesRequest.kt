package com.velvotia.serveturelibrary.model.serverRequest

/**
 * Body of getTimeSheetChoices: whether job orders already verified are listed too.
 */
data class TimesheetChoicesRequest(val showVerified: Boolean)
