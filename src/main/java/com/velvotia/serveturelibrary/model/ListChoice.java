/*
 * One choice of a list attribute or profile field, with an id, a name, a selection flag and
 * ext_code. Equality and hashCode use only the id, so collections treat choices with the same id
 * but a different name or selection as one. It travels as a Parcelable written field by field and
 * is also Serializable.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One choice of a list attribute or profile field. Two choices are equal when their ids are.
 */
public class ListChoice implements Parcelable, Serializable {

    private int id;
    private String name;
    private boolean selected;
    /**
     * Public with no accessor; it is parceled last, after selected.
     */
    public String ext_code;

    public ListChoice(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public ListChoice(int id, String name) {
        // A choice built this way starts unselected.
        this(id, name, false);
    }

    protected ListChoice(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Any nonzero byte reads as selected, matching the 1 or 0 that writeToParcel writes.
        selected = in.readByte() != 0;
        ext_code = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // For example, ListChoice(5, "A", true) equals ListChoice(5, "B"); null fails the
        // instanceof test and gives false.
        return o instanceof ListChoice && ((ListChoice) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashing on the id alone keeps hashCode consistent with equals.
        return id;
    }

    public static final Creator<ListChoice> CREATOR = new Creator<ListChoice>() {
        @Override
        public ListChoice createFromParcel(Parcel in) {
            return new ListChoice(in);
        }

        @Override
        public ListChoice[] newArray(int size) {
            return new ListChoice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(ext_code);
    }
}
