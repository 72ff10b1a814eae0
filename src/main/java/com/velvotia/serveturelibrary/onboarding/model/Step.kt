package com.velvotia.serveturelibrary.onboarding.model

import android.view.View
import androidx.annotation.DrawableRes
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.R

/**
 * One step of the hiring (onboarding) tracker, as configured in the general data "hiring_tracker";
 * its status comes from the worker's profile info "ps_hiring_steps".
 */
data class Step(
    var order: Int = 0,
    var status: Status = Status.PENDING,
    @SerializedName("image_url") var imageUrl: String = "",
    var title: String = "",
    var description: String = "",
    @SerializedName("button_title") var buttonTitle: String = "",
    @SerializedName("button_url") var buttonUrl: String = "",
    @SerializedName("mobile_partner_id") var mobilePartnerId: Int = 0,
    @SerializedName("no_action_text") var noActionText: String = "",
    @SerializedName("external_browser") var externalBrowser: Boolean = false
) {

    enum class Status {
        PENDING, COMPLETED, LOCKED;

        /** A locked step shows no status mark. */
        fun getVisibility(): Int = if (this == LOCKED) View.INVISIBLE else View.VISIBLE

        @DrawableRes
        fun getBackground(): Int = if (this == COMPLETED) R.drawable.onboarding_status_done_background else R.drawable.onboarding_status_pending_background

        @DrawableRes
        fun getIcon(): Int = if (this == COMPLETED) R.drawable.ic_onboarding_done else R.drawable.ic_onboarding_pending
    }
}
