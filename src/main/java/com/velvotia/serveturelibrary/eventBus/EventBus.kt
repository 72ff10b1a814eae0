/*
 * Connects publishers and subscribers across the app through one shared instance, reached by
 * getInstance, with one RxJava subject per event type. Each putX forwards its argument to that
 * type's subject, and each getX returns the same subject typed as an Observable, so callers see
 * only subscribe operations. PublishSubjects keep nothing: a subscriber sees only events put after
 * it subscribed, and an event put while nobody listens is lost. toSerialized makes puts from
 * several threads reach subscribers one at a time.
 */
package com.velvotia.serveturelibrary.eventBus

import com.velvotia.serveturelibrary.eventBus.provider.AddReminderEvent
import com.velvotia.serveturelibrary.eventBus.provider.AddRequestToCalendarEvent
import com.velvotia.serveturelibrary.eventBus.provider.AvailableRequestsUpdatedEvent
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent
import com.velvotia.serveturelibrary.eventBus.provider.DeletePreShiftRemindersEvent
import com.velvotia.serveturelibrary.eventBus.provider.EmployStreamAuthenticatedEvent
import com.velvotia.serveturelibrary.eventBus.provider.JobOrderCancelledProviderEvent
import com.velvotia.serveturelibrary.eventBus.provider.RequestUnavailableEvent
import com.velvotia.serveturelibrary.eventBus.provider.SessionsUpdatedEvent
import com.velvotia.serveturelibrary.eventBus.provider.UpdateRequestToCalendarEvent
import com.velvotia.serveturelibrary.eventBus.requester.JobOrderCancelledEvent
import com.velvotia.serveturelibrary.eventBus.requester.RequestCancelEvent
import com.velvotia.serveturelibrary.eventBus.requester.RequestUpdateEvent
import com.velvotia.serveturelibrary.provider.view.calendar.model.ToggleEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.ArrayList

/**
 * App-wide events: each kind has one subject; putX hands an event to everyone subscribed to getX
 * at that moment.
 */
class EventBus private constructor() {

    /**
     * Unlike the other subjects, this one carries a whole list per emission, so several refresh
     * items reach subscribers together as a single event.
     */
    private val refreshDataEvent: Subject<ArrayList<RefreshDataEvent>> = PublishSubject.create<ArrayList<RefreshDataEvent>>().toSerialized()
    /**
     * Without toSerialized, onNext calls from two threads could overlap, which RxJava's observer
     * contract forbids.
     */
    private val refreshRequestEvent: Subject<RefreshRequestEvent> = PublishSubject.create<RefreshRequestEvent>().toSerialized()
    private val requestUpdateEvent: Subject<RequestUpdateEvent> = PublishSubject.create<RequestUpdateEvent>().toSerialized()
    private val sessionUpdatedEvent: Subject<SessionsUpdatedEvent> = PublishSubject.create<SessionsUpdatedEvent>().toSerialized()
    private val deletePreShiftRemindersEvent: Subject<DeletePreShiftRemindersEvent> = PublishSubject.create<DeletePreShiftRemindersEvent>().toSerialized()
    private val removeJobEvent: Subject<RemoveJobEvent> = PublishSubject.create<RemoveJobEvent>().toSerialized()
    private val jobOrderCancelledProviderEvent: Subject<JobOrderCancelledProviderEvent> = PublishSubject.create<JobOrderCancelledProviderEvent>().toSerialized()
    private val changeTabEvent: Subject<ChangeTabEvent> = PublishSubject.create<ChangeTabEvent>().toSerialized()
    private val jobOrderCancelledEvent: Subject<JobOrderCancelledEvent> = PublishSubject.create<JobOrderCancelledEvent>().toSerialized()
    private val cancelRequestEvent: Subject<RequestCancelEvent> = PublishSubject.create<RequestCancelEvent>().toSerialized()
    private val submitReviewEvent: Subject<SubmitReviewEvent> = PublishSubject.create<SubmitReviewEvent>().toSerialized()
    private val requestCreatedEvent: Subject<RequestCreatedEvent> = PublishSubject.create<RequestCreatedEvent>().toSerialized()
    private val updateRequestToCalendarEvent: Subject<UpdateRequestToCalendarEvent> = PublishSubject.create<UpdateRequestToCalendarEvent>().toSerialized()
    private val addReminderEvent: Subject<AddReminderEvent> = PublishSubject.create<AddReminderEvent>().toSerialized()
    private val toggleEvent: Subject<ToggleEvent> = PublishSubject.create<ToggleEvent>().toSerialized()
    private val addRequestToCalendarEvent: Subject<AddRequestToCalendarEvent> = PublishSubject.create<AddRequestToCalendarEvent>().toSerialized()
    private val requestUnavailableEvent: Subject<RequestUnavailableEvent> = PublishSubject.create<RequestUnavailableEvent>().toSerialized()
    private val employStreamAuthenticatedEvent: Subject<EmployStreamAuthenticatedEvent> = PublishSubject.create<EmployStreamAuthenticatedEvent>().toSerialized()
    /**
     * Nothing here calls onComplete or onError, so no subscription ends on its own; each
     * subscriber has to dispose its own subscription, or it stays attached to this app-wide
     * instance.
     */
    private val availableRequestsUpdatedEvent: Subject<AvailableRequestsUpdatedEvent> = PublishSubject.create<AvailableRequestsUpdatedEvent>().toSerialized()

