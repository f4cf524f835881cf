/*
 * Shows one exhibitor's details from the local content provider. The row is queried by id in
 * onActivityCreated, then setLogo, setBasicInfo, setContactInfo and setSocialInfo fill the views
 * from the single cursor mSponsor. In portrait with a logo, a scroll listener moves the logo at
 * half speed and slides the name bar up until it sticks under the action bar, telling
 * ExhibitorDetailsActivity whether it is pinned. The cursor stays open from the query until
 * onDestroyView, because the click handlers read it on demand. With no matching row, only the
 * empty-state stub is shown.
 */
package com.telrivik.android.app.exhibitors.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.views.ScrollLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ExhibitorDetailsFragment extends Fragment {

    public static final String KEY_ID_EXHIBITORS = "KEY_ID_EXHIBITORS";

    /**
     * Bundle key for the name bar's top position, saved on rotation and reapplied in portrait.
     */
    private static final String KEY_NAMEBAR_TRANSITION = "com.telrivik.android.sdm2016.KEY_NAMEBAR_TRANSITION";

    /**
     * Single-row cursor for the shown exhibitor; every setter and click handler reads its current
     * row, so it must be positioned with moveToFirst before use, and it stays open until
     * onDestroyView.
     */
    private Cursor mSponsor;

    /**
     * View references are bound once in onCreateView and filled only after the row is loaded.
     */
    private TextView mSponsorNameTV;
    private TextView mSponsorTitleTV;
    private TextView mSponsorAddressTV;
    private TextView mSponsorPhoneTV;
    private TextView mSponsorEmailTV;
    private TextView mSponsorWebTV;
    private TextView mSponsorDescriptionTV;
    private ImageButton mSponsorFbIB;
    private ImageButton mSponsorLinkedInIB;
    private ImageButton mSponsorTwitterIB;
    private ImageButton mSponsorEmailIB;
    private ImageButton mSponsorPhoneIB;
    private ImageButton mSponsorWebIB;
    private ImageButton mSponsorYouTubeIB;
    private ImageView mSponsorLogoIV;
    private View mPlaceholder;
    private LinearLayout mNameContainer;
    private LinearLayout mConfactInfoHeaderLL;
    private LinearLayout mDescriptionHeaderLL;
    /**
     * This stub is inflated only when no exhibitor row matches the id.
     */
    private ViewStub mEmptyVS;

    /**
     * Gap in pixels above and below the logo, converted from 24dp in onCreateView; on a screen
     * with density 2.0 it is 48.
     */
    private int mLogoMargin;

    /**
     * The id goes into the arguments Bundle, which survives recreation, and onActivityCreated
     * reads it back from there.
     */
    public static ExhibitorDetailsFragment create(String idSponsor) {
        final Bundle args = new Bundle();
        args.putString(KEY_ID_EXHIBITORS,idSponsor);

        ExhibitorDetailsFragment f = new ExhibitorDetailsFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragment = inflater.inflate(R.layout.fragment_sponsor_details,container,false);

        mDescriptionHeaderLL = (LinearLayout) fragment.findViewById(R.id.descriptionHeader);
        mConfactInfoHeaderLL = (LinearLayout) fragment.findViewById(R.id.contactInfoHeader);
        mSponsorLogoIV = (ImageView) fragment.findViewById(R.id.sponsorLogo);
        mSponsorNameTV = (TextView) fragment.findViewById(R.id.sponsorName);
        mSponsorTitleTV = (TextView) fragment.findViewById(R.id.sponsorTitle);
        mSponsorDescriptionTV = (TextView) fragment.findViewById(R.id.conferenceDescription);
        mSponsorAddressTV = (TextView) fragment.findViewById(R.id.sponsorAddress);
        mSponsorPhoneTV = (TextView) fragment.findViewById(R.id.sponsorPhoneNumber);
        mSponsorEmailTV = (TextView) fragment.findViewById(R.id.sponsorEmailAddress);
        mSponsorWebTV = (TextView) fragment.findViewById(R.id.sponsorWebsite);
        mSponsorFbIB = (ImageButton) fragment.findViewById(R.id.sponsorFb);
        mSponsorLinkedInIB = (ImageButton) fragment.findViewById(R.id.sponsorLinkedIn);
        mSponsorTwitterIB = (ImageButton) fragment.findViewById(R.id.sponsorTwitter);
        mSponsorEmailIB = (ImageButton) fragment.findViewById(R.id.sponsorEmail);
        mSponsorPhoneIB = (ImageButton) fragment.findViewById(R.id.sponsorPhone);
        mSponsorWebIB = (ImageButton) fragment.findViewById(R.id.sponsorWWW);
        mSponsorYouTubeIB = (ImageButton) fragment.findViewById(R.id.sponsorYouTube);
        mPlaceholder = fragment.findViewById(R.id.placeholder);
        mNameContainer = (LinearLayout) fragment.findViewById(R.id.sponsorNameContainer);
        mEmptyVS = (ViewStub) fragment.findViewById(R.id.empty);

        mLogoMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

        ScrollLayout scroll_layout = (ScrollLayout) fragment.findViewById(R.id.scrollLayout);
        // Drives the parallax header, and acts only in the same case where setLogo builds the logo
        // header: a row with an image URL, outside landscape.
        scroll_layout.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            @Override
            public void onScroll(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // With no row (the empty stub is shown) there is no header to move.
                if(mSponsor!=null && mSponsor.getCount()!=0 && !mSponsor.getString(mSponsor.getColumnIndex("image_url")).isEmpty()
                        && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    // The name bar offset starts at the logo height plus both margins and falls by
                    // the scroll amount; with a 400px logo and 48px margins it starts at 496 and
                    // is 396 at y=100.
                    final int scroll_y = (-y)+mSponsorLogoIV.getHeight()+mLogoMargin*2;
                    // The offset is clamped to the action bar height so the bar stops right under
                    // it; with a 168px action bar, any y of 328 or more pins it at 168 in the
                    // example above.
                    final int translation_y = Math.max(scroll_y,((AppCompatActivity) getActivity()).getSupportActionBar().getHeight());
                    mNameContainer.setTranslationY(translation_y);
                    // The logo moves at half the scroll speed, so it slides behind the content
                    // more slowly than the text.
                    mSponsorLogoIV.setTranslationY((-y)/2);

                    // The two heights are equal only while the offset is clamped, so the activity
                    // gets 255 when the bar is pinned and 0 otherwise.
                    if(translation_y == ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight()) {
                        ((ExhibitorDetailsActivity) getActivity()).setActionBarBgAlpha(255);
                    } else {
                        ((ExhibitorDetailsActivity) getActivity()).setActionBarBgAlpha(0);
                    }
                }
            }
        });

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reports a screen view to the analytics tracker each time the fragment's activity is
        // created.
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Exhibitors Details");
        t.send(new HitBuilders.AppViewBuilder().build());

        final String id_sponsor = getArguments().getString(KEY_ID_EXHIBITORS);

        // LIKE uses the id as the whole pattern; only the first matching row is shown.
        mSponsor = getActivity().getContentResolver().query(TelrivikContract.ExhibitorsEntry.CONTENT_URI,
                null,
                "id_exibitor LIKE ?",
                new String[]{id_sponsor},
                null);

        if(mSponsor!=null && mSponsor.getCount()!=0) {
            // A cursor starts before its first row, so this move is required before any getString
            // call in the setters.
            mSponsor.moveToFirst();

            setLogo();
            // Order matters: setContactInfo reads the address view's visibility, which
            // setBasicInfo sets.
            setBasicInfo();
            setContactInfo();
            setSocialInfo();

            // Restores the name bar position saved in onSaveInstanceState, only in portrait.
            if(savedInstanceState != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mNameContainer.setY(savedInstanceState.getInt(KEY_NAMEBAR_TRANSITION));
            }
        } else {
            // With no row, showing the stub inflates the empty state and the detail views stay
            // unfilled.
            mEmptyVS.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the name bar's layout top; onActivityCreated applies it as the Y position on
        // restore.
        outState.putInt(KEY_NAMEBAR_TRANSITION,mNameContainer.getTop());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The cursor is closed here rather than earlier because the click listeners read from it
        // while the view exists.
        if(mSponsor!=null) mSponsor.close();
    }

    private void setLogo() {
        final String image_url = mSponsor.getString(mSponsor.getColumnIndex("image_url"));
        // Height-to-width ratio of the stored image; a 500x250 image gives 0.5.
        final float hw_ratio = (float) mSponsor.getInt(mSponsor.getColumnIndex("image_height"))/(float) mSponsor.getInt(mSponsor.getColumnIndex("image_width"));

        // The logo header is built only with an image URL outside landscape; otherwise the else
        // branch pins the name bar under the action bar.
        if(!image_url.isEmpty() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mSponsorLogoIV.setVisibility(View.VISIBLE);

            // Hands the URL and the target view to the shared image loader.
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(image_url,mSponsorLogoIV);

            // The logo height is 75% of the display width times the ratio, so a 1080px wide
            // display and a ratio of 0.5 give 405px, with mLogoMargin above and below.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,(int) (Utils.getDisplayWidth(getActivity())*0.75*hw_ratio));
            params.setMargins(0,mLogoMargin,0,mLogoMargin);

            mSponsorLogoIV.setLayoutParams(params);
            // Deferred until after layout so getHeight and getBottom return real sizes rather than
            // 0.
            mSponsorLogoIV.post(new Runnable() {
                @Override
                public void run() {
                    // The placeholder reserves room in the scrolling content for the logo, the
                    // name bar and both margins, so the text starts below the overlaid header.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,mSponsorLogoIV.getHeight() + mNameContainer.getHeight()+mLogoMargin*2);

                    mPlaceholder.setLayoutParams(params);

                    // The name bar sits one margin below the logo's bottom edge, the same start
                    // point the scroll listener computes at y=0.
                    mNameContainer.setY(mSponsorLogoIV.getBottom()+mLogoMargin);
                }
            });

        } else {
            // Posted so the action bar height is known; the name bar then stays fixed just below
            // the action bar.
            mNameContainer.post(new Runnable() {
                @Override
                public void run() {
                    mNameContainer.setTranslationY(((AppCompatActivity) getActivity()).getSupportActionBar().getHeight());
                }
            });
        }

    }

    private void setSocialInfo() {
        int color = getActivity().getResources().getColor(R.color.c_icons_color);
        // Splits the icon colour into its channels; the divisions move red and green down, e.g.
        // red 0x80 gives 0x800000/0xFFFF = 128.
        final int redCol = (color & 0xFF0000) / 0xFFFF;
        final int greenCol = (color & 0xFF00) / 0xFF;
        final int blueCol = (color & 0xFF);
        // The matrix rows give constant red, green and blue offsets and copy the source alpha, so
        // each icon background becomes a flat tint of the icon colour with its shape kept.
        float[] matrix = { 0, 0, 0, 0, redCol
                , 0, 0, 0, 0, greenCol
                , 0, 0, 0, 0, blueCol
                , 0, 0, 0, 1, 0 };
        final ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

        // Each button is hidden when its column is empty, and every background drawable gets the
        // same tint filter.
        mSponsorFbIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("facebook")).isEmpty() ? View.GONE : View.VISIBLE);
        Drawable d = mSponsorFbIB.getBackground();
        d.setColorFilter(colorFilter);
        mSponsorFbIB.setBackgroundDrawable(d);
        mSponsorFbIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                final String url = mSponsor.getString(mSponsor.getColumnIndex("facebook"));
                if(url.startsWith("http")) {
                    i.setData(Uri.parse(url));
                } else if(url.startsWith("www")){
                    i.setData(Uri.parse("http://" + url));
                } else {
                    i.setData(Uri.parse("http://www." + url));
                }
                startActivity(i);
            }
        });

        mSponsorLinkedInIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("linked_in")).isEmpty() ? View.GONE : View.VISIBLE);
        d = mSponsorLinkedInIB.getBackground();
        d.setColorFilter(colorFilter);
        mSponsorLinkedInIB.setBackgroundDrawable(d);
        mSponsorLinkedInIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String uri = mSponsor.getString(mSponsor.getColumnIndex("linked_in"));

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // The stored value is parsed as a complete URI with no prefix added.
                browserIntent.setData(Uri.parse(uri));
                startActivity(browserIntent);
            }
        });

        mSponsorTwitterIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("twitter")).isEmpty() ? View.GONE : View.VISIBLE);
        d = mSponsorTwitterIB.getBackground();
        d.setColorFilter(colorFilter);
        mSponsorTwitterIB.setBackgroundDrawable(d);
        mSponsorTwitterIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                String twitter_id = mSponsor.getString(mSponsor.getColumnIndex("twitter"));
                // A value with an @ after other text, such as "Name @handle", keeps only the part
                // after the first @ and becomes "@handle"; a value containing # is opened as a
                // full URI; any other value is appended to the twitter.com/#!/ path.
                if(!twitter_id.startsWith("@") && twitter_id.contains("@")){
                    twitter_id = "@"+twitter_id.split("@")[1];
                    i.setData(Uri.parse("https://twitter.com/#!/" + twitter_id));
                } else if (twitter_id.contains("#")) {
                    i.setData(Uri.parse(twitter_id));
                } else {
                    i.setData(Uri.parse("https://twitter.com/#!/" + twitter_id));
                }
                startActivity(i);
            }
        });

        mSponsorEmailIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("email")).isEmpty() ? View.GONE : View.VISIBLE);
        d = mSponsorEmailIB.getBackground();
        d.setColorFilter(colorFilter);
        mSponsorEmailIB.setBackgroundDrawable(d);
        mSponsorEmailIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"+mSponsor.getString(mSponsor.getColumnIndex("email"))));

                // Wraps the mailto intent in a chooser with a fixed title, so the user picks the
                // mail app.
                startActivity(Intent.createChooser(intent, "Wyślij e-mail"));
            }
        });

        mSponsorPhoneIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("phone")).isEmpty() ? View.GONE : View.VISIBLE);
        d = mSponsorPhoneIB.getBackground();
        d.setColorFilter(colorFilter);
        mSponsorPhoneIB.setBackgroundDrawable(d);
        mSponsorPhoneIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the stored number and opens the dialer pre-filled; ACTION_DIAL does not
                // place the call itself.
                final String uri = "tel:" + mSponsor.getString(mSponsor.getColumnIndex("phone")).trim();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse(uri));
                startActivity(callIntent);
            }
        });

        mSponsorWebIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("website")).isEmpty() ? View.GONE : View.VISIBLE);
        d = mSponsorWebIB.getBackground();
        d.setColorFilter(colorFilter);
        mSponsorWebIB.setBackgroundDrawable(d);
        mSponsorWebIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String uri = mSponsor.getString(mSponsor.getColumnIndex("website"));
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // The website column is parsed as a complete URI, so a value without a scheme goes
                // through unchanged.
                browserIntent.setData(Uri.parse(uri));
                startActivity(browserIntent);
            }
        });

        mSponsorYouTubeIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("youtube")).isEmpty() ? View.GONE : View.VISIBLE);
        d = mSponsorYouTubeIB.getBackground();
        d.setColorFilter(colorFilter);
        mSponsorYouTubeIB.setBackgroundDrawable(d);
        mSponsorYouTubeIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String uri = mSponsor.getString(mSponsor.getColumnIndex("youtube"));

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(uri));
                startActivity(browserIntent);
            }
        });
    }

    private void setBasicInfo() {
        mSponsorNameTV.setText(mSponsor.getString(mSponsor.getColumnIndex("name")));

        final String title = mSponsor.getString(mSponsor.getColumnIndex("title"));
        // The title view collapses when empty so that no blank line remains.
        if(title.isEmpty()) {
            mSponsorTitleTV.setVisibility(View.GONE);
        } else {
            mSponsorTitleTV.setVisibility(View.VISIBLE);
            mSponsorTitleTV.setText(title);
        }
        mSponsorDescriptionTV.setText(mSponsor.getString(mSponsor.getColumnIndex("description")));
        mSponsorDescriptionTV.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("description")).isEmpty() ? View.GONE : View.VISIBLE);

        // The description header copies the description's visibility, so both hide together.
        mDescriptionHeaderLL.setVisibility(mSponsorDescriptionTV.getVisibility());

        mSponsorAddressTV.setText(formatAddress());
        // The address shows if any of address, zip code or city is set; a state on its own does
        // not make it visible.
        mSponsorAddressTV.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("address")).isEmpty()
                && mSponsor.getString(mSponsor.getColumnIndex("zip_code")).isEmpty()
                && mSponsor.getString(mSponsor.getColumnIndex("city")).isEmpty()
                ? View.GONE : View.VISIBLE);
    }

    private void setContactInfo() {
        // Each contact line formats its value into an HTML string resource, then hides when the
        // raw column is empty.
        mSponsorEmailTV.setText(Html.fromHtml(getString(R.string.c_details_email_prefix,
                mSponsor.getString(mSponsor.getColumnIndex("email")))));
        mSponsorEmailTV.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("email")).isEmpty() ? View.GONE : View.VISIBLE);

        mSponsorPhoneTV.setText(Html.fromHtml(getString(R.string.c_details_phone_prefix,
                mSponsor.getString(mSponsor.getColumnIndex("phone")))));
        mSponsorPhoneTV.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("phone")).isEmpty() ? View.GONE : View.VISIBLE);

        mSponsorWebTV.setText(Html.fromHtml(getString(R.string.c_details_web_prefix,
                mSponsor.getString(mSponsor.getColumnIndex("website")))));
        mSponsorWebTV.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("website")).isEmpty() ? View.GONE : View.VISIBLE);

        // The contact header is hidden only when all four lines are gone.
        if(mSponsorAddressTV.getVisibility()==View.GONE && mSponsorEmailTV.getVisibility()==View.GONE
                && mSponsorPhoneTV.getVisibility()==View.GONE && mSponsorWebTV.getVisibility()==View.GONE) {
            mConfactInfoHeaderLL.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "address\nzip city, state" and leaves out the zip or the state part when they are
     * empty. "Main 1", "00-001", "Town", "" gives "Main 1\n00-001 Town"; with no zip code it is
     * "Main 1\nTown".
     */
    private String formatAddress() {
        final StringBuilder b = new StringBuilder();

        b.append(mSponsor.getString(mSponsor.getColumnIndex("address")));

        if(!mSponsor.getString(mSponsor.getColumnIndex("zip_code")).isEmpty()) {
            b.append("\n");
            b.append(mSponsor.getString(mSponsor.getColumnIndex("zip_code")));
            b.append(" ");
        } else if(!mSponsor.getString(mSponsor.getColumnIndex("address")).isEmpty()
                && !mSponsor.getString(mSponsor.getColumnIndex("city")).isEmpty()) {
            // Without a zip code the line break is added only when both address and city are
            // present, so an empty address with "Town" gives just "Town" with no leading newline.
            b.append("\n");
        }

        b.append(mSponsor.getString(mSponsor.getColumnIndex("city")));

        // The state is appended after a comma only when present, e.g. "Town" and "ST" give "Town,
        // ST".
        if(!mSponsor.getString(mSponsor.getColumnIndex("state")).isEmpty()) {
            b.append(", " + mSponsor.getString(mSponsor.getColumnIndex("state")));
        }

        return b.toString();
    }
}
