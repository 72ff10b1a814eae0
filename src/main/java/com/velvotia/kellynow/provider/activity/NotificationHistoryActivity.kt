/*
 * Lists stored notifications in two RecyclerViews: one for notifications dated today and one for
 * earlier notifications, each with a count badge. An empty-state text replaces the headers when
 * there are none, and a mark-all-read action is offered. Tapping a row in either list marks that
 * notification read through NotificationHistoryManager and rebuilds both lists with setList. It
 * then opens either a web view for the notification's URL or a job screen chosen by its action.
 * Every change to read state is followed by setList, which is the one place where the lists,
 * counts and header visibility are refreshed.
 */
package com.velvotia.kellynow.provider.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.velvotia.kellynow.R
import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity
import com.velvotia.serveturelibrary.adapter.NotificationHistoryAdapter
import com.velvotia.serveturelibrary.model.VelvotiaNotification
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.NotificationHistoryManager
import com.velvotia.serveturelibrary.util.RecyclerItemClickListener

import org.threeten.bp.LocalDate

class NotificationHistoryActivity : FrameworkBaseActivity() {
    /**
     * This is the only source setList reads from, and the only thing the tap handlers and the
     * mark-all-read action write to.
     */
    private val notificationHistoryManager = NotificationHistoryManager()
    /**
     * adapterNew holds notifications dated today, and adapterEarlier holds those dated before
     * today.
     */
    private var adapterNew: NotificationHistoryAdapter = NotificationHistoryAdapter()
    private var adapterEarlier: NotificationHistoryAdapter = NotificationHistoryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_history)
        findViewById<Toolbar>(R.id.toolbar).title = "Notification history"
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_navigate_before_white_24dp)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.listNew).adapter = adapterNew
        findViewById<RecyclerView>(R.id.listEarlier).adapter = adapterEarlier

        findViewById<RecyclerView>(R.id.listNew).addOnItemTouchListener(
            RecyclerItemClickListener(this, findViewById<RecyclerView>(R.id.listNew), object :
                RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The notification is taken from the adapter before setList refreshes the
                    // adapters, so openScreen gets the item that was actually tapped.
                    val notification = adapterNew.itemList[position]
                    notificationHistoryManager.setNotificationRead(notification.id)
                    setList()
                    openScreen(notification)
                }

                // Long presses are ignored on both lists.
                override fun onLongItemClick(view: View, position: Int) {
                }
            })
        )
        // This handler mirrors the one on listNew, but indexes into adapterEarlier instead.
        findViewById<RecyclerView>(R.id.listEarlier).addOnItemTouchListener(
            RecyclerItemClickListener(this, findViewById<RecyclerView>(R.id.listEarlier), object :
                RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val notification = adapterEarlier.itemList[position]
                    notificationHistoryManager.setNotificationRead(notification.id)
                    setList()
                    openScreen(notification)
                }

                override fun onLongItemClick(view: View, position: Int) {
                }
            })
        )
        // Fills both lists and sets the visibility of the headers and the empty state as soon as
        // the screen is created.
        setList()
        findViewById<TextView>(R.id.tvNewCount).backgroundTintList = ColorStateList.valueOf(ColorUtil.getPrimaryColor())
        findViewById<TextView>(R.id.tvEarlierCount).backgroundTintList = ColorStateList.valueOf(ColorUtil.getPrimaryColor())
        // Marks every stored notification read, then redraws so the lists reflect the new state.
        findViewById<TextView>(R.id.tvMarkRead).setOnClickListener {
            notificationHistoryManager.setAllRead()
            setList()
        }
    }

    /**
     * A non-null actionUrl takes priority over action. For example, a NEWJOB notification that has
     * a URL opens the web view. Without a URL, only NEWJOB goes to job acceptance. Any other
     * action, including null, goes to the job details screen.
     */
    private fun openScreen(velvotiaNotification: VelvotiaNotification) {
        if (velvotiaNotification.actionUrl == null) {
            if (velvotiaNotification.action == "NEWJOB") {
                startJobAcceptanceActivity(velvotiaNotification)
            } else {
                startJobDetailsActivity(velvotiaNotification)
            }
        } else {
            openNotificationUrl(velvotiaNotification.actionUrl!!)
        }
    }

    private fun openNotificationUrl(actionUrl: String) {
        showFlyoverWebView(actionUrl, "Notification link", false, false)
    }

    /**
     * When jobId or jobInstance is null, the matching extra is stored as null.
     */
    private fun startJobAcceptanceActivity(velvotiaNotification: VelvotiaNotification) {
        val intentUr = Intent(this, JobAcceptanceActivity::class.java)
        intentUr.putExtra("is_from_push", true)
        intentUr.putExtra("is_new_job", true)
        intentUr.putExtra("job_id", velvotiaNotification.jobId?.toInt())
        intentUr.putExtra("job_instance", velvotiaNotification.jobInstance?.toInt())
        intentUr.putExtra(getString(R.string.interest_flag), velvotiaNotification.interestFlag)
        intentUr.putExtra(getString(R.string.applied), velvotiaNotification.applied)
        startActivity(intentUr)
    }

    private fun startJobDetailsActivity(velvotiaNotification: VelvotiaNotification) {
        // If the request id can't be converted or the details screen fails to start, the exception
        // is caught here. The error is logged and shown, and this screen closes with RESULT_OK, on
        // which ProviderMainActivity shows its shifts page instead of the details.
        try {
            val requestId = velvotiaNotification.requestId?.toInt()
            val intentUr = Intent(
                this,
                ProviderJobDetailsActivity::class.java
            )
            intentUr.putExtra("is_from_push", true)
            intentUr.putExtra("is_new_job", false)
            intentUr.putExtra("id_from_notification", requestId)
            intentUr.putExtra(
                getString(R.string.interest_flag),
                velvotiaNotification.interestFlag
            )
            intentUr.putExtra(
                getString(R.string.applied),
                velvotiaNotification.applied
            )
            // The action extra is only passed on for checkin_notification, and every other action
            // is dropped.
            if (velvotiaNotification.action != null)
                if (velvotiaNotification.action == "checkin_notification")
                    intentUr.putExtra("action", "checkin_notification")
            // The intent action is set to the request id as text, for example 42 becomes "42" and
            // null becomes "null". This makes intents for different requests unequal under
            // Intent.filterEquals.
            intentUr.action = requestId.toString()
            startActivity(intentUr)
        } catch (e: Exception) {
            Log.e("Notification History", "Unable to open notification details", e)
            Toast.makeText(this, "Unable to open notification details", Toast.LENGTH_SHORT).show()
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Splits every stored notification by comparing its date with today's LocalDate. A
     * notification dated yesterday goes to the earlier list, and today's goes to the new list. A
     * date after today matches neither filter, so it appears in neither list or count.
     * LocalDate.parse expects ISO yyyy-MM-dd text and throws on anything else. Because of that,
     * one malformed date stops the whole refresh.
     */
    private fun setList() {
        val listToString = notificationHistoryManager.getAllNotification()
        Log.d("Notification History", "Notification history list: $listToString")
        val listOld =
            listToString
                .filter {
                    LocalDate.parse(it.date) < LocalDate.now()
                }
        val listNew =
            listToString
                .filter {
                    LocalDate.parse(it.date) == LocalDate.now()
                }
        // When setList is already running on the UI thread, runOnUiThread executes the block at
        // once instead of posting it.
        runOnUiThread {
            // When both lists are empty, the headers, badges and mark-read action are hidden and
            // the adapters are not given new lists.
            if (listOld.isEmpty() && listNew.isEmpty()) {
                findViewById<TextView>(R.id.tvEmptyList).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvNewCount).visibility = View.GONE
                findViewById<TextView>(R.id.tvNew).visibility = View.GONE
                findViewById<TextView>(R.id.tvEarlier).visibility = View.GONE
                findViewById<TextView>(R.id.tvEarlierCount).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tvMarkRead).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvEmptyList).visibility = View.GONE
                findViewById<TextView>(R.id.tvNewCount).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvNew).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvEarlier).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvEarlierCount).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tvMarkRead).visibility = View.VISIBLE
                adapterEarlier.setList(
                    listOld
                )
                adapterNew.setList(
                    listNew
                )
            }
            // The counts are written in both branches, so in the empty case the hidden badges hold
            // 0.
            findViewById<TextView>(R.id.tvNewCount).text = listNew.size.toString()
            findViewById<TextView>(R.id.tvEarlierCount).text = listOld.size.toString()
        }
    }
}
