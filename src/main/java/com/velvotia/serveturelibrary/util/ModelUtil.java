/*
 * Utility helpers that turn server model data into values the app uses. They read profile fields
 * by name from ProfileInfo lists, pull a "value" entry out of JSON, adjust dates to the device
 * zone, and build request bodies. They also check for local JPEG files, group job requests into
 * Job entries for one list, and assemble an ExternalAppliedJob from two ExternalJob records. All
 * methods are static and keep no shared state.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.jobsearch.model.ExternalAppliedJob;
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJob;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ModelUtil {

    /**
     * Names are matched case-insensitively, and only the first match counts. A JSON null, an empty
     * list or no matching name all give "".
     */
    public static String getTextFieldFromProfileInfo(List<ProfileInfo> profileInfoList, String type) {
        for (ProfileInfo profileInfo : profileInfoList) {
            if (profileInfo.getName().equalsIgnoreCase(type)) {
              JsonElement jsonElement = profileInfo.getData();
              if (jsonElement.isJsonNull()){
                  return "";
              }else {
                  return jsonElement.getAsString();
              }

            }
        }

        return "";
    }
    /**
     * Returns the name of the first selected choice in the first entry whose name matches. If that
     * entry has no selected choice, the search goes on through later entries with the same name
     * before falling back to "".
     */
    public static String getSingleListFieldFromProfileInfo(List<ProfileInfo> profileInfoList, String type) {
        for (ProfileInfo profileInfo : profileInfoList) {
            if (profileInfo.getName().equalsIgnoreCase(type)) {
                for (ListChoice listChoice : profileInfo.getChoiceList()) {
                    if (listChoice.isSelected()) {
                        return listChoice.getName();
                    }
                }
            }
        }

        return "";
    }
//Return a List of listChoice when you have more than one selection
    public static List<ListChoice> getMultiListFieldFromProfileInfo(List<ProfileInfo> profileInfoList, String type) {
        for (ProfileInfo profileInfo : profileInfoList) {
            if (profileInfo.getName().equalsIgnoreCase(type)) {
                List<ListChoice> listChoiceList = new ArrayList<>();
                listChoiceList.addAll(profileInfo.getChoiceList());
                return listChoiceList;
            }
        }
        return  null;
    }
    /**
     * Matching is by substring, so keys such as "value" or "data_value" both qualify. The first
     * qualifying key in the object's iteration order wins.
     */
    public static JsonElement getJsonDataElement(JsonObject jsonObject){
        for (Map.Entry<String, JsonElement> entry: jsonObject.entrySet()) {
            if (entry.getKey().contains("value")){
                return entry.getValue();
            }
        }
        return null;

    }
    /**
     * The wall-clock fields of the date as seen in the device zone are reread as UTC and then
     * shifted back to the device zone. For example, in UTC-5 a date showing 10:00 becomes 10:00
     * UTC, which is 05:00 local.
     */
    public static DateTime convertZuluTimeToLocal(Date date){
        return new DateTime(date).toLocalDateTime().toDateTime(DateTimeZone.forID("UTC")).withZone(DateTimeZone.getDefault());
    }

    /**
     * Builds a one-entry request body keyed "request_id".
     */
    public static Map<String, Integer> getMapBody(int requestId) {
        Map<String, Integer> hashMap = new HashMap<>();
        hashMap.put("request_id", requestId);

        return hashMap;
    }

    /**
     * Integer division truncates toward zero, so 119999 ms gives 1 and -90000 ms gives -1.
     */
    public static int millisLeftToMinutes(long millis) {
        return (int) (millis / (60 * 1000));
    }

    /**
     * Only the URI path is checked, and the extension test is case-sensitive, so "photo.JPG"
     * returns false.
     */
    public static boolean uriImageExists(Context context, Uri photoURI) {
        if (photoURI != null) {
            File file = new File(photoURI.getPath());
            return file.exists() && file.isFile() && file.getName().endsWith(".jpg");
        }
        return false;
    }
/* Create a JobRequestList, here we verify if the request(item) belongs to a job, in that case we added
and create the Job(represented by it's own class and grouping all the request belonging to it)*/
    public static List<AvailableListItem> createJobRequestList(List<Request> requestList) {
        // Output keeps input order, except that each Job sits where the first request of its job
        // appeared, and later requests of that job are folded into it.
        List<AvailableListItem> jobRequestList = new ArrayList<>();

        for (int i = 0; i < requestList.size(); i++) {
            Request request = requestList.get(i);
            if (request.isJob()) {
                // The flag becomes true once an existing group has taken the request. It is not
                // cleared, so a request matching several groups is appended to each of them.
                boolean isNewJob = false;
                for (int j = 0; j < jobRequestList.size(); j++) {
                    AvailableListItem availableListItem = jobRequestList.get(j);
                    if (availableListItem.getJobId() == request.getJobId() &&
                            availableListItem.getJobInstanceId() == request.getJobInstanceId()) {
                        jobRequestList.get(j).appendRequest(request);
                        isNewJob = true;
                    }
                }
                if (!isNewJob) {
                    jobRequestList.add(new Job(request));
                }
            } else {
                // Requests that are not jobs are added as standalone items, without any grouping.
                jobRequestList.add(request);
            }
        }

        return jobRequestList;
    }

    /**
     * The start date comes from jobStart and every other field from jobDetail. The location is
     * built as "Municipality, Region".
     */
    public static AvailableListItem createExternalAppliedJob(ExternalJob jobStart, ExternalJob jobDetail, Long candidateId){
        ExternalAppliedJob job = new ExternalAppliedJob();
        job.startDate = jobStart.getStartDate();
        job.jobTitle = jobDetail.getJobTitle();
        job.orderId = jobDetail.getTWjobOrderId();
        job.location = jobDetail.getTWaddress().getMunicipality() + ", " + jobDetail.getTWaddress().getRegion();
        job.candidateId = candidateId;
        return job;

    }



}
