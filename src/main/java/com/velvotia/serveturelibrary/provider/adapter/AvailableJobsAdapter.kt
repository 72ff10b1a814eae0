/*
 * Shows a mixed list of staffing requests, multi-request jobs and external job-search results in a
 * RecyclerView. The constructor's `requests` are narrowed into `filteredRequests` by skill choice
 * and the "now" flag, then sorted by distance or date; that list alone drives item count, view
 * types, binding and clicks. `filterRequests` runs at construction and again from
 * `setShowNowJobs`, `updateSortFilterOptions` and `setRequests`, though `setRequests` bypasses it
 * when an external job is present. `getItemViewType` chooses a row kind from the item's class, the
 * configured app and a JSON setting, and `onBindViewHolder` fills the row to match. While attached
 * to a RecyclerView, a Timer ticks once a second and rewrites the countdown text on visible
 * request rows.
 */
package com.velvotia.serveturelibrary.provider.adapter

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalAppliedJob
import com.velvotia.serveturelibrary.jobsearch.server.dynamicJS.DynamicJSExternalJob
import com.velvotia.serveturelibrary.model.AvailableListItem
import com.velvotia.serveturelibrary.model.Job
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.model.SubmissionTrackerStep
import com.velvotia.serveturelibrary.model.response.ConfigInfo
import com.velvotia.serveturelibrary.provider.SessionManager
import com.velvotia.serveturelibrary.provider.view.viewholder.AvailableItemViewHolder
import com.velvotia.serveturelibrary.provider.view.viewholder.JobViewHolder
import com.velvotia.serveturelibrary.provider.view.viewholder.RequestViewHolder
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.LocationUtil
import com.velvotia.serveturelibrary.util.ViewUtil
import com.velvotia.serveturelibrary.util.asVisibility
import java.util.Timer
import java.util.TimerTask
import org.apache.commons.lang3.StringUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat

/**
 * A null `recyclerView` turns the countdown task into a no-op. `unfilteredSkills` is the
 * allow-list of skill choices, and `submissionTrackerStatuses` feeds the tracker steps on
 * DynamicJS rows.
 */
