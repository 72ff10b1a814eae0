/*
 * Holds the new reminder setting as a fixed boolean, sent through EventBus.putAddReminderEvent.
 */
package com.velvotia.serveturelibrary.eventBus.provider;

/**
 * The pre-shift reminder setting changed.
 */
public class AddReminderEvent {
    private final boolean enabled;

    public AddReminderEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
