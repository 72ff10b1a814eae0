/*
 * Shows a request form as a RecyclerView of attributes held by an AttributeCollectionController,
 * with a job-template spinner that is visible only in one "when" mode, and submits the request.
 * newInstance injects the controller. onAttach registers the fragment for attribute changes, which
 * refresh the adapter and the spinner, and onDetach removes it. Submitting goes through several
 * checks in order: template selection, required attributes, date checks for the current
 * whenAttribute, then repeat confirmation. Requests in mode 3 then go to scheduleJob through
 * RxJava, tracked by compositeDisposable. Other requests go to submitServiceRequest through a
 * Retrofit callback, which chains into a request-details lookup.
 */
package com.velvotia.serveturelibrary.requester.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.response.SendServiceRequestResponse
import com.velvotia.serveturelibrary.requester.adapter.OverviewFragmentAdapter
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController
import com.velvotia.serveturelibrary.requester.screen.IMainScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.ViewUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import org.joda.time.DateTime
import org.joda.time.DateTimeFieldType

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also acts as the confirmation dialog's listener (onOkClicked/onCancelClicked), the controller's
 * change listener and the spinner's selection listener.
 */
class RequestFormFragment : Fragment(), ViewUtil.DialogChoiceListener, AttributeCollectionController.AttributesChangedListener, AdapterView.OnItemSelectedListener {

