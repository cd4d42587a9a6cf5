/*
 * A Parcelable pair of a description and a picture resource id, so a step can be passed in bundles
 * or fragment arguments.
 */
package com.weather.th3zizo.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the widget guide: its text and picture.
 */
public class GuideStep implements Parcelable {
    String description;
    int iconRes;

    public GuideStep(String description, int iconRes) {
        this.description = description;
        this.iconRes = iconRes;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, string then int; changing one order
     * without the other garbles the step.
     */
    private GuideStep(Parcel in) {
        description = in.readString();
        iconRes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(iconRes);
    }

    @Override
    public int describeContents() {
        // Returns 0 because neither field is a file descriptor.
        return 0;
    }

    public static final Creator<GuideStep> CREATOR = new Creator<GuideStep>() {
        @Override
        public GuideStep createFromParcel(Parcel in) {
            return new GuideStep(in);
        }

        @Override
        public GuideStep[] newArray(int size) {
            return new GuideStep[size];
        }
    };
}
