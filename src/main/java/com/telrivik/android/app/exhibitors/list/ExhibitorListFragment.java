/*
 * Shows exhibitors in a grid read from the local exhibitors table, narrows them with a search, and
 * refreshes the table from the server. onActivityCreated either reruns a restored query or calls
 * setAdapter, which shows the stored rows and starts a CursorLoader whose results replace the
 * adapter's cursor. When the table has no rows, or the fragment is tagged TAG_NOTIFICATION on a
 * fresh start, getExhibitorsData fetches JSON and writes each exhibitor through addExhibitor and
 * updateOrInsert. SEARCH_QUERY, performSearch and resetCursor belong to the FragmentWithSearch
 * contract.
 */
package com.telrivik.android.app.exhibitors.list;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.FragmentWithSearch;
import com.telrivik.android.app.exhibitors.Model;
import com.telrivik.android.app.exhibitors.details.ExhibitorDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorListFragment extends FragmentWithSearch implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private GridView mListView;
	private ExhibitorListCursorAdapter mAdapter;
	private ViewStub mEmptyView;
	private ViewStub mProgressBar;
	/**
	 * Read only in onCreateView, so it must be set before the view is created to have any effect.
	 */
	public boolean isSearchOn = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_exhibitors_list,
				container, false);

		if (isSearchOn) {
			setHasOptionsMenu(true);
		}

		mListView = (GridView) rootView.findViewById(R.id.exhibitorsList);
		mEmptyView = (ViewStub) rootView.findViewById(R.id.empty);
		mProgressBar = (ViewStub) rootView.findViewById(R.id.emptyProgress);
		// The progress stub stays up until setAdapter finds rows or a fetch callback hides it.
		mProgressBar.setVisibility(View.VISIBLE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ExhibitorDetailsActivity.class);
				// The adapter's cursor is moved to the clicked row, and its id column is sent as a
				// string under KEY_ID_EXHIBITORS.
				Cursor c = mAdapter.getItem(position);
				intent.putExtra("KEY_ID_EXHIBITORS", c.getString(c
						.getColumnIndex("id_exibitor")));

				startActivity(intent);

			}

		});
		
		addSearch();

		return rootView;
	}
	
	@Override
	public void resetCursor() {
		
		// Shows every row with no selection and sets SEARCH_QUERY to null to mark that no filter
		// is active.
		Cursor cursor = getActivity()
				.getContentResolver()
				.query(TelrivikContract.ExhibitorsEntry.CONTENT_URI,
						null, null, null, null);
		SEARCH_QUERY = null;
		mAdapter = new ExhibitorListCursorAdapter(getActivity(),
				cursor);
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void performSearch(String search) {

		SEARCH_QUERY = search;

		// The selection joins name, a space and title, then matches the term anywhere in the
		// result. For example, "me L" matches name "Acme" with title "Labs" because the joined
		// string is "Acme Labs".
		Cursor cursor = getActivity()
				.getContentResolver()
				.query(TelrivikContract.ExhibitorsEntry.CONTENT_URI,
						null,
						"name|| ' '||title LIKE ? ",
						new String[] { "%" + search + "%" }, null);

		// With no matches the grid is only made invisible, and the previous adapter stays
		// attached.
		if (cursor.getCount() != 0) {
			mAdapter = new ExhibitorListCursorAdapter(getActivity(),
					cursor);
			mListView.setAdapter(mAdapter);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Tracker t = App.getGaTracker();
		t.setScreenName("Android: Exhibitors List");
		t.send(new HitBuilders.AppViewBuilder().build());
		Log.d("!XD", "EXXXX: " + getTag());
		
		// A saved query comes back after recreation, while a fresh start begins unfiltered.
		if (savedInstanceState != null) {

			SEARCH_QUERY = savedInstanceState.getString("SEARCH_QUERY");
			
		} else {

			SEARCH_QUERY = null;
			
			// The notification path shows any stored rows and still fetches from the server.
			if (getTag().equals("TAG_NOTIFICATION")) {
				setAdapter();
				getExhibitorsData();
				return;
			}

		}

		// Only queries longer than two characters are rerun, and a shorter one falls through to
		// the full list below.
		if (SEARCH_QUERY != null) {
			if (SEARCH_QUERY.length() > 2) {
				performSearch(SEARCH_QUERY);
			}

		} else if (!setAdapter()) {
			getExhibitorsData();
		}

		// A re-run search keeps its result; every other case shows the whole list.
		if (SEARCH_QUERY != null && SEARCH_QUERY.length() > 2) {
			mProgressBar.setVisibility(View.GONE);
		} else {
			setAdapter();
		}

	}

	/**
	 * Returns true only when the table has rows. Repeated calls reuse loader id 0, because
	 * initLoader keeps an existing loader with the same id.
	 */
	private boolean setAdapter() {
		Cursor cursor = getActivity()
				.getContentResolver()
				.query(TelrivikContract.ExhibitorsEntry.CONTENT_URI, null, null, null,
						null);
		boolean hasData = false;
		if (cursor != null && cursor.getCount() > 0) {
			mAdapter = new ExhibitorListCursorAdapter(this.getActivity(),
					cursor);
			mListView.setAdapter(mAdapter);
			mProgressBar.setVisibility(View.GONE);
			getLoaderManager().initLoader(0, null, this);
			hasData = true;
		} 
		return hasData;
	}

	private void getExhibitorsData() {
		Model exhibitorsModel = new Model(this.getActivity());
		OnDataReceivedListener<String> onDataReceived = new OnDataReceivedListener<String>() {

			@Override
			public void onDataReceived(String data) {

				mProgressBar.setVisibility(View.GONE);
				boolean isEmpty = false;
				// Every row is deleted with a null selection before the count is taken.
				getActivity().getContentResolver().delete(TelrivikContract.ExhibitorsEntry.CONTENT_URI, null, null);
				Cursor c = getActivity().getContentResolver().query(TelrivikContract.ExhibitorsEntry.CONTENT_URI, null, null, null, null);
				// isEmpty decides whether addExhibitor inserts directly or tries an update first.
				if (c.getCount() == 0) {
					isEmpty = true;
				}
				try {
					JSONArray jArray = new JSONArray(data);

					for (int index = 0; index < jArray.length(); index++) {
						addExhibitor(jArray.getJSONObject(index), isEmpty);
					}

					// After the rows are written, an empty table shows the empty stub instead of
					// the grid.
					if (!setAdapter()) {
						mEmptyView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException ex) {
					// On malformed JSON, rows written before the failure stay in the table and the
					// grid is not refreshed.
					ex.printStackTrace();
				}

			}

		};

		OnDataFailureListener onFailure = new OnDataFailureListener() {

			@Override
			public void onFailure(com.telrivik.android.utils.api.Error error) {
				// A failed fetch leaves whatever the grid already showed and reveals the empty
				// stub.
				mProgressBar.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);

			}

		};

		exhibitorsModel.getExhibitors(onDataReceived, onFailure);
	}

	private void addExhibitor(JSONObject jsonObject, Boolean toAdd)
			throws JSONException {
		ContentValues values = new ContentValues();
		// getLong throws when id_exhibitor is missing, which aborts the loop in onDataReceived.
		// Null text fields are stored as "", so the adapter sees an empty image_url rather than
		// null.
		values.put("id_exibitor", jsonObject.getLong("id_exhibitor"));
		values.put("name",
				jsonObject.isNull("name") ? "" : jsonObject.getString("name"));
		values.put(
				"title",
				jsonObject.isNull("title") ? "" : jsonObject
						.getString("title"));
		values.put(
				"description",
				jsonObject.isNull("description") ? ""
						: jsonObject.getString("description"));
		values.put(
				"address",
				jsonObject.isNull("address") ? "" : jsonObject.getString("address"));
		values.put(
				"state",
				jsonObject.isNull("state") ? "" : jsonObject
						.getString("state"));
		values.put(
				"city",
				jsonObject.isNull("city") ? "" : jsonObject
						.getString("city"));
		values.put(
				"zip_code",
				jsonObject.isNull("zip_code") ? "" : jsonObject
						.getString("zip_code"));
		values.put(
				"phone",
				jsonObject.isNull("phone") ? "" : jsonObject
						.getString("phone"));
		values.put(
				"fax",
				jsonObject.isNull("fax") ? "" : jsonObject
						.getString("fax"));
		values.put(
				"email",
				jsonObject.isNull("email") ? "" : jsonObject
						.getString("email"));
		values.put(
				"website",
				jsonObject.isNull("website") ? "" : jsonObject
						.getString("website"));
		values.put(
				"facebook",
				jsonObject.isNull("facebook") ? "" : jsonObject
						.getString("facebook"));
		values.put(
				"twitter",
				jsonObject.isNull("twitter") ? "" : jsonObject
						.getString("twitter"));
		values.put(
				"linked_in",
				jsonObject.isNull("linked_in") ? "" : jsonObject
						.getString("linked_in"));
		values.put(
				"youtube",
				jsonObject.isNull("youtube") ? "" : jsonObject
						.getString("youtube"));
		values.put(
				"image_url",
				jsonObject.isNull("image_url") ? "" : jsonObject
						.getString("image_url"));

		// An absent or null image_original_size leaves the size columns unset.
		JSONObject dimensions = jsonObject
				.optJSONObject("image_original_size");
		if (dimensions != null) {
			values.put("image_width",
					dimensions.getInt("width"));
			values.put("image_height",
					dimensions.getInt("height"));
		}

		// The stored id is matched as its string form, so each JSON exhibitor maps to at most the
		// row carrying its id.
		updateOrInsert(getActivity().getContentResolver(), toAdd,
				TelrivikContract.ExhibitorsEntry.CONTENT_URI, values,
				"id_exibitor LIKE ? ",
				new String[] { String.valueOf(jsonObject.getLong("id_exhibitor")) });

	}

	// Inserts directly when the table was empty, otherwise updates and falls back to insert.
	private void updateOrInsert(ContentResolver cr, boolean toAdd, Uri uri,
			ContentValues values, String selection, String[] selectionArgs) {

		if (toAdd) {
			cr.insert(uri, values);

		} else {
			// A count of zero means no row has this id yet, so the values are inserted instead.
			int rowCount = cr.update(uri, values, selection, selectionArgs);

			if (rowCount == 0) {
				cr.insert(uri, values);
			}

		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader watches the whole unfiltered table.
		return new CursorLoader(getActivity(),
				TelrivikContract.ExhibitorsEntry.CONTENT_URI, null, null, null,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mEmptyView.setVisibility(View.GONE);
		// changeCursor closes the previous cursor and installs the loader's unfiltered result in
		// place of any cursor the adapter held, search results included.
		mAdapter.changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
