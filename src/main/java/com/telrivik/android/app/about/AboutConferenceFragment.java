/*
 * Builds the conference About screen from conference values stored in the default shared
 * preferences and hides each social button whose value is empty. onCreateView binds the views and
 * takes the toolbar and spinner from the host activity. onActivityCreated then runs attachEvents,
 * getData and setData in that order. When a logo URL is set and the device is in portrait, a
 * scroll listener moves the name bar and logo as a parallax header and swaps the toolbar title.
 * Otherwise the action bar is made opaque and a placeholder pushes the content below the toolbar
 * and name bar.
 */
package com.telrivik.android.app.about;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.ScrollLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows the conference "About" screen from values in the default shared preferences. In portrait
 * with a logo image, the name bar and logo scroll as a parallax header. The host activity is
 * MainActivity (the drawer's About) or AboutActivity.
 */
public class AboutConferenceFragment extends Fragment {

    private TextView mConferenceNameTV;
    private TextView mConferenceDescriptionTV;
    private ScrollLayout mScrollView;
    private LinearLayout mNameContainerLL;
    private LinearLayout mDescriptionHeaderLL;
    private ImageView mConferenceLogoIV;
    private String mSectionName;
    private ImageButton mFacebookIB;
    private ImageButton mTwitterIB;
    private ImageButton mEmailIB;
    private ImageButton mPhoneIB;
    private ImageButton mWebsiteIB;
    private ImageButton mFoursquareIB;
    private ImageButton mYouTubeIB;
    private View mConferneceNamePlaceholderV;
    private View mPlaceholderV;
    private String mImageUrl;
    private String mName;
    private String mDescription;
    private String mFb;
    private String mTwitter;
    private String mEmail;
    private String mPhone;
    private String mWebsite;
    private String mFoursquare;
    private String mYouTube;
    private ColorDrawable mActionBarBg;
    private ActionBar toolbar;
    private AppCompatSpinner spinner;
    private Resources.Theme theme;
    /**
     * Bundle key for the name bar's top offset, written in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    private final static String KEY_NAMEBAR_TRANSITION = "KEY_NAMEBAR_TRANSITION";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the two menu callbacks below are never invoked, and the host's menu
        // items would stay visible on this screen.
        setHasOptionsMenu(true);
        Log.d("!XD", "onCreate @ About conference");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes any items the host activity added, so the About screen shows
        // no action items.
        menu.clear();
        Log.d("!XD", "onCreateOptionsMenu @ About conference");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("!XD", "onPrepareOptionsMenu @ About conference");
        // Cleared again here because the host may add items between creation and each redraw of
        // the menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_about_conference, container, false);
        // The views must be bound before onActivityCreated, since attachEvents and setData use
        // these fields directly.
        createViews(view);
        // The toolbar and spinner come from the host activity, not this fragment's layout.
        toolbar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // The host layout must contain spinner_toolbar, and the host must be an AppCompatActivity,
        // or these lookups fail.
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);
        theme = getActivity().getTheme();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_first_color));
        mActionBarBg.setAlpha(255);
        // Starts with the section title; updateContentOnScroll swaps it for the conference name
        // once the header has scrolled far enough.
        toolbar.setTitle(mSectionName);
        spinner.setVisibility(View.INVISIBLE);

        // getData must come before setData, which calls isEmpty on every string it loads. The
        // click listeners read the fields only when tapped, so they see the loaded values.
        attachEvents();
        getData();
        setData();

        // Restores the name bar position after a portrait recreation; in landscape the bar keeps
        // its layout position.
        if (savedInstanceState != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mNameContainerLL.setY(savedInstanceState.getInt(KEY_NAMEBAR_TRANSITION));
        }
        // A screen-view hit is sent each time this runs, including after every rotation.
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: About");
        t.send(new HitBuilders.AppViewBuilder().build());


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getTop is the layout position, not including any translation that scrolling has applied.
        outState.putInt(KEY_NAMEBAR_TRANSITION,mNameContainerLL.getTop());
    }
    private void createViews(ViewGroup view) {
        mSectionName = getResources().getString(R.string.c_about);
        mDescriptionHeaderLL = (LinearLayout)  view.findViewById(R.id.descriptionHeader);
        mNameContainerLL = (LinearLayout)  view.findViewById(R.id.conferneceNameContainer);
        mConferneceNamePlaceholderV = view.findViewById(R.id.conferneceNamePlaceholder);
        mScrollView = (ScrollLayout) view.findViewById(R.id.scrollLayout);
        mFacebookIB = (ImageButton) view.findViewById(R.id.conferenceFb);
        mTwitterIB = (ImageButton) view.findViewById(R.id.conferenceTwitter);
        mEmailIB = (ImageButton) view.findViewById(R.id.conferenceEmail);
        mPhoneIB = (ImageButton) view.findViewById(R.id.conferencePhone);
        mWebsiteIB = (ImageButton) view.findViewById(R.id.conferenceWWW);
        mFoursquareIB = (ImageButton) view.findViewById(R.id.conferenceFoursquare);
        mYouTubeIB = (ImageButton) view.findViewById(R.id.conferenceYouTube);
        mConferenceLogoIV = (ImageView) view.findViewById(R.id.conferenceLogo);
        mConferenceDescriptionTV = (TextView) view.findViewById(R.id.conferenceDescription);
        mConferenceNameTV = (TextView) view.findViewById(R.id.conferenceName);
        mPlaceholderV = view.findViewById(R.id.placeholder);
    }

    private void getData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Missing keys fall back to "", so none of these fields is ever null after this method.
        mName = preferences.getString("KEY_CONFERENCE_NAME", "");
        mImageUrl = preferences.getString("KEY_CONFERENCE_IMAGE_URL", "");
        mDescription = preferences.getString("KEY_CONFERENCE_DESCRIPTION", "");
        mFb = preferences.getString("KEY_CONFERENCE_FACEBOOK", "");
        mTwitter = preferences.getString("KEY_CONFERENCE_TWITTER", "");
        mEmail = preferences.getString("KEY_CONFERENCE_EMAIL", "");
        mPhone = preferences.getString("KEY_CONFERENCE_PHONE", "");
        mWebsite = preferences.getString("KEY_CONFERENCE_WEBSITE", "");
        mFoursquare = preferences.getString("KEY_CONFERENCE_FOURSQUARE", "");
        mYouTube = preferences.getString("KEY_CONFERENCE_YOUTUBE", "");
    }

    private void setData() {

        // The text "false" counts as no image, the same as an empty URL. Landscape also takes this
        // branch, so the parallax header is used only in portrait.
        if (mImageUrl.isEmpty() || mImageUrl.equals("false") || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only MainActivity and AboutActivity are handled; any other host fails the cast to
            // AboutActivity.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setActionBarBgAlpha(255);
            } else {
                ((AboutActivity) getActivity()).setActionBarBgAlpha(255);
            }
            // Posted so that the heights are read after layout, when they are no longer zero.
            mNameContainerLL.post(new Runnable() {
                @Override
                public void run() {
                    // The placeholder fills the space behind the toolbar and the name bar, so the
                    // content starts below both. For example, a name bar of 80 px and a toolbar of
                    // 112 px give a 192 px placeholder.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mNameContainerLL.getHeight() + toolbar.getHeight());
                    mPlaceholderV.setLayoutParams(params);
                }
            });
        } else {
            // The image loads asynchronously; the posted runnables below use the logo's laid-out
            // height.
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(mImageUrl, mConferenceLogoIV);
            mConferenceLogoIV.setVisibility(View.VISIBLE);
            // A transparent scroll view lets the logo behind it show through.
            mScrollView.setBackgroundColor(getResources().getColor(R.color.transparent));
            mNameContainerLL.post(new Runnable() {
                @Override
                public void run() {
                    // Reserves a gap equal to the name bar's height, so content in the scroll view
                    // is not hidden beneath the name bar.
                    mConferneceNamePlaceholderV.getLayoutParams().height = mNameContainerLL.getHeight();
                }
            });
            mConferenceLogoIV.post(new Runnable() {
                @Override
                public void run() {
                    // The placeholder matches the logo's height, so the scrolled content begins
                    // just below the logo.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mConferenceLogoIV.getHeight());
                    mPlaceholderV.setLayoutParams(params);
                    // Places the name bar at the logo's bottom edge; updateNameContainer then sets
                    // its translation for the current scroll position.
                    mNameContainerLL.setY(mConferenceLogoIV.getBottom());
                    updateNameContainer();
                }
            });
        }
        if (!mDescription.isEmpty()) {
            mConferenceDescriptionTV.setText(mDescription);
            mDescriptionHeaderLL.setVisibility(View.VISIBLE);
        }
        mConferenceNameTV.setText(mName);
        // The description and its header are shown only when the text is non-empty.
        mConferenceDescriptionTV.setVisibility(mDescription.isEmpty() ? View.GONE : View.VISIBLE);
        // Hidden buttons cannot be tapped, so the click listeners below only run for non-empty
        // values.
        mFacebookIB.setVisibility(mFb.isEmpty() ? View.GONE : View.VISIBLE);
        mTwitterIB.setVisibility(mTwitter.isEmpty() ? View.GONE : View.VISIBLE);
        mEmailIB.setVisibility(mEmail.isEmpty() ? View.GONE : View.VISIBLE);
        mPhoneIB.setVisibility(mPhone.isEmpty() ? View.GONE : View.VISIBLE);
        mWebsiteIB.setVisibility(mWebsite.isEmpty() ? View.GONE : View.VISIBLE);
        mFoursquareIB.setVisibility(mFoursquare.isEmpty() ? View.GONE : View.VISIBLE);
        mYouTubeIB.setVisibility(mYouTube.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void attachEvents() {
        mScrollView.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            @Override
            public void onScroll(ScrollView view, int l, int t, int oldl, int oldt) {
                // The scroll effect runs only when the header has an image and is in portrait, as
                // setData decides; otherwise the layout stays fixed.
                if (!mImageUrl.isEmpty() && !mImageUrl.equals("false") && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    updateContentOnScroll(t);
                }
            }
        });
        // Tint the social icons with the configured color
        int iColor = getActivity().getResources().getColor(R.color.c_social_icons_color);
        // Takes the red, green and blue parts of the color. For 0x3366CC: RR = 0x330000 / 0xFFFF =
        // 51, GG = 0x6600 / 0xFF = 102, BB = 0xCC = 204.
        int RR = ((iColor & 0xFF0000) / 0xFFFF);
        int GG = ((iColor & 0xFF00) / 0xFF);
        int BB = iColor & 0xFF;
        // The RGB input columns are zero and the last column adds the constants, so every pixel
        // gets the same color while its source alpha is kept. The icon's shape stays, filled with
        // one flat color.
        ColorFilter mColorMatrixColorFilter = new ColorMatrixColorFilter(new float[]{
                0, 0, 0, 0, RR,
                0, 0, 0, 0, GG,
                0, 0, 0, 0, BB,
                0, 0, 0, 1, 0,});

        // The same filter instance is applied to each of the seven button backgrounds below.
        Drawable background = mFacebookIB.getBackground();
        background.setColorFilter(mColorMatrixColorFilter);
        mFacebookIB.setBackgroundDrawable(background);

        mFacebookIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mFb));
                startActivity(intent);
            }
        });
        background = mTwitterIB.getBackground();
        background.setColorFilter(mColorMatrixColorFilter);
        mTwitterIB.setBackgroundDrawable(background);

        mTwitterIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // A value such as "conf@handle" becomes "@handle". The field itself is
                // overwritten, so later taps take the last branch with the same result.
                if (!mTwitter.startsWith("@") && mTwitter.contains("@")) {
                    mTwitter = "@" + mTwitter.split("@")[1];
                    intent.setData(Uri.parse("https://twitter.com/#!/" + mTwitter));
                } else if (mTwitter.contains("#")) {
                    intent.setData(Uri.parse(mTwitter));
                } else {
                    intent.setData(Uri.parse("https://twitter.com/#!/" + mTwitter));
                }
                startActivity(intent);
            }
        });
        background = mEmailIB.getBackground();
        background.setColorFilter(mColorMatrixColorFilter);
        mEmailIB.setBackgroundDrawable(background);

        mEmailIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI restricts the chooser to apps that send email.
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + mEmail));
                startActivity(android.content.Intent.createChooser(intent, "Wyślij e-mail"));
            }
        });
        background = mPhoneIB.getBackground();
        background.setColorFilter(mColorMatrixColorFilter);
        mPhoneIB.setBackgroundDrawable(background);

        mPhoneIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces are trimmed; ACTION_DIAL opens the dialer with the number
                // filled in and does not place the call.
                String uri = "tel:" + mPhone.trim();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });
        background = mWebsiteIB.getBackground();
        background.setColorFilter(mColorMatrixColorFilter);
        mWebsiteIB.setBackgroundDrawable(background);

        mWebsiteIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mWebsite));
                startActivity(intent);
            }
        });
        background = mFoursquareIB.getBackground();
        background.setColorFilter(mColorMatrixColorFilter);
        mFoursquareIB.setBackgroundDrawable(background);

        mFoursquareIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mFoursquare));
                startActivity(intent);
            }
        });
        background = mYouTubeIB.getBackground();
        background.setColorFilter(mColorMatrixColorFilter);
        mYouTubeIB.setBackgroundDrawable(background);

        mYouTubeIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mYouTube));
                startActivity(intent);
            }
        });
    }

    /**
     * t is the scroll view's vertical offset in pixels.
     */
    private void updateContentOnScroll(int t) {

        mNameContainerLL.setVisibility(View.VISIBLE);
        // scroll_y is how much of the logo is still visible. It starts at the logo height and goes
        // negative once the scroll passes the logo.
        int scroll_y = -t + mConferenceLogoIV.getHeight();
        if (toolbar != null) {
            Log.d("updateContentOnScroll", t + "<>");
            // translation_y is clamped at minus the toolbar height, and translation_yy at minus
            // the name bar height. The name bar follows the scroll until it has moved up by its
            // own full height.
            int translation_y  = Math.max(scroll_y, -toolbar.getHeight());
            int translation_yy = Math.max(scroll_y, -mNameContainerLL.getHeight() );
            mNameContainerLL.setTranslationY(translation_yy);
            // The logo moves up at half the scroll speed, which gives the parallax effect.
            mConferenceLogoIV.setTranslationY(-t / 2);
            // For example, with a logo height of 600 px and a toolbar height of 112 px, t = 700
            // gives scroll_y = -100 and translation_y = -100, which is below -56, so the
            // conference name is shown. At t = 620, scroll_y = -20, so the section name stays.
            if (translation_y < (-toolbar.getHeight() / 2)) {
                toolbar.setTitle(mName);
            } else {
                toolbar.setTitle(mSectionName);
            }
        }
        else {
            Log.d("updateContentOnScroll", t + "<> but bar null");
        }
    }

    private void updateNameContainer() {
        // Brings the scroll state up to date before reading it, so the header matches the current
        // position right after setData places it.
        mScrollView.computeScroll();
        updateContentOnScroll(mScrollView.getScrollY());
    }
}
