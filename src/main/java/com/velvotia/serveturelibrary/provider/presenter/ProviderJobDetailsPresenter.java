/*
 * Presenter for one shift seen by the worker: it keeps a fixed request id and a Request that comes
 * first from the opening intent and is then replaced by each onSingleRequestUpdated. Each user
 * action (check in, break, end job, apply, decline, remove interest) either routes to a screen
 * call or sends a server call with the auth token, and all of these server calls finish through
 * finishCallback, which hides the progress and runs a success action or shows an alert. The break
 * state read from request.getOnBreak() drives the break and check-out buttons. The break-sum logic
 * and BREAK_FORMAT are static so the review presenter can reuse them. Calling or texting the
 * requester works only after getProfileDetails has filled requesterPhone.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.dynamic.DynamicFieldsFactory;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.serverRequest.SubmitBreakRequest;
import com.velvotia.serveturelibrary.provider.view.ProviderJobDetailsBottomButton;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One shift on the worker's side: its state on screen, check in (within range), breaks, end of
 * job, interest apply/decline/remove, contact and directions. The request itself is loaded by the
 * screen's ProviderJobsBinder and handed in through onSingleRequestUpdated.
 */
public class ProviderJobDetailsPresenter extends Presenter<IProviderJobDetailsScreen, Void> {

    /** Break times are sent like this, in UTC. */
    public static final DateTimeFormatter BREAK_FORMAT = DateTimeFormat.forPattern("MMddyyyy HHmm").withZoneUTC();
    /**
     * Break action codes sent as break_action; sumBreakInMillis pairs a BREAK_START with the next
     * BREAK_END.
     */
    public static final int BREAK_START = 1;
    public static final int BREAK_END = 2;

    /**
     * Fixed for the presenter's life; removal notices and calendar requests are matched against
     * it.
     */
    private final int requestId;
    /**
     * Null until the intent extra or the first onSingleRequestUpdated supplies it; most readers
     * check for null.
     */
    private Request request;
    /**
     * Null until getProfileDetails succeeds; callRequester and sendSMS return without acting while
     * it is null or empty.
     */
    private String requesterPhone;

    public ProviderJobDetailsPresenter(IProviderJobDetailsScreen screen, int requestId, Intent intent) {
        super(screen, null);
        this.requestId = requestId;
        // The request passed in the intent lets the screen have data before the binder delivers
        // the loaded request.
        if (intent != null && intent.hasExtra("request")) {
            request = intent.getParcelableExtra("request");
        }
        // Registers the shown request id with the application as soon as the presenter exists.
        screen.setCurrentRequestIdToApplication(requestId);
    }

    public int getRequestId() {
        return requestId;
    }

    public Request getRequest() {
        return request;
    }

    public void navigateBack() {
        screen.close();
    }

    public void onSingleRequestUpdated(Request request) {
        this.request = request;
        screen.updateUI(request);
        // The break button is visible only when the status type is 1 and the request allows mobile
        // breaks; otherwise it is GONE, taking no space.
        screen.setBreakButtonVisibility(request.getStatusType() == 1 && request.isMobileBreak() ? android.view.View.VISIBLE : android.view.View.GONE);
        // Runs after the request is replaced, so the break and check-out buttons follow the new
        // onBreak value.
        checkIfRequestIsPaused();
    }

