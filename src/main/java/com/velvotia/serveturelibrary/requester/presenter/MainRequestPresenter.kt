/*
 * Builds the request form screen: it picks which tabs to show from the stored user's privileges,
 * then fetches attributes, locations and job templates together and loads them into one shared
 * controller. setupFragments runs during construction, so the tab list and the template-required
 * flag are fixed before getRequestFormData is called. That method zips three server calls, appends
 * locally built scheduling attributes, sorts the jobs and puts a placeholder template first, then
 * labels the tabs from each fragment's instance tag. changeWhenTypeForPosition later maps a tab
 * position back to its tag, and detachScreen cancels any pending request.
 */
package com.velvotia.serveturelibrary.requester.presenter

import android.preference.PreferenceManager
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.Attribute
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.RealmAttribute
import com.velvotia.serveturelibrary.model.RealmAttributeList
import com.velvotia.serveturelibrary.model.TypeFlags
import com.velvotia.serveturelibrary.model.requester.job.JobTemplate
import com.velvotia.serveturelibrary.model.requester.job.JobTemplatesResponse
import com.velvotia.serveturelibrary.model.response.AttributeListResponse
import com.velvotia.serveturelibrary.model.response.LocationsResponse
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController
import com.velvotia.serveturelibrary.requester.fragment.RequestFormFragment
import com.velvotia.serveturelibrary.requester.view.IMainRequestScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MainRequestPresenter(screen: IMainRequestScreen) : Presenter<IMainRequestScreen, Any>(screen, null) {

    /**
     * One controller is passed to every fragment made in setupFragments and is also filled by
     * getRequestFormData, so all tabs read and write the same form state.
     */
    val attributeCollectionController = AttributeCollectionController(screen.getActivityContext())
    /**
     * The order of this list is the tab order: positions used by getRequestFormFragmentForPosition
     * and the label order built in getRequestFormData both depend on it.
     */
    private val requestFormFragments = ArrayList<RequestFormFragment>()
    private val compositeDisposable = CompositeDisposable()

    init {
        // Runs after the property initializers above, so the controller and the list already exist
        // when fragments are created.
        setupFragments()
    }

    override fun detachScreen() {
        super.detachScreen()
        // Clearing disposes a zipped request that is still pending, so its handlers stop running
        // after detach, while the composite stays usable for later requests.
        compositeDisposable.clear()
    }

    fun getRequestFormData() {
        screen?.showLoadingBar()

        val observables = ArrayList<Observable<*>>()

        val serverInterface = Server.getInstance()

        // The attribute request asks for a single realm entry.
        val requestAttributesRequest = RealmAttributeList()
        val attr = RealmAttribute()
        attr.realm = 3
        requestAttributesRequest.realm_list = arrayListOf(attr)
        observables.add(serverInterface.getRealmAttributes(UserAuth.getAuthToken(screen.getActivityContext()), requestAttributesRequest))

        val locationsRequest = JsonObject()
        locationsRequest.addProperty("location_id", 0)
        observables.add(serverInterface.getPlacesRx(UserAuth.getAuthToken(screen.getActivityContext()), locationsRequest))

        observables.add(serverInterface.getJobs(UserAuth.getAuthToken(screen.getActivityContext())))


        // zip emits only after every source has emitted, and its array keeps the order in which
        // the observables were added above. If any request fails, only the error handler runs and
        // no tabs or attributes are set.
        val disposable = Observable.zip(observables, { it })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ it: Array<Any> ->

                    // this executes once all the request observables complete:

                    screen?.hideLoadingBar()

                    // These casts rely on the add order above; reordering the requests would make
                    // them throw ClassCastException.
                    val attributeListResponse = it[0] as AttributeListResponse
                    val locationsResponse = it[1] as LocationsResponse
                    val jobTemplatesResponse = it[2] as JobTemplatesResponse

                    val requestAttributes = attributeListResponse.attributeList

                    // If the server sent no attribute list, none of the local attributes are added
                    // and null is passed to buildAttributeData.
                    requestAttributes?.add(getStartDateAttribute())
                    requestAttributes?.add(getEndDateAttribute())
                    requestAttributes?.add(getDaysAttribute())
                    requestAttributes?.add(getWhenTypeAttribute())
                    requestAttributes?.add(getStartTimeAttribute())
                    requestAttributes?.add(getNumberOfWorkersAttribute())
                    // Select Workers is added only when the server returned an attribute named
                    // escalation_list.
                    if (requestAttributes?.find { it.name == "escalation_list" } != null) {
                        requestAttributes!!.add(getSelectWorkersAttribute())
                    }

                    // Falling back to an empty list still leaves the placeholder as one entry, so
                    // jobs.first() below cannot throw.
                    var jobs = jobTemplatesResponse.jobList ?: ArrayList()
                    // Sorts by name ignoring case. A null name on either side compares as
                    // an empty string.
                    jobs.sortWith(Comparator { o1, o2 -> (o1.name ?: "").compareTo(o2.name ?: "", true) })
                    // Inserted after sorting so the placeholder always stays at index 0 and is the
                    // default selection.
                    jobs.add(0, getCustomJobTemplate())

                    val locations = locationsResponse.locationList

                    attributeCollectionController.initLocationData(locations)
                    attributeCollectionController.buildAttributeData(requestAttributes)
                    attributeCollectionController.setDefaultDateRangeDates()
                    attributeCollectionController.setJobTemplates(jobs)
                    // Always the placeholder template, because it was inserted at index 0.
                    attributeCollectionController.setSelectedJobTemplate(jobs.first())

                    // instance tags: 1 scheduled, 2 now, 3 jobs
                    var tabTexts = ArrayList<String>()
                    // Walking the fragments in list order keeps each label at the same index as
                    // its fragment. setupFragments only creates tags 1, 2 and 3, so every fragment
                    // gets a label.
                    for (fragment in requestFormFragments) {
                        when (fragment.instanceTag) {
                            1 -> tabTexts.add(LanguageManager.getInstance().getString(R.string.tab_schedule))
                            2 -> tabTexts.add(LanguageManager.getInstance().getString(R.string.tab_now))
                            3 -> tabTexts.add(LanguageManager.getInstance().getString(R.string.tab_jobs))
                        }
                    }

                    screen?.setTabLayoutTexts(tabTexts)
                    // The screen is told last, once the controller holds locations, attributes,
                    // date defaults and templates.
                    screen?.onAttributeCollectionReady(attributeCollectionController)
                }, {
                    // On failure the loading bar is hidden and the controller is left untouched.
                    // The log line falls back to toString when there is no localized message.
                    screen?.hideLoadingBar()
                    (it as Any as java.lang.Throwable).printStackTrace()
                    Log.d(TAG, it.localizedMessage ?: it.toString())
                })

        // Kept here so detachScreen can cancel it.
        compositeDisposable.add(disposable)
    }

    /**
     * The placeholder's name depends on isJobTemplateRequired, which setupFragments sets during
     * construction; for example, a user holding privilege 81 sees "Select a template" first.
     */
    private fun getCustomJobTemplate(): JobTemplate {
        val customJob = JobTemplate()

        if (attributeCollectionController.isJobTemplateRequired) {
            customJob.name = "Select a template"
        } else {
            customJob.name = "Custom"
        }

        return customJob
    }

    private fun getStartDateAttribute(): Attribute {
        val startDate = Attribute()
        // Each locally built attribute gets its own negative id, from -1 for "when" to -7 for
        // select_workers.
        startDate.attributeId = -6
        startDate.name = "start_date"
        startDate.displayName = "Start Date"
        // The order values run upward from 95 for the start date to 100 for select workers; the
        // "when" attribute gets no order.
        startDate.order = 95
        startDate.typeFlags = TypeFlags(4, true, true, true)
        startDate.type = "date_time"
        return startDate
    }

    private fun getEndDateAttribute(): Attribute {
        val endDate = Attribute()
        endDate.attributeId = -2
        endDate.name = "end_date"
        endDate.displayName = "Date Range"
        endDate.order = 96
        endDate.typeFlags = TypeFlags(3, true, true, true)
        endDate.type = "date_range"
        return endDate
    }

    private fun getDaysAttribute(): Attribute {
        val days = Attribute()
        days.attributeId = -3
        days.name = "days"
        days.displayName = "Days"
        days.order = 97
        days.typeFlags = TypeFlags(3, true, true, true)
        days.type = "multi_list"

        val dayList = arrayListOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")

        val dayChoices = ArrayList<ListChoice>()
        // Choice ids follow list position, so Sunday is 0 and Saturday is 6.
        for ((index, name ) in dayList.withIndex()) {
            dayChoices.add(ListChoice(index, name, true))
        }
        days.choiceList = dayChoices

        return days
    }

    private fun getStartTimeAttribute(): Attribute {
        val startTime = Attribute()
        startTime.attributeId = -4
        startTime.name = "start_time"
        startTime.displayName = "Start Time"
        startTime.order = 98
        startTime.typeFlags = TypeFlags(3, true, true, true)
        startTime.type = "time"
        // The string "round-up" is stored as the default text and passed on unchanged.
        startTime.defaultText = "round-up"
        return startTime
    }

    private fun getNumberOfWorkersAttribute(): Attribute {
        val numberOfWorkers = Attribute()
        numberOfWorkers.attributeId = -5
        numberOfWorkers.name = "number_of_workers"
        numberOfWorkers.displayName = "Number of workers"
        numberOfWorkers.order = 99
        numberOfWorkers.typeFlags = TypeFlags(3, true, true, true)
        numberOfWorkers.type = "count"
        // The count ranges from 1 to 999 in steps of 1 and starts at 1.
        numberOfWorkers.minAmount = 1
        numberOfWorkers.maxAmount = 999
        numberOfWorkers.incAmount = 1
        numberOfWorkers.defaultCount = 1
        return numberOfWorkers
    }

    private fun getSelectWorkersAttribute(): Attribute {
        val workers = Attribute()
        workers.attributeId = -7
        workers.name = "select_workers"
        workers.displayName = "Select Workers"
        workers.order = 100
        workers.typeFlags = TypeFlags(0, true, true, true)
        workers.type = "multi_list"
        // The choice list starts empty rather than null.
        workers.choiceList = ArrayList()
        return workers
    }

    private fun getWhenTypeAttribute(): Attribute {
        val whenType = Attribute()
        whenType.attributeId = -1
        whenType.name = "when"

        val whenChoices = ArrayList<ListChoice>()
        // The choice ids 1, 2 and 3 are the same values as the fragment instance tags for
        // scheduled, now and jobs; only Jobs gets true as its third argument.
        val choice1 = ListChoice(1, "Scheduled", false)
        val choice2 = ListChoice(2, "Now", false)
        val choice3 = ListChoice(3, "Jobs", true)
        whenChoices.add(choice1)
        whenChoices.add(choice2)
        whenChoices.add(choice3)
        whenType.choiceList = whenChoices

        whenType.typeFlags = TypeFlags(0, true, false, true)
        whenType.type = "when"
        return whenType
    }

    private fun test_getAccordionAttribute() : Attribute {
        val accordion = Attribute()
        accordion.attributeId = -999
        accordion.name = "TEST ACCORDION"
        accordion.displayName = "TEST ACCORDION"
        accordion.widgetType = 15
        accordion.choiceList = arrayListOf(
                ListChoice(1, "Finance|Accountant|Accountant-1"),
                ListChoice(2, "Finance|Accountant|Accountant-2"),
                ListChoice(3, "Finance|Consultant|Consultant-1"),
                ListChoice(4, "Finance|Consultant|Consultant-2"),
                ListChoice(5, "Finance|Manager")
                )
        accordion.typeFlags = TypeFlags(0, true, true, true)
        accordion.type = "multi_list"
        return accordion
    }

    // tag is the instance tag of the fragment at this position
    fun changeWhenTypeForPosition(position: Int) {
        // Example: with privileges 39, 4 and 5 the tags are [3, 1, 2], so position 1 selects tag
        // 1. A position outside the list throws IndexOutOfBoundsException.
        val tag = getRequestFormFragmentForPosition(position).instanceTag
        attributeCollectionController.setWhenAttribute(tag)
    }

    private fun setupFragments() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(screen.getActivityContext())
        // With no stored user response no fragments are added at all, so the fragment count is 0.
        val userResponseString = sharedPreferences.getString("userResponse", null)
        if (userResponseString != null) {
            val userResponse = Gson().fromJson(userResponseString, UserResponse::class.java)
            val privileges = userResponse.permissionInfo
            // A user with no privileges gets two tabs, jobs and then now.
            if (privileges == null || privileges.isEmpty()) {
                requestFormFragments.add(RequestFormFragment.newInstance(attributeCollectionController, 3))
                requestFormFragments.add(RequestFormFragment.newInstance(attributeCollectionController, 2))
            } else {
                // privilege 39: jobs tab, 4: scheduled tab, 5: now tab, 81: job template required
                if (privileges!!.indexOfFirst { it.privilegeId == 39 } != -1) {
                    requestFormFragments.add(RequestFormFragment.newInstance(attributeCollectionController, 3))
                }
                if (privileges!!.indexOfFirst { it.privilegeId == 4 } != -1) {
                    requestFormFragments.add(RequestFormFragment.newInstance(attributeCollectionController, 1))
                }
                if (privileges!!.indexOfFirst { it.privilegeId == 5 } != -1) {
                    requestFormFragments.add(RequestFormFragment.newInstance(attributeCollectionController, 2))
                }

                if (privileges.indexOfFirst { it.privilegeId == 81 } != -1) {
                    // Set during construction and read later by getCustomJobTemplate when the data
                    // arrives.
                    attributeCollectionController.isJobTemplateRequired = true
                }
            }
        }
    }

    fun getRequestFormFragmentForPosition(position: Int): RequestFormFragment {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return requestFormFragments[position]
    }

    fun getRequestFormFragmentCount(): Int {
        return requestFormFragments.size
    }

    companion object {
        val TAG: String = "MainRequestPresenter"
    }

}
