/*
 * Calls the verify tab receives for its loading state, its choice, period and shift lists, its
 * verified share and the verify-all button.
 */
package com.velvotia.serveturelibrary.requester.screen

import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.model.response.TimeSheetOrderInfo

/**
 * The timesheet verify tab, driven by MainVerifyPresenter.
 */
interface MainVerifyScreen {
    fun showLoading()
    fun hideLoading()
    fun showMessage(message: String)
    fun loadChoiceList(choiceList: ArrayList<TimeSheetOrderInfo>)
    fun loadShiftList(shiftList: ArrayList<TimeSheetRequest>)
    /**
     * Verified and unverified amounts for the chart, as floats.
     */
    fun loadPieChartData(verifiedData: Float, unVerifiedData: Float)
    fun loadTimePeriodList(timePeriodList: ArrayList<TimeSheetOrderInfo>)
    fun showVerifiedAllButton(showVerifyAllButton: Boolean)
    fun successfulVerify()
}