    /**
     * Loads the requester's contact data for the call and text buttons.
     */
    public void getProfileDetails(int requestId) {
        // The server selects the requester's profile by the request_id query parameter.
        Map<String, Integer> query = new HashMap<>();
        query.put("request_id", requestId);
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(screen.getContext()), query).enqueue(new Callback<ProfileInfoResponse>() {
            @Override
            public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
                // Returns without changes when the screen is gone, the call failed, or there is no
                // profile info, so the contact button keeps its previous state.
                if (screen == null || !response.isSuccessful() || response.body() == null || response.body().getProfileInfo() == null) return;
                requesterPhone = ModelUtil.getTextFieldFromProfileInfo(response.body().getProfileInfo(), "mobile_phone");
                // The contact button is enabled only when a mobile phone number was found.
                screen.setContactButton(!requesterPhone.isEmpty());
            }

            @Override
            public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {
            }
        });
    }

    /**
     * "Change" on a hired shift asks first; declining a changed assignment (declined) goes to the
     * decline flow at once.
     */
    public void changeButtonClicked(boolean declined) {
        // Does nothing unless the screen also implements the bottom buttons' listener, because the
        // decline flow lives there.
        if (!(screen instanceof ProviderJobDetailsBottomButton.ButtonsListener)) return;
        ProviderJobDetailsBottomButton.ButtonsListener listener = (ProviderJobDetailsBottomButton.ButtonsListener) screen;
        if (declined) {
            listener.onJobDeclinedClicked();
        } else {
            LanguageManager language = LanguageManager.getInstance();
            // OK on the warning runs the same decline callback; back passes null, so dismissing
            // the warning does nothing.
            screen.showAlertDialog(language.getString("general_warning_popup_title"),
                    language.getString("provider_job_details_decline_message"),
                    language.getString("alert_popup_OK"), language.getString("alert_popup_back"),
                    listener::onJobDeclinedClicked, null);
        }
    }

    /**
     * The requests with these ids were taken from the worker; if this is one of them the screen
     * says so and the service forgets it.
     */
    public void onRequestRemoved(int[] requestIds) {
        // Stops at the first matching id, so the alert shows at most once per call even if the
        // array repeats it.
        for (int id : requestIds) {
            if (id == requestId) {
                // The request is dropped from the service before the cancellation alert is shown.
                screen.removeRequestFromService(requestId);
                screen.showRequestCanceledAlertDialog();
                return;
            }
        }
    }

    /**
     * An accepted shift goes into the device calendar when the worker allows it (settings,
     * "save_to_calendar", on by default) and the app may write the calendar.
     */
    public void addRequestToCalendar(Request request) {
        // Ignores requests for other shifts, since several presenters may receive the same notice.
        if (request.getRequestId() != requestId) return;
        // A missing setting reads as true, so saving is on unless the worker turned it off.
        if (!PreferenceManager.getDefaultSharedPreferences(screen.getContext()).getBoolean("save_to_calendar", true)) return;
        if (ContextCompat.checkSelfPermission(screen.getContext(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) return;
        long calendarId;
        // Try-with-resources closes the cursor; only the first calendar returned is used, and with
        // no calendar (or a null cursor) nothing is inserted.
        try (Cursor cursor = screen.getContext().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) return;
            calendarId = cursor.getLong(0);
        }
        long start = request.getLocalRequestDateTime().getMillis();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, request.getJobPosition());
        event.put(CalendarContract.Events.EVENT_LOCATION, request.getAddress());
        event.put(CalendarContract.Events.DTSTART, start);
        // Duration is treated as minutes: a 90-minute shift starting at 09:00 ends 5,400,000 ms
        // later, at 10:30.
        event.put(CalendarContract.Events.DTEND, start + request.getDuration() * 60_000L);
        // The event is stored in the device's current time zone.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, DateTimeZone.getDefault().getID());
        screen.getContext().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
    }

    /**
     * Sum of the finished breaks (a start followed by its end); an open break is not counted.
     */
    public long getSumBreakInMillis() {
        // Returns 0 when no request has been loaded yet.
        return sumBreakInMillis(request != null ? request.getBreaks() : null);
    }

    /**
     * Walks the breaks in list order. For example START 0900, END 0915, START 1200 gives 15
     * minutes (900,000 ms), because the open 1200 break has no end. An END with no START before it
     * is skipped, and a second START before an END replaces the first.
     */
    public static long sumBreakInMillis(List<SubmitBreakRequest> breaks) {
        if (breaks == null) return 0;
        long sum = 0;
        Long start = null;
        for (SubmitBreakRequest b : breaks) {
            // Each break time is parsed as "MMddyyyy HHmm" in UTC; Joda's parseMillis throws
            // IllegalArgumentException on a string that does not match.
            long time = BREAK_FORMAT.parseMillis(b.break_datetime);
            if (b.break_action == BREAK_START) {
                start = time;
            } else if (b.break_action == BREAK_END && start != null) {
                sum += time - start;
                start = null;
            }
        }
        return sum;
    }

    public boolean isOnBreak() {
        // Any non-null value other than exactly "false" counts as on break, so "true" and "1" both
        // do.
        return request != null && request.getOnBreak() != null && !request.getOnBreak().equals("false");
    }

    /**
     * Starts or ends a break now, at the worker's position.
     */
    public void handleBreakRequest() {
        Location location = LocationUtil.getUserLocation();
        // The position falls back from the device location to the shift's coordinates, and then to
        // 0,0 when neither is known.
        double lat = location != null ? location.getLatitude() : request.getLatLng() != null ? request.getLatLng().latitude : 0;
        double lng = location != null ? location.getLongitude() : request.getLatLng() != null ? request.getLatLng().longitude : 0;
        SubmitBreakRequest breakRequest = new SubmitBreakRequest(requestId, lat, lng,
                BREAK_FORMAT.print(DateTime.now()), isOnBreak() ? BREAK_END : BREAK_START);
        // The progress keeps the content visible; finishCallback hides it again.
        screen.showLoadingBarKeepContent();
        String token = UserAuth.getAuthToken(screen.getContext());
        (isOnBreak() ? Server.getInstance().endBreak(token, breakRequest) : Server.getInstance().startBreak(token, breakRequest))
                .enqueue(finishCallback(this::refreshSessions));
    }

    public void checkIfRequestIsPaused() {
        // While on break, check-out is disabled and the button offers to end the break, matching
        // handleEndJobClick's refusal to end the job.
        if (isOnBreak()) {
            screen.disableCheckOutButton();
            screen.setBreakButtonText(LanguageManager.getInstance().getString("btn_end_break"));
        } else {
            screen.enableCheckOutButton();
            screen.setBreakButtonText(LanguageManager.getInstance().getString("btn_go_on_break"));
        }
    }

    /**
     * Check in needs the worker within the check-in radius of the shift (gps_warning_radius, in
     * meters; 0 or less: anywhere). Farther away, or with no position, the range screen decides.
     */
    public void handleCheckInClick() {
        // A missing position yields -1, which the test below treats as out of range.
        double distance = distanceToShift(LocationUtil.getUserLocation());
        int radius = DataManager.configInfo.getGpsWarningRadius();
        // With radius 200, a distance of 350 or -1 opens the range screen, while 150 checks in
        // directly; a radius of 0 checks in directly at any distance.
        if (radius > 0 && (distance < 0 || distance > radius)) {
            screen.startRangeAlertActivity(distance);
        } else {
            // true marks an in-range check in; checkInGEOAlert passes false after the worker
            // confirms an out-of-range one.
            screen.checkIn(true);
        }
    }

    /**
     * Meters from the location to the shift, -1 when either is unknown.
     */
    double distanceToShift(Location location) {
        // -1 is the "unknown" value that handleCheckInClick treats as out of range.
        if (location == null || request == null || request.getLatLng() == null) return -1;
        // The shift's stored coordinates are the target; the radius check compares this result in
        // meters.
        return LocationUtil.distanceBetweenLocationsInMeters(location.getLatitude(), location.getLongitude(),
                request.getLatLng().latitude, request.getLatLng().longitude);
    }

    /**
     * The worker confirmed checking in out of range.
     */
    public void checkInGEOAlert() {
        // Reached from the range screen when the worker checks in anyway.
        screen.checkIn(false);
    }

    public void handleEndJobClick() {
        // Ending the job is refused while a break is open; the worker must end the break first.
        if (isOnBreak()) {
            screen.showAlertDialog(LanguageManager.getInstance().getString("manual_time_entry_incomplete_break"));
        } else {
            screen.startReviewActivity();
        }
    }

    public void handleApplyClick() {
        screen.showLoadingBarKeepContent();
        // On success the screen closes and navigates to the applied list.
        Server.getInstance().applyRequest(UserAuth.getAuthToken(screen.getContext()), ModelUtil.getMapBody(requestId)).enqueue(finishCallback(() -> screen.closeNavigateToApplied()));
    }

    public void handleInterestDeclineClick() {
        // Decline and remove send the same request-id body and close the screen on success;
        // neither shows a progress bar first.
        Server.getInstance().declineRequest(UserAuth.getAuthToken(screen.getContext()), ModelUtil.getMapBody(requestId)).enqueue(finishCallback(() -> screen.close()));
    }

    public void handleInterestRemoveClick() {
        Server.getInstance().removeInterest(UserAuth.getAuthToken(screen.getContext()), ModelUtil.getMapBody(requestId)).enqueue(finishCallback(() -> screen.close()));
    }

    /**
     * Hides the progress; on success runs onSuccess, else tells why.
     */
    private Callback<BaseResponse> finishCallback(Runnable onSuccess) {
        // Shared by break, apply, decline and remove; success means a 2xx status only, the body is
        // not read.
        return new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // A callback that arrives after the screen is gone is dropped.
                if (screen == null) return;
                screen.hideLoadingBar();
                if (response.isSuccessful()) {
                    onSuccess.run();
                } else {
                    // Any non-2xx response shows the generic network error text.
                    screen.showAlertDialog(LanguageManager.getInstance().getString("general_network_error_message"));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (screen == null) return;
                screen.hideLoadingBar();
                // Transport failures show the throwable's own message.
                screen.showAlertDialog(t.getMessage());
            }
        };
    }

    /**
     * The shift changed on the server: every screen showing sessions loads them again.
     */
    private void refreshSessions() {
        // The single event asks for all sessions to reload, so lists and this details screen pick
        // up the new break state.
        RefreshDataEvent event = new RefreshDataEvent();
        event.setTypeAllSessions();
        EventBus.Companion.getInstance().putRefreshDataEvent(new ArrayList<>(Collections.singletonList(event)));
    }

    public void callRequester() {
        if (requesterPhone == null || requesterPhone.isEmpty()) return;
        // Without the CALL_PHONE permission the screen is asked to request it and no call is
        // placed.
        if (ContextCompat.checkSelfPermission(screen.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            screen.requestCallPermission();
            return;
        }
        // ACTION_CALL dials directly, which is why the permission is needed; texting uses SENDTO
        // and needs none.
        screen.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + requesterPhone)));
    }

    public void sendSMS() {
        if (requesterPhone == null || requesterPhone.isEmpty()) return;
        screen.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + requesterPhone)));
    }

    public void showDirectionsWithGoogleMaps() {
        if (request == null || request.getLatLng() == null) return;
        // Uses the google.navigation URI with the shift's latitude and longitude; it does nothing
        // when the shift has no coordinates.
        screen.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + request.getLatLng().latitude + "," + request.getLatLng().longitude)));
    }

    /**
     * The request's attributes shown read-only on the details: all but the ones the worker
     * answers (service request and decline reason attributes).
     */
    public List<DynamicField> removeAttributes() {
        // Starts empty, so a request without action attributes gives an empty list of fields.
        List<Attribute> shown = new ArrayList<>();
        if (request != null && request.getActionAttributes() != null) {
            // The hidden set is the service request attributes plus any decline reason attributes;
            // matching uses Attribute.equals through contains.
            List<Attribute> hidden = new ArrayList<>(request.getActionAttributes().getServiceRequestAttributes());
            if (request.getActionAttributes().getDeclineReasonAttribute() != null)
                hidden.addAll(request.getActionAttributes().getDeclineReasonAttribute());
            for (Attribute attribute : request.getActionAttributes().getAllAttributes()) {
                if (!hidden.contains(attribute)) shown.add(attribute);
            }
        }
        // The remaining attributes become read-only dynamic fields through the same factory the
        // review screen uses.
        return DynamicFieldsFactory.createFromActionAttributesForServiceRequest(shown);
    }
}
