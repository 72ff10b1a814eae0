/*
 * Models a shift as sent by the backend and turns its raw texts into values the screens use. Times
 * stay as UTC ISO-8601 strings until asked for; private helpers parse them, move them to the
 * device zone, or measure them against the current clock, and the public getters format the result
 * as dates, times and spans. Status colour and title come from the nested Status object, which may
 * be absent. Static lookups read the worker's sessions from DataManager, and removeFromCalendar
 * deletes matching device calendar events.
 */
package com.velvotia.serveturelibrary.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.serverRequest.SubmitBreakRequest;
import com.velvotia.serveturelibrary.model.targetLocation.TargetLocation;
import com.velvotia.serveturelibrary.util.DataManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.Date;
import java.util.List;

/**
 * A shift (service request) as the backend sends it. Times are UTC ISO-8601 texts; the getters
 * give them as UTC DateTime, device-local DateTime/LocalDateTime, or millis from now.
 * Status types: 1 active, 2 hired, 3 awaiting response, 4 open, 5 complete, 6 denied,
 * 7 cancelled, 8/9 interest. When types: 1 scheduled, 2 now.
 */
public class Request extends GsonParcelable implements AvailableListItem {

    private int requestId;
    private int jobId;
    private int jobInstance;
    private int jobOrderId;
    private String externalJobOrderId;
    private int providerId;
    /**
     * Null until a status is given; the status getters treat that as type 0 with an empty title.
     */
    public Status status;
    private int whenType;
    private boolean isBundled;
    private boolean isShiftless;
    private boolean isApplied;
    private boolean isCheckInEnabled;
    private boolean isMobileBreak;
    private boolean isServiceComplete;
    private boolean isRequesterComplete;
    private boolean forceCancelled;
    private String jobTitle;
    /**
     * Shift start as UTC ISO-8601 text; every date, time and day string is derived from it.
     */
    private String requestDate;
    /**
     * Shift length in minutes, added to the start for the end time and split into hours and
     * minutes for display.
     */
    private int duration;
    private String expirationDatetime;
    private String providerArrivalDatetime;
    private String maxEtaDatetime;
    private int requestWait;
    private String checkInDate;
    private String lastBreakStartDatetime;
    private String onBreak;
    private String location;
    private String address;
    private String city;
    private String state;
    private String zipCode;
    /**
     * Both coordinates must be present for getLatLng to use them.
     */
    private Double latitude;
    private Double longitude;
    private TargetLocation targetLocation;
    private int availablePositions;
    private String cancelledReason;
    private String requesterFirstName;
    private String serviceProviderFirstName;
    private String specialInstructions;
    private List<ListChoice> specialties;
    private List<ListChoice> vaccinations;
    private List<Provider> providerList;
    private Interpreter interpreter;
    private Interpreter acceptedInterpreter;
    private InterpreterReview interpreterReview;
    private ActionAttributes actionAttributes;
    private List<SubmitBreakRequest> breaks;
    private Date submittedCheckinDate;
    private Date submittedCheckoutDate;
    private int breakTime;
    private boolean overrideBreaks;

    public Request() {
    }

    /**
     * One of the worker's latest sessions (kept by DataManager), or null.
     */
    public static Request getRequestById(int requestId) {
        // Linear search; the first session with the id wins.
        for (Request request : DataManager.getSessions()) {
            if (request.requestId == requestId) return request;
        }
        return null;
    }

    /**
     * The worker's latest sessions (kept by DataManager).
     */
    public static List<Request> getStoredRequests() {
        // A fresh list, so adding or removing entries leaves DataManager's list untouched; the
        // Request objects themselves are shared.
        return new java.util.ArrayList<>(DataManager.getSessions());
    }

    private static DateTime parseUtc(String text) {
        // Null or empty text gives null, so every getter built on it returns null, "" or 0 for a
        // missing time; non-empty text is parsed as ISO-8601 and fixed to UTC.
        return text == null || text.isEmpty() ? null : new DateTime(text, DateTimeZone.UTC);
    }

    private static DateTime toLocal(DateTime utc) {
        // Same instant, shown in the device's default zone.
        return utc == null ? null : utc.withZone(DateTimeZone.getDefault());
    }

    private static long millisFromNow(String text) {
        DateTime time = parseUtc(text);
        // A missing time reads as 0, the same as "now". Example: an expiration ten minutes ahead
        // gives about 600000; one five minutes past gives about -300000.
        return time == null ? 0 : time.getMillis() - System.currentTimeMillis();
    }

