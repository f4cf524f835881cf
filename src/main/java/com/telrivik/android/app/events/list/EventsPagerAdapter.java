/*
 * Makes one schedule page per entry in the day array. Every page is an EventListFragment built
 * from its day plus the same track, room, favourites and search filters. Page titles turn a
 * yyyy-MM-dd day into the weekday name, a comma and a newline, followed by the day, short month
 * and year in the default locale. update swaps in new days and filters, and fragments created
 * after that call use them.
 */
package com.telrivik.android.app.events.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EventsPagerAdapter extends FragmentPagerAdapter {

    private long mTrackId, mRoomId;
    private boolean mShowFavorites;
    private boolean mShowSearch;
    private String[] mDays;
    private String mSearchString;

    public EventsPagerAdapter(FragmentManager fm, String[] days, long track_id, long room_id, boolean show_favorites, boolean show_search, String search_string) {
        super(fm);
        mDays = days;
        mTrackId = track_id;
        mRoomId = room_id;
        mShowFavorites = show_favorites;
        mShowSearch = show_search;
        mSearchString = search_string;
    }

    @Override
    public Fragment getItem(int pos) {
        // Called only when the pager needs a new fragment for that position, so the filter values
        // used are those current at that moment.
        return EventListFragment.create(mDays[pos], mTrackId, mRoomId, mShowFavorites, mShowSearch, mSearchString);
    }

    @Override
    public int getCount() {
        return mDays.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = "";
        // The "tutorial" entry gets an empty title instead of being parsed as a date.
        if (!mDays[position].equals("tutorial")) {
            title = getWeekDay(mDays[position]) + ", \n" + getFormattedDate(mDays[position]);
        }
        return title;
    }

    /**
     * Returns the full weekday name for a yyyy-MM-dd string in the default locale; an unparseable
     * string is logged and gives "".
     */
    private String getWeekDay(String date) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat start_date_format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat out_format = new SimpleDateFormat("EEEE");

        String c = "";
        try {
            cal.setTime(start_date_format.parse(date));
            c = out_format.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * The pattern d LLL yyyy gives an unpadded day, an abbreviated month name and a four-digit
     * year; a parse failure gives "".
     */
    private String getFormattedDate(String date) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat start_date_format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat out_format = new SimpleDateFormat("d LLL yyyy");

        String c = "";
        try {
            cal.setTime(start_date_format.parse(date));
            c = out_format.format(cal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Only stores the values; it does not notify the pager, so the caller must do that for the
     * page count or titles to refresh.
     */
    public void update(String[] days, long track_id, long room_id, boolean show_favorites, boolean show_search, String search_string) {
        mDays = days;
        mTrackId = track_id;
        mRoomId = room_id;
        mShowFavorites = show_favorites;
        mShowSearch = show_search;
        mSearchString = search_string;
    }

}
