/*
 * Holds one conference's details as plain values. The constructor takes all seventeen values in a
 * fixed order, and each getter returns its own field; no method changes a field after
 * construction.
 */
package com.telrivik.android.entities;

/**
 * A conference as answered for its entry code. Dates are "yyyy-MM-dd HH:mm:ss".
 */
public class Conference {

    private long mId;
    private String mName;
    private String mImageUrl;
    private String mDescription;
    /**
     * Nothing here ties the duration to the start and end dates; each is stored as it was given.
     */
    private String mDuration;
    private String mPlayStoreUrl;
    /**
     * The start and end dates are kept as strings; parsing them in the documented format is left
     * to the callers.
     */
    private String mStartDate;
    private String mEndDate;
    private String mFacebook;
    private String mTwitter;
    private String mFoursquare;
    private String mYouTube;
    private String mWebsite;
    private String mEmail;
    private String mPhone;
    private boolean mIsOpen;
    /**
     * The entry code is kept with the rest of the details so the conference can be tied back to
     * the code it was answered for.
     */
    private String mEntryCode;

    /**
     * Most arguments are Strings in a row, so swapping two of them still compiles and quietly
     * stores a value under the wrong getter; callers must keep this exact order.
     */
    public Conference(long id, String name, String imageUrl, String description, String duration,
                      String playStoreUrl, String startDate, String endDate, String facebook,
                      String twitter, String foursquare, String youTube, String website,
                      String email, String phone, boolean isOpen, String entryCode) {
        mId = id;
        mName = name;
        mImageUrl = imageUrl;
        mDescription = description;
        mDuration = duration;
        mPlayStoreUrl = playStoreUrl;
        mStartDate = startDate;
        mEndDate = endDate;
        mFacebook = facebook;
        mTwitter = twitter;
        mFoursquare = foursquare;
        mYouTube = youTube;
        mWebsite = website;
        mEmail = email;
        mPhone = phone;
        mIsOpen = isOpen;
        mEntryCode = entryCode;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getPlayStoreUrl() {
        return mPlayStoreUrl;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getFacebook() {
        return mFacebook;
    }

    public String getTwitter() {
        return mTwitter;
    }

    public String getFoursquare() {
        return mFoursquare;
    }

    public String getYouTube() {
        return mYouTube;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    /**
     * An open conference needs no attendee login.
     */
    public boolean isOpen() {
        return mIsOpen;
    }

    public String getEntryCode() {
        return mEntryCode;
    }
}