    /**
     * Delivery is synchronous: subscribers' callbacks run inside this call, unless another thread
     * is emitting at that moment, in which case the serialized subject queues the event for that
     * thread to deliver.
     */
    fun putRefreshDataEvent(event: ArrayList<RefreshDataEvent>) = refreshDataEvent.onNext(event)
    fun getRefreshDataEvent(): Observable<ArrayList<RefreshDataEvent>> = refreshDataEvent

    /**
     * Each RefreshRequestEvent is its own emission, unlike the list sent by putRefreshDataEvent.
     */
    fun putRefreshRequestEvent(event: RefreshRequestEvent) = refreshRequestEvent.onNext(event)
    fun getRefreshRequestEvent(): Observable<RefreshRequestEvent> = refreshRequestEvent

    fun putRequestUpdateEvent(event: RequestUpdateEvent) = requestUpdateEvent.onNext(event)
    fun getRequestUpdateEvent(): Observable<RequestUpdateEvent> = requestUpdateEvent

    fun putSessionUpdatedEvent(event: SessionsUpdatedEvent) = sessionUpdatedEvent.onNext(event)
    fun getSessionUpdatedEvent(): Observable<SessionsUpdatedEvent> = sessionUpdatedEvent

    fun putDeletePreShiftRemindersEvent(event: DeletePreShiftRemindersEvent) = deletePreShiftRemindersEvent.onNext(event)
    fun getDeletePreShiftRemindersEvent(): Observable<DeletePreShiftRemindersEvent> = deletePreShiftRemindersEvent

    /**
     * The event object reaches every subscriber unchanged, so all of them share it; a change one
     * subscriber makes, such as setting RemoveJobEvent's unbundled flag, is seen by the others.
     */
    fun putRemoveJobEvent(event: RemoveJobEvent) = removeJobEvent.onNext(event)
    fun getRemoveJobEvent(): Observable<RemoveJobEvent> = removeJobEvent

    fun putJobOrderCancelledProviderEvent(event: JobOrderCancelledProviderEvent) = jobOrderCancelledProviderEvent.onNext(event)
    fun getJobOrderCancelledProviderEvent(): Observable<JobOrderCancelledProviderEvent> = jobOrderCancelledProviderEvent

    fun putChangeTabEvent(event: ChangeTabEvent) = changeTabEvent.onNext(event)
    fun getChangeTabEvent(): Observable<ChangeTabEvent> = changeTabEvent

    /**
     * This subject is separate from jobOrderCancelledProviderEvent: this one carries ids, the
     * other a list of requests, and subscribers of one never see puts to the other.
     */
    fun putJobOrderCancelledEvent(event: JobOrderCancelledEvent) = jobOrderCancelledEvent.onNext(event)
    fun getJobOrderCancelledEvent(): Observable<JobOrderCancelledEvent> = jobOrderCancelledEvent

    fun putCancelRequestEvent(event: RequestCancelEvent) = cancelRequestEvent.onNext(event)
    fun getCancelRequestEvent(): Observable<RequestCancelEvent> = cancelRequestEvent

    fun putSubmitReviewEvent(event: SubmitReviewEvent) = submitReviewEvent.onNext(event)
    fun getSubmitReviewEvent(): Observable<SubmitReviewEvent> = submitReviewEvent

    fun putRequestCreatedEvent(event: RequestCreatedEvent) = requestCreatedEvent.onNext(event)
    fun getRequestCreatedEvent(): Observable<RequestCreatedEvent> = requestCreatedEvent

    fun putUpdateRequestToCalendarEvent(event: UpdateRequestToCalendarEvent) = updateRequestToCalendarEvent.onNext(event)
    fun getUpdateRequestToCalendarEvent(): Observable<UpdateRequestToCalendarEvent> = updateRequestToCalendarEvent

    fun putAddReminderEvent(event: AddReminderEvent) = addReminderEvent.onNext(event)
    fun getAddReminderEvent(): Observable<AddReminderEvent> = addReminderEvent

    fun putToggleEvent(event: ToggleEvent) = toggleEvent.onNext(event)
    fun getToggleEvent(): Observable<ToggleEvent> = toggleEvent

    fun putAddRequestToCalendarEvent(event: AddRequestToCalendarEvent) = addRequestToCalendarEvent.onNext(event)
    fun getAddRequestToCalendarEvent(): Observable<AddRequestToCalendarEvent> = addRequestToCalendarEvent

    fun putRequestUnavailableEvent(event: RequestUnavailableEvent) = requestUnavailableEvent.onNext(event)
    fun getRequestUnavailableEvent(): Observable<RequestUnavailableEvent> = requestUnavailableEvent

    /**
     * The put and get names differ here, but both use employStreamAuthenticatedEvent.
     */
    fun putESAuthenticationFinishedEvent(event: EmployStreamAuthenticatedEvent) = employStreamAuthenticatedEvent.onNext(event)
    fun getEmployStreamAuthenticatedEvent(): Observable<EmployStreamAuthenticatedEvent> = employStreamAuthenticatedEvent

    fun putAvailableRequestsUpdatedEvent(event: AvailableRequestsUpdatedEvent) = availableRequestsUpdatedEvent.onNext(event)
    fun getAvailableRequestsUpdatedEvent(): Observable<AvailableRequestsUpdatedEvent> = availableRequestsUpdatedEvent

    companion object {
        /**
         * Created once, when the companion is first loaded, so every getInstance call returns this
         * object and all puts and subscriptions meet on the same subjects.
         */
        private val instance = EventBus()

        @JvmStatic
        fun getInstance(): EventBus = instance
    }
}
