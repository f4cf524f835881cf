/*
 * Drives the documents screen of a signed-in MainActivity against a local ApiServer that is
 * started once for the class. It covers the list opened from the drawer, the tap that starts the
 * download service, and the toast that says where the file went. The test pulls the started intent
 * and runs DownloadIntentService on it by hand. Storage state is set through ShadowEnvironment
 * before each tap.
 */
package com.telrivik.android.app.documents;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.telrivik.android.AppRunner;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.server.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Documents from the drawer: the list, and a tap that downloads the document to storage.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Shared by every test of the class; started before the first test and stopped after the last.
     */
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
    public void tapDownloadsTheDocumentAndSaysWhere() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = openDocuments();
        // Two documents are listed; position 1 is the second one, whose file is checked below.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);

        // the service runs as Android would run the started intent
        Intent started = shadowOf((android.app.Application) AppRunner.context()).getNextStartedService();
        // startCommand(0, 1) hands the intent to the service with no flags and start id 1.
        Robolectric.buildService(DownloadIntentService.class, started).create().startCommand(0, 1);
        // The download answers off the test thread, so the test polls until a toast appears
        // instead of asserting at once.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The file is expected in the public downloads directory under the name Venueguide, while
        // the toast's title keeps its space.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Venueguide");
        assertEquals(AppRunner.context().getString(R.string.c_document_saved, "Venue guide", saved.getPath()),
                ShadowToast.getTextOfLatestToast());
        assertEquals("venue-guide.txt: a document of the conference.\n",
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutWritableStorageTheUserIsTold() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        openDocuments().performItemClick(null, 0, 0);

        assertEquals(AppRunner.context().getString(R.string.c_general_storage_error), ShadowToast.getTextOfLatestToast());
        // With read-only storage the tap is refused before any service starts, so the queue of
        // started services stays empty.
        assertNull(shadowOf((android.app.Application) AppRunner.context()).getNextStartedService());
    }

    private static ListView openDocuments() throws Exception {
        MainActivity main = (MainActivity) AppRunner.signIn("OPEN16", null, null);
        AppRunner.drawer(main, R.id.action_drawer_documents);
        // Signs in with the open code and no credentials, picks the documents item, and takes the
        // list from the DocumentListFragment in contentContainer.
        return (ListView) AppRunner.content(main, R.id.contentContainer, DocumentListFragment.class).getView().findViewById(R.id.listView);
    }
}
