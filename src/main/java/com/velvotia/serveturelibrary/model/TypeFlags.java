package com.velvotia.serveturelibrary.model;

/**
 * How an attribute behaves on the request form. shownWhen is the request kind the attribute shows
 * for (1 scheduled, 2 now, 3 jobs; 4, a job order's start date, shows for jobs too); 0 shows it
 * for every kind.
 */
public class TypeFlags {

    private int shownWhen;
    private boolean isRequired;
    private boolean isDisplay;
    private boolean isEditable;

    public TypeFlags(int shownWhen, boolean isRequired, boolean isDisplay, boolean isEditable) {
        this.shownWhen = shownWhen;
        this.isRequired = isRequired;
        this.isDisplay = isDisplay;
        this.isEditable = isEditable;
    }

    /**
     * whenAttribute is the request kind: 1 scheduled, 2 now, 3 jobs.
     */
    public boolean isShown(int whenAttribute) {
        return shownWhen == 0 || Math.min(shownWhen, 3) == whenAttribute;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isDisplay() {
        return isDisplay;
    }

    public boolean isEditable() {
        return isEditable;
    }
}
