package com.telrivik.android.app.documents;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.koushikdutta.async.future.FutureCallback;

import java.io.File;

/**
 * Downloads one document, started by DocumentListFragment with its URL and the full target path,
 * and tells the user with a toast whether it was saved.
 */
public class DownloadIntentService extends IntentService {

    public DownloadIntentService() {
        super("DownloadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String path = intent.getStringExtra("KEY_FILE_NAME");
        final String name = intent.getStringExtra("KEY_DOC_NAME");
        // The public Downloads folder may not exist yet on a fresh device.
        new File(path).getParentFile().mkdirs();

        // Ion writes the file on its own thread and calls back on the main thread, after this
        // service may have stopped, so the toast uses the application context.
        API.with(getApplicationContext()).downloadFile(intent.getStringExtra("KEY_FILE_URL"), new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File result) {
                String text = (e == null && result != null)
                        ? getApplicationContext().getString(R.string.c_document_saved, name, path)
                        : getApplicationContext().getString(R.string.c_document_download_error);
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        }, path);
    }
}
