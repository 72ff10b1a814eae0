/*
 * Holds the requester's star rating, optional comments and the late and no-show issues, and passes
 * between screens as a Parcelable. The Parcel constructor and writeToParcel must keep the same
 * order: stars, comments, late, noShow, lateCount. Each boolean travels as one byte. getOpenIssues
 * turns the two issue flags and the late minutes into the text shown for them.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The requester's review of the worker after a request: stars, comments and open issues.
 */
public class InterpreterReview implements Parcelable {

    private int ratingStars;
    private String optionalComments;
    private boolean late;
    private boolean noShow;
    /**
     * Minutes late; it has a setter but no getter and only appears in getOpenIssues text when late
     * is true.
     */
    private int lateCount;

    public InterpreterReview() {
    }

    protected InterpreterReview(Parcel in) {
        ratingStars = in.readInt();
        optionalComments = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        late = in.readByte() != 0;
        noShow = in.readByte() != 0;
        lateCount = in.readInt();
    }

    public int getRatingStars() { return ratingStars; }
    public void setRatingStars(int ratingStars) { this.ratingStars = ratingStars; }
    public String getOptionalComments() { return optionalComments; }
    public void setOptionalComments(String optionalComments) { this.optionalComments = optionalComments; }
    public boolean isLate() { return late; }
    public void setLate(boolean late) { this.late = late; }
    public boolean isNoShow() { return noShow; }
    public void setNoShow(boolean noShow) { this.noShow = noShow; }
    public void setLateCount(int lateCount) { this.lateCount = lateCount; }

    /**
     * The issues reported, one a line: "Late: N min" and/or "No show".
     */
    public String getOpenIssues() {
        StringBuilder issues = new StringBuilder();
        // For example, late true with lateCount 10 appends "Late: 10 min".
        if (late) issues.append("Late: ").append(lateCount).append(" min");
        // The newline is added only when late text already precedes it: late with 10 minutes plus
        // noShow gives "Late: 10 min\nNo show", and neither flag gives "".
        if (noShow) issues.append(issues.length() > 0 ? "\n" : "").append("No show");
        return issues.toString();
    }

    public static final Creator<InterpreterReview> CREATOR = new Creator<InterpreterReview>() {
        @Override
        public InterpreterReview createFromParcel(Parcel in) {
            return new InterpreterReview(in);
        }

        @Override
        public InterpreterReview[] newArray(int size) {
            return new InterpreterReview[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ratingStars);
        dest.writeString(optionalComments);
        // Booleans are written as 1 or 0, read back by testing for nonzero.
        dest.writeByte((byte) (late ? 1 : 0));
        dest.writeByte((byte) (noShow ? 1 : 0));
        dest.writeInt(lateCount);
    }
}
