/*
 * Maps one news item from XML through Simple XML annotations, holding title, description and
 * publication date as strings, and can be passed through an Android Parcel. The news ID is not
 * bound to any XML element; it is set through setNewsID or restored from a parcel.
 */
package com.syvilia.mobileappkit.models.webservices;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * News entry class
 */
@Root(name = "channel", strict = false)
public class NewsEntry implements Parcelable {
    @Element(name = "title")
    private String mHeadline;

    @Element(name = "description")
    private String mText;

    @Element(name = "pubDate")
    private String mTimeStampString;

    private String mNewsID;

    public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String headline) {
        this.mHeadline = headline;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    /**
     * Parses the stored pubDate with a pattern that uses English day and month names in the UK
     * locale, then formats it as two-digit day, two-digit month and four-digit year joined by dots
     * in the device locale. A string that does not match the pattern prints the stack trace and
     * returns an empty string.
     */
    public String getFormattedTimeStamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd LLL yyyy HH:mm:ss zzz", Locale.UK);
        try {
            Date timestamp = formatter.parse(mTimeStampString);
            SimpleDateFormat formatter2 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            return formatter2.format(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Taken from the headline's hash, so equal headlines give equal IDs, and a null headline
     * throws NullPointerException.
     */
    public int getId() {
        return mHeadline.hashCode();
    }

    public String getNewsID() {
        return mNewsID;
    }

    public void setNewsID(String newsID) {
        this.mNewsID = newsID;
    }

    // *************** Parcelable interface ***************
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor below; all four
        // strings, including the ID, survive the round trip.
        parcel.writeString(mHeadline);
        parcel.writeString(mText);
        parcel.writeString(mTimeStampString);
        parcel.writeString(mNewsID);

    }

    public NewsEntry() {}

    protected NewsEntry(Parcel in) {
        mHeadline = in.readString();
        mText = in.readString();
        mTimeStampString = in.readString();
        mNewsID = in.readString();
    }


    public static final Creator<NewsEntry> CREATOR = new Creator<NewsEntry>() {
        @Override
        public NewsEntry createFromParcel(Parcel in) {
            return new NewsEntry(in);
        }

        @Override
        public NewsEntry[] newArray(int size) {
            return new NewsEntry[size];
        }
    };
}
