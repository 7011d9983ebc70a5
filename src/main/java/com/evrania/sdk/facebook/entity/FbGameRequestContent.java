/*
 * Holds the settings for one outgoing game request (recipient filter, message, title and attached
 * data) as a value with no setters. Being Parcelable lets it be passed between Android components.
 */
package com.evrania.sdk.facebook.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FbGameRequestContent implements Parcelable {

    /**
     * Values meant for the filter field; the constructor does not check them, so any int is stored
     * and parcelled as given.
     */
    public static final int APP_USERS = 1;
    public static final int APP_NON_USERS = 2;

    /**
     * Required by Parcelable; it rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<FbGameRequestContent> CREATOR = new Creator<FbGameRequestContent>() {
        @Override
        public FbGameRequestContent createFromParcel(Parcel source) {
            return new FbGameRequestContent(source);
        }

        @Override
        public FbGameRequestContent[] newArray(int size) {
            return new FbGameRequestContent[size];
        }
    };

    private int filter;
    private String message;
    private String title;
    private String data;

    /**
     * @param filter  APP_USERS or APP_NON_USERS
     * @param message Message of the GameRequest.
     * @param title   Title of the GameRequest.
     * @param data    Data to associate with the GameRequest.
     */
    public FbGameRequestContent(int filter, String message, String title, String data) {
        this.filter = filter;
        this.message = message;
        this.title = title;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (filter, message, title, data) must match the read order in the Parcel
        // constructor. Parcel stores no field names, so reordering either side shifts every value.
        // Null strings are written and read back as null.
        dest.writeInt(this.filter);
        dest.writeString(this.message);
        dest.writeString(this.title);
        dest.writeString(this.data);
    }

    private FbGameRequestContent(Parcel in) {
        this.filter = in.readInt();
        this.message = in.readString();
        this.title = in.readString();
        this.data = in.readString();
    }

    public int getFilter() {
        return filter;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "FbGameRequestContent{" +
                "filter=" + filter +
                ", message='" + message + '\'' +
                ", title='" + title + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
