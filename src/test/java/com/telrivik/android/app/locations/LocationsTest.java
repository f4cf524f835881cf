/*
 * Drives the locations section: it opens a place from the grid and checks its contact text, the
 * map's camera and marker, the photo/map toggle and the floor-plan pager. DeviceGeocoder is
 * registered through @Config as a Robolectric shadow of Geocoder. Address lookups therefore return
 * whatever its static fields hold, and it records each query and whether that query ran on the
 * main thread. The second test sets those fields before opening a place without stored
 * coordinates, then clears sFound to check a lookup with no result. openPlace, fragment and map
 * lead from the main activity to the details fragment's map.
 */
package com.telrivik.android.app.locations;

import android.app.Activity;
import android.content.ContentValues;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.locations.details.LocationDetailsFragment;
import com.telrivik.android.app.locations.fullscreen.LocationFullScreenActivity;
import com.telrivik.android.app.locations.list.LocationsListFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Locations from the drawer: the grid, a place's details with the map stand-in, its floor plans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationsTest.DeviceGeocoder.class)
public class LocationsTest {

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void placeShowsItsDetailsMapAndFloorPlans() throws Exception {
        Activity details = openPlace((MainActivity) AppRunner.signIn("OPEN16", null, null), 0);
        LocationDetailsFragment place = fragment(details);
        String shown = AppRunner.screen(details);
        assertTrue(shown, shown.contains("Expo Centre") && shown.contains("10 Fair St\n00-001 Warsaw")
                && shown.contains("expo@example.com") && shown.contains("+48 22 500 60 70") && shown.contains("http://expo.example.com"));

        // stored coordinates centre the map and mark the place
        GoogleMap map = map(place);
        // Target and zoom come from the place's stored coordinates; the doubles are compared
        // within 1e-9.
        assertEquals(52.2297, map.getTarget().latitude, 1e-9);
        assertEquals(21.0122, map.getTarget().longitude, 1e-9);
        assertEquals(13f, map.getZoom(), 0f);
        assertEquals(1, map.getMarkers().size());

        // the toggle swaps photo and map, and back
        View photo = details.findViewById(R.id.locationMainPhoto), mapBox = details.findViewById(R.id.mapBox);
        // The photo starts visible with the map hidden, and each toggle click flips both views.
        assertTrue(photo.isShown() && !mapBox.isShown());
        details.findViewById(R.id.toggleMap).performClick();
        assertTrue(mapBox.isShown() && !photo.isShown());
        details.findViewById(R.id.toggleMap).performClick();
        assertTrue(photo.isShown() && !mapBox.isShown());

        // the second floor plan (row 2, under the header) opens the full-screen pager on it
        AdapterView<?> plans = (AdapterView<?>) details.findViewById(R.id.floorplans);
        // Three adapter rows are one header plus two plans, so list position 2 is the second plan
        // and becomes pager index 1.
        assertEquals(3, plans.getAdapter().getCount());
        plans.performItemClick(null, 2, 0);
        AppCompatActivity pager = (AppCompatActivity) AppRunner.follow(details);
        final ViewPager pages = (ViewPager) pager.findViewById(R.id.viewPager);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter() != null;
            }
        });
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // The action bar title follows the current page, as the change after setCurrentItem(0)
        // shows.
        assertEquals("First floor", pager.getSupportActionBar().getTitle());
        pages.setCurrentItem(0);
        assertEquals("Ground floor", pager.getSupportActionBar().getTitle());

        // a plan added to the place: the pager stays on the plan shown
        ContentValues plan = new ContentValues();
        // The new row is tied to the place by the id the pager received in its intent extra, or 0
        // if the extra is absent.
        plan.put("id_place", pager.getIntent().getLongExtra(LocationFullScreenActivity.EXTRA_ID_PLACE, 0));
        plan.put("name", "Roof");
        plan.put("image_url", sServer.getBaseUrl() + "files/expo-floor-1.png");
        AppRunner.context().getContentResolver().insert(TelrivikContract.FloorPlansEntry.CONTENT_URI, plan);
        // The insert goes only through the content resolver, so a count of 3 shows the pager's
        // adapter reloaded by itself. Index 0 staying current shows the reload keeps the page
        // being shown.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter().getCount() == 3;
            }
        });
        assertEquals(0, pages.getCurrentItem());
        assertEquals("Ground floor", pager.getSupportActionBar().getTitle());
    }

    @Test
    public void placeWithoutCoordinatesIsFoundByItsAddress() throws Exception {
        // Shadow state is static and outlives a single test, so the query log is cleared and the
        // result is set before the place is opened.
        DeviceGeocoder.sAsked.clear();
        DeviceGeocoder.sFound = new Address(Locale.UK);
        DeviceGeocoder.sFound.setLatitude(52.25);
        DeviceGeocoder.sFound.setLongitude(21.04);
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        Activity details = openPlace(main, 1);
        final GoogleMap found = map(fragment(details));
        // The target stays null until the lookup finishes off the main thread, so the test waits
        // for it.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.getTarget() != null;
            }
        });

        // no zip code: the city on the address's next line, looked up off the main thread; no
        // photo, no other contact lines
        assertEquals("2 River Rd\nWarsaw", DeviceGeocoder.sAsked.get(0));
        // sOnMainThread holds the thread check of the most recent lookup only.
        assertFalse(DeviceGeocoder.sOnMainThread);
        assertFalse(details.findViewById(R.id.locationMainPhoto).isShown());
        assertFalse(details.findViewById(R.id.locationEmailAddress).isShown());
        // The contact header still shows even though the email row is hidden.
        assertTrue(details.findViewById(R.id.contactInfoHeader).isShown());
        GoogleMap map = map(fragment(details));
        assertEquals(52.25, map.getTarget().latitude, 1e-9);
        assertEquals(21.04, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertTrue(details.findViewById(R.id.toggleMap).isShown());

        // an address the geocoder does not know: no map to toggle to
        DeviceGeocoder.sFound = null;
        // With sFound null, the lookup returns an empty list, so the reopened place has no camera
        // target and no toggle.
        details = openPlace(main, 1);
        assertFalse(details.findViewById(R.id.toggleMap).isShown());
        assertEquals(null, map(fragment(details)).getTarget());
    }

    private static Activity openPlace(MainActivity main, int position) throws Exception {
        // The drawer is used only when the list is not already the content, so a second call goes
        // straight to the grid.
        if (!(main.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof LocationsListFragment)) {
            AppRunner.drawer(main, R.id.action_drawer_location);
        }
        LocationsListFragment list = AppRunner.content(main, R.id.contentContainer, LocationsListFragment.class);
        AdapterView<?> grid = (AdapterView<?>) list.getView().findViewById(R.id.list);
        String cells = AppRunner.screen(main);
        // Both place names must be listed in this order before a position is clicked.
        assertTrue(cells, cells.contains("Expo Centre\nRiverside Hotel\n"));
        grid.performItemClick(null, position, 0);
        return AppRunner.follow(main);
    }

    private static LocationDetailsFragment fragment(Activity details) throws Exception {
        return AppRunner.content((AppCompatActivity) details, R.id.locationDetailsFragmentContainer, LocationDetailsFragment.class);
    }

    private static GoogleMap map(LocationDetailsFragment place) {
        // The map fragment sits in the details fragment's child fragment manager, not the
        // activity's.
        return ((SupportMapFragment) place.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The device's geocoder: knows one address (sFound, or none) for any name it is asked. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static Address sFound;
        static final List<String> sAsked = new ArrayList<>();
        static boolean sOnMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            sAsked.add(name);
            // Compares the current looper with the main looper to record whether the caller is on
            // the main thread.
            sOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            List<Address> found = new ArrayList<>();
            if (sFound != null) found.add(sFound);
            return found;
        }
    }
}
