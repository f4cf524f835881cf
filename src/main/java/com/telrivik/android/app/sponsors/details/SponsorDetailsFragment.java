/*
 * Shows one sponsor's details: create stores the sponsor id in the fragment arguments,
 * onCreateView binds the views and installs a scroll listener, and onActivityCreated queries the
 * content provider for that id, keeps the cursor in mSponsor and fills the logo, basic info,
 * contact info and social buttons from its first row. The cursor stays open until onDestroyView,
 * because the scroll listener and every button's click listener read it again each time they fire.
 * In portrait with a logo, the name bar sits below the logo and slides up over it while the logo
 * moves at half speed. The name bar's top is saved into the state bundle.
 */
package com.telrivik.android.app.sponsors.details;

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

public class SponsorDetailsFragment extends Fragment {

    /**
     * Argument key. create stores the id under it and onActivityCreated reads it back, so a
     * fragment built without create has no arguments there.
     */
    public static final String KEY_ID_SPONSOR = "KEY_ID_SPONSOR";
    /**
     * Bundle key for the name bar's top edge, written in onSaveInstanceState and read back only in
     * portrait in onActivityCreated.
     */
    private static final String KEY_NAMEBAR_TRANSITION = "com.telrivik.android.sdm2016.KEY_NAMEBAR_TRANSITION";


    private ViewStub mEmptyVS;

    private ImageView mSponsorLogoIV;

    private TextView mSponsorNameTV;
    private TextView mSponsorTitleTV;

    private TextView mSponsorDescriptionTV;
    private TextView mSponsorAddressTV;
    private TextView mSponsorEmailTV;
    private TextView mSponsorPhoneTV;
    private TextView mSponsorWebTV;
    private ImageButton mSponsorFbIB;
    private ImageButton mSponsorLinkedInIB;
    private ImageButton mSponsorTwitterIB;
    private ImageButton mSponsorEmailIB;
    private ImageButton mSponsorPhoneIB;
    private ImageButton mSponsorWebIB;
    private ImageButton mSponsorYouTubeIB;

    private LinearLayout mDescriptionHeaderLL;
    private LinearLayout mConfactInfoHeaderLL;

    /**
     * Row of the sponsors table for the current id, opened in onActivityCreated and closed in
     * onDestroyView. If it is null or empty, the empty stub is shown and no setter below runs.
     */
    private Cursor mSponsor;

    /**
     * Spacer whose height setLogo sets to the logo plus the name bar plus both margins, reserving
     * room for the name bar that is positioned by Y over the content.
     */
    private View mPlaceholder;

    private LinearLayout mNameContainer;
    private int mLogoMargin;


