/*
 * Tests the products grid and product details against a local server started for the class.
 * Screens are opened and notifications sent through ScheduleTest helpers, and the count of unread
 * products is read from the drawer's menu item. grid waits until both products are in the adapter
 * before any check. One test changes a stored product's website through the content provider and
 * opens its details directly to check how a website without a scheme is opened.
 */
package com.telrivik.android.app.products;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.ScheduleTest;
import com.telrivik.android.app.products.details.ProductDetailsActivity;
import com.telrivik.android.app.products.details.ProductDetailsFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.telrivik.android.app.events.ScheduleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Products: the grid with the drawer's count of unread products, a product's details with its image
 * gallery and website, and the refresh a products notification brings.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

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
    public void aProductsDetailsShowItsGalleryAndWebsiteAndMarkItRead() throws Exception {
        // Opens Products from the drawer and waits for both products; both are still unread at the
        // start.
        MainActivity main = grid(ScheduleTest.open(R.id.action_drawer_products));
        assertEquals("2", unread(main));
        GridView grid = (GridView) main.findViewById(R.id.productList);
        // Grid items are built straight from the adapter so they can be checked without laying out
        // the grid.
        View cloud = grid.getAdapter().getView(0, null, grid);
        assertEquals("Test on 200 phones", text(cloud, R.id.productTitle));
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.productLogo).getVisibility());
        View kit = grid.getAdapter().getView(1, null, grid);
        assertEquals("Sketch kit", text(kit, R.id.productName));
        // The second product has no logo, so its logo view is GONE.
        assertEquals(View.GONE, kit.findViewById(R.id.productLogo).getVisibility());

        grid.performItemClick(null, 0, 0);
        final Activity details = AppRunner.follow(main);
        assertTrue(details instanceof ProductDetailsActivity);
        assertEquals("Device cloud", text(details.findViewById(R.id.productName), R.id.productName));
        assertEquals("Remote access to real devices.", text(details.findViewById(R.id.conferenceDescription), R.id.conferenceDescription));
        assertTrue(text(details.findViewById(R.id.productWebsite), R.id.productWebsite).contains("http://testlab.example.com/cloud"));
        final ViewPager gallery = (ViewPager) details.findViewById(R.id.productGalleryVP);
        // The first product's gallery has 4 pages; the test waits until the first page's image is
        // loaded.
        assertEquals(4, gallery.getAdapter().getCount());
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) gallery.getChildAt(0)).getDrawable() != null;
            }
        });
        details.findViewById(R.id.productWWW).performClick();
        // The website button starts a view of the product's URL.
        assertEquals("http://testlab.example.com/cloud", shadowOf(details).getNextStartedActivity().getDataString());
        // Opening the first product's details marks it read, so the count drops from 2 to 1.
        assertEquals("1", unread(main));

        grid.performItemClick(null, 1, 0);
        Activity bare = AppRunner.follow(main);
        assertEquals(View.GONE, bare.findViewById(R.id.productWWW).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.contactInfoHeader).getVisibility());
        // The second product has no website, contact info or gallery, so these views are GONE.
        assertEquals(View.GONE, bare.findViewById(R.id.productGalleryVP).getVisibility());
    }

    @Test
    public void aProductsNotificationReloadsTheGridFromTheServer() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        assertEquals("2", unread(main));
        // The products notification opens Products with the grid reloaded from the server.
        main = grid(ScheduleTest.notified(main, "products"));
        assertEquals(main.getString(R.string.c_products), main.getSupportActionBar().getTitle());
        // The download marks the products already stored as read.
        assertEquals("", unread(main));
    }

    @Test
    public void aWebsiteWithoutSchemeOpensOverHttp() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        ContentValues site = new ContentValues();
        site.put("website", "testlab.example.com/cloud");
        // Product 801's stored website is replaced with one without a scheme before its details
        // are opened.
        AppRunner.context().getContentResolver().update(TelrivikContract.ProductsEntry.CONTENT_URI, site, "id_product = ?", new String[]{"801"});
        Activity details = AppRunner.start(new Intent(main, ProductDetailsActivity.class).putExtra(ProductDetailsFragment.KEY_ID_PRODUCT, "801"));
        details.findViewById(R.id.productWWW).performClick();
        assertEquals("http://testlab.example.com/cloud", shadowOf(details).getNextStartedActivity().getDataString());
    }

    /** The drawer's count of unread products, as the drawer shows it when opened. */
    private static String unread(MainActivity main) {
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Closing and then opening the drawer without animation makes it refresh the count, so a
        // value that has changed is read.
        layout.closeDrawer(GravityCompat.START, false);
        layout.openDrawer(GravityCompat.START, false);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // The count is the text of the products item's action view; an empty string means no
        // unread products.
        return ((TextView) drawer.getMenu().findItem(R.id.action_drawer_products).getActionView()).getText().toString();
    }

    private static MainActivity grid(final MainActivity main) throws Exception {
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) main.findViewById(R.id.productList);
                // Counting exactly 2 items makes sure the load has finished and not only started.
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        return main;
    }
}