class AvailableJobsAdapter(
    private val recyclerView : RecyclerView?, private var requests: List<AvailableListItem>?,
    private var unfilteredSkills: List<ListChoice>?,
    private var submissionTrackerStatuses: List<SubmissionTrackerStep>?,
    private val onAvailableSessionClickedListener: OnAvailableSessionClickedListener
) : RecyclerView.Adapter<AvailableItemViewHolder>() {
    /**
     * View type codes that `getItemViewType` returns and that the create and bind methods switch
     * on; REQUEST is also what any unrecognised code falls back to.
     */
    private val REQUEST = 0
    private val DYNAMIC_JS_JOB = 5;
    private val RGS_JOB = 4;
    private val BH_JOB = 3;
    private val TEMPWORKS_JOB = 2;
    private val JOB = 1;
    /**
     * Positions in this list are what RecyclerView binds and what the countdown task reads back
     * through each holder's `boundRequestIndex`.
     */
    private val filteredRequests = ArrayList<AvailableListItem>()
    /**
     * When false, `filterRequests` drops items whose `whenType` is 2.
     */
    private var showNowJobs = true

    /**
     * Receives the bound item of whichever row was tapped, of any row kind.
     */
    interface OnAvailableSessionClickedListener {
        fun onAvailableSessionClicked(request: AvailableListItem)
    }

    /**
     * Kotlin runs initializers in textual order, so this block has to stay below
     * `filteredRequests` and `showNowJobs`, both of which `filterRequests` reads.
     */
    init {
        this.filterRequests()
    }

    /**
     * These instances are never scheduled here. `onAttachedToRecyclerView` replaces both, because
     * a cancelled Timer cannot take new tasks and a TimerTask cannot be scheduled twice.
     */
    private var timer: Timer? = Timer()
    private var jobsTimeTask: JobsTimeTask? = JobsTimeTask()

    @SuppressLint("NotifyDataSetChanged")
    fun setRequests(requests: List<AvailableListItem>) {
        this.requests = requests
        // When any item is an external job-search result, skill filtering, the now-flag and the
        // distance/date sort are all skipped, and every item is shown.
        if (requests.isNotEmpty() && hasExternalJob(requests)) {
            filteredRequests.clear()
            filteredRequests.addAll(requests)
            if (filteredRequests.size > 1) {
                // Sorts by fully qualified class name, and the reverse below turns that into
                // descending order. Example: items of classes `a.X`, `b.Y`, `a.X` sort stably to
                // `a.X`, `a.X`, `b.Y`, then reverse to `b.Y`, `a.X`, `a.X`. Items of the same
                // class therefore end up in the opposite of their incoming order.
                filteredRequests.sortWith(Comparator { a: AvailableListItem, b: AvailableListItem ->
                    return@Comparator compareValues(a.javaClass.name, b.javaClass.name)
                })
            }
            filteredRequests.reverse()
        } else {
            this.filterRequests()
        }
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        timer = Timer()
        jobsTimeTask = JobsTimeTask()
        // Runs first at once, then every 1000 ms, on the Timer's own background thread rather than
        // the UI thread.
        timer?.scheduleAtFixedRate(jobsTimeTask, 0, 1000)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cancel stops further ticks and purge clears cancelled tasks from the queue. Nulling both
        // lets the next attach build fresh ones.
        timer?.cancel()
        timer?.purge()
        timer = null
        jobsTimeTask = null
    }

    /**
     * An inner class so that it can read the adapter's `recyclerView` and `filteredRequests` on
     * each tick.
     */
    private inner class JobsTimeTask : TimerTask() {
        override fun run() {
            // Refreshes the response countdown of the visible request rows
            if (recyclerView != null) {
                // View changes have to happen on the UI thread, so the loop is posted instead of
                // run on the Timer thread.
                recyclerView.post {
                    // Only children currently laid out are visited, so off-screen rows cost
                    // nothing and get fresh text when they are bound.
                    for (i in 0 until recyclerView.childCount) {
                        val viewChild = recyclerView.getChildAt(i)
                        if (viewChild != null) {
                            val viewHolder = recyclerView.getChildViewHolder(viewChild)
                            val viewType = viewHolder.itemViewType
                            if (viewType == REQUEST) {
                                // The cast holds because `onCreateViewHolder` builds a
                                // RequestViewHolder for every type except JOB.
                                val requestViewHolder = recyclerView.getChildViewHolder(viewChild) as RequestViewHolder
                                val boundRequestIndex = requestViewHolder.boundRequestIndex
                                // Guards against an index bound before the list was rebuilt with
                                // fewer items.
                                if (boundRequestIndex < filteredRequests.size) {
                                    val request = filteredRequests[boundRequestIndex]
                                    val tv_response_time = requestViewHolder.responseTime
                                    // `timeTilExpires` is read anew on each tick, so the displayed
                                    // countdown follows whatever that property returns at that
                                    // moment.
                                    tv_response_time.text = ViewUtil.createDurationStringFromMillis(request.timeTilExpires)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only JOB gets the `available_job_row` layout and a JobViewHolder. Every other code, known or
     * unknown, gets a RequestViewHolder on `available_session_row`, which the bind branches' casts
     * depend on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailableItemViewHolder {
        return if (viewType == JOB) {
            JobViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.available_job_row, parent, false))
        } else if (viewType == REQUEST) {
            RequestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.available_session_row, parent, false))
        } else if (viewType == TEMPWORKS_JOB) {
            RequestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.available_session_row, parent, false))
        }  else if (viewType == BH_JOB) {
            RequestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.available_session_row, parent, false))
        } else if (viewType == RGS_JOB) {
            RequestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.available_session_row, parent, false))
        } else if (viewType == DYNAMIC_JS_JOB) {
            RequestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.available_session_row, parent, false))
        } else {
            RequestViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.available_session_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: AvailableItemViewHolder, position: Int) {
        val item = filteredRequests[position]
        // Recorded so the countdown task can map this holder back to its item on later ticks.
        holder.boundRequestIndex = position

        val viewType = holder.itemViewType
        if (viewType == REQUEST) {
            // The bind trusts `getItemViewType`: a REQUEST row is cast straight to Request, and a
            // mismatch throws ClassCastException.
            val request = item as Request

            val requestHolder = holder as RequestViewHolder
            requestHolder.date.text = request.requestDateString
            val statusColor = request.getStatusColor(holder.itemView.resources)
            // `newDrawable().mutate()` gives this row its own drawable state, so the colour filter
            // does not tint other drawables loaded from the same resource.
            val bg = holder.itemView.resources.getDrawable(R.drawable.ic_circle).constantState!!.newDrawable().mutate()
            bg.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN)
            requestHolder.itemType.text = LanguageManager.getInstance().getString(R.string.list_item_type)
            requestHolder.statusIndicator.setBackgroundDrawable(bg)
            requestHolder.jobPosition.text = request.jobPosition
            requestHolder.time.text = request.startEndTimeString
            requestHolder.duration.text = request.durationString

            // The time block shows only when the config allows time and the request has shifts.
            if (!ConfigInfo.shouldShowTime() || request.isShiftless) {
                requestHolder.timeContainer.visibility = View.GONE
            } else {
                requestHolder.timeContainer.visibility = View.VISIBLE
            }

            if (!ConfigInfo.shouldShowDate()) {
                requestHolder.date.visibility = View.GONE
            }

            // Address detail follows the config, strictest first. Super-hide shows the state
            // alone; hide shows zip, city and state, e.g. "12345 Springfield, IL"; otherwise the
            // full location name is shown.
            if (DataManager.configInfo.isSuperHideAddress) {
                requestHolder.location.text = request.state
            } else if (DataManager.configInfo.isHideAddress) {
                requestHolder.location.text = request.zipCode + " " + request.city + ", " + request.state
            } else {
                requestHolder.location.text = request.locationFullName
            }

            // `StringUtils.isNotEmpty` is false for both null and "", so a missing zip, city or
            // state hides the whole location row.
            if (StringUtils.isNotEmpty(request.zipCode) && StringUtils.isNotEmpty(request.city) && StringUtils.isNotEmpty(request.state)) {
                requestHolder.locationHolder.visibility = View.VISIBLE
            } else {
                requestHolder.locationHolder.visibility = View.GONE
            }

            requestHolder.tvResponseTime.text = LanguageManager.getInstance().getString(R.string.response_time_label)
            // Sets the countdown at bind time so the row is correct before the next timer tick
            // arrives.
            requestHolder.responseTime.text = ViewUtil.createDurationStringFromMillis(request.timeTilExpires)
            // Checks run in order: unapplied with statusType 8, then applied, then whenType 2.
            // Only the whenType 2 branch shows the response time, also on a recycled row; every
            // other branch hides it.
            if (!request.isApplied && request.statusType == 8) {
                requestHolder.statusIndicator.setImageResource(R.drawable.img_available)
                requestHolder.hideResponseTime()
            }
            else if (request.isApplied) {
                requestHolder.statusIndicator.setImageResource(R.drawable.img_applied)
                requestHolder.hideResponseTime()
            } else if (request.whenType == 2) {
                requestHolder.statusIndicator.setImageResource(R.drawable.ic_now)
                requestHolder.showResponseTime()
            } else {
                requestHolder.statusIndicator.setImageResource(R.drawable.ic_scheduled)
                requestHolder.hideResponseTime()
            }
        } else if (viewType == JOB) {
            // A JOB row takes most of its fields from the wrapped `request`, and only the request
            // count and the date range from the Job itself.
            val request = item.request
            val job = item as Job
            val holder = holder as JobViewHolder
            val statusColor2 = request.getStatusColor(holder.itemView.resources)
            val bg2 = holder.itemView.resources.getDrawable(R.drawable.ic_circle).constantState!!.newDrawable().mutate()
            bg2.setColorFilter(statusColor2, PorterDuff.Mode.SRC_IN)
            holder.statusIndicator.setBackgroundDrawable(bg2)
            holder.itemType.text = LanguageManager.getInstance().getString(R.string.list_item_type_multi)
            holder.numberOfRequests.text = job.requestNumber.toString()

            // With no `jobPosition`, the row shows "N/A" unless an attribute named `job_title`
            // (any case) exists. When there are several, the last one scanned wins.
            if (request.jobPosition != null) {
                holder.jobPosition.text = request.jobPosition
            } else {
                holder.jobPosition.text = "N/A"
                for (attribute in request.actionAttributes.allAttributes) {
                    if (attribute.name.equals("job_title", ignoreCase = true)) {
                        holder.jobPosition.text = attribute.valueText
                    }
                }
            }

            holder.time.text = request.startEndTimeString
            holder.duration.text = request.durationString

            // Unlike request rows, super-hide applies here only when `statusType` is 8. Otherwise
            // the hide flag decides. Example: super-hide and hide both on with `statusType` 3
            // gives "zip city, state".
            if (DataManager.configInfo.isSuperHideAddress && request.statusType == 8) {
                holder.location.text = request.state
            } else if (DataManager.configInfo.isHideAddress) {
                holder.location.text = request.zipCode + " " + request.city + ", " + request.state
            } else {
                holder.location.text = request.locationFullName
            }

            if (StringUtils.isNotEmpty(request.zipCode) && StringUtils.isNotEmpty(request.city) && StringUtils.isNotEmpty(request.state)) {
                holder.locationHolder.visibility = View.VISIBLE
            } else {
                holder.locationHolder.visibility = View.GONE
            }

            // Job rows never show a countdown, and the timer task skips them because their type is
            // JOB.
            holder.hideResponseTime()

            // Same icon precedence as request rows: available, then applied, then now, then
            // scheduled.
            if (!request.isApplied && request.statusType == 8) {
                holder.statusIndicator.setImageResource(R.drawable.img_available)
            } else if (request.isApplied) {
                holder.statusIndicator.setImageResource(R.drawable.img_applied)
            } else if (request.whenType == 2) {
                holder.statusIndicator.setImageResource(R.drawable.ic_now)
            } else {
                holder.statusIndicator.setImageResource(R.drawable.ic_scheduled)
            }

            holder.availablePositions.visibility = request.availablePositionVisibility
            holder.availablePositions.text = request.availablePositionText

            // A shiftless job shows the request's single date under the start-date label; any
            // other job shows its start–end date range under the plain date label.
            holder.datePeriod.text = if (request.isShiftless) {
                request.requestDateString
            } else {
                job.startEndDateString
            }
            holder.dateLabel.text = LanguageManager.getInstance().getString(if (request.isShiftless) R.string.start_date_title else R.string.date_title)
            holder.timeContainer.visibility = (!request.isShiftless).asVisibility()

            // This is the time block's final visibility: hidden when the config disables time or
            // the request is shiftless.
            if (!ConfigInfo.shouldShowTime() || request.isShiftless) {
                holder.timeContainer.visibility = View.GONE
            } else {
                holder.timeContainer.visibility = View.VISIBLE
            }

            // Both outcomes are set here, so a recycled row never keeps a stale date visibility.
            if (!ConfigInfo.shouldShowDate()) {
                holder.datePeriod.visibility = View.GONE
            } else {
                holder.datePeriod.visibility = View.VISIBLE
            }
        } else if (viewType == TEMPWORKS_JOB) {
            // TempWorks rows fill only the date and title and hide the time and its label; the
            // location views keep whatever the holder last held.
            if (item is BaseJobSearchItem) {
                val baseJobItem = item as? BaseJobSearchItem
                val tempWorkHolder = holder as RequestViewHolder
                tempWorkHolder.date.text = baseJobItem?.startDate
                tempWorkHolder.jobPosition.text = baseJobItem?.jobTitle
                tempWorkHolder.time.visibility = View.GONE
                tempWorkHolder.tvTimeTitle.visibility = View.GONE
            }
        } else if (viewType == BH_JOB) {
            if (item is BaseJobSearchItem) {
                val baseJobItem = item as? BaseJobSearchItem
                val bhHolder = holder as RequestViewHolder

                // `startDate` is read as epoch milliseconds in a string. A null value throws at
                // `!!`, and non-digits throw NumberFormatException from `toLong`.
                val startDate = baseJobItem?.startDate?.toLong()
                val originalDateTime =
                    DateTime(startDate!!).withZone(DateTimeZone.forID("UTC"))
                val originalMillis = originalDateTime.millis
                // LocalDateTime reads the instant in the default zone. Example in UTC-5: 12:00 UTC
                // reads as 07:00 local. Only the date part is displayed.
                val newMillis: Long = originalMillis
                val localDateTime = LocalDateTime(newMillis)
                val zonedDate = localDateTime.toDateTime(DateTimeZone.getDefault())
                // `mediumDate()` is Joda's locale-dependent medium style, so only the date is
                // shown, never a time.
                val datetimeText = zonedDate.toString(DateTimeFormat.mediumDate())
                bhHolder.dateTitle.text = LanguageManager.getInstance().getString(R.string.date_title)
                bhHolder.date.text = datetimeText

                // Super-hide shows the region in place of the location string, but the row's
                // visibility below still depends on the location string being non-empty.
                if (DataManager.configInfo.isSuperHideAddress) {
                    bhHolder.location.text = baseJobItem!!.region
                } else {
                    bhHolder.location.text = baseJobItem!!.locationString
                }
                if (!baseJobItem!!.locationString.isNullOrEmpty()) {
                    bhHolder.locationHolder.visibility = View.VISIBLE
                } else {
                    bhHolder.locationHolder.visibility = View.GONE
                }
                bhHolder.jobPosition.text = baseJobItem!!.jobTitle
                bhHolder.time.visibility = View.GONE
                bhHolder.tvTimeTitle.visibility = View.GONE

                if (!ConfigInfo.shouldShowTime()) {
                    bhHolder.time.visibility = View.GONE
                }

                if (!ConfigInfo.shouldShowDate()) {
                    bhHolder.date.visibility = View.GONE
                }
            }
        } else if (viewType == RGS_JOB) {
            // RGS rows show only title and location. The location row is forced visible even when
            // the string is empty, and the date and time blocks are hidden.
            if (item is BaseJobSearchItem) {
                val baseJobItem = item as? BaseJobSearchItem
                val rgsHolder = holder as RequestViewHolder
                rgsHolder.jobPosition.text = baseJobItem?.jobTitle
                rgsHolder.location.text = baseJobItem?.locationString
                rgsHolder.locationHolder.visibility = View.VISIBLE
                rgsHolder.dateContainer.visibility = View.GONE
                rgsHolder.timeContainer.visibility = View.GONE
            }
        } else if (viewType == DYNAMIC_JS_JOB) {
            // DynamicJS rows tolerate a missing start date, unlike the Bullhorn branch.
            if (item is DynamicJSExternalJob) {
                val baseJobItem = item as? BaseJobSearchItem
                val dynamicJSHolder = holder as RequestViewHolder?

                val startDate = (baseJobItem as DynamicJSExternalJob?)?.startDate?.toLong()
                val originalDateTime =
                    DateTime(startDate ?: 0L).withZone(DateTimeZone.forID("UTC"))
                val originalMillis = originalDateTime.millis
                // LocalDateTime reads the instant in the default zone, as in the Bullhorn row above.
                val newMillis: Long = originalMillis
                val localDateTime = LocalDateTime(newMillis)
                val zonedDate = localDateTime.toDateTime(DateTimeZone.getDefault())
                val datetimeText = if (startDate == null) "" else zonedDate.toString(DateTimeFormat.mediumDate())
                dynamicJSHolder!!.dateTitle?.text = LanguageManager.getInstance().getString(R.string.date_title)
                dynamicJSHolder?.date?.text = datetimeText

                // --- Check if Date should be shown ---
                if (ConfigInfo.shouldShowDate()) {
                    dynamicJSHolder?.dateTitle?.visibility = View.VISIBLE
                    dynamicJSHolder?.date?.visibility = View.VISIBLE
                } else {
                    dynamicJSHolder?.dateTitle?.visibility = View.GONE
                    dynamicJSHolder?.date?.visibility = View.GONE
                }

                // --- Check if Address is hidden ---
                if (DataManager.configInfo.isSuperHideAddress) {
                    dynamicJSHolder?.location?.text = baseJobItem!!.region
                } else {
                    dynamicJSHolder?.location?.text = (baseJobItem as DynamicJSExternalJob?)?.locationString
                }

                // --- Check if Address exists ---
                if ((baseJobItem as DynamicJSExternalJob).locationString.length != 0) {
                    dynamicJSHolder?.locationHolder?.visibility = View.VISIBLE
                } else {
                    dynamicJSHolder?.locationHolder?.visibility = View.GONE
                }
                // As in the Bullhorn branch, time and its label are always hidden on these rows.
                dynamicJSHolder?.jobPosition?.text = baseJobItem!!.jobTitle
                dynamicJSHolder?.time?.visibility = View.GONE
                dynamicJSHolder?.tvTimeTitle?.visibility = View.GONE

                val item = item as DynamicJSExternalJob?
                val applicationStatusId = item?.statusId
                // Any non-null status id shows the tracker built from the adapter's
                // `submissionTrackerStatuses`. A null id hides it, so a recycled row does not keep
                // an old tracker.
                if (applicationStatusId != null) {
                    dynamicJSHolder?.showSubmissionTracker()
                    dynamicJSHolder?.setSubmissionTrackerSteps(
                        dynamicJSHolder?.submissionTrackerLayout!!.context,
                        submissionTrackerStatuses,
                        applicationStatusId
                    )
                } else {
                    dynamicJSHolder?.hideSubmissionTracker()
                }
            }
        } else if (item !is ExternalAppliedJob && item !is BaseJobSearchItem) {
            // Any other item is expected to be a plain request
            item as Request
        }
        // Every row kind gets a listener. It is reassigned on each bind, so a recycled view always
        // reports the item it currently shows.
        holder.itemView.isClickable = true
        holder.itemView.setOnClickListener {
            onAvailableSessionClickedListener.onAvailableSessionClicked(item)
        }
    }

    /**
     * The filtered list, not the source list, sets the row count.
     */
    override fun getItemCount(): Int {
        return filteredRequests.size
    }

    /**
     * Returns true at the first external job-search item; an empty list gives false.
     */
    private fun hasExternalJob(requests: List<AvailableListItem>) : Boolean {
        for (item in requests) {
            if (item is BaseJobSearchItem) {
                return true
            }
        }
        return false
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setShowNowJobs(showNowJobs: Boolean) {
        this.showNowJobs = showNowJobs
        this.filterRequests()
        notifyDataSetChanged()
    }

    /**
     * Always starts from an empty list, so null or empty `requests` leaves nothing shown.
     */
    private fun filterRequests() {
        this.filteredRequests.clear()
        requests?.let {
            if ((requests?.size?:0) != 0) {
                // Only the first item is checked. If it is an ExternalAppliedJob, every item is
                // copied as-is, with no filtering and no sorting.
                if (requests?.get(0) is ExternalAppliedJob) {
                    for (item in it) {
                        filteredRequests.add(item)
                    }
                } else {
                    for (item in it) {
                        if (isRequestUnfilteredBySkill(item)) {
                            // With `showNowJobs` false, items with `whenType` 2 are skipped even
                            // when their skill passes.
                            if (item.whenType == 2 && !showNowJobs) {
                                continue
                            }
                            filteredRequests.add(item)
                        }
                    }

                    // A sort location from the session switches the order from date to distance,
                    // nearest first.
                    val locationBySortOption = SessionManager.getInstance().locationBySortOption
                    if (locationBySortOption != null) {
                        if (filteredRequests.size > 1) {
                            filteredRequests.sortWith(Comparator { a: AvailableListItem, b: AvailableListItem ->
                                val distance1 = if (a.request?.targetLocation?.latLng != null) { LocationUtil.distanceBetweenLocationsInMeters(
                                    a.request!!.targetLocation.latLng!!.latitude,
                                    a.request!!.targetLocation.latLng!!.longitude,
                                    locationBySortOption.latitude,
                                    locationBySortOption.longitude
                                )
                                } else { 0 }
                                val distance2 = if (b.request?.targetLocation?.latLng != null) { LocationUtil.distanceBetweenLocationsInMeters(
                                    b.request!!.targetLocation.latLng!!.latitude,
                                    b.request!!.targetLocation.latLng!!.longitude,
                                    locationBySortOption.latitude,
                                    locationBySortOption.longitude
                                ) }
                                else { 0 }
                                return@Comparator compareValues(distance1, distance2)
                            })
                        }
                    } else {   // sort by date
                        if (filteredRequests.size > 1) {
                            // `compareValues` treats null as smaller than any value, so items
                            // without a request date come first, then the rest in ascending date
                            // order.
                            filteredRequests.sortWith(Comparator { a: AvailableListItem, b: AvailableListItem ->
                                val date1 = a.request?.requestDateTime
                                val date2 = b .request?.requestDateTime
                                return@Comparator compareValues(date1, date2)
                            })
                        }
                    }
                }
            }
        }
    }

    /**
     * Items with no request or no action attributes are rejected, so `filterRequests` never shows
     * them.
     */
    private fun isRequestUnfilteredBySkill(request: AvailableListItem) : Boolean {
        if (request.request != null && request.request.actionAttributes != null) {
            val requestSkillAttribute = request.request.actionAttributes.skillAttribute
            val valueList = requestSkillAttribute.valueList
            // Passes when the item has no skill value, when no skill filter is set, or when the
            // item's first skill value is in the filter. Only the first value counts. Example:
            // values [X, Y] against filter [Y] fails. `!!` is needed because a mutable property
            // cannot be smart-cast.
            return valueList == null || valueList.isEmpty() || unfilteredSkills == null || unfilteredSkills!!.isEmpty() || unfilteredSkills!!.contains(valueList[0])
        }
        return false
    }

    override fun getItemViewType(position: Int): Int {

        // External job-search items get their row kind from the configured app. All other items
        // are JOB or REQUEST by their `isJob` flag.
        if (filteredRequests[position] is BaseJobSearchItem) {
            val appId = Config.getInstance().appId

            val appName = AppConfig.getAppName(appId)

            return when (appName) {
                AppName.rphOnTheGo -> BH_JOB

                AppName.jobPro -> BH_JOB

                AppName.pridestaffEdge -> BH_JOB

                AppName.insuranceReliefEdge -> BH_JOB

                AppName.pridestaffFinancialEdge -> BH_JOB

                AppName.rxReliefEdge -> BH_JOB

                AppName.hiredynamics -> TEMPWORKS_JOB

                AppName.oppengine -> BH_JOB

                AppName.staffmark -> RGS_JOB

                AppName.gigworkx -> BH_JOB

                AppName.archworks -> BH_JOB

                AppName.coregroup -> BH_JOB

                AppName.gospindle -> BH_JOB

                AppName.gqr -> BH_JOB

                else -> {
                    // Unlisted apps use the DynamicJS row only when the app-settings flag is on.
                    // That JSON is parsed again on every call for such an item.
                    if (isDynamicJSEnabled()) {
                        DYNAMIC_JS_JOB
                    } else {
                        REQUEST
                    }

                }
            }
        }

        val item = filteredRequests[position]
        return if (item.isJob) JOB else REQUEST
    }

    /**
     * Passing null or an empty list lets every skill through `isRequestUnfilteredBySkill`.
     */
    fun updateSortFilterOptions(unfilteredSkills: List<ListChoice>?) {
        this.unfilteredSkills = unfilteredSkills
        filterRequests()
        notifyDataSetChanged()
    }

    /**
     * Reads `is_job_search_enabled` from the app-settings JSON.
     */
    private fun isDynamicJSEnabled() : Boolean {
        var isEnabled = false
        try {
            // --- Parse app settings into a Map ---
            val appSetting = Config.getInstance().defaultInitialDataResponse.getGeneralName("app_settings")
            val str = appSetting.data_content
            // Gson maps JSON booleans to Boolean, so the cast below works for true/false. A
            // missing key yields null, and that cast throws, landing in the catch below.
            val map = Gson().fromJson(str, HashMap::class.java) as HashMap<String, Any>

            isEnabled = (map["is_job_search_enabled"] as Boolean)
        } catch (ex: Exception) {
            // --- Missing or malformed settings leave DynamicJS disabled ---
        }

        // False unless the parse succeeded and the flag is true. A missing setting, malformed JSON
        // or a non-boolean value all end in the catch and leave it false.
        return isEnabled
    }

    companion object{
        private const val TAG = "JobsTimeTask"
    }
}
