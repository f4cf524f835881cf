/*
 * Shows one location's details above a scrolling list of its floor plans. onCreateView builds the
 * views through createViews; onActivityCreated then queries the location row and its floor plans,
 * attaches the adapter and fills the header through setLocationDetails. That call order matters:
 * setLocationDetails reads the cursor that onActivityCreated positions on its first row. A map
 * marker comes from the row's stored coordinates or, failing that, from geocoding the formatted
 * address. While the list scrolls in portrait, the photo/map box and name bar move as a parallax
 * header. Touches that start on the header placeholder are forwarded to the map box.
 */
package com.telrivik.android.app.locations.details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.locations.fullscreen.LocationFullScreenActivity;
import com.telrivik.android.privider.TelrivikContract.FloorPlansEntry;
import com.telrivik.android.privider.TelrivikContract.LocationsEntry;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.SquareFrameLayout;
import com.telrivik.android.utils.views.SquareImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class LocationDetailsFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Argument key set by create and read back in onActivityCreated.
	 */
	public static final String KEY_ID_LOCATION = "com.telrivik.android.sdm2016.Location.id_location";

	private int mIdLocaiton;
	private ListView mGrid;
	private FloorplansCursorAdapter mGridAdapter;
	/**
	 * Cursor over the matching location rows; setLocationDetails and formatAddress read columns
	 * from its current row.
	 */
	private Cursor mLocation;
	private Cursor mFloorPlans;
	private FrameLayout mPhotoMapBox;
	private SquareImageView mPhoto;
	private SquareFrameLayout mMapBox;

	private LinearLayout mLocationNameBox;
	private TextView mLocationName;
	private TextView mDescription;
	private TextView mLocationAddressTV;
	private TextView mLocationEmailTV;
	private TextView mLocationPhoneTV;
	private TextView mLocationWebTV;
	private ImageButton mToggleMap;
	private View mToggleMapShadow;

	/**
	 * Set after layout in setLocationDetails: the photo/map box height, or mActionBarHeight when
	 * that box has no height.
	 */
	private int mHeaderHeight = 0;
	/**
	 * Stored as a negative pixel value, for example -56 when the action bar is 56 px tall.
	 */
	private int mActionBarHeight = 0;
	private LinearLayout mHeader;
	private View mHeaderPlaceHolder;
	private LinearLayout mGalleryHeader;
	private LinearLayout mConfactInfoHeaderLL;
	private ActionBarUpdater mActionBarUpdater;

	/**
	 * True from a down touch on the header placeholder until an up touch; while it is true, the
	 * list forwards touch events to the map box.
	 */
	private boolean mIsMapDragged;

	public static LocationDetailsFragment create(int idLocation) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ID_LOCATION, idLocation);
		LocationDetailsFragment fragment = new LocationDetailsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_location_details, container, false);
		createViews(root, inflater);
		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Tracker t = App.getGaTracker();
		t.setScreenName("Android: Locations Details");
		t.send(new HitBuilders.AppViewBuilder().build());

		attachEvents();
		// The id must have been put in the arguments by create; a fragment built without it gets a
		// null Bundle here.
		mIdLocaiton = getArguments().getInt(KEY_ID_LOCATION);

		// locations data
		mLocation = getActivity().getContentResolver().query(
				LocationsEntry.CONTENT_URI,
				null,
				"id_location LIKE ? ",
				new String[]{
						String.valueOf(mIdLocaiton)
				},
				null);

		// floorplans data
		mFloorPlans = getActivity().getContentResolver().query(
				FloorPlansEntry.CONTENT_URI,
				null,
				"id_place LIKE ? ",
				new String[]{
						String.valueOf(mIdLocaiton)
				},
				null);

		// Both queries above match the id as text with LIKE. The first row becomes current so
		// setLocationDetails can read its columns.
		if (mLocation != null && mLocation.getCount() > 0) {
			mLocation.moveToFirst();
		}

		// The adapter is attached even when no floor plans match; only the gallery header depends
		// on there being rows.
		if (mFloorPlans != null) {
			if (mFloorPlans.getCount() > 0) {
				mGalleryHeader.setVisibility(View.VISIBLE);
				mFloorPlans.moveToFirst();
			}

			mGridAdapter = new FloorplansCursorAdapter(getActivity(), mFloorPlans);
			mGrid.setAdapter(mGridAdapter);
		}
		setLocationDetails();
	}

	/**
	 * Resolves the theme's actionBarSize attribute to pixels, giving 0 when the theme does not
	 * define it.
	 */
	private int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity must implement ActionBarUpdater; any other activity fails here
			// with an IllegalStateException.
			mActionBarUpdater = (ActionBarUpdater) activity;
		} catch (ClassCastException e) {
			throw new IllegalStateException("Activity " + activity.getClass().getName() + " musi implementować ActionBarUpdater");
		}
	}

	private void setLocationDetails() {

		mActionBarHeight = -getActionBarHeight();

		// The photo is loaded only when an image URL exists and the screen is not landscape;
		// otherwise the photo, map box and map toggle are all hidden.
		if (!mLocation.getString(mLocation.getColumnIndex("image_url")).isEmpty() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			AssetsLoader.getImageLoader(getActivity()).DisplayImage(mLocation.getString(mLocation.getColumnIndex("image_url")), mPhoto);
		} else {
			mMapBox.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);
			mToggleMap.setVisibility(View.GONE);
			mToggleMapShadow.setVisibility(View.GONE);
		}

		// Runs after layout so measured heights are available. The placeholder takes the header
		// height plus the name bar height so that list content starts below them; with no photo
		// box, the header height becomes the negative action bar height.
		mLocationNameBox.post(new Runnable() {
			@Override
			public void run() {
				mHeaderHeight = mPhotoMapBox.getHeight() == 0 ? mActionBarHeight : mPhotoMapBox.getHeight();
				mHeaderPlaceHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight + mLocationNameBox.getHeight()));
			}
		});

		mLocationName.setText(mLocation.getString(mLocation.getColumnIndex("name")));
		mDescription.setText(mLocation.getString(mLocation.getColumnIndex("description")));
		mDescription.setVisibility(mLocation.getString(mLocation.getColumnIndex("description")).isEmpty() ? View.GONE : View.VISIBLE);

		mLocationAddressTV.setText(formatAddress());

		// The address line is hidden only when address, zip code and city are all empty.
		mLocationAddressTV.setVisibility(mLocation.getString(mLocation.getColumnIndex("address")).isEmpty() && mLocation.getString(mLocation.getColumnIndex("zip_code")).isEmpty() && mLocation.getString(mLocation.getColumnIndex("city")).isEmpty() ? View.GONE : View.VISIBLE);

		mLocationEmailTV.setText(Html.fromHtml(getString(R.string.c_details_email_prefix,mLocation.getString(mLocation.getColumnIndex("email")))));
		mLocationEmailTV.setVisibility(mLocation.getString(mLocation.getColumnIndex("email")).isEmpty() ? View.GONE : View.VISIBLE);

		mLocationPhoneTV.setText(Html.fromHtml(getString(R.string.c_details_phone_prefix,mLocation.getString(mLocation.getColumnIndex("phone")))));
		mLocationPhoneTV.setVisibility(mLocation.getString(mLocation.getColumnIndex("phone")).isEmpty() ? View.GONE : View.VISIBLE);

		mLocationWebTV.setText(Html.fromHtml(getString(R.string.c_details_web_prefix, mLocation.getString(mLocation.getColumnIndex("website")))));
		mLocationWebTV.setVisibility(mLocation.getString(mLocation.getColumnIndex("website")).isEmpty() ? View.GONE : View.VISIBLE);

		// The contact section heading is hidden only when all four contact lines are hidden.
		if (mLocationAddressTV.getVisibility() == View.GONE && mLocationEmailTV.getVisibility() == View.GONE && mLocationPhoneTV.getVisibility() == View.GONE && mLocationWebTV.getVisibility() == View.GONE) {
			mConfactInfoHeaderLL.setVisibility(View.GONE);
		}

		String lat = mLocation.getString(mLocation.getColumnIndex("lat"));
		String lon = mLocation.getString(mLocation.getColumnIndex("lon"));
		// Stored coordinates make the map toggle visible again, even where the photo branch above
		// hid it.
		if (!lat.isEmpty() && !lon.isEmpty()) {
			mToggleMap.setVisibility(View.VISIBLE);
			mToggleMapShadow.setVisibility(View.VISIBLE);

			SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
			if (mapFragment != null) {
				GoogleMap map = mapFragment.getMap();
				LatLng location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
				// Zoom level 13, centred on the location, with one marker.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
				map.addMarker(new MarkerOptions().position(location));
			}
		} else {

			// The geocoder may ask the network, so it runs off the main thread; its answer is
			// shown on the main thread. A failed lookup (null) hides the toggle like no result.
			final Geocoder addressToGeocoder = new Geocoder(getActivity());
			final String address = formatAddress();
			new AsyncTask<Void, Void, List<Address>>() {
				@Override
				protected List<Address> doInBackground(Void... params) {
					try {
						// Asks for at most one match; only the first address is used.
						return addressToGeocoder.getFromLocationName(address, 1);
					} catch (IOException e) {
						return null;
					}
				}

				@Override
				protected void onPostExecute(List<Address> foundGeocode) {
					// A null activity means the fragment is no longer attached, so the views are
					// left alone.
					if (getActivity() == null) { return; }
					if (foundGeocode == null || foundGeocode.size() == 0) {
						mToggleMap.setVisibility(View.GONE);
						mToggleMapShadow.setVisibility(View.GONE);
					} else {
						mToggleMap.setVisibility(View.VISIBLE);
						mToggleMapShadow.setVisibility(View.VISIBLE);

						GoogleMap map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

						LatLng location = new LatLng(foundGeocode.get(0).getLatitude(), foundGeocode.get(0).getLongitude());
						if (map != null) {
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
							map.addMarker(new MarkerOptions().position(location));
						}
					}
				}
			}.execute();

		}
	}

	/**
	 * Finds the fixed views in root and inflates the list header, whose placeholder reserves space
	 * under the overlaid photo and name bar. Adding the header as non-selectable shifts every
	 * floor plan one position down the list.
	 */
	private void createViews(View root, LayoutInflater inflater) {

		mGrid = (ListView) root.findViewById(R.id.floorplans);
		mPhotoMapBox = (FrameLayout) root.findViewById(R.id.photoMapBox);
		mPhoto = (SquareImageView) root.findViewById(R.id.locationMainPhoto);
		mMapBox = (SquareFrameLayout) root.findViewById(R.id.mapBox);
		mLocationNameBox = (LinearLayout) root.findViewById(R.id.locationNameContainer);
		mLocationName = (TextView) root.findViewById(R.id.locationName);

		mToggleMap = (ImageButton) root.findViewById(R.id.toggleMap);
		mToggleMapShadow = root.findViewById(R.id.toggleMapShadow);
		mHeader = (LinearLayout) inflater.inflate(R.layout.listheader_location_details, mGrid, false);
		mHeaderPlaceHolder = mHeader.findViewById(R.id.photoPlaceHolder);
		mDescription = (TextView) mHeader.findViewById(R.id.description);
		mGalleryHeader = (LinearLayout) mHeader.findViewById(R.id.galleryHeader);
		mLocationAddressTV = (TextView) mHeader.findViewById(R.id.locationAddress);
		mLocationEmailTV = (TextView) mHeader.findViewById(R.id.locationEmailAddress);
		mLocationPhoneTV = (TextView) mHeader.findViewById(R.id.locationPhoneNumber);
		mLocationWebTV = (TextView) mHeader.findViewById(R.id.locationWebsite);
		mConfactInfoHeaderLL = (LinearLayout) mHeader.findViewById(R.id.contactInfoHeader);
		mGrid.addHeaderView(mHeader, null, false);
		// Returns false so the touch still reaches the list; this listener only records whether a
		// drag began on the placeholder.
		mHeaderPlaceHolder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mIsMapDragged = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mIsMapDragged = false;
				}
				return false;
			}
		});
		mGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The flag is cleared before the check below, so the up event itself is not
				// forwarded and goes to the list.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					mIsMapDragged = false;
				}

				// While a drag that began on the placeholder is in progress, events go to the map
				// box and are consumed, so the list does not scroll.
				if (mIsMapDragged) {
					mMapBox.dispatchTouchEvent(event);
					return true;
				}

				return false;
			}
		});

		mGrid.setOnItemClickListener(this);

		mToggleMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the map and photo visibilities. The icon then shows what the next tap will
				// reveal, and the analytics event is sent only when the map is shown.
				mMapBox.setVisibility(mMapBox.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				mPhoto.setVisibility(mPhoto.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				if (mMapBox.getVisibility() == View.VISIBLE) {
					Tracker t = App.getGaTracker();
					t.send(new HitBuilders.EventBuilder()
							.setCategory("Android")
							.setAction("Show Map Action")
							.setLabel("Location")
							.build());
					mToggleMap.setImageResource(R.drawable.ic_action_photo);
				} else {
					mToggleMap.setImageResource(R.drawable.ic_action_map);
				}
			}
		});

	}

	private void attachEvents() {
		// Called from onActivityCreated, so scroll callbacks start only after the views exist.
		mGrid.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The parallax runs only in portrait, matching the portrait-only photo in
		// setLocationDetails.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int scroll_y = getScrollY(view);

			// Example: header 600 and action bar -56 give a minimum of -656. A scroll of 200 gives
			// max(-200, -656) = -200, so the name bar moves -200 and the photo box moves -100,
			// half as far for the parallax.
			int min_translation = -mHeaderHeight + mActionBarHeight;
			int translation = Math.max(-scroll_y, min_translation);

			mLocationNameBox.setTranslationY(translation);
			mPhotoMapBox.setTranslationY(translation / 2);
			mToggleMap.setTranslationY(translation);
			mToggleMapShadow.setTranslationY(translation);

			// The action bar becomes fully opaque once the header has reached its limit and
			// transparent otherwise; this casts to LocationDetailsActivity, not to
			// ActionBarUpdater.
			if (translation == min_translation) {
				((LocationDetailsActivity) getActivity()).setActionBarBgAlpha(255);
			} else {
				((LocationDetailsActivity) getActivity()).setActionBarBgAlpha(0);
			}
		}
	}

	/**
	 * Konstruuje i zwraca napis zawierający adres
	 */
	private String formatAddress() {
		StringBuilder builder = new StringBuilder();

		builder.append(mLocation.getString(mLocation.getColumnIndex("address")));

		// With no zip code, the city starts the new line. Example: "A", "12", "B" gives "A\n12 B",
		// and "A", "", "B" gives "A\nB".
		if (!mLocation.getString(mLocation.getColumnIndex("zip_code")).isEmpty()) {
			// Example: "A", "12", "" gives "A\n12 " with a trailing space, because the city is
			// appended even when it is empty.
			builder.append("\n");
			builder.append(mLocation.getString(mLocation.getColumnIndex("zip_code")));
			builder.append(" ");
		} else if (!mLocation.getString(mLocation.getColumnIndex("address")).isEmpty()
				&& !mLocation.getString(mLocation.getColumnIndex("city")).isEmpty()) {
			builder.append("\n");
		}

		builder.append(mLocation.getString(mLocation.getColumnIndex("city")));

		return builder.toString();
	}

	/**
	 * Estimates the scroll distance from the first visible child, assuming every row has that
	 * child's height and adding mHeaderHeight once the first row is off screen. Example: position
	 * 2, top -30, height 100 and header 600 give 30 + 600 + 200 = 830.
	 */
	private int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		// With no children yet laid out, the scroll distance counts as zero.
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();

		return -top + ((firstVisiblePosition >= 1) ? mHeaderHeight : 0) + c.getHeight() * firstVisiblePosition;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Subtracts 1 because the header occupies list position 0, so position 1 is the first
		// floor plan in the adapter.
		Cursor image = mGridAdapter.getItem(position -1);

		Intent intent = new Intent(getActivity(), LocationFullScreenActivity.class);
		intent.putExtra("ID_PLACE", image.getLong(image.getColumnIndex("id_place")));
		intent.putExtra("IMAGE", image.getString(image.getColumnIndex("image_url")));
		intent.putExtra("TITLE", image.getString(image.getColumnIndex("name")));
		// Sends the floor plan's index in the adapter, not its list position.
		intent.putExtra("POSITION", position -1);
        startActivity(intent);
	}

	/**
	 * Hosting activities must implement this; onAttach enforces it.
	 */
	public interface ActionBarUpdater {
		public void onShoudlSetTitle(String title);

		public void onShouldUpdateBg(int from, int to);
	}

}
