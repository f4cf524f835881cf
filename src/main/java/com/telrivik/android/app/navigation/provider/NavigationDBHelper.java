package com.telrivik.android.app.navigation.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NavigationDBHelper extends SQLiteOpenHelper{
    private static final int DB_VERSION = 1;
    public static final String DB_NAME = "navigation.db";
    private SQLiteDatabase mDatabase;
    private Context mContext;

    public NavigationDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * The schema and rows come from the asset copied by createDB, so there is no SQL to run here
     * or in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    //first check if file exists on the device
    //if not then copy it
    //call this method in content provider onCreate method
    //should be called immediately in onCreate - this is will be in the same
    //thread as the CONTENT PROVIDER OPERATIONS (INSERT, UPDATE, DELETE, QUERY), oncreate is the main thread
    public void createDB(){
        //dB is accessed first time
        boolean db_exist = checkDB();
        // A copy happens only when the file is missing. A newer bundled asset therefore never
        // replaces an existing database, even if DB_VERSION changes. An IOException during the
        // copy is only printed, and the provider then carries on with the empty database that
        // getReadableDatabase created.
        if(!db_exist){
            //call getReadable database to create an empty database in the default
            //location then replace it with our database when 1st accessed !!
            this.getReadableDatabase();
            // Closed before the copy, so no open connection keeps the empty database's state.
            this.close();
            try{
                // This runs after getReadableDatabase so that the databases directory and file
                // already exist. The copy then overwrites that empty file in place.
                copyDB();
            } catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    private void copyDB() throws IOException{
        //access to the assets folder
        InputStream assests_is = mContext.getAssets().open(DB_NAME);
        String destination_path = mContext.getDatabasePath(DB_NAME).getPath();
        //open a write stream
        OutputStream output_destination = new FileOutputStream(destination_path);
        //copying content
        byte[] buffer = new byte[assests_is.available()];
        int actual_read_bytes;
        while(( actual_read_bytes = assests_is.read(buffer) ) > 0){
            // Only the bytes this read returned are written, so a short final read does not repeat
            // stale buffer content.
            output_destination.write(buffer, 0, actual_read_bytes);
        }
        //close the streams
        output_destination.flush();
        output_destination.close();
        assests_is.close();
    }

    private boolean checkDB(){
        //check the location then decide if the file exits
        String destination_path = mContext.getDatabasePath(DB_NAME).getPath();
        File db_file = new File(destination_path);
        if(db_file.exists()){
            // Opening read-write means a file SQLite cannot open throws here instead of being
            // reported as present.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(destination_path, null, SQLiteDatabase.OPEN_READWRITE);
            db.close();
        }

        return db_file.exists();
    }

    @Override
    public synchronized void close() {
        if (mDatabase != null) mDatabase.close();
        super.close();
    }
}
