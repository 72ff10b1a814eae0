package com.velvotia.serveturelibrary.provider.view.calendar.model;

/**
 * Switches the worker's sessions between list and calendar.
 */
public class ToggleEvent {
    public final boolean isCalenderMode;

    public ToggleEvent(boolean isCalenderMode) {
        this.isCalenderMode = isCalenderMode;
    }
}
