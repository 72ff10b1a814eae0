/*
 * Gson maps a job application's ids, title and address onto BaseJobSearchItem. Its location text
 * shows less of the address depending on the DataManager.configInfo flags, which are read on each
 * access.
 */
package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.util.DataManager

class RGSApplication: BaseJobSearchItem() {
    @SerializedName("ApplicationERecruitId")
    var applicationERecruitId: Int? = null

    @SerializedName("CandidateERecruitId")
    var candidateERecruitId: Int? = null

    @SerializedName("PositionERecruitId")
    var positionERecruitId: Int? = null

    @SerializedName("JobTitle")
    var rgsApplicationJobTitle: String? = null

    @SerializedName("Address")
    var rgsAppliedAddress: String? = null

    @SerializedName("City")
    var rgsAppliedCity: String? = null

    @SerializedName("PostalCode")
    var rgsAppliedPostalCode: String? = null

    @SerializedName("State")
    var rgsAppliedState: String? = null



    override var jobTitle: String?
        get() {
        return rgsApplicationJobTitle
    }
        set(value) { rgsApplicationJobTitle = value }

    override val locationString: String?
        get() {
        // The super-hide check comes first, so it wins over hide. A null flag counts as false and
        // falls through to the full address. With super-hide set, state "TX" and zip "75001" give
        // "TX, 75001".
        return if (DataManager.configInfo.isSuperHideAddress() == true) {
            "$rgsAppliedState, $rgsAppliedPostalCode"
        } else if (DataManager.configInfo.isHideAddress() == true) {
            "$rgsAppliedCity, $rgsAppliedState, $rgsAppliedPostalCode"
        } else "$rgsAppliedAddress, $rgsAppliedCity, $rgsAppliedState, $rgsAppliedPostalCode"
    }

    /**
     * The order id is taken from the position id, not from the application id.
     */
    override val orderId: Long?
        get() {
        return positionERecruitId?.toLong()
    }
}
