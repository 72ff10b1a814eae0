package com.velvotia.serveturelibrary.onboarding.model

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.velvotia.serveturelibrary.model.response.GeneralData
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse
import com.velvotia.serveturelibrary.util.Constants

/**
 * Builds the onboarding tracker: the steps configured in [hiringTracker] (a JSON list), ordered,
 * each with the status the worker's "ps_hiring_steps" profile info gives it
 * (`[{"order":1,"status":"COMPLETED"}, ...]`). Without either there is no tracker (empty list).
 */
class OnBoardingMapper(private val profileInfoResponse: ProfileInfoResponse?, private val hiringTracker: GeneralData?) {

    fun getWorkflow(): List<Step> {
        val content = hiringTracker?.getData_content()
        val hiringSteps = profileInfoResponse?.profileInfo
            ?.firstOrNull { it.name.equals(Constants.ON_BOARDING_TRACKER_PROFILE_INFO, true) }?.data
        if (content.isNullOrBlank() || hiringSteps == null || hiringSteps.isJsonNull) return emptyList()
        val statuses = HashMap<Int, Step.Status>()
        val array: JsonArray = if (hiringSteps.isJsonArray) hiringSteps.asJsonArray
            else JsonParser.parseString(hiringSteps.asString).asJsonArray
        for (element in array) {
            val item = element.asJsonObject
            statuses[item.get("order").asInt] = Step.Status.valueOf(item.get("status").asString.uppercase())
        }
        return Gson().fromJson(content, Array<Step>::class.java)
            .onEach { it.status = statuses[it.order] ?: Step.Status.PENDING }
            .sortedBy { it.order }
    }
}
