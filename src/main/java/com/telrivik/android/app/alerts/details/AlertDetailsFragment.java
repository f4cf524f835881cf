/*
 * Shows one stored alert: the alert id passed in the arguments selects a row from the alerts
 * content provider, and that row fills the title, content and date views. A row whose is_read text
 * is "false" is reported to the server through Model and set to "true" locally in the same pass.
 * When the row has more-info text, a button with that label is shown and opens the row's more-info
 * URL. The cursor opened in onActivityCreated serves setBasicInfo and the button click, so the
 * views must be bound in onCreateView first.
 */
package com.telrivik.android.app.alerts.details;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.alerts.Model;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlertDetailsFragment extends Fragment {

    /**
     * Bundle key under which create stores the alert id and onActivityCreated reads it back.
     */
    public static final String KEY_ID_ALERT = "KEY_ID_ALERT";


    /**
     * Cursor on the alert row, opened in onActivityCreated and read by both setBasicInfo and the
     * button's click listener.
     */
    private Cursor mAlert;

    private TextView mAlertContent;
    private TextView mAlertTitle;
    private TextView mAlertDate;
    private Button mButton;


    /**
     * Use this factory rather than the bare constructor, because onActivityCreated expects the
     * arguments bundle to hold the alert id.
     */
    public static AlertDetailsFragment create(String idAlert) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID_ALERT, idAlert);

        AlertDetailsFragment fragment = new AlertDetailsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_detrails, container, false);

        mAlertContent = (TextView) view.findViewById(R.id.alertContent);
        mAlertTitle = (TextView) view.findViewById(R.id.alertTitle);
        mAlertDate = (TextView) view.findViewById(R.id.alertDate);
        mButton = (Button) view.findViewById(R.id.button);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        String id_alert = getArguments().getString(KEY_ID_ALERT);

        // The row is matched with LIKE on id_alert, with the id bound as the single selection
        // argument.
        mAlert = getActivity().getContentResolver().query(
                TelrivikContract.AlertsEntry.CONTENT_URI,
                null,
                "id_alert LIKE ?",
                new String[]{id_alert},
                null
        );


        // Moves to the first matching row, which every getString in setBasicInfo and the click
        // listener reads.
        mAlert.moveToFirst();


        setBasicInfo();
    }

    /**
     * The cursor stays open while the screen lives, since the more-info button reads it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAlert.close();
    }



    /**
     * Parses a yyyy-MM-dd string and returns the full weekday name in the default locale. On a
     * ParseException the stack trace is printed and the initial empty string is returned.
     */
    private String getWeekDay(String date) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat out_format = new SimpleDateFormat("EEEE");

        String weekday = "";

        try {
            calendar.setTime(format.parse(date));
            weekday = out_format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return weekday;
    }

    /**
     * Parses the same yyyy-MM-dd input and returns the day without padding, the short standalone
     * month name and the four-digit year in the default locale. On a parse error it returns the
     * initial empty string.
     */
    private String getFormattedDate(String date) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat out_format = new SimpleDateFormat("d LLL yyyy");

        String formatted_date = "";

        try {
            calendar.setTime(format.parse(date));
            formatted_date = out_format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return formatted_date;
    }


    private void setBasicInfo() {

        String date = mAlert.getString(mAlert.getColumnIndex("date_instert"));

        mAlertContent.setText(mAlert.getString(mAlert.getColumnIndex("content")));
        mAlertTitle.setText(mAlert.getString(mAlert.getColumnIndex("title")));
        // Both helpers parse the same date_instert value, so the view reads as weekday, a comma,
        // then day, month and year.
        mAlertDate.setText(getWeekDay(date) +", "+ getFormattedDate(date));


        // is_read is stored as text, so only the exact string "false" starts the read handling.
        if (mAlert.getString(mAlert.getColumnIndex("is_read")).equals("false")) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_read", "true");

            Model model = new Model(getActivity());

            // The server is told about the alert by its id_news. A success reply is only logged,
            // and a failure is not acted on.
            model.markAsRead(
                    mAlert.getString(mAlert.getColumnIndex("id_news")),
                    new OnDataReceivedListener<String>() {
                        @Override
                        public void onDataReceived(String data) {
                            Log.d("markAsRead", data);
                        }
                    }
                    , new OnDataFailureListener() {
                        @Override
                        public void onFailure(com.telrivik.android.utils.api.Error error) {

                        }
                    }
            );


            // The local row is set to "true" right away and does not wait for the server reply, so
            // the next list load shows it as read.
            int updateCount = getActivity().getContentResolver().update(TelrivikContract.AlertsEntry.CONTENT_URI, contentValues, "id_alert LIKE ? ", new String[]{mAlert.getString(mAlert.getColumnIndex("id_alert"))});


            Log.d("AlertaDetailsFragment", "updateuje" + updateCount);
        }


        // The button appears only when more_info_text is non-empty, and that text becomes its
        // label.
        if (mAlert.getString(mAlert.getColumnIndex("more_info_text")).isEmpty() == false) {
            mButton.setVisibility(View.VISIBLE);

            mButton.setText(mAlert.getString(mAlert.getColumnIndex("more_info_text")));

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uri = mAlert.getString(mAlert.getColumnIndex("more_info_url"));
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(uri));

                    // The view intent starts only when the URL text contains "http", so other
                    // values make the click do nothing.
                    if (uri.contains("http")) {
                        startActivity(browserIntent);
                    }
                }
            });

        } else {
            mButton.setVisibility(View.GONE);
        }
    }


}