    /**
     * Set by newInstance and defaults to 0; nothing else in this class reads or writes it.
     */
    var instanceTag = 0
    /**
     * The host activity, cast in onAttach and nulled in onDetach; callbacks reach it through ?. so
     * responses arriving after detach do nothing to it.
     */
    internal var screen: IMainScreen? = null
    /**
     * Assigned only in newInstance; while it is null, the let blocks below make most actions do
     * nothing.
     */
    private var attributeCollectionController: AttributeCollectionController? = null
    /**
     * Holds the scheduleJob subscription so onDetach can cancel it; it is recreated on every
     * attach.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Taken from the repeat_session attribute in submitRequest and read by onOkClicked to decide
     * how many submissions to send.
     */
    private var numberOfRepeats: Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout params from the XML are not applied
        // against the container.
        return inflater.inflate(R.layout.request_interpreter_overview_recycler, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is set before setupFormAdapter attaches the adapter.
        requireView()?.findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.layoutManager = LinearLayoutManager(context)
        setupFormAdapter()
        val primaryColor = ColorUtil.getPrimaryColor()
        requireView()?.findViewById<Button>(R.id.ri_overview_submit)?.setBackgroundColor(primaryColor)
        // When a template is required, the first entry in jobTemplates counts as "nothing chosen":
        // selecting it shows a toast and blocks submitRequest.
        requireView()?.findViewById<Button>(R.id.ri_overview_submit)?.setOnClickListener {
            attributeCollectionController?.let {
                val selectedJobTemplate = it.selectedJobTemplate
                // The !! throws if jobTemplates is null while isJobTemplateRequired is true.
                if (it.isJobTemplateRequired &&(it.jobTemplates!!.first() == selectedJobTemplate)) {
                    Toast.makeText(context, LanguageManager.getInstance().getString("select_job_template"), Toast.LENGTH_SHORT).show()
                }else
                {
                    submitRequest()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A fresh container on each attach, because onDetach disposes the previous one and a
        // disposed container cannot be reused.
        compositeDisposable = CompositeDisposable()
        screen = context as? IMainScreen
                ?: throw RuntimeException("$context must implement IMainScreen")
        // Paired with removal in onDetach, so only an attached fragment reacts to attribute
        // changes; this requires the controller to be set before attach.
        attributeCollectionController?.addAttributesChangedListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        // This cancels a pending scheduleJob result; Retrofit calls that are already enqueued are
        // not part of it.
        compositeDisposable?.dispose()
        (view?.findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.adapter as? OverviewFragmentAdapter)?.clearDisposables()
        screen = null
        attributeCollectionController?.removeAttributesChangedListener(this)
    }

    /**
     * Handle attributes changed event
     */
    override fun onAttributesChanged() {
        // Both are refreshed because an attribute change can alter the form rows and the
        // whenAttribute that controls spinner visibility.
        reloadAdapter()
        setupSpinner()
    }

    /**
     * Set up Overview Screen Adapter
     */
    private fun setupFormAdapter() {
        attributeCollectionController?.let {
            // A new view has no adapter, so one is created for the controller; if an adapter is
            // already attached, its data is only refreshed.
            if (requireView()?.findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.adapter == null) {
                requireView()?.findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.adapter = OverviewFragmentAdapter(it, context)
                setupSpinner()
            } else {
                reloadAdapter()
                setupSpinner()
            }
        }
    }

    private fun setupSpinner() {
        val spinner = requireView().findViewById<Spinner>(R.id.spinner_job_templates)

        spinner?.run{
            // The spinner is shown only when whenAttribute equals 3, the same mode that
            // callSubmitRequestAPI sends to scheduleJob.
            visibility = if(attributeCollectionController?.whenAttribute == 3) View.VISIBLE else View.GONE
        }

        val jobTemplates = attributeCollectionController?.jobTemplates
        var selectedIndex = jobTemplates?.indexOf(attributeCollectionController?.selectedJobTemplate) ?: 0

        requireView().findViewById<Spinner>(R.id.spinner_job_templates)?.let{
            // The adapter is built only once; later calls only update the selection.
            if (it.adapter == null) {
                 attributeCollectionController?.jobTemplates?.let {jobTemplatesList->
                    val jobTemplateStringList = jobTemplatesList.map { it.name }
                    context?.let {ctx->
                        val adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_item, jobTemplateStringList)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        requireView().findViewById<Spinner>(R.id.spinner_job_templates)?.adapter = adapter
                    }
                    requireView().findViewById<Spinner>(R.id.spinner_job_templates)?.onItemSelectedListener = this
                }
            }
        }
        requireView().findViewById<Spinner>(R.id.spinner_job_templates)?.setSelection(if (selectedIndex != -1) selectedIndex else 0)


    }


    /**
     * The position indexes jobTemplates directly because the spinner's adapter was built by
     * mapping that same list in the same order.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        attributeCollectionController?.let{
                it.selectedJobTemplate = it?.jobTemplates?.get(position)
        }
    }
    override fun onNothingSelected(parent: AdapterView<*>?) { }

    /**
     * Reload main screen adapter data.
     */
    private fun reloadAdapter() {
        requireView()?.findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)
                ?.let {
                    // post runs the refresh on a later pass of the main message loop, after the
                    // current callback finishes, and looks the adapter up again at that time.
                    it.post({
                        (requireView()?.findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.adapter as? OverviewFragmentAdapter)?.notifyAttributesDataChanged()
                    })
                }
    }

    /**
     * Returns if the set of Request Attributes represent an entirely valid set of information for them to
     * be able to used to submit a request.
     */
    private fun requiredResolvedAttributesPresent(ignoreIds: List<Int>): Boolean {
        // Walks the required attributes, skipping the ids in ignoreIds and any attribute not shown
        // for the current whenAttribute. At the first unresolved one it shows a dialog naming that
        // attribute and returns false. It also returns false when there is no controller.
        attributeCollectionController?.let {
            val requiredAttributes = it.requiredAttributes
            val resolvedAttributes = it.resolvedAttributes
            for (attribute in requiredAttributes!!) {
                if (!ignoreIds.contains(attribute.attributeId) && attribute.isShown(it.whenAttribute)) {
                    // An attribute counts as filled only when its id is in resolvedAttributes and
                    // its resolvedData is not null.
                    if (resolvedAttributes!!.containsKey(attribute.attributeId) && resolvedAttributes[attribute.attributeId]?.resolvedData != null) {
                    } else {
                        ViewUtil.showMessageDialog(context, attribute.displayName + " is empty!")
                        return false
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Process request submission
     */
    private fun submitRequest() {
        attributeCollectionController?.let {
            val requiredAttributes = it.requiredAttributes
            val resolvedAttributes = it.resolvedAttributes

            //  First validate all the required fields.
            if (!requiredResolvedAttributesPresent(listOf<Int>(-7))) {
                return
            }

            // Checks needed for different when cases.
            when (it.whenAttribute) {
                // Mode 1: the date_time attribute, if it holds a Calendar, must not be earlier
                // than now.
                1 -> {
                    for (attribute in requiredAttributes!!) {
                        if (attribute.name == "date_time") {
                            val firstDateTime = resolvedAttributes!![attribute.attributeId]?.resolvedData
                            if (firstDateTime is Calendar) {
                                val dateTime = DateTime(firstDateTime)
                                if (dateTime.isBefore(DateTime())) {
                                    ViewUtil.showMessageDialog(context,
                                            LanguageManager.getInstance().getString(R.string
                                                    .first_date_time_in_past))
                                    return
                                }
                            }
                        }
                    }
                }
                // Mode 3: the required attribute -4 triggers the start-moment check and -3
                // triggers the week-day check. A missing or non-Calendar value skips its check
                // through continue.
                3 -> {
                    for (attribute in requiredAttributes!!) {
                        if (attribute.attributeId == -4) {
                            val firstDateTimeObj = resolvedAttributes!![-6]?.resolvedData
                            val firstTimeObj = resolvedAttributes[-4]?.resolvedData

                            if (firstDateTimeObj !is Calendar) {
                                continue
                            }
                            val firstDateTime = DateTime(firstDateTimeObj)

                            if (firstTimeObj !is Calendar) {
                                continue
                            }
                            val firstTime = DateTime(firstTimeObj)
                            val now = DateTime()

                            // The first date (-6) combined with the first time (-4) must be
                            // later than now, otherwise the submit stops.
                            if (!firstDateTime.toLocalDate().toLocalDateTime(firstTime.toLocalTime())
                                    .isAfter(now.toLocalDateTime())) {

                                ViewUtil.showMessageDialog(context,
                                        LanguageManager.getInstance().getString(R.string.first_date_time_in_past))
                                return
                            }

                        } else if (attribute.attributeId == -3) {
                            // Reads -3 as the list of week-day choices, -6 as the first date and
                            // -2 as the until date.
                            val weekDaysObj = resolvedAttributes!![-3]?.resolvedData
                            val firstDateTimeObj = resolvedAttributes[-6]?.resolvedData
                            val untilDateTimeObj = resolvedAttributes[-2]?.resolvedData

                            if (weekDaysObj !is ArrayList<*>) {
                                continue
                            }
                            val weekDays = weekDaysObj.filterIsInstance<ListChoice>()

                            if (firstDateTimeObj !is Calendar) {
                                continue
                            }
                            val firstDateTime = DateTime(firstDateTimeObj)

                            if (untilDateTimeObj !is Calendar) {
                                continue
                            }
                            val untilDateTime = DateTime(untilDateTimeObj)

                            // Ids of the ticked week-day choices, compared against the 0-based
                            // days built below.
                            val selectedWeekDays = weekDays.filter { it.isSelected }.map { it.id }

                            // Only a range shorter than a week can miss all of the selected week days
                            val adjustedFirstDateTime = firstDateTime.plusWeeks(1)
                            // A range of a week or more contains every week day, so the check runs
                            // only when first date plus one week is not before the until date.
                            if (!adjustedFirstDateTime.isBefore(untilDateTime)) {
                                val daysOfTheWeek = mutableListOf<Int>()
                                var currentDay = DateTime(firstDateTime)
                                // Counts days from the first date to the until date, including
                                // both ends, using Joda's day of week (1 is Monday, 7 is Sunday).
                                // currentDay keeps the first date's time of day, so the until day
                                // counts only if its time is not earlier.
                                while(!(currentDay.isAfter(untilDateTime))) {
                                    daysOfTheWeek.add(currentDay.get(DateTimeFieldType.dayOfWeek()))
                                    currentDay = currentDay.plusDays(1)
                                }

                                val daysOfTheWeekMapped = daysOfTheWeek.map({
                                    var day = it
                                    // Sunday, 7 in Joda, becomes 0. For example, Friday to Sunday
                                    // gives 5, 6, 7 and then 5, 6, 0; if only id 1 is selected,
                                    // the intersection is empty and the no_valid_date dialog
                                    // appears.
                                    if (day == 7) {
                                        day = 0
                                    }
                                    day
                                })

                                val intersectedDaysOfTheWeek = mutableListOf<Int>()
                                intersectedDaysOfTheWeek.addAll(daysOfTheWeekMapped)
                                val validDaysOfTheWeek = intersectedDaysOfTheWeek.intersect(selectedWeekDays)
                                if (validDaysOfTheWeek.isEmpty()) {
                                    ViewUtil.showMessageDialog(context,
                                            LanguageManager.getInstance().getString(R.string.no_valid_date))
                                    return
                                }
                            }
                        }
                    }
                }
            }

            for (resolvedAttribute in resolvedAttributes!!.values) {
                if (resolvedAttribute.attribute.name.equals("repeat_session", true)) {
                    // The repeat_session value must hold an Int; the cast throws otherwise.
                    numberOfRepeats = resolvedAttribute.resolvedData as Int
                    if (numberOfRepeats > 1) {
                        // With more than one repeat, submission waits for this dialog: onOkClicked
                        // sends the requests and onCancelClicked sends none.
                        ViewUtil.showConfirmationMessage(null,
                                "Please acknowledge that you want $numberOfRepeats number of " +
                                        "this request type for the same conditions including date " +
                                        "and time, duration, skills etc.",
                                LanguageManager.getInstance().getString(R.string.alert_popup_confirm2),
                                LanguageManager.getInstance().getString(R.string.alert_popup_no),
                                this, context, false)
                    }
                }
            }

            // Values 0 and 1 submit once right away; any other value, negative ones included,
            // submits nothing here.
            if (numberOfRepeats == 0 || numberOfRepeats == 1) {
                callSubmitRequestAPI()
            }
        }
    }

    private fun callSubmitRequestAPI() {

        // Each response path hides this bar again, except a successful non-scheduled submit, which
        // hands off to RequestDetailsCallback.
        screen?.showLoadingBar()

        // The !! throws if no controller was injected.
        val submission = attributeCollectionController!!.createServiceRequestSubmission()
        if(attributeCollectionController?.whenAttribute == 3){
            compositeDisposable?.add(Server.getInstance()
                    .scheduleJob(UserAuth.getAuthToken(activity), submission)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        screen?.hideLoadingBar()
                        if (it.success) {
                            Log.d(RequestFormFragment.TAG, it.message.toString())
                            val builder = AlertDialog.Builder(requireContext())

                            builder.setMessage(LanguageManager.getInstance().getString(R.string.schedule_job_success))

                            // Pressing OK closes the dialog and moves the host to the jobs report.
                            builder.setPositiveButton("OK") { dialog, which ->
                                dialog.dismiss()
                                screen?.moveToJobsReport()
                            }

                            val alertDialog = builder.create()
                            alertDialog.show()
                        }
                        else{
                            // A reply with success false shows the server's message in a basic
                            // alert.
                            ViewUtil.showBasicAlertDialog(screen?.context, "", it.message, "Ok", null, null)
                        }
                    }, {
                        screen?.hideLoadingBar()
                        Toast.makeText(context, LanguageManager.getInstance().getString(R.string.general_network_error_message), Toast.LENGTH_LONG).show()
                        (it as java.lang.Throwable).printStackTrace()
                    })
            )
        }
        else {
            // This call is not tracked by compositeDisposable, so its callbacks use context?.let
            // and screen?. to cope with a detached fragment.
            Server.getInstance().submitServiceRequest(UserAuth.getAuthToken(activity), submission)
                    .enqueue(object : Callback<SendServiceRequestResponse> {
                        override fun onResponse(call: Call<SendServiceRequestResponse>, response: Response<SendServiceRequestResponse>) {
                            if (response.isSuccessful) {
                                val serviceResponse = response.body()
                                // The body is unwrapped with !!, so a successful HTTP reply with
                                // an empty body throws here.
                                if (serviceResponse!!.isSuccess) {
                                    val responseMessage = serviceResponse.message
                                    val data = HashMap<String, Int>()
                                    data["request_id"] = serviceResponse.requestId
                                    // With no activity, the chain stops here before the details
                                    // request.
                                    val currentActivity = activity ?: return
                                    // The new request id is used to fetch request details, and the
                                    // submit message goes to RequestDetailsCallback together with
                                    // this fragment.
                                    Server.getInstance().getRequestDetails(UserAuth.getAuthToken(currentActivity), data).enqueue(RequestDetailsCallback(this@RequestFormFragment, responseMessage))

                                } else {
                                    Toast.makeText(activity, serviceResponse.message, Toast.LENGTH_LONG).show()
                                    screen?.hideLoadingBar()
                                }
                            } else {
                                context?.let { Toast.makeText(it, LanguageManager.getInstance().getString(R.string.general_error_message), Toast.LENGTH_LONG).show() }
                                screen?.hideLoadingBar()
                            }
                        }

                        override fun onFailure(call: Call<SendServiceRequestResponse>, t: Throwable) {
                            context?.let { Toast.makeText(it, LanguageManager.getInstance().getString(R.string.general_network_error_message), Toast.LENGTH_LONG).show() }
                            screen?.hideLoadingBar()
                        }
                    })
        }
    }

    override fun onOkClicked() {
        // Sends numberOfRepeats separate requests, one after another without waiting; for example,
        // 3 gives three submissions and three showLoadingBar calls.
        for (i in 0..numberOfRepeats - 1) {
            callSubmitRequestAPI()
        }

    }

    override fun onCancelClicked() {
        // Sets repeat_session to 1 and writes it back without submitting, so the next press of
        // submit sends a single request.
        val repeatSessionAttribute = attributeCollectionController?.resolvedAttributes?.values?.find { it.attribute.name == "repeat_session" }
        if (repeatSessionAttribute != null) {
            repeatSessionAttribute.setResolvedData(1)
            attributeCollectionController!!.putResolvedAttribute(repeatSessionAttribute.attribute.attributeId, repeatSessionAttribute)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The controller handles the result first, then the adapter is refreshed at once instead
        // of through reloadAdapter's post.
        attributeCollectionController?.onActivityResult(requestCode, resultCode, data)
        (requireView()?.findViewById<RecyclerView>(R.id.request_interpreter_overview_recycler)?.adapter as? OverviewFragmentAdapter)?.notifyAttributesDataChanged()
    }

    companion object {

        val TAG = "RequestFormFragment"

        /**
         * The controller is set only here, so fragments must be created through this method for
         * the form to work; instanceTag defaults to 0.
         */
        fun newInstance(attributeCollectionController: AttributeCollectionController, instanceTag: Int = 0): RequestFormFragment {
            val fragment = RequestFormFragment()
            fragment.instanceTag = instanceTag
            fragment.attributeCollectionController = attributeCollectionController

            return fragment
        }

    }


}
