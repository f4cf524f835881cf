/*
 * Shows one speaker's profile and that speaker's events, and lets the user mark the speaker as a
 * favourite. onCreateView finds the views and builds the list header first. onActivityCreated then
 * reads the speaker id and queries the speaker and event cursors on the calling thread, and only
 * after that fills the details, contact buttons, adapter and listeners, because every later step
 * reads those cursors. mSpeaker stays open for the fragment's life, since click, scroll and
 * favourite handlers read its first row long after setup. A loader later swaps the event rows into
 * the adapter, and the favourite toggle writes is_favorite back through the content resolver.
 */
package com.telrivik.android.app.speakers.details;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;

public class SpeakerDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument key written by newInstance and read in onActivityCreated.
     */
    public static final String KEY_ID_SPEAKER = "KEY_ID_SPEAKER";
    /**
     * Stays 0 when the fragment has no arguments. It is sent as a string argument in every
     * "id_speaker LIKE ?" selection.
     */
    private long                     mSpeakerId;
    private SpeakerHasEventsCursorAdapter mAdapter;
    /**
     * Speaker rows matching mSpeakerId. Every reader uses row 0 only, after moveToFirst in
     * setSpeakerDetails or setSpeakerSocialData.
     */
    private Cursor                   mSpeaker;
    /**
     * First event query for the speaker. Its row count picks the loader's URI and decides whether
     * the events header is hidden.
     */
    private Cursor                   mEvents;
    private LinearLayout             mHeader;
    private ListView                 mSpeakersEventsLV;
    private TextView mSpeakerNameTV;
    private TextView                 mSpeakerCompanyDataTV;
    private TextView                 mSpeakerDescriptionTV;
    private LinearLayout             mDescriptionHeader;
    private ImageButton              mSpeakerEmailIB;
    private ImageButton              mSpeakerPhoneIB;
    private ImageButton              mSpeakerFbIB;
    private ImageButton              mSpeakerLinkedInIB;
    private ImageButton              mSpeakerTwitterIB;
    private ImageButton              mAddToFav;
    private ViewStub                 mEmptyVS;
    /**
     * The id goes into the arguments bundle rather than a field, so it is still there when the
     * system re-creates the fragment.
     */
    public static SpeakerDetailsFragment newInstance(long idSpeaker) {
        Bundle b = new Bundle();
        b.putLong(KEY_ID_SPEAKER, idSpeaker);
        SpeakerDetailsFragment f = new SpeakerDetailsFragment();
        f.setArguments(b);
        return f;
    }
    private RelativeLayout mSpeakerDetails;
    private LinearLayout             mSpeakerInfoContainer;
    private LinearLayout             mEventsHeader;
    private ImageView                mSpeakerPhotoIV;
    /**
     * The photo area's height in pixels. In portrait with a photo it is the display width;
     * otherwise it equals mActionBarHeight.
     */
    private int                      mHeaderHeight;
    private int                      mActionBarHeight;
    /**
     * Lowest translationY the details block may reach while scrolling, a value of zero or below.
     */
    private int                      mMinHeaderTranslation;
    private View mPlaceholder;
    private String sectionName;

    private ActionBar toolbar;

    public SpeakerDetailsFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_speaker_details, container, false);
        // Must run here, before onActivityCreated, because it sets toolbar and every view field
        // that the later setup uses.
        createViews(v, inflater);
        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setDisplayShowHomeEnabled(true);
        toolbar.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(false);
        // Without arguments the id stays 0, and the queries then look for speaker "0".
        if (getArguments() != null) {
            mSpeakerId = getArguments().getLong(KEY_ID_SPEAKER);
        }
        // Order matters: getData fills mSpeaker and mEvents, which the next four calls all read.
        getData();
        setSpeakerDetails();

        setSpeakerSocialData();
        setAdapter();
        attachEvents();
    }

    /**
     * For each contact button, hides it when its column is an empty string, tints its background
     * with the icon colour and attaches an intent that reads the column again at click time.
     */
    private void setSpeakerSocialData() {
        // Assumes the speaker query returned at least one row. getString on an empty cursor
        // throws.
        mSpeaker.moveToFirst();


        // Splits the colour into channel values. For a colour of 0x336699: red = 0x330000 / 0xffff
        // = 51, green = 0x6600 / 0xff = 102, blue = 153.
        int parseColor = getActivity().getResources().getColor(R.color.c_icons_color);
        int red = (parseColor & 0xff0000) / 0xffff;
        int green = (parseColor & 0xff00) / 0xff;
        int blue = parseColor & 0xff;


        // A 4x5 ColorMatrix. The first four columns of each colour row are zero, so every pixel
        // takes the constant offsets (red, green, blue). The alpha row keeps the source alpha,
        // which keeps the icon's shape while recolouring it.
        float[] matrix = new float[] {
                0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0 };



        // One filter is shared by all five button backgrounds.
        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        //edytuję ikonki;
        mSpeakerEmailIB.setVisibility(mSpeaker.getString(mSpeaker.getColumnIndex("email")).isEmpty() ? View.GONE : View.VISIBLE);

        Drawable drawable = mSpeakerEmailIB.getBackground();
        drawable.setColorFilter(colorFilter);
        mSpeakerEmailIB.setBackgroundDrawable(drawable);

        // The address is read from mSpeaker when the button is clicked, so the cursor must still
        // be open and on row 0 then.
        mSpeakerEmailIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + mSpeaker.getString(mSpeaker.getColumnIndex("email"))));
                startActivity(Intent.createChooser(intent, "Wyślij e-mail"));
            }
        });

        mSpeakerPhoneIB.setVisibility(mSpeaker.getString(mSpeaker.getColumnIndex("phone")).isEmpty() ? View.GONE : View.VISIBLE);

        drawable = mSpeakerPhoneIB.getBackground();
        drawable.setColorFilter(colorFilter);
        mSpeakerPhoneIB.setBackgroundDrawable(drawable);

        mSpeakerPhoneIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed so that stray spaces don't end up in the tel: URI given to
                // the dialer.
                String phone = mSpeaker.getString(mSpeaker.getColumnIndex("phone")).trim();

                String uri = "tel:" + phone.trim() ;
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });

        mSpeakerFbIB.setVisibility(mSpeaker.getString(mSpeaker.getColumnIndex("facebook")).isEmpty() ? View.GONE : View.VISIBLE);

        drawable = mSpeakerFbIB.getBackground();
        drawable.setColorFilter(colorFilter);
        mSpeakerFbIB.setBackgroundDrawable(drawable);

        mSpeakerFbIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String facebook = mSpeaker.getString(mSpeaker.getColumnIndex("facebook"));

                if(facebook.startsWith("http"))  {
                    intent.setData(Uri.parse(facebook));
                } else if(facebook.startsWith("www")){
                    intent.setData(Uri.parse("http://" + facebook));

                } else {
                    intent.setData(Uri.parse("http://www." + facebook));
                }
                startActivity(intent);
            }
        });

        mSpeakerLinkedInIB.setVisibility(mSpeaker.getString(mSpeaker.getColumnIndex("linked_in")).isEmpty() ? View.GONE : View.VISIBLE);

        drawable = mSpeakerLinkedInIB.getBackground();
        drawable.setColorFilter(colorFilter);
        mSpeakerLinkedInIB.setBackgroundDrawable(drawable);

        mSpeakerLinkedInIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Used unchanged, so the stored value must already be a full URI for ACTION_VIEW
                // to find a handler.
                String linkedIn = mSpeaker.getString(mSpeaker.getColumnIndex("linked_in"));
                String uri = linkedIn;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(uri));
                startActivity(i);
            }
        });

        mSpeakerTwitterIB.setVisibility(mSpeaker.getString(mSpeaker.getColumnIndex("twitter")).isEmpty() ? View.GONE : View.VISIBLE);

        drawable = mSpeakerTwitterIB.getBackground();
        drawable.setColorFilter(colorFilter);
        mSpeakerTwitterIB.setBackgroundDrawable(drawable);
        mSpeakerTwitterIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String twitter = mSpeaker.getString(mSpeaker.getColumnIndex("twitter"));

                if(!twitter.startsWith("@") && twitter.contains("@")) {
                    twitter = "@" + twitter.split("@")[1];
                    intent.setData(Uri.parse("https://twitter.com/#!/" + twitter));
                } else if(twitter.contains("#")) {
                    intent.setData(Uri.parse(twitter));
                } else {
                    intent.setData(Uri.parse("https://twitter.com/#!/" + twitter));
                }
                startActivity(intent);
            }
        });
    }

    /**
     * The adapter starts on mEvents so the list shows rows at once. Loader 0 then delivers a fresh
     * cursor, and onLoadFinished swaps it in with changeCursor.
     */
    private void setAdapter() {
        // ListView Adapter
        mAdapter = new SpeakerHasEventsCursorAdapter(getActivity(),mEvents);
        mSpeakersEventsLV.setAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Both queries run on the calling thread. The selection "id_speaker LIKE ?" is repeated in
     * onCreateLoader and addToFav, so any change must be made in all of them.
     */
    private void getData() {
        mSpeaker = getActivity().getContentResolver().query(TelrivikContract.SpeakersEntry.CONTENT_URI,
                null, "id_speaker LIKE ? ", new String[] {String.valueOf(mSpeakerId)}, null);
        mEvents = getActivity().getContentResolver().query(TelrivikContract.SpeakerHasEventsEntry.CONTENT_URI,
                null, "id_speaker LIKE ? ", new String[] {String.valueOf(mSpeakerId)}, null);
    }

    /**
     * Name, company, photo, favourite button and info container come from the fragment layout and
     * stay fixed. Description, events header, photo placeholder and contact buttons live in the
     * list header, so they scroll with the events.
     */
    private void createViews(View v, LayoutInflater inflater) {
        // The cast requires the host to be SpeakerDetailsActivity. The scroll handler makes the
        // same cast.
        toolbar = ((SpeakerDetailsActivity)getActivity()).getSupportActionBar();
        mSpeakersEventsLV = (ListView) v.findViewById(R.id.speakesEventsLV);
        mSpeakerNameTV = (TextView) v.findViewById(R.id.speakerName);
        mSpeakerCompanyDataTV = (TextView) v.findViewById(R.id.speakerCompanyData);

        mAddToFav = (ImageButton) v.findViewById(R.id.addToFav);
        mEmptyVS = (ViewStub) v.findViewById(R.id.empty);
        mSpeakerDetails = (RelativeLayout) v.findViewById(R.id.speakerDetails);

        // The list is passed as parent only for layout params. The header is attached by
        // addHeaderView, with isSelectable false.
        mHeader =(LinearLayout)  inflater.inflate(R.layout.listheader_speaker_details, mSpeakersEventsLV, false);
        // Runs in onCreateView, before setAdapter in onActivityCreated, which older ListView
        // versions require for header views.
        mSpeakersEventsLV.addHeaderView(mHeader,null, false);

        mSpeakerPhotoIV = (ImageView) v.findViewById(R.id.speakerPhoto);

        mSpeakerDescriptionTV = (TextView) mHeader.findViewById(R.id.speakerDescription);
        mDescriptionHeader = (LinearLayout) mHeader.findViewById(R.id.descriptionHeader);

        mSpeakerInfoContainer = (LinearLayout) v.findViewById(R.id.speakerInfoContainer);
        mEventsHeader = (LinearLayout) mHeader.findViewById(R.id.eventsHeader);

        mPlaceholder = mHeader.findViewById(R.id.photoPlaceHolder);


        mSpeakerFbIB      = (ImageButton) mHeader.findViewById(R.id.facebook);
        mSpeakerLinkedInIB = (ImageButton) mHeader.findViewById(R.id.linked_in);
        mSpeakerTwitterIB  = (ImageButton) mHeader.findViewById(R.id.twitter);
        mSpeakerEmailIB   = (ImageButton) mHeader.findViewById(R.id.email);
        mSpeakerPhoneIB = (ImageButton) mHeader.findViewById(R.id.phone);

    }

    private void attachEvents(){
        mSpeakersEventsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts past the header row, so list position 1 is adapter item 0. The returned
                // cursor is the adapter's own, moved to that row. The speaker row that stands in
                // for a speaker without events has no event to open.
                Cursor c = mAdapter.getItem(position -1);
                if (c.getColumnIndex("id_event") == -1) { return; }
                Intent intent = new Intent(getActivity(),EventDetailsActivity.class);
                // The event id is sent as a String extra, so the receiving screen must read
                // KEY_ID_EVENT as a string.
                intent.putExtra("KEY_ID_EVENT", String.valueOf(c.getLong(c.getColumnIndex("id_event"))));
                startActivity(intent);
            }
        });
        mAddToFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selected state picks the direction: backwards when the speaker is
                // already a favourite.
                Animation animation = AnimationUtils.loadAnimation(getActivity(),(mAddToFav.isSelected()) ? R.anim.rotate_animation_backwards : R.anim.rotate_animation);
                if(null != animation){
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The icon is chosen from the state before the flip, then the state is
                            // flipped and persisted. For example, unselected shows the added icon,
                            // becomes selected and writes "1".
                            if(mAddToFav.isSelected()){
                                mAddToFav.setImageResource(R.drawable.ic_fav_full_grey);
                                mAddToFav.setBackgroundResource(R.drawable.add_to_fav_inactive_round_shape);
                            } else {
                                mAddToFav.setImageResource(R.drawable.ic_fav_added);
                                mAddToFav.setBackgroundResource(R.drawable.add_to_fav_round_shape);
                            }

                            mAddToFav.setSelected(!mAddToFav.isSelected());

                            addToFav(mAddToFav.isSelected());
                            Log.d("addToFav", mSpeaker.getString(mSpeaker.getColumnIndex("is_favorite")) + "<>");
                        }
                    });
                    mAddToFav.startAnimation(animation);
                }
            }
        });
        mSpeakersEventsLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The parallax runs only in portrait with a photo. This is the case in which
                // setSpeakerDetails gives mMinHeaderTranslation a header-sized value.
                if(mSpeaker.getString(mSpeaker.getColumnIndex("image_url")).isEmpty() || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return;
                int scrolly = getScrollY(absListView);

                // The details block follows the scroll up to the clamp, and the photo moves half
                // as far. With mMinHeaderTranslation -1080, a scroll of 400 gives -400 and -200,
                // while 1500 clamps to -1080 and -540.
                mSpeakerDetails.setTranslationY(Math.max(-scrolly, mMinHeaderTranslation));
                mSpeakerPhotoIV.setTranslationY(Math.max(-scrolly,mMinHeaderTranslation) / 2);

                // The action bar turns opaque only once the clamp is reached, that is, when the
                // header is fully collapsed.
                if (Math.max(-scrolly, mMinHeaderTranslation) == mMinHeaderTranslation) {
                    ((SpeakerDetailsActivity)getActivity()).setActionBarBgAlpha(255);
                } else {
                    ((SpeakerDetailsActivity)getActivity()).setActionBarBgAlpha(0);
                }
            }
            // Estimates total scroll distance by assuming every row is as tall as the first
            // visible child, and adds mHeaderHeight once row 0 has left the screen. For example,
            // at position 0 with top -300 the result is 300. At position 2 with top -50, rows of
            // 100 and mHeaderHeight 1080, it is 50 + 200 + 1080 = 1330.
            private int getScrollY(AbsListView view) {
                int scrollY = 0;
                View child = view.getChildAt(0);
                if (child != null) {
                    int firstVisiblePosition = view.getFirstVisiblePosition();
                    int top = child.getTop();
                    int headerHeight = 0;

                    if (firstVisiblePosition >= 1) {
                        headerHeight = mHeaderHeight;
                    }
                    scrollY = -top + firstVisiblePosition * child.getHeight() + headerHeight;
                }
                return scrollY;
            }
        });
        mSpeakerDetails.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Fills the fixed details from row 0 of mSpeaker and works out the header sizes that the
     * scroll handler and the placeholder use.
     */
    private void setSpeakerDetails() {
        mSpeaker.moveToFirst();
        String urlImageForAsset = mSpeaker.getString(mSpeaker.getColumnIndex("image_url"));
        String description      = mSpeaker.getString(mSpeaker.getColumnIndex("description"));
        String name             = mSpeaker.getString(mSpeaker.getColumnIndex("firstname")) + " " + mSpeaker.getString(mSpeaker.getColumnIndex("lastname"));
        sectionName             = getResources().getString(R.string.c_speakers);

        mSpeakerNameTV.setText(name);
        mSpeakerNameTV.setBackgroundColor(getResources().getColor(R.color.c_event_default));
        mSpeakerCompanyDataTV.setBackgroundColor(getResources().getColor(R.color.c_event_default));

        mSpeakerDescriptionTV.setText(description);
        // An empty description hides both the text and its section header.
        mSpeakerDescriptionTV.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
        mDescriptionHeader.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);

        String company_name =  mSpeaker.getString(mSpeaker.getColumnIndex("company_name"));
        String company_position = mSpeaker.getString(mSpeaker.getColumnIndex("company_position"));

        // For example, "Acme" with "CTO" shows "Acme, CTO", and "Acme" alone shows "Acme". With no
        // company name the line is hidden even if a position exists.
        if(!company_name.isEmpty()) {
            String company_data = company_name;
            company_data += !company_position.isEmpty() ? ", " + company_position : "";
            mSpeakerCompanyDataTV.setText(company_data);
        } else {
            mSpeakerCompanyDataTV.setVisibility(View.GONE);
        }

        if(!urlImageForAsset.isEmpty() || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(urlImageForAsset, mSpeakerPhotoIV);
        }

        // The stored value counts as a favourite only when it is exactly 1, the value addToFav
        // writes for selected.
        boolean is_favorite      = mSpeaker.getInt(mSpeaker.getColumnIndex("is_favorite")) == 1;
        if(is_favorite) {
            mAddToFav.setImageResource(R.drawable.ic_fav_added);
            mAddToFav.setBackgroundResource(R.drawable.add_to_fav_round_shape);
        } else {
            mAddToFav.setImageResource(R.drawable.ic_fav_full_grey);
            mAddToFav.setBackgroundResource(R.drawable.add_to_fav_inactive_round_shape);
        }
        // The selected state mirrors the stored favourite, and the favourite click handler reads
        // it to pick the animation and the next state.
        mAddToFav.setSelected(is_favorite);

        final TypedValue tv = new TypedValue();
        // When the attribute resolves, the height is set to 0. A new fragment also starts with 0,
        // so below mMinHeaderTranslation is simply minus mHeaderHeight.
        boolean exists = getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        if(exists) {
            mActionBarHeight = 0;
        }

        if(mSpeaker != null && !mSpeaker.getString(mSpeaker.getColumnIndex("image_url")).isEmpty() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // For example, a display 1080 pixels wide gives mHeaderHeight 1080 and
            // mMinHeaderTranslation -1080.
            mHeaderHeight = Utils.getDisplayWidth(getActivity());
            mMinHeaderTranslation = -mHeaderHeight + mActionBarHeight;
        } else {
            mHeaderHeight = mActionBarHeight;
            // Without the parallax case, the photo becomes a square of mHeaderHeight on each side.
            mSpeakerPhotoIV.setLayoutParams(new RelativeLayout.LayoutParams(mHeaderHeight, mHeaderHeight));
        }

        // Posted so that it runs after layout, when mSpeakerInfoContainer has a measured height.
        // The placeholder then reserves photo plus info space at the top of the list, for example
        // 1080 + 200 = 1280.
        mSpeakerDetails.post(new Runnable() {
            @Override
            public void run() {
                mPlaceholder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mHeaderHeight + mSpeakerInfoContainer.getHeight()));
            }
        });
    }

    /**
     * Writes 1 or 0 as a string for the current speaker. The mSpeaker cursor is not re-queried
     * here.
     */
    private void addToFav(boolean is_selected){
        ContentValues v= new ContentValues();
        v.put("is_favorite", String.valueOf(is_selected ? 1 : 0));

        getActivity()
                .getContentResolver()
                .update(TelrivikContract.SpeakersEntry.CONTENT_URI, v, "id_speaker LIKE ?", new String[]{String.valueOf(mSpeakerId)});
    }

    /**
     * The id and bundle are ignored. If the first query found events, the loader reloads them;
     * otherwise it loads the speaker row, so the list still has a row to bind.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return (mEvents.getCount() > 0) ?
                new CursorLoader(getActivity(), TelrivikContract.SpeakerHasEventsEntry.CONTENT_URI, null, "id_speaker LIKE ? ", new String[] {String.valueOf(mSpeakerId)}, null) :
                new CursorLoader(getActivity(), TelrivikContract.SpeakersEntry.CONTENT_URI, null, "id_speaker LIKE ? ", new String[] {String.valueOf(mSpeakerId)}, null);

    }
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Visibility of the events header depends on the first event query, not on the loaded
        // cursor.
        if(mEvents.getCount() == 0)
            mEventsHeader.setVisibility(View.GONE);

        // An empty result hides the whole list, and with it every header view inside it.
        if(cursor.getCount() == 0) {
            mSpeakersEventsLV.setVisibility(View.GONE);
            mEventsHeader.setVisibility(View.GONE);
        } else {
            Log.d("addToFav", "podmieniam cursor");
            // changeCursor replaces the adapter's cursor and closes the previous one.
            mAdapter.changeCursor(cursor);
        }
    }
    /**
     * Nothing is released here, so the adapter keeps its last cursor after a reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

}
