/*
 * Lets the user pick a reason for declining a job and sends the outcome back to the calling
 * screen. The reasons come from the "decline_list" extra and are shown in a RecyclerView through
 * DeclineReasonAdapter. The bottom button bar calls onDecline or onDeclineCanceled. The declined
 * flag set there decides which result onBackPressed builds. Every exit goes through onBackPressed,
 * so every exit returns RESULT_OK with a "declined" boolean, plus "choice_id" when declined.
 */
package com.velvotia.kellynow.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.kellynow.R
import com.velvotia.kellynow.accessories.BaseActivity
import com.velvotia.serveturelibrary.adapter.DeclineReasonAdapter
import com.velvotia.serveturelibrary.model.DeclineReason
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.provider.view.ProviderJobDetailsBottomButton
import kotlinx.android.synthetic.main.activity_decline_reason.*

class DeclineReasonActivity : BaseActivity(), ProviderJobDetailsBottomButton.ButtonsListener {

    // Set only by onDecline; onBackPressed reads it to choose between the declined and the
    // cancelled result.
    private var declined = false
    // From the "required" extra; when true, Decline is refused until a reason is selected.
    private var required = false
    private var declineList = arrayListOf<DeclineReason>()
    var adapter: DeclineReasonAdapter? = null

    @SuppressLint("UseSupportActionBar")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decline_reason)

        toolbar.title = "Decline reasons"
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val bundle = intent
        if (bundle != null) {
            intent.extras?.apply {
                if (containsKey("decline_list")) {
                    declineList = getParcelableArrayList("decline_list")!!
                    // Sorts in place by the reason field, ascending, before the list reaches the
                    // adapter, so the display order follows it.
                    declineList.sortBy {
                        it.reason
                    }
                }
                if (containsKey("required")) {
                    required = getBoolean("required")
                }
            }
        }
        // Every creation starts as not declined, so the toolbar arrow or the back key reports
        // declined=false.
        declined = false

        adapter = DeclineReasonAdapter().also { adapter ->
            list_decline_reason.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            list_decline_reason.adapter = adapter
            adapter.setList(declineList)
        }

        // Registers this activity as the listener, so the two buttons reach onDeclineCanceled and
        // onDecline.
        provider_job_details_bottom_button.setDeclineCancelButtons(this, "Decline cancel", "Decline")

    }

    override fun startJobDetailsActivity(request: Request) {
        TODO("not implemented")
    }

    override fun showLoadingBar() {
    }

    override fun hideLoadingBar() {
    }

    override fun onDeclineCanceled() {
        onBackPressed()
    }

    override fun onDecline() {
        // Example: with required=true and nothing selected, a toast is shown and the screen stays.
        // With required=false the decline goes through even without a selection.
        if (required) {
            if (adapter != null && adapter?.selectedItem != null) {
                declined = true
                onBackPressed()
            } else {
                Toast.makeText(this, "You have to pick one", Toast.LENGTH_LONG).show()
            }
        } else {
            declined = true
            onBackPressed()
        }
    }

    override fun onJobAcceptClicked() {
        TODO("not implemented")
    }

    override fun onJobDeclinedClicked() {
        TODO("not implemented")
    }

    override fun onCheckInClick() {
        TODO("not implemented")
    }

    override fun onEndJobClick() {
        TODO("not implemented")
    }

    override fun onApplyClick() {
        TODO("not implemented")
    }

    override fun onInterestDeclineClicked() {
        TODO("not implemented")
    }

    override fun onInterestRemoveClicked() {
        TODO("not implemented")
    }

    override fun onExternalJobDeclineClicked() {
        TODO("not implemented")
    }

    override fun onBackPressed() {
        if (declined) {
            // selectedItem is a pair whose first element is the chosen DeclineReason. If nothing
            // was picked, reason is null and choice_id is put with a null value.
            val reason = adapter?.selectedItem?.first

            val intent = Intent()
            intent.putExtra("declined", true)
            intent.putExtra("choice_id", reason?.id)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            // The cancel path also returns RESULT_OK, so callers tell the two outcomes apart only
            // by the "declined" extra.
            val intent = Intent()
            intent.putExtra("declined", false)
            setResult(RESULT_OK, intent)
            finish()
            super.onBackPressed()
        }
    }
}