    /**
     * Static factory. The id travels in the arguments Bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static SponsorDetailsFragment create(String idSponsor) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID_SPONSOR, idSponsor);
        SponsorDetailsFragment sponsorDetailsFragment = new SponsorDetailsFragment();
        sponsorDetailsFragment.setArguments(bundle);
        return sponsorDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sponsor_details, container, false);

        mDescriptionHeaderLL = (LinearLayout) view.findViewById(R.id.descriptionHeader);
        mConfactInfoHeaderLL = (LinearLayout) view.findViewById(R.id.contactInfoHeader);

        mSponsorLogoIV = (ImageView) view.findViewById(R.id.sponsorLogo);
        mSponsorNameTV = (TextView) view.findViewById(R.id.sponsorName);
        mSponsorTitleTV = (TextView) view.findViewById(R.id.sponsorTitle);
        mSponsorDescriptionTV = (TextView) view.findViewById(R.id.conferenceDescription);
        mSponsorAddressTV = (TextView) view.findViewById(R.id.sponsorAddress);
        mSponsorPhoneTV = (TextView) view.findViewById(R.id.sponsorPhoneNumber);
        mSponsorEmailTV = (TextView) view.findViewById(R.id.sponsorEmailAddress);
        mSponsorWebTV = (TextView) view.findViewById(R.id.sponsorWebsite);
        mSponsorFbIB = (ImageButton) view.findViewById(R.id.sponsorFb);
        mSponsorLinkedInIB = (ImageButton) view.findViewById(R.id.sponsorLinkedIn);
        mSponsorTwitterIB = (ImageButton) view.findViewById(R.id.sponsorTwitter);
        mSponsorEmailIB = (ImageButton) view.findViewById(R.id.sponsorEmail);
        mSponsorPhoneIB = (ImageButton) view.findViewById(R.id.sponsorPhone);
        mSponsorWebIB = (ImageButton) view.findViewById(R.id.sponsorWWW);
        mSponsorYouTubeIB = (ImageButton) view.findViewById(R.id.sponsorYouTube);
        mPlaceholder = view.findViewById(R.id.placeholder);
        mNameContainer = (LinearLayout) view.findViewById(R.id.sponsorNameContainer);

        mEmptyVS = (ViewStub) view.findViewById(R.id.empty);

        // 24dp converted to pixels for the current density, e.g. 48 px at density 2.0. It is used
        // above and below the logo and in the scroll and placeholder math.
        mLogoMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

        final ScrollLayout scrollView = (ScrollLayout) view.findViewById(R.id.scrollLayout);

        scrollView.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            @Override
            public void onScroll(ScrollView view, int l, int t, int oldl, int oldt) {
                // Runs on every scroll step and reads the cursor, so it relies on
                // onActivityCreated having queried a row and moved to it; with no row it does nothing.
                // Landscape and logo-less sponsors skip this, leaving the name bar where setLogo
                // placed it.
                if (mSponsor != null && mSponsor.getCount() != 0 && !mSponsor.getString(mSponsor.getColumnIndex("image_url")).isEmpty() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

                    // The name bar starts at the logo height plus both margins and rises one pixel
                    // per scrolled pixel until it sticks at 0. With a 300 px logo and 48 px
                    // margins, t=100 gives 296, and t=400 gives -4, which is clamped to 0.
                    int translation_y = Math.max(-t + mSponsorLogoIV.getHeight() + 2 * mLogoMargin, 0);
                    mNameContainer.setTranslationY(translation_y);
                    // The logo moves at half the scroll speed for a parallax effect. Integer
                    // division truncates, so t=5 gives -2.
                    mSponsorLogoIV.setTranslationY(-t / 2);

                    if (translation_y == ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight()) {

                    }

                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An analytics screen view is sent each time onActivityCreated runs for this fragment.
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Sponsors Details");
        t.send(new HitBuilders.AppViewBuilder().build());

        String id_sponsor = getArguments().getString(KEY_ID_SPONSOR);

        // The selection uses LIKE with the raw id as its only argument. If several rows match,
        // moveToFirst below means only the first is shown.
        mSponsor = getActivity().getContentResolver().query(TelrivikContract.SponsorsEntry.CONTENT_URI, null,
                "id_sponsor LIKE ?", new String[]{id_sponsor}, null);
        if (mSponsor != null && mSponsor.getCount() != 0) {
            mSponsor.moveToFirst();

            // The restored top is applied only in portrait. When a row exists, setLogo's posted
            // runnable then positions the name bar again after layout.
            if (savedInstanceState != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mNameContainer.setY(savedInstanceState.getInt(KEY_NAMEBAR_TRANSITION));
            }


            // Order matters: setContactInfo reads the address view's visibility that setBasicInfo
            // sets, so setBasicInfo must run before it.
            setLogo();

            setBasicInfo();
            setContactInfo();
            setSocialInfo();

        } else {
            // A null cursor or no matching row inflates the empty stub, and every other view keeps
            // its layout defaults.
            mEmptyVS.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the layout top, not the translated position the scroll listener sets.
        outState.putInt(KEY_NAMEBAR_TRANSITION, mNameContainer.getTop());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor is closed with the view, matching its opening in onActivityCreated for each
        // new view.
        if (mSponsor != null) {
            mSponsor.close();
        }
    }

    /**
     * In portrait with a non-empty image_url, the logo is sized, loaded and shown, and the name
     * bar is placed under it. Otherwise the logo keeps its layout visibility and the name bar's
     * translation is reset.
     */
    private void setLogo() {
        String image_url = mSponsor.getString(mSponsor.getColumnIndex("image_url"));
        // Height-to-width ratio of the source image: 200 high and 400 wide gives 0.5. A zero width
        // makes the float division give Infinity or NaN rather than throw.
        float hw_ratio = (float) mSponsor.getInt(mSponsor.getColumnIndex("image_height")) / (float) mSponsor.getInt(mSponsor.getColumnIndex("image_width"));

        if (!image_url.isEmpty() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

            mSponsorLogoIV.setVisibility(View.VISIBLE);
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(image_url, mSponsorLogoIV);

            // The logo is as tall as three quarters of the display width times the ratio, as if
            // scaled to 75% of the screen width. A 1080 px display with ratio 0.5 gives 405 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getDisplayWidth(getActivity()) * 0.75 * hw_ratio));
            params.setMargins(0, mLogoMargin, 0, mLogoMargin);
            mSponsorLogoIV.setLayoutParams(params);

            // Posted so it runs after the next layout pass, when getHeight and getBottom return
            // the sizes just set rather than stale or zero values.
            mSponsorLogoIV.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mSponsorLogoIV.getHeight() + mNameContainer.getHeight() + 2 * mLogoMargin);
                    mPlaceholder.setLayoutParams(params);
                    // The name bar starts one margin below the logo's bottom. That equals the
                    // scroll listener's starting translation of logo height plus two margins when
                    // the container's layout top is 0.
                    mNameContainer.setY(mSponsorLogoIV.getBottom() + mLogoMargin);
                }
            });
        } else {
            // Posted like the logo branch, so it runs after layout and clears any Y restored from
            // saved state.
            mNameContainer.post(new Runnable() {
                @Override
                public void run() {
                    mNameContainer.setTranslationY(0);
                }
            });

        }

    }

    private void setSocialInfo() {
        // Every social button's background is tinted with this one color resource.
        final int iColor = getActivity().getResources().getColor(R.color.c_icons_color);

        final int red = (iColor & 0x00FF0000) / 65535;
        final int green = (iColor & 0x0000FF00) / 255;
        final int blue = iColor & 0x000000FF;

        // The matrix zeroes the source RGB and uses the offsets, on the 0 to 255 scale, as the new
        // channel values, while alpha passes through. Each icon becomes a flat silhouette in the
        // chosen color.
        ColorFilter colorFilter = new ColorMatrixColorFilter(new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0
        });


