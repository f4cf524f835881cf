/*
 * Lists photo albums from the local content provider through a CursorLoader and opens
 * GalleryActivity with the album id and title when a row is tapped. When the auto-update flag is
 * on, it downloads the album list and syncs it into the provider one album at a time. For each
 * album it requests that album's details and writes the album row. The details callback upserts
 * the photos, deletes that album's photos missing from the response, and only then moves on to the
 * next index. Each step runs only from the previous album's callback.
 */
package com.telrivik.android._v2.modules.gallery.album;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.R;
import com.telrivik.android._v2.modules.gallery.Model;
import com.telrivik.android._v2.modules.gallery.gallery.GalleryActivity;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Identifies the one loader, which reads the albums table for the list.
     */
    private static final int LOADER_ID = 0;

    private AppCompatSpinner spinner;
    private AlbumListAdapter mAdapter;
    private ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_album, container, false);
        createViews(root);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.c_gallery);

        return root;
    }

    /**
     * Whether the album table is empty when the download returns decides, for the whole pass, if
     * album rows are inserted directly or updated first.
     */
    private void updateAlbumsData(){
        if(getResources().getBoolean(R.bool.c_gallery_auto_update)){
            Log.d("AlbumFrag","update");
            OnDataReceivedListener<String> onGalleryReceived =  new OnDataReceivedListener<String>() {
                @Override
                public void onDataReceived(String data) {
                    // The callback can arrive after the fragment has left its activity, when
                    // getActivity is null and the content resolver cannot be reached.
                    if (getActivity() == null) { return; }
                    boolean albums_empty = false;
                    Log.d("Album", "updateAlbumsData:" + data + "!!");
                    final JSONArray response;
                    try {
                        response = new JSONArray(data);
                        Cursor albumsCursor = getActivity().getContentResolver().query(
                                TelrivikContract.AlbumsEntry.CONTENT_URI,
                                null,
                                null,
                                null,
                                null
                        );
                        if(albumsCursor.getCount() == 0)
                            albums_empty = true;
                        albumsCursor.close();
                        // The chain starts at index 0 and has no length check. Past the last
                        // album, getJSONObject throws JSONException, the catch in the caller only
                        // logs it, and the chain stops. An empty array stops it here.
                        manageGallery(response, 0, albums_empty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            };
            OnDataFailureListener onAlbumFailed = new OnDataFailureListener() {
                @Override
                public void onFailure(com.telrivik.android.utils.api.Error error) {
                    Log.d("AlbumFrag", "" + error);
                }
            };
            Model model = new Model(getActivity());
            model.getAlbums(onGalleryReceived, onAlbumFailed);
        }
    }

    private void manageGallery(
            JSONArray response,
            int position,
            boolean toAdd
    ) throws JSONException {
        Log.d("Album", "manageGallery: "+response);
        JSONObject gallery = response.getJSONObject(position);
        long id_gallery = gallery.getLong("id_gallery");

        // The details request is only issued here. The album row below is written while it is
        // pending, and the next album is handled from its callback.
        getGalleryData(id_gallery, position, response, toAdd);

        ContentValues album = new ContentValues();
        album.put("id_album", id_gallery);
        // A JSON null name is stored as "". The server field images_count is stored in the
        // image_count column.
        album.put("name", gallery.isNull("name") ? "" : gallery.getString("name"));
        album.put("image_url", gallery.getString("image_url"));
        album.put("image_count", gallery.getString("images_count"));
        updateOrInsert(toAdd, TelrivikContract.AlbumsEntry.CONTENT_URI, album, "id_album LIKE ? ",
                new String[]{String.valueOf(id_gallery)});
    }

    /**
     * Photo-table emptiness is checked separately from the album flag, and it decides insert mode
     * for this album's photos. The album flag toAdd is passed on unchanged to the next album.
     */
    private void getGalleryData(final long id_gallery, final int position, final JSONArray response, final boolean toAdd) {
        OnDataReceivedListener<String> onDataReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                if (getActivity() == null) { return; }
                boolean photos_empty = false;
                try {
                    JSONObject responsee = new JSONObject(data);
                    JSONArray thumbnails = responsee.getJSONArray("thumbnails");
                    JSONArray images = responsee.getJSONArray("images");
                    Cursor photosCursor = getActivity().getContentResolver().query(
                            TelrivikContract.PhotosEntry.CONTENT_URI,
                            null,
                            null,
                            null,
                            null
                    );
                    if(photosCursor.getCount() == 0)
                        photos_empty = true;
                    photosCursor.close();

                    // Has one slot more than the image count, for the album id that fills the
                    // final placeholder.
                    String[] imageUrls = new String[images.length() + 1];
                    for (int i = 0; (images.length() > i); i++) {
                        managePhotos(id_gallery, images.getString(i), thumbnails.getString(i), photos_empty);
                        imageUrls[i] = images.getString(i);
                    }

                    // Keeps only this album's rows whose image_url matches one in this response. For
                    // example, 3 images give "image_url NOT LIKE ? AND image_url NOT LIKE ? AND
                    // image_url NOT LIKE ? AND id_album LIKE ?" with the 3 URLs and the id as arguments.
                    imageUrls[images.length()] = String.valueOf(id_gallery);
                    getActivity().getContentResolver().delete(
                            TelrivikContract.PhotosEntry.CONTENT_URI,
                            TextUtils.join("", Collections.nCopies(images.length(), "image_url NOT LIKE ? AND ")) + "id_album LIKE ?",
                            imageUrls
                    );

                    getLoaderManager().initLoader(LOADER_ID, null, AlbumFragment.this);
                    manageGallery(response, position + 1, toAdd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        // Failures are ignored, so an album whose details fail to load ends the chain and later
        // albums are not synced.
        OnDataFailureListener onFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {

            }
        };

        Model model = new Model(getActivity());
        model.geOneById(id_gallery, onDataReceived, onFailed);
    }


    /**
     * Rows are matched on image_url alone, so in update mode a URL that is already stored is
     * updated whatever album it belongs to.
     */
    private void managePhotos(long id_gallery, String photoUrl, String thumbnail_url, boolean toAdd) {
        Log.d("Album", "managePhotos" + photoUrl);
        ContentValues photo = new ContentValues();
        photo.put("id_album", id_gallery);
        photo.put("image_url", photoUrl);
        photo.put("thumbnail_url", thumbnail_url);
        updateOrInsert(toAdd, TelrivikContract.PhotosEntry.CONTENT_URI, photo, "image_url LIKE ?", new String[]{photoUrl});

    }

    /**
     * In insert mode rows are added without checking for existing ones. Otherwise matching rows
     * are updated, and a row is inserted only when the update changed none: with 0 updated rows
     * the values are inserted as new.
     */
    private void updateOrInsert(boolean toAdd, Uri uri, ContentValues values, String whereClause, String[] args) {
        if(toAdd)
        {
            getActivity().getContentResolver().insert(uri,values);
        }
        else
        {
            int updated_rows_count = getActivity().getContentResolver().update(uri,values,whereClause, args);
            if(updated_rows_count == 0)
            {
                getActivity().getContentResolver().insert(uri,values);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with no cursor until the loader delivers the first albums cursor.
        mAdapter = new AlbumListAdapter(getActivity(), null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        //load adapter
        getLoaderManager().initLoader(LOADER_ID, null, this);
        updateAlbumsData();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(getActivity(), TelrivikContract.AlbumsEntry.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row at the tapped position from the adapter's cursor, looking the name and
        // id_album columns up by name.
        Cursor item = mAdapter.getItem(position);
        String title = item.getString(item.getColumnIndex("name"));

        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        intent.putExtra("BUNDLE_ID_ALBUM", item.getLong(item.getColumnIndex("id_album")));
        intent.putExtra("BUNDLE_TITLE", title);
        Log.d("!XD", "Album title " + title);
        startActivity(intent);
    }

    private void createViews(View root) {
        mListView = (ListView) root.findViewById(R.id.listView);

        // The spinner sits in the activity's toolbar and may be absent; when present it is hidden
        // while albums are shown.
        spinner = (AppCompatSpinner) getActivity().findViewById(R.id.spinner_toolbar);
        if (spinner != null) {
            spinner.setVisibility(View.INVISIBLE);
        }

    }
}
