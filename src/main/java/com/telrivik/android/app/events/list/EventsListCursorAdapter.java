/*
 * Shows a schedule list where each row is one event read from a Cursor. newView inflates a row and
 * attaches a Holder, and bindView fills that Holder from the current cursor row. bindView also
 * wires three click targets: the track strip opens TrackActivity, the vote area either calls the
 * vote listener or shows a login alert, and the favourite star animates and then writes the new
 * flag through the content resolver. After un-favouriting, the last-event listener hears whether
 * the list had one row or more. Speaker names come from a separate query that runs on every bind.
 */
package com.telrivik.android.app.events.list;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.user.User;

/**
 * Rows are expected to carry id_event, name, room_name, facility_name, start_datetime,
 * end_datetime, is_favorite, has_polls, id_track, track_name and track_color columns.
 */
public class EventsListCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Context mCtx;
    private boolean mShowTracks;
    private OnShowVoteDialogEventListener mShowVoteDialog;
    private OnLastEventRemovedListener mOnLastEventRemovedListener;

    public EventsListCursorAdapter(Context context, Cursor data, boolean showTracks, OnLastEventRemovedListener onLastEventRemovedListener,
                                   OnShowVoteDialogEventListener onShowVoteDialogEventListener) {
        // Passing false as autoRequery means the adapter does not requery on its own, so the owner
        // must swap in a fresh cursor to show changes after a favourite update.
        super(context, data, false);
        mOnLastEventRemovedListener = onLastEventRemovedListener;
        mShowVoteDialog = onShowVoteDialogEventListener;
        mInflater = LayoutInflater.from(context);
        mCtx = context;
        mShowTracks = showTracks;
    }

    /**
     * Runs only when no recycled view is available; the Holder stored as the tag lets bindView
     * skip repeated findViewById calls.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mInflater.inflate(R.layout.listitem_schedule, viewGroup, false);
        view.setTag(new Holder(view));
        return view;
    }

    /**
     * CursorAdapter moves the shared cursor to the given position before returning it, so the
     * result reads that row only until the cursor is moved again.
     */
    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }

    /**
     * Views are recycled, so every visibility, image and listener is set on both branches here;
     * leaving one unset would show a previous row's state.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final Holder tag = (Holder) view.getTag();
        final long track_id = cursor.getLong(cursor.getColumnIndex("id_track"));
        tag.eventName.setText(cursor.getString(cursor.getColumnIndex("name")));
        tag.eventPlace.setText(formatEventPlace(cursor.getString(cursor.getColumnIndex("room_name")),
                cursor.getString(cursor.getColumnIndex("facility_name"))));
        tag.eventStart.setText(getTime(cursor.getString(cursor.getColumnIndex("start_datetime"))));
        tag.eventEnd.setText(getTime(cursor.getString(cursor.getColumnIndex("end_datetime"))));

        // is_favorite is read as a string and parsed, so a value of "1" means favourite and any
        // other number means not.
        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("is_favorite"))) == 1) {
            tag.addToFav.setImageResource(R.drawable.ic_fav_added);
        } else {
            tag.addToFav.setImageResource(R.drawable.ic_favorite);
        }

        // The track strip shows only when tracks are enabled for this list and the track name is
        // non-empty; track_color is used as an ARGB int on the row's GradientDrawable background.
        if (cursor.getString(cursor.getColumnIndex("track_name")) != null && !cursor.getString(cursor.getColumnIndex("track_name")).isEmpty() && mShowTracks) {
            tag.trackName.setText(cursor.getString(cursor.getColumnIndex("track_name")));
            GradientDrawable g = (GradientDrawable) tag.trackMark.getBackground();
            g.setColor(cursor.getInt(cursor.getColumnIndex("track_color")));
            tag.trackContainer.setVisibility(View.VISIBLE);
        } else {
            tag.trackContainer.setVisibility(View.GONE);
        }
        // The row's id_track is captured here, so a click opens that row's track even after the
        // cursor has moved on.
        tag.trackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, TrackActivity.class);
                intent.putExtra(TrackActivity.KEY_ID_TRACK, track_id);
                mCtx.startActivity(intent);
            }
        });
        // Captured once at bind time; addToFav uses this value, not the star's selected state, to
        // decide which flag to write.
        final boolean is_selected = Integer.parseInt(cursor.getString(cursor.getColumnIndex("is_favorite"))) == 1;
        final String id = cursor.getString(cursor.getColumnIndex("id_event"));

        // has_polls must be exactly the string "true"; any other value hides the vote area.
        if (cursor.getString(cursor.getColumnIndex("has_polls")).equals("true")) {
            tag.voteContainer.setVisibility(View.VISIBLE);
            tag.voteContainer.setOnClickListener(null);
            tag.voteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The login check runs on each click, not at bind time, so logging in later
                    // takes effect without a rebind.
                    if (User.isLogged(context)) {
                        mShowVoteDialog.OnShowVoteDialogEvent(id);
                    } else {
                        showMustLogonDialog();
                    }
                }
            });
        } else {
            // INVISIBLE keeps the vote area's space, so row layout stays the same whether or not
            // polls exist.
            tag.voteContainer.setVisibility(View.INVISIBLE);
        }

        tag.addToFav.setOnClickListener(null);
        tag.addToFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim;
                // A selected star plays the backward rotation and an unselected star plays the
                // forward one.
                if (tag.addToFav.isSelected()) {
                    anim = AnimationUtils.loadAnimation(mCtx, R.anim.rotate_animation_backwards);
                } else {
                    anim = AnimationUtils.loadAnimation(mCtx, R.anim.rotate_animation);
                }
                if (anim != null) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        // The selected state flips and the database write runs only when the
                        // animation ends, so a tap that never animates changes nothing.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tag.addToFav.setSelected(!tag.addToFav.isSelected());
                            addToFav(id, is_selected);
                        }
                    });
                    tag.addToFav.startAnimation(anim);
                }
            }
        });

        setSpeakers(cursor, tag.speakers);
    }

    /**
     * Modal alert that cannot be cancelled by back or outside touch; its only button just closes
     * it.
     */
    private void showMustLogonDialog() {
        new AlertDialog.Builder(
                mCtx).setCancelable(false)
                .setMessage(R.string.c_vote_not_logged_alert)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Runs one query per bind for rows of this event with a non-null last name. Each name is
     * written as a newline followed by "first last", so two speakers give "\nAnn Lee\nBo Kim" with
     * a leading blank line. No matches hide the TextView, and the cursor is closed in both cases.
     */
    private void setSpeakers(Cursor cursor, TextView speakersTV) {
        Cursor speakers = mCtx.getContentResolver().query(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI, null,
                "id_event LIKE ? AND lastname IS NOT NULL",
                new String[]{cursor.getString(cursor.getColumnIndex("id_event"))},
                null);

        if (speakers.getCount() == 0) {
            speakersTV.setVisibility(View.GONE);
        } else {
            String speakes_string = "";

            while (speakers.moveToNext()) {
                String speaker_fullname = speakers.getString(speakers.getColumnIndex("firstname")) + " " + speakers.getString(speakers.getColumnIndex("lastname"));
                speakes_string += "\n" + speaker_fullname;
            }
            speakersTV.setText(speakes_string);
            speakersTV.setVisibility(View.VISIBLE);
        }
        speakers.close();
    }

    /**
     * Writes the opposite of the bound flag: true stores "0" and false stores "1". Only removals
     * notify the listener, with onLastEventRemoved when the list has one row and onUpdate when it
     * has more; adding a favourite notifies nothing.
     */
    private void addToFav(String id, boolean is_selected) {
        ContentValues v = new ContentValues();
        v.put("is_favorite", ((is_selected) ? "0" : "1"));
        mCtx.getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, v,
                "id_event LIKE ?",
                new String[]{id});

        if (is_selected && getCount() == 1) {
            if (mOnLastEventRemovedListener != null)
                mOnLastEventRemovedListener.onLastEventRemoved();
        } else if (is_selected && getCount() > 1) {
            Log.d("!XD", "TERAZZZZ");
            if (mOnLastEventRemovedListener != null)
                mOnLastEventRemovedListener.onUpdate();
        }
    }

    /**
     * Expects "date time" with a space and a colon-separated time, e.g. "yyyy-MM-dd 09:05:00"
     * gives "9:05". An empty or other input gives "".
     */
    private String getTime(String date) {
        if (!date.matches("\\S+ \\d+:\\d+.*")) return "";
        String time = date.split(" ")[1];
        String hours = time.split(":")[0].replaceFirst("^0*", "");
        String minutes = time.split(":")[1];
        return hours + ":" + minutes;
    }

    /**
     * The pattern "|null" matches an empty string or the literal text null. Both missing gives "".
     * With only the room missing, the result is the c_event_at prefix, a space and the facility,
     * for example "at Hall B". Otherwise it is room and facility joined by a slash, for example
     * "at 101/Hall B".
     */
    private String formatEventPlace(String roomName, String facilityName) {
        if (roomName.matches("|null") && facilityName.matches("|null")) return "";
        String v = mCtx.getString(R.string.c_event_at) + " ";
        if (roomName.matches("|null") && !facilityName.matches("|null")) {
            v += facilityName;
        } else {
            v += roomName + "/" + facilityName;
        }
        return v;
    }

    /**
     * Receives the event's id_event value when a logged-in user taps the vote area.
     */
    public interface OnShowVoteDialogEventListener {
        void OnShowVoteDialogEvent(String id);
    }

    /**
     * Caches the child views of one inflated listitem_schedule row; it is created once per view in
     * newView and reused on each bind.
     */
    class Holder {
        LinearLayout trackContainer;
        TextView eventName;
        TextView eventPlace;
        TextView eventStart;
        TextView eventEnd;
        TextView speakers;
        TextView trackName;
        ImageView addToFav;
        ImageView trackMark;
        LinearLayout voteContainer;

        public Holder(View v) {
            trackContainer = (LinearLayout) v.findViewById(R.id.trackContainer);
            eventName = (TextView) v.findViewById(R.id.eventName);
            eventPlace = (TextView) v.findViewById(R.id.eventPlace);
            eventStart = (TextView) v.findViewById(R.id.eventStart);
            eventEnd = (TextView) v.findViewById(R.id.eventEnd);
            speakers = (TextView) v.findViewById(R.id.speakers);
            trackName = (TextView) v.findViewById(R.id.trackName);
            addToFav = (ImageView) v.findViewById(R.id.addToFavs);
            trackMark = (ImageView) v.findViewById(R.id.trackMark);
            voteContainer = (LinearLayout) v.findViewById(R.id.vote);
        }
    }

    /**
     * onLastEventRemoved fires when un-favouriting while the list has a single row, and onUpdate
     * fires when it has more than one.
     */
    public interface OnLastEventRemovedListener {
        void onLastEventRemoved();
        void onUpdate();
    }
}