    public int getRequestId() { return requestId; }
    @Override public int getJobId() { return jobId; }
    @Override public int getJobInstanceId() { return jobInstance; }
    public int getJobOrderId() { return jobOrderId; }
    public void setJobOrderId(int jobOrderId) { this.jobOrderId = jobOrderId; }
    public String getExternalJobOrderId() { return externalJobOrderId; }
    public int getProviderId() { return providerId; }
    @Override public int getWhenType() { return whenType; }
    public String getJobPosition() { return jobTitle; }
    public int getDuration() { return duration; }
    public int getRequestWait() { return requestWait; }
    public String getLocation() { return location; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getZipCode() { return zipCode; }
    public TargetLocation getTargetLocation() { return targetLocation; }
    public String getCancelledReason() { return cancelledReason; }
    public String getRequesterFirstName() { return requesterFirstName; }
    public String getServiceProviderFirstName() { return serviceProviderFirstName; }
    public String getSpecialInstructions() { return specialInstructions; }
    public List<ListChoice> getSpecialties() { return specialties; }
    public List<ListChoice> getVaccinations() { return vaccinations; }
    public List<Provider> getProviderList() { return providerList; }
    public Interpreter getInterpreter() { return interpreter; }
    public Interpreter getAcceptedInterpreter() { return acceptedInterpreter; }
    public InterpreterReview getInterpreterReview() { return interpreterReview; }
    public void setInterpreterReview(InterpreterReview interpreterReview) { this.interpreterReview = interpreterReview; }
    public ActionAttributes getActionAttributes() { return actionAttributes; }
    /** The time the current break started, or null when not on a break. */
    public String getOnBreak() { return onBreak; }
    public boolean isBundled() { return isBundled; }
    public boolean isShiftless() { return isShiftless; }
    public boolean isApplied() { return isApplied; }
    public boolean isCheckInEnabled() { return isCheckInEnabled; }
    public boolean isMobileBreak() { return isMobileBreak; }
    public boolean isServiceComplete() { return isServiceComplete; }
    public boolean isRequesterComplete() { return isRequesterComplete; }
    public boolean wasForceCancelled() { return forceCancelled; }
    public List<SubmitBreakRequest> getBreaks() { return breaks; }
    public void setBreaks(List<SubmitBreakRequest> breaks) { this.breaks = breaks; }
    public Date getCheckinDate() { return submittedCheckinDate; }
    public void setCheckinDate(Date checkinDate) { this.submittedCheckinDate = checkinDate; }
    public Date getCheckoutDate() { return submittedCheckoutDate; }
    public void setCheckoutDate(Date checkoutDate) { this.submittedCheckoutDate = checkoutDate; }
    public int getBreakTime() { return breakTime; }
    public void setBreakTime(int breakTime) { this.breakTime = breakTime; }
    public boolean isOverrideBreaks() { return overrideBreaks; }
    public void setOverrideBreaks(boolean overrideBreaks) { this.overrideBreaks = overrideBreaks; }

    /** A request of a job order is listed with the other requests of its job. */
    @Override
    public boolean isJob() {
        // Any positive job id counts, whatever the when type.
        return jobId > 0;
    }

    @Override
    public Request getRequest() {
        return this;
    }

    @Override
    public void appendRequest(Request request) {
    }

    @Override
    public LatLng getPosition() {
        // The map uses the same fallback as getLatLng.
        return getLatLng();
    }

    /** The request's coordinates, else its target location's, else null. */
    public LatLng getLatLng() {
        // Own coordinates take priority; the target location is used only when either one is
        // missing.
        if (latitude != null && longitude != null) return new LatLng(latitude, longitude);
        return targetLocation != null ? targetLocation.getLatLng() : null;
    }

    public int getStatusType() {
        // 0 when there is no status, which getStatusColor shows as cancelled.
        return status == null ? 0 : status.type;
    }

    public void setStatusType(int statusType) {
        // A newly created Status has no name, so getStatusTitle reads "" until one is set.
        if (status == null) status = new Status(statusType);
        else status.type = statusType;
    }

    public String getStatusTitle() {
        return status == null || status.name == null ? "" : status.name;
    }

    public int getStatusColor(Resources resources) {
        int color;
        switch (getStatusType()) {
            // Type 7, 0 and any unlisted value fall to the default cancelled colour; 8 and 9 share
            // one colour. Example: type 9 gives request_status_interest.
            case 1: color = R.color.request_status_active; break;
            case 2: color = R.color.request_status_hired; break;
            case 3: color = R.color.request_status_awaiting; break;
            case 4: color = R.color.request_status_open; break;
            case 5: color = R.color.request_status_complete; break;
            case 6: color = R.color.request_status_denied; break;
            case 8:
            case 9: color = R.color.request_status_interest; break;
            default: color = R.color.request_status_cancelled;
        }
        return resources.getColor(color);
    }

    /**
     * Same status type; with compareTitles, also the same status title.
     */
    public boolean isSameStatus(Request other, boolean compareTitles) {
        // A null other is never the same; titles are compared only when asked, and a missing title
        // counts as "".
        return other != null && getStatusType() == other.getStatusType()
                && (!compareTitles || getStatusTitle().equals(other.getStatusTitle()));
    }

    public DateTime getRequestDateTime() {
        return parseUtc(requestDate);
    }

    public DateTime getLocalRequestDateTime() {
        return toLocal(getRequestDateTime());
    }

    /** The local time at which the offer expires. */
    public LocalDateTime getLocaleDateTime() {
        // Converts the UTC expiration to the device zone before dropping the zone, so the
        // wall-clock time is local.
        DateTime expiration = toLocal(parseUtc(expirationDatetime));
        return expiration == null ? null : expiration.toLocalDateTime();
    }

    public DateTime getLocalCheckInDateTime() {
        return toLocal(parseUtc(checkInDate));
    }

    public LocalDateTime getCheckInDateTime() {
        DateTime checkin = getLocalCheckInDateTime();
        return checkin == null ? null : checkin.toLocalDateTime();
    }

    public DateTime getLocalLastBreakStartTime() {
        return toLocal(parseUtc(lastBreakStartDatetime));
    }

    /** Millis until the offer expires (negative once expired). */
    @Override
    public long getTimeTilExpires() {
        return millisFromNow(expirationDatetime);
    }

    public long getTimeUntilProviderArrives() {
        return millisFromNow(providerArrivalDatetime);
    }

    /** Millis left until the latest arrival the requester accepts. */
    public long getMaxEtaTime() {
        return millisFromNow(maxEtaDatetime);
    }

    private String formatLocal(DateTime time, String pattern) {
        // Prints in the zone of the given DateTime, which the callers set to the device zone, and
        // a null time prints as "".
        return time == null ? "" : DateTimeFormat.forPattern(pattern).print(time);
    }

    /** e.g. "Dec 17, 2026" */
    public String getRequestDateString() {
        return formatLocal(getLocalRequestDateTime(), "MMM d, yyyy");
    }

    /** e.g. "9:00 AM" */
    public String getRequestTime() {
        return formatLocal(getLocalRequestDateTime(), "h:mm a");
    }

    /** e.g. "Thursday" */
    public String getDayText() {
        return formatLocal(getLocalRequestDateTime(), "EEEE");
    }

    /** e.g. "9:00 AM - 5:00 PM" */
    public String getStartEndTimeString() {
        DateTime start = getLocalRequestDateTime();
        if (start == null) return "";
        // End is start plus duration minutes. Example: 9:00 AM with 510 minutes gives "9:00 AM -
        // 5:30 PM".
        return formatLocal(start, "h:mm a") + " - " + formatLocal(start.plusMinutes(duration), "h:mm a");
    }

    /** e.g. "8 hrs 30 mins", "45 mins" */
    public String getDurationString() {
        // Example: 510 gives "8 hrs 30 mins", 60 gives "1 hr", 45 gives "45 mins", and 0 gives "0
        // mins" because minutes are shown whenever hours is zero.
        int hours = duration / 60, minutes = duration % 60;
        String text = hours > 0 ? hours + (hours == 1 ? " hr" : " hrs") : "";
        if (minutes > 0 || hours == 0) text += (text.isEmpty() ? "" : " ") + minutes + " mins";
        return text;
    }

    /** e.g. "12 Main St, Springfield, IL 12345" */
    public String getLocationFullName() {
        StringBuilder name = new StringBuilder();
        // Null or empty parts are skipped and the rest joined by ", ".
        for (String part : new String[]{address, city}) {
            if (part != null && !part.isEmpty()) name.append(name.length() > 0 ? ", " : "").append(part);
        }
        if (state != null && !state.isEmpty()) name.append(name.length() > 0 ? ", " : "").append(state);
        // The zip follows with a space, not a comma. Example: address "12 Main St", no city, state
        // "IL", zip "12345" gives "12 Main St, IL 12345".
        if (zipCode != null && !zipCode.isEmpty()) name.append(name.length() > 0 ? " " : "").append(zipCode);
        return name.toString();
    }

    /** e.g. "Springfield, IL" */
    public String getShortAddress() {
        // Without a city the state alone is returned, or "" when it is null.
        if (city == null || city.isEmpty()) return state == null ? "" : state;
        return state == null || state.isEmpty() ? city : city + ", " + state;
    }

    public int getAvailablePositionVisibility() {
        // Hides the position line when the count is zero or below.
        return availablePositions > 0 ? View.VISIBLE : View.GONE;
    }

    public String getAvailablePositionText() {
        return availablePositions + (availablePositions == 1 ? " position available" : " positions available");
    }

    public void infoPrintStatus() {
        Log.i("Request", "Request " + requestId + " status " + getStatusType() + " (" + getStatusTitle() + ")");
    }

    /**
     * Deletes the device calendar events of this request: those titled with its job position and
     * starting at its time. Without calendar permission nothing is deleted.
     */
    public void removeFromCalendar(Context context) {
        // Without a parsed start there is no time to match, so nothing is deleted.
        DateTime start = getLocalRequestDateTime();
        if (start == null) return;
        try {
            ContentResolver resolver = context.getContentResolver();
            // Matches on exact title and start millis; the millis are the same instant whether the
            // DateTime is in UTC or local time.
            resolver.delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?",
                    new String[]{String.valueOf(jobTitle), String.valueOf(start.getMillis())});
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing calendar permission or a rejected query is logged and the request goes on
            // unchanged.
            Log.w("Request", "Calendar not updated: " + e.getMessage());
        }
    }

    /**
     * Parcelling is handled by GsonParcelable's creator for this class.
     */
    public static final Creator<Request> CREATOR = GsonParcelable.creator(Request.class);
}
