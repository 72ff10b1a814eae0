/*
 * Shows a worker's profile. onCreate reads worker_id from the intent and, when it is non-zero,
 * asks WorkerProfilePresenter to fetch it. The presenter then calls loadWorkerDetails to fill the
 * text views, and setProfileDynamicFieldManager to pass the dynamic fields to the embedded
 * DynamicFieldFragment.
 */
package com.velvotia.kellynow.activity

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import com.velvotia.kellynow.R
import com.velvotia.kellynow.accessories.BaseActivity
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.requester.presenter.WorkerProfilePresenter
import com.velvotia.serveturelibrary.requester.screen.WorkerProfileScreen

import kotlinx.android.synthetic.main.activity_user_profile.*

class WorkerProfileActivity : BaseActivity(),
    WorkerProfileScreen {

    private var presenter: WorkerProfilePresenter? = null
    private var profileDynamicFragment: DynamicFieldFragment? = null

    override fun startJobDetailsActivity(request: Request) {
        TODO("not implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        presenter = WorkerProfilePresenter(this, this)

        // The cast is nullable, so if the layout has no such fragment,
        // setProfileDynamicFieldManager later does nothing.
        profileDynamicFragment =
            supportFragmentManager.findFragmentById(R.id.profile_dynamic_fragment) as DynamicFieldFragment?

        val intent = intent
        intent?.let {
            // 0 is the default for a missing extra, so it also means "no worker", and no request
            // is made.
            val workerId = it.getIntExtra("worker_id", 0)
            if (workerId != 0) {
                showLoadingBar()
                presenter?.getWorkerProfile(workerId)
            }
        }
    }

    override fun loadWorkerDetails(
        userProfile: UserProfile?,
        dynamicFieldList: ArrayList<DynamicField>
    ) {
        hideLoadingBar()

        // Last name comes first. With a null profile, the string templates print "null null".
        tv_worker_name.text = "${userProfile?.lastName} ${userProfile?.firstName}"

        iv_worker_image.setImageResource(R.drawable.profile_img_placeholder)

        tv_email.text = userProfile?.emailAddress
        tv_phone_number.text = userProfile?.phone
        // The two address lines are joined with a bare comma and no space.
        tv_location.text = "${userProfile?.addressLine1},${userProfile?.addressLine2}"

        // The card title comes from the first field named "skill"; if there is none, the title is
        // set to null.
        container_skills.findViewById<TextView>(R.id.tv_card_other_title).text =
            dynamicFieldList.firstOrNull { it.name == "skill" }?.displayName
    }

    override fun setProfileDynamicFieldManager(dynamicFieldManager: DynamicFieldManager) {
        profileDynamicFragment?.setDynamicFieldManager(dynamicFieldManager)
    }

    override fun showMessage(message: String) {
        Toast.makeText(
            this@WorkerProfileActivity, message, Toast.LENGTH_LONG
        ).show()
    }

    // Both loading-bar overrides are empty, so the calls in onCreate and loadWorkerDetails have no
    // visible effect here.
    override fun showLoadingBar() {
    }

    override fun hideLoadingBar() {
    }
}
