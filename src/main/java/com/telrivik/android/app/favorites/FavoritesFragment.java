/*
 * Fills the activity's toolbar spinner with two entries and swaps a child fragment into
 * favoritesContainer whenever the selection changes. The spinner belongs to the activity, so it is
 * looked up there in onCreateView and made visible only after the adapter and listener are set.
 * mShown records the position on screen, so show runs only on a real change.
 */
package com.telrivik.android.app.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.telrivik.android.R;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.speakers.list.SpeakerListFragment;

/**
 * The user's favourites. The toolbar spinner chooses between the favourite events and the
 * favourite speakers; both lists leave the spinner shown.
 */
public class FavoritesFragment extends Fragment {

    private AppCompatSpinner spinner;
    /**
     * It starts at -1, which matches no position, so the spinner's first report of position 0
     * always builds the events list.
     */
    private int mShown = -1;

    public FavoritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // The spinner lives in the activity's toolbar, not in this fragment's layout, so it is
        // looked up through the activity.
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.c_favorites_events), getString(R.string.c_favorites_speakers)});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner reports its first selection once the adapter is laid out, which shows the
        // events.
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A repeated report of the position already on screen does not rebuild the list.
                if (position != mShown) {
                    show(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setVisibility(View.VISIBLE);
    }

    private void show(int position) {
        mShown = position;
        // Position 0 is the favourite events; any other position is the favourite speakers.
        Fragment fragment = (position == 0)
                ? EventPagerFragment.newInstance(0, true, false, null)
                : SpeakerListFragment.newInstance(true);
        // The child fragment manager keeps the lists nested in this fragment, so leaving
        // favourites takes them along.
        getChildFragmentManager().beginTransaction().replace(R.id.favoritesContainer, fragment).commit();
    }
}
