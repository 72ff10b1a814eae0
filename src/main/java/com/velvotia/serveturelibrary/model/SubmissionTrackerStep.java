package com.velvotia.serveturelibrary.model;

/**
 * One step of the application tracker shown on external jobs.
 */
public class SubmissionTrackerStep {

    public int status_id;
    public String status_short;
}
