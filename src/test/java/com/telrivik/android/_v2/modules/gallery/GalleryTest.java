/*
 * Signs in to the open conference and walks the gallery: the drawer opens the album list, an album
 * opens its photo grid, and a photo opens the full-screen pager whose title counts position over
 * total. A content observer on the photos table shows when the refresh started on opening has gone
 * quiet, so counts are read only after it. A second test leaves the album screen before the
 * server's answer arrives and passes if idling through that late answer throws nothing. The server
 * is shared by both tests and stopped after the class.
 */
package com.telrivik.android._v2.modules.gallery;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.AdapterView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android._v2.modules.gallery.album.AlbumFragment;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The gallery from the drawer: the albums, refreshed from the server on opening, an album's
 * photos, and the full-screen pager with its counter.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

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
    public void albumOpensItsPhotosAndThePager() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        // the refresh (c_gallery_auto_update is on) rewrites the photos; wait until it is quiet
        final long[] changed = {0};
        // Records when the photos table last changed; the observer has no handler, so it is not
        // tied to the main looper being idled.
        AppRunner.context().getContentResolver().registerContentObserver(TelrivikContract.PhotosEntry.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = System.currentTimeMillis();
                    }
                });
        AppRunner.drawer(main, R.id.action_drawer_gallery);
        final AdapterView<?> albums = (AdapterView<?>) AppRunner.content(main, R.id.contentContainer, AlbumFragment.class)
                .getView().findViewById(R.id.listView);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True only once there was a change, more than a second has passed since the
                // latest, and the list holds both albums; a count taken mid-refresh could see rows
                // being rewritten.
                return changed[0] > 0 && System.currentTimeMillis() - changed[0] > 1000 && albums.getCount() == 2;
            }
        });
        String row = AppRunner.screen(main);
        // screen() writes each TextView's text on its own line, so an album's name and its photo
        // count read as two neighbouring lines.
        assertEquals(true, row.contains("Day one\n3 photos") && row.contains("Day two\n2 photos"));

        // the first album, refreshed before the second, keeps its three photos
        albums.performItemClick(null, 0, 0);
        AppCompatActivity album = (AppCompatActivity) AppRunner.follow(main);
        assertEquals("Day one", album.getSupportActionBar().getTitle());
        final AdapterView<?> photos = (AdapterView<?>) album.findViewById(R.id.gridView);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos.getCount() == 3;
            }
        });

        // Position 1 is the second photo, so the pager should open on item 1 with the title "2 /
        // 3": the one-based position over the count.
        photos.performItemClick(null, 1, 0);
        final AppCompatActivity full = (AppCompatActivity) AppRunner.follow(album);
        final ViewPager pager = (ViewPager) full.findViewById(R.id.viewPager);
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager gets its adapter only once its photos are read, so asserting before
                // that would find none.
                return pager.getAdapter() != null;
            }
        });
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", full.getSupportActionBar().getTitle());
        // Moving to item 2, the last, turns the title to "3 / 3".
        pager.setCurrentItem(2);
        assertEquals("3 / 3", full.getSupportActionBar().getTitle());

        // a photo added to the album: the pager stays on the photo shown
        ContentValues photo = new ContentValues();
        // Album 971 is the album on screen; the inserted row has the same image for full size and
        // thumbnail, both served by the test server.
        photo.put("id_album", 971);
        photo.put("image_url", sServer.getBaseUrl() + "files/day1-4.png");
        photo.put("thumbnail_url", sServer.getBaseUrl() + "files/day1-4.png");
        AppRunner.context().getContentResolver().insert(TelrivikContract.PhotosEntry.CONTENT_URI, photo);
        // The insert reaches the pager through the provider, so its adapter grows to 4 only after
        // the main looper has run.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 4;
            }
        });
        // The pager stays on item 2 after the reload instead of going back to the start, and the
        // title counts the new total: "3 / 4".
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 / 4", full.getSupportActionBar().getTitle());
    }

    @Test
    public void leavingTheGalleryBeforeTheServerAnswers() throws Exception {
        // This test makes no assertion; it fails only if handling the late answer throws.
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        AppRunner.drawer(main, R.id.action_drawer_gallery);
        AppRunner.content(main, R.id.contentContainer, AlbumFragment.class);
        // the album list was asked for when the screen opened; it answers after the screen is gone
        main.getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, new Fragment()).commitNow();
        // Fifty rounds of idling and sleeping give the server's answer about a second to arrive
        // and be handled.
        for (int i = 0; i < 50; i++) {
            AppRunner.idle();
            Thread.sleep(20);
        }
    }
}
