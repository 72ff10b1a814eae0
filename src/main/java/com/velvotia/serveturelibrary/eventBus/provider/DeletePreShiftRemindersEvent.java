package com.velvotia.serveturelibrary.eventBus.provider;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * The pre-shift reminders of these sessions must be removed.
 */
public class DeletePreShiftRemindersEvent {
    public final List<Request> sessions;

    public DeletePreShiftRemindersEvent(List<Request> sessions) {
        this.sessions = sessions;
    }
}
