/*
 * Lists the documents stored in the app's content provider and, on a tap, starts
 * DownloadIntentService to fetch the chosen one into the public Downloads directory. onCreateView
 * finds the list and the host activity's toolbar spinner. onActivityCreated then sends an
 * analytics screen hit, hides the spinner, attaches the click listener and loads the data, in that
 * order. setAdapter first queries the provider directly, and only when rows exist does it create
 * the adapter and start a CursorLoader on the same URI whose results replace the adapter's cursor.
 */
package com.telrivik.android.app.documents;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class DocumentListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private ListView mDocsLV;
    private DocumentListCursorAdapter mAdapter;

    // SPINNER
    private AppCompatSpinner spinner;

    public DocumentListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // CREATE VIEW
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_document_list, container,false);

        // mDocsLV must be found here, because attachEvents and setAdapter both use it later in
        // onActivityCreated.
        createViews(view);

        // SPINNER
        spinner = (AppCompatSpinner) getActivity().findViewById(
                R.id.spinner_toolbar);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Documents List");
        t.send(new HitBuilders.AppViewBuilder().build());

        // HIDE SPINNER
        spinner.setVisibility(View.INVISIBLE);
        // ATTACH EVENTS
        attachEvents();
        // LOAD DATA
        setAdapter();
    }

    private void createViews(ViewGroup view) {
        mDocsLV = (ListView) view.findViewById(R.id.listView);
    }

    private void attachEvents(){
        // The listener reads mAdapter only when a row is clicked, and rows exist only after
        // setAdapter has created the adapter, so attaching it first is harmless; the list has no
        // header, so position maps straight to the adapter row.
        mDocsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                downloadDocument(mAdapter.getItem(position));
            }
        });
    }

    private void setAdapter() {
        // A null projection returns every column, which downloadDocument later reads by name.
        Cursor docs = getActivity().getContentResolver().query(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null, null, null);

        // With no documents the cursor is closed, mAdapter stays null and the loader is never
        // started, so the list stays empty until the fragment is created again.
        if(docs==null || docs.getCount()<=0){
            if(docs!=null) docs.close();
            return;
        }else {
            mAdapter = new DocumentListCursorAdapter(getActivity(), docs);
            mDocsLV.setAdapter(mAdapter);
            // Loader id 0 is started only after mAdapter exists, which lets onLoadFinished call
            // changeCursor without a null check.
            getLoaderManager().initLoader(0, null, this);
        }

    }

    // DOWNLOADING DOCUMENT
    private void downloadDocument(Cursor document){

        // Only plain spaces are stripped for the file name, e.g. "Annual Report.pdf" becomes
        // "AnnualReport.pdf"; the unchanged name still goes out as KEY_DOC_NAME.
        String filename = document.getString(document.getColumnIndex("name"));
        filename = filename.replaceAll(" ","");

        //CHECK FOR EXTERNAL STORAGE
        if(isExternalStorageWritable()){
            // EXTERNAL STORAGE PERMITTED
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
            // The service receives the full target path, not just the file name.
            String file_path = file.getPath();

            Intent intent = new Intent(getActivity(), DownloadIntentService.class);
            intent.putExtra("KEY_FILE_URL", document.getString(document.getColumnIndex("document_url")));
            intent.putExtra("KEY_FILE_NAME", file_path);
            intent.putExtra("KEY_DOC_NAME", document.getString(document.getColumnIndex("name")));
            intent.putExtra("KEY_DOC_ID", document.getString(document.getColumnIndex("id_document")));

            // The download runs in the service, so it carries on after this fragment goes away.
            getActivity().startService(intent);
        }else{
            // SHOW ERROR MESSAGE
            Toast.makeText(getActivity(),getString(R.string.c_general_storage_error),Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Only MEDIA_MOUNTED counts as writable; a read-only mount (MEDIA_MOUNTED_READ_ONLY) or an
     * absent card returns false and shows the storage error toast.
     */
    private boolean isExternalStorageWritable(){
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(getActivity(), TelrivikContract.DocumentsEntry.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Each reload from the provider is swapped into the adapter that was created with the
        // first direct query.
        mAdapter.changeCursor(cursor);
    }

    /**
     * Nothing is released here, so the adapter keeps its last cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }
}