// fb
        mSponsorFbIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("facebook")).isEmpty() ? View.GONE : View.VISIBLE);
        Drawable background = mSponsorFbIB.getBackground();
        background.setColorFilter(colorFilter);
        mSponsorFbIB.setBackgroundDrawable(background);

        mSponsorFbIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The value is read when the button is clicked, not when it is bound, so the
                // cursor must still be open and on its row.
                String facebook = mSponsor.getString(mSponsor.getColumnIndex("facebook"));

                if (facebook.startsWith("http")) {
                    intent.setData(Uri.parse(facebook));
                } else if (facebook.startsWith("www")) {
                    intent.setData(Uri.parse("http://" + facebook));
                } else {
                    intent.setData(Uri.parse("http://www." + facebook));
                }
                startActivity(intent);
            }
        });
//linked
        mSponsorLinkedInIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("linked_in")).isEmpty() ? View.GONE : View.VISIBLE);
        background = mSponsorLinkedInIB.getBackground();
        background.setColorFilter(colorFilter);
        mSponsorLinkedInIB.setBackgroundDrawable(background);

        mSponsorLinkedInIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String linkedin = mSponsor.getString(mSponsor.getColumnIndex("linked_in"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // LinkedIn, website and YouTube values are parsed exactly as stored, so they must
                // already be full URIs with a scheme.
                intent.setData(Uri.parse(linkedin));
                startActivity(intent);
            }
        });
// twitter
        mSponsorTwitterIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("twitter")).isEmpty() ? View.GONE : View.VISIBLE);

        background = mSponsorTwitterIB.getBackground();
        background.setColorFilter(colorFilter);
        mSponsorTwitterIB.setBackgroundDrawable(background);

        mSponsorTwitterIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String twitter = mSponsor.getString(mSponsor.getColumnIndex("twitter"));

                if (!twitter.startsWith("@") && twitter.contains("@")) {
                    twitter = "@" + twitter.split("@")[1];
                    intent.setData(Uri.parse("https://twitter.com/#!/" + twitter));
                } else if (twitter.contains("#")) {
                    intent.setData(Uri.parse(twitter));
                } else {
                    intent.setData(Uri.parse("https://twitter.com/#!/" + twitter));
                }
                startActivity(intent);
            }
        });
//mail
        mSponsorEmailIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("email")).isEmpty() ? View.GONE : View.VISIBLE);

        background = mSponsorEmailIB.getBackground();
        background.setColorFilter(colorFilter);
        mSponsorEmailIB.setBackgroundDrawable(background);

        mSponsorEmailIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + mSponsor.getString(mSponsor.getColumnIndex("email"))));
                startActivity(Intent.createChooser(intent, "Wy\u015blij e-mail"));
            }
        });
// phone
        mSponsorPhoneIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("phone")).isEmpty() ? View.GONE : View.VISIBLE);

        background = mSponsorPhoneIB.getBackground();
        background.setColorFilter(colorFilter);
        mSponsorPhoneIB.setBackgroundDrawable(background);

        mSponsorPhoneIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace is trimmed only at the ends, so " 555 1234 " becomes "tel:555 1234".
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                String phone = "tel:" + mSponsor.getString(mSponsor.getColumnIndex("phone")).trim();
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse(phone));
                startActivity(dialIntent);
            }
        });

//www
        mSponsorWebIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("website")).isEmpty() ? View.GONE : View.VISIBLE);

        background = mSponsorWebIB.getBackground();
        background.setColorFilter(colorFilter);
        mSponsorWebIB.setBackgroundDrawable(background);

        mSponsorWebIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String www = mSponsor.getString(mSponsor.getColumnIndex("website"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(www));
                startActivity(intent);
            }
        });

