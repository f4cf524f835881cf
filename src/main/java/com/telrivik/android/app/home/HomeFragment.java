/*
 * Shows the conference details saved in the default shared preferences. onCreateView binds the
 * four views, then onActivityCreated hides the toolbar spinner and setData reads each preference,
 * loading the image only when a URL is set and joining the start and end dates with formatDates.
 */
package com.telrivik.android.app.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The start screen: the conference as the loader stored it (name, dates, image, description).
 */
public class HomeFragment extends Fragment {

    private ImageView mImageIV;
    private TextView mNameTV;
    private TextView mDateTV;
    private TextView mDescriptionTV;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mImageIV = (ImageView) view.findViewById(R.id.homeImage);
        mNameTV = (TextView) view.findViewById(R.id.homeName);
        mDateTV = (TextView) view.findViewById(R.id.homeDate);
        mDescriptionTV = (TextView) view.findViewById(R.id.homeDescription);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Another screen may have left the activity's toolbar spinner shown; INVISIBLE hides it
        // but keeps its space in the toolbar.
        getActivity().findViewById(R.id.spinner_toolbar).setVisibility(View.INVISIBLE);
        setData();
    }

    private void setData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Every key defaults to "", so a missing conference leaves the views blank rather than
        // failing.
        String imageUrl = prefs.getString("KEY_CONFERENCE_IMAGE_URL", "");
        // The loader stores "false" when the conference has no image.
        if (!imageUrl.isEmpty() && !imageUrl.equals("false")) {
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(imageUrl, mImageIV);
            mImageIV.setVisibility(View.VISIBLE);
        }
        mNameTV.setText(prefs.getString("KEY_CONFERENCE_NAME", ""));
        mDateTV.setText(formatDates(prefs.getString("KEY_CONFERENCE_START_DATE", ""), prefs.getString("KEY_CONFERENCE_END_DATE", "")));
        mDescriptionTV.setText(prefs.getString("KEY_CONFERENCE_DESCRIPTION", ""));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" dates as the locale writes them, e.g. "May 12, 2016 - May 14, 2016";
     * one date when both fall on the same day, "" when they do not parse.
     */
    private String formatDates(String start, String end) {
        // parse reads only the leading date and ignores the rest, so "2016-05-12 09:00:00" yields
        // 12 May 2016; an empty or malformed string throws ParseException.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat out = DateFormat.getDateInstance();
        try {
            String from = out.format(in.parse(start));
            String to = out.format(in.parse(end));
            // The formatted strings are compared, not the times, so 09:00 and 18:00 on the same
            // day give a single date.
            return from.equals(to) ? from : from + " - " + to;
        } catch (ParseException e) {
            // One unparsable date, even with the other valid, blanks the whole line.
            return "";
        }
    }
}
