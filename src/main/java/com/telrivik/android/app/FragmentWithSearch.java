/*
 * Adds a toggleable search bar to the action bar that filters a list of speakers. The menu's
 * search item switches between an open state, showing an EditText in the action bar's custom view,
 * and a closed state. After each edit, text longer than two characters queries the speakers
 * provider; shorter text shows every speaker. The code using it must call addSearch and set mList
 * and mEmptySearchView before the list is touched, and the host must be MainActivity because of
 * the casts. SEARCH_QUERY is static, saved with instance state and restored from it, and a
 * non-null value makes onPrepareOptionsMenu mark the bar open.
 */
package com.telrivik.android.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.telrivik.android.R;
import com.telrivik.android.app.speakers.list.SpeakerListCursorAdapter;
import com.telrivik.android.privider.TelrivikContract;

public class FragmentWithSearch extends Fragment {

    /**
     * When false, onCreateOptionsMenu adds no search menu.
     */
    public boolean isSearchOn = true;
    /**
     * These public fields are set from outside; resetCursor and performSearch use mList and
     * mEmptySearchView without null checks.
     */
    public SpeakerListCursorAdapter mAdapter;
    public ActionBar toolbar;
    public ViewStub mEmptySearchView;
    public ListView mList;

    private MenuItem mSearchAction;
    /**
     * Decides whether a tap on the search item opens or closes the bar.
     */
    private boolean mSearchOpened = false;
    private EditText mSearchEt;

    private Drawable mIconOpenSearch;
    private Drawable mIconCloseSearch;

    /**
     * Static, so one query is shared by every instance; null means no search is active.
     */
    public static String SEARCH_QUERY = null;


    /**
     * Until this runs, both icon fields are null, and the icon swaps would set null icons.
     */
    public void addSearch() {
        mIconOpenSearch = getResources().getDrawable(R.drawable.ic_search);
        mIconCloseSearch = getResources().getDrawable(R.drawable.ic_message_cancel);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        mSearchAction = menu.findItem(R.id.search);
        // A surviving query marks the bar as open so the next tap closes it; the custom view is
        // shown again but layout_search is not inflated again here.
        if (SEARCH_QUERY != null) {
            updateOpenBar();
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void updateOpenBar() {
        mSearchOpened = true;
        mSearchAction.setIcon(mIconCloseSearch);
        // The cast requires the host activity to be MainActivity.
        toolbar = ((MainActivity) getActivity()).getSupportActionBar();
        toolbar.setDisplayShowCustomEnabled(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isSearchOn) {
            inflater.inflate(R.menu.search_with_filter, menu);

            android.widget.EditText searchView = (EditText) menu.findItem(R.id.search).getActionView();
            MenuItem searchItem = menu.findItem(R.id.search);

            // Returning true consumes the click, so the tap only toggles the bar.
            searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (mSearchOpened) {
                        closeSearchBar();
                    } else {
                        openSearchBar();
                    }
                    return true;
                }
            });
        }
    }


    private void openSearchBar() {
        toolbar = ((MainActivity) getActivity()).getSupportActionBar();
        toolbar.setDisplayShowCustomEnabled(true);
        // Each opening inflates a new layout_search, so mSearchEt and its watcher belong to the
        // newest view.
        toolbar.setCustomView(R.layout.layout_search);
        mSearchEt = (EditText) toolbar.getCustomView().findViewById(R.id.searchET);
        mSearchEt.addTextChangedListener(new SearchWatcher());
        mSearchEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchEt, InputMethodManager.SHOW_IMPLICIT);

        mSearchAction.setIcon(mIconCloseSearch);
        mSearchOpened = true;
    }


    /**
     * Helper method to display all speakers
     */
    public void resetCursor() {
        Cursor cursor;
        // With no selection every speaker is returned, and the active query is cleared.
        cursor = getContext().getContentResolver().query(TelrivikContract.SpeakersEntry.CONTENT_URI, null, null, null, null);
        SEARCH_QUERY = null;
        mAdapter = new SpeakerListCursorAdapter(getContext(), cursor, false);
        mList.setAdapter(mAdapter);
        mList.setVisibility(View.VISIBLE);
        mEmptySearchView.setVisibility(View.GONE);
    }

    /**
     * Helper method to display search query
     * @param query text matched against speaker names and company data
     */
    public void performSearch(String query) {
        Cursor cursor;
        SEARCH_QUERY = query;
        // The query is wrapped as "%query%" and matched against first name, last name, company
        // name and position joined by spaces. For example, "Ann Lee" matches a speaker whose first
        // name is Ann and whose last name is Lee.
        cursor = getContext().getContentResolver().query(TelrivikContract.SpeakersEntry.CONTENT_URI, null, "firstname|| ' '||lastname|| ' '||company_name|| ' '||company_position LIKE ? ", new String[]{"%"+query+"%"}, null);

        // On zero rows the previous adapter stays attached and the empty cursor is closed; only
        // visibility changes.
        if (cursor.getCount() != 0) {
            mAdapter = new SpeakerListCursorAdapter(getContext(), cursor, false);
            mList.setAdapter(mAdapter);
            mList.setVisibility(View.VISIBLE);
            mEmptySearchView.setVisibility(View.GONE);
        } else {
            cursor.close();
            mList.setVisibility(View.INVISIBLE);
            mEmptySearchView.setVisibility(View.VISIBLE);

        }

    }

    private void closeSearchBar() {
        // mSearchEt is null when the bar was only marked open through updateOpenBar, so hiding the
        // keyboard is skipped.
        if (mSearchEt != null) {
            mSearchEt.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
        }
        // toolbar was set by openSearchBar or updateOpenBar, one of which runs before a close.
        toolbar.setDisplayShowCustomEnabled(false);
        mSearchAction.setIcon(mIconOpenSearch);
        mSearchOpened = false;
        // Closing always returns to the full list and clears SEARCH_QUERY.
        resetCursor();
    }

    private class SearchWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit runs a query; for example, "ab" (length 2) shows all speakers and "abc"
            // (length 3) searches.
            if (editable.length() > 2) {
                performSearch(editable.toString());
            } else {
                resetCursor();
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The static query is saved so it survives the process being recreated.
        outState.putString("SEARCH_QUERY", SEARCH_QUERY);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the query so that onPrepareOptionsMenu can mark the bar open again.
            SEARCH_QUERY = savedInstanceState.getString("SEARCH_QUERY");
        }
        super.onViewStateRestored(savedInstanceState);
    }
}
