package com.velvotia.serveturelibrary.model;

import android.os.Parcelable;

/**
 * An entry of a single-choice list screen, shown by its name.
 */
public abstract class SingleChoiceItem implements Parcelable {

    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
