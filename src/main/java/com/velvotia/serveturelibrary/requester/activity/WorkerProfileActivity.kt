/*
 * Displays a worker's profile that WorkerProfilePresenter fetches for the worker id passed in the
 * intent. The activity implements WorkerProfileScreen, so the presenter calls back into it.
 * loadWorkerDetails fills the name, contact, address, photo, status, vetting and rating views, and
 * setProfileDynamicFieldManager hands the dynamic fields to the embedded fragment. Status and
 * vetting labels are taken from the selected choice of named single-list dynamic fields.
 */
package com.velvotia.serveturelibrary.requester.activity

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.requester.presenter.WorkerProfilePresenter
import com.velvotia.serveturelibrary.requester.screen.WorkerProfileScreen
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.loadUrl
import de.hdodenhof.circleimageview.CircleImageView
import me.zhanghai.android.materialratingbar.MaterialRatingBar

class WorkerProfileActivity : FrameworkBaseActivity(), WorkerProfileScreen {

    private var presenter: WorkerProfilePresenter? = null
    private var profileDynamicFragment: DynamicFieldFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        presenter = WorkerProfilePresenter(this, this)
        // The fragment is looked up in the inflated layout. If the layout lacks it, the value is
        // null and the manager calls below are skipped.
        profileDynamicFragment = supportFragmentManager.findFragmentById(R.id.profile_dynamic_fragment) as DynamicFieldFragment?
        findViewById<NestedScrollView>(R.id.sv_main)?.setBackgroundColor(ColorUtil.getPrimaryColor())
        findViewById<ImageButton>(R.id.iv_phone)?.setColorFilter(ColorUtil.getPrimaryColor())
        findViewById<ImageButton>(R.id.iv_email)?.setColorFilter(ColorUtil.getPrimaryColor())
        val extras = intent
        if (extras != null) {
            // A missing or zero worker_id means no profile is requested, and the screen keeps its
            // layout values.
            val workerId = extras.getIntExtra("worker_id", 0)
            if (workerId != 0) {
                showLoadingBar()
                presenter?.getWorkerProfile(workerId)
            }
        }
    }

    override fun loadWorkerDetails(userProfile: UserProfile?, dynamicFieldList: ArrayList<DynamicField>) {
        hideLoadingBar()
        // The string template renders each null profile or null field as the text null.
        findViewById<TextView>(R.id.tv_worker_name).text = "${userProfile?.firstName} ${userProfile?.lastName}"
        findViewById<TextView>(R.id.tv_email).text = userProfile?.emailAddress
        findViewById<TextView>(R.id.tv_phone_number).text = userProfile?.phone
        findViewById<TextView>(R.id.tv_location).text = "${userProfile?.addressLine1} ${userProfile?.city}, ${userProfile?.state} ${userProfile?.zipCode}"

        findViewById<CircleImageView>(R.id.iv_worker_image).loadUrl(userProfile?.profilePhotoUrl, R.drawable.ic_missing_photo)

        // The status is the name of the selected choice of the login_status field. A missing or
        // non-list field gives an empty label, and a list with no selected choice gives null.
        findViewById<TextView>(R.id.tv_status).text = getStatus(dynamicFieldList.firstOrNull { it.name == "login_status" })

        // The vetting label and its colour come from the provider_vetting_status field. When that
        // field is missing or is not a single list, the label is set empty in green.
        getVettedStatus(dynamicFieldList.firstOrNull { it.name == "provider_vetting_status" })?.let {
            findViewById<TextView>(R.id.tv_vetted).text = it.first
            findViewById<TextView>(R.id.tv_vetted).setTextColor(ContextCompat.getColor(context, it.second))
        }

        if (userProfile != null) {
            // A null profile leaves the review text untouched. A count of 3 shows (3 reviews), and
            // 0 shows the no-reviews string.
            if (userProfile.ratingCount != 0) {
                findViewById<TextView>(R.id.tv_no_reviews).text = "(${userProfile.ratingCount} reviews)"
            } else {
                findViewById<TextView>(R.id.tv_no_reviews).text = getString(R.string.worker_profile_no_reviews_yet)
            }
        }

        userProfile?.averageRating?.toFloat()?.let {
            findViewById<MaterialRatingBar>(R.id.rating_verify).rating = it
        }
        // The bar is made read-only whether or not a rating was set.
        findViewById<MaterialRatingBar>(R.id.rating_verify).setIsIndicator(true)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }

        findViewById<ImageButton>(R.id.iv_phone).setOnClickListener {
            // Taps do nothing when the profile, or its phone or email, is null.
            userProfile?.phone?.let { number -> call(number) }
        }

        findViewById<ImageButton>(R.id.iv_email).setOnClickListener {
            userProfile?.emailAddress?.let { email -> sendEmail(email, "") }
        }
    }

    private fun getVettedStatus(dynamicField: DynamicField?): Pair<String, Int> {
        // Only the first selected choice counts. With no selection the id is null and falls to the
        // vetted default.
        if (dynamicField is SingleListDynamicField) {
            val choiceList: List<ListChoice>? = dynamicField.getChoiceList()
            val choice: ListChoice? = choiceList?.firstOrNull { it.isSelected }
            return getVettedStatusColor(choice?.id)
        }
        return Pair("", R.color.primary_green)
    }

    private fun getStatus(dynamicField: DynamicField?): CharSequence? {
        return if (dynamicField is SingleListDynamicField) {
            dynamicField.getChoiceList()?.firstOrNull { it.isSelected }?.name
        } else
            ""
    }

    /**
     * Choice ids 0-2 count as vetted, 100-102 as unvetted; anything else as vetted
     */
    private fun getVettedStatusColor(choiceId: Int?): Pair<String, Int> {
        // For example, id 101 maps to (Unvetted, status_red), while 5 or null maps to (Vetted,
        // primary_green).
        return when (choiceId) {
            0, 1, 2 -> {
                Pair("Vetted", R.color.primary_green)
            }
            100, 101, 102 -> {
                Pair("Unvetted", R.color.status_red)
            }
            else -> Pair("Vetted", R.color.primary_green)
        }
    }

    override fun setProfileDynamicFieldManager(dynamicFieldManager: DynamicFieldManager) {
        profileDynamicFragment?.setMargins(8, 8)
        profileDynamicFragment?.setDynamicFieldManager(dynamicFieldManager)
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showLoadingBar() {
    }

    override fun hideLoadingBar() {
    }
}