//youtube
        mSponsorYouTubeIB.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("youtube")).isEmpty() ? View.GONE : View.VISIBLE);

        background = mSponsorYouTubeIB.getBackground();
        background.setColorFilter(colorFilter);
        mSponsorYouTubeIB.setBackgroundDrawable(background);

        mSponsorYouTubeIB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String youtube = mSponsor.getString(mSponsor.getColumnIndex("youtube"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(youtube));
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the name, optional title, description and address, hiding each optional view when its
     * text is empty.
     */
    private void setBasicInfo() {
        mSponsorNameTV.setText(mSponsor.getString(mSponsor.getColumnIndex("name")));

        final String title = mSponsor.getString(mSponsor.getColumnIndex("title"));
        if (title.isEmpty()) {
            mSponsorTitleTV.setVisibility(View.GONE);
        } else {
            mSponsorTitleTV.setVisibility(View.VISIBLE);
            mSponsorTitleTV.setText(title);
        }

        mSponsorDescriptionTV.setText(mSponsor.getString(mSponsor.getColumnIndex("description")));

        mSponsorDescriptionTV.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("description")).isEmpty() ? View.GONE : View.VISIBLE);
        // The description header mirrors the description's visibility, so an empty description
        // leaves no heading behind.
        mDescriptionHeaderLL.setVisibility(mSponsorDescriptionTV.getVisibility());

        mSponsorAddressTV.setText(formatAddress());

        // The address is shown when any of its three parts is non-empty, which covers every case
        // where formatAddress returns visible text.
        mSponsorAddressTV.setVisibility((mSponsor.getString(mSponsor.getColumnIndex("address")).isEmpty()
                && mSponsor.getString(mSponsor.getColumnIndex("zip_code")).isEmpty()
                && mSponsor.getString(mSponsor.getColumnIndex("city")).isEmpty()) ? View.GONE : View.VISIBLE);
    }

    private void setContactInfo() {
        // Each line is a prefix string resource formatted with the value and rendered as HTML, so
        // markup in either the resource or the value is interpreted.
        mSponsorEmailTV.setText(Html.fromHtml(getString(R.string.c_details_email_prefix, mSponsor.getString(mSponsor.getColumnIndex("email")))));
        mSponsorEmailTV.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("email")).isEmpty() ? View.GONE : View.VISIBLE);

        mSponsorPhoneTV.setText(Html.fromHtml(getString(R.string.c_details_phone_prefix, mSponsor.getString(mSponsor.getColumnIndex("phone")))));
        mSponsorPhoneTV.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("phone")).isEmpty() ? View.GONE : View.VISIBLE);

        mSponsorWebTV.setText(Html.fromHtml(getString(R.string.c_details_web_prefix, mSponsor.getString(mSponsor.getColumnIndex("website")))));
        mSponsorWebTV.setVisibility(mSponsor.getString(mSponsor.getColumnIndex("website")).isEmpty() ? View.GONE : View.VISIBLE);

        // The header is hidden only when all four contact lines are gone. This method never sets
        // it visible, so otherwise it keeps its layout visibility.
        if (mSponsorAddressTV.getVisibility() == View.GONE
                && mSponsorEmailTV.getVisibility() == View.GONE
                && mSponsorPhoneTV.getVisibility() == View.GONE
                && mSponsorWebTV.getVisibility() == View.GONE) {
            mConfactInfoHeaderLL.setVisibility(View.GONE);
        }
    }


    private String formatAddress() {
        StringBuilder stringBuilder = new StringBuilder();
        // A zip code starts a new line and is joined to the city by a space. "Main 1", "00-001"
        // and "Town" become "Main 1\n00-001 Town"; with no zip code the city starts the new line.
        stringBuilder.append(mSponsor.getString(mSponsor.getColumnIndex("address")));
        if (!mSponsor.getString(mSponsor.getColumnIndex("zip_code")).isEmpty()) {
            stringBuilder.append("\n");
            stringBuilder.append(mSponsor.getString(mSponsor.getColumnIndex("zip_code")));
            stringBuilder.append(" ");
        } else if (!mSponsor.getString(mSponsor.getColumnIndex("address")).isEmpty()
                && !mSponsor.getString(mSponsor.getColumnIndex("city")).isEmpty()) {
            // Without a zip code, a newline separates address and city only when both exist: "Main
            // 1" and "Town" become "Main 1\nTown", and a lone city has no leading newline. With a
            // zip code but no address, the result starts with a newline, and with no city it ends
            // with a space.
            stringBuilder.append("\n");
        }
        stringBuilder.append(mSponsor.getString(mSponsor.getColumnIndex("city")));

        return stringBuilder.toString();
    }

}
