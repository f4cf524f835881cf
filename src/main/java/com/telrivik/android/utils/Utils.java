/*
 * Static helpers for an Android app: hiding the soft keyboard, reading screen size, normalizing
 * text, converting times, and loading downsampled bitmaps, optionally as Base64 JPEG. encode
 * relies on getBitmap. getBitmap and decodeFile share one two-pass decode: they read the bounds
 * only, pick a power-of-two sample size, then decode. The class keeps no state.
 */
package com.telrivik.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Utils {

    public static void hideKeyboard(Activity pActivity){
        InputMethodManager imm = (InputMethodManager) pActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the window token of the activity's decor view, so the focused view need not be
        // known; passing 0 sets no flags.
        imm.hideSoftInputFromWindow(pActivity.getWindow().getDecorView().getWindowToken(),0);
    }

    public static void hideKeyboard(Activity pActivity, View view){
        InputMethodManager imm = (InputMethodManager) pActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getDisplayWidth(Context context){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getDisplayHeight(Context context){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static void hideKeyboardATV(List<AutoCompleteTextView> autoCompleteTextViews, Context context){

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (AutoCompleteTextView loop_view : autoCompleteTextViews) {
            imm.hideSoftInputFromWindow(loop_view.getWindowToken(), 0);
        }
    }

    public static String parseText(String val){
        String back = val;
        // Returns an empty string for an empty value or the literal text "null"; any other value
        // is returned unchanged.
        if(val.isEmpty() || val.equals(null) || val.equals("null")){
            back = "";
        }
        return back;
    }

    public static String getSendDay(long sent_at){
        // Integer division drops the time within the day, so the result is the start of that day
        // since the epoch, in milliseconds: 90,000,000 gives day 1 and returns "86400000".
        long day = (((sent_at/1000)/60)/60)/24;
        return String.valueOf(day*1000*60*60*24);
    }

    public static long getTimeStamp(String dateToFormat){

        // Parses in the device's default time zone and locale; a string that doesn't match this
        // pattern is logged and yields 0 rather than throwing.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try
        {
            date = formatter.parse(dateToFormat);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        if (date == null)
            return 0;
        return date.getTime();
    }

    public static String encode(Context context, String path) {
        // The path is parsed as a URI and read through the content resolver; if no bitmap results,
        // an empty string is returned.
        Bitmap bitmap = getBitmap(context, Uri.parse(path));

        String encodedImage = "";

        if (bitmap != null){
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 90 whatever the source format, and Base64.DEFAULT
            // wraps the output into lines.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);

            byte[] byteArray = byteArrayOutputStream .toByteArray();

            encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        return encodedImage;
    }

    private static Bitmap getBitmap(Context context, Uri path){

        Bitmap b = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass only reads the size into outWidth and outHeight, allocating no
            // pixels; the stream is then reopened for the real decode.
            o.inJustDecodeBounds = true;

            InputStream is = context.getContentResolver().openInputStream(path);
            BitmapFactory.decodeStream(is, null, o);
            is.close();

            final int REQUIRED_SIZE = 512;

            int scale = 1;
            // Doubles scale while halving again keeps both sides at least 512: for a 3000x2000
            // image the test at scale 1 sees 1500x1000 and doubles, and at scale 2 sees 750x500
            // and stops, so it decodes at half size.
            while (true) {
                if (o.outWidth / scale / 2 < REQUIRED_SIZE
                        || o.outHeight / scale / 2 < REQUIRED_SIZE)
                    break;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            is = context.getContentResolver().openInputStream(path);
            b = BitmapFactory.decodeStream(is, null, o2);
            is.close();

        } catch (IOException e) {
            // Any IOException, such as openInputStream failing to find the file, ends with a null
            // bitmap.
            b = null;
        }

        return b;
    }

    public static Bitmap decodeFile(Context context, Uri path, int REQUIRED_SIZE) {

        Bitmap b = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            // A null or empty path skips all reading and returns null.
            if (path != null && !path.toString().isEmpty()){
                // A path without the file: prefix is given one, so the content resolver opens it
                // as a file.
                if (!path.toString().startsWith("file:")){
                    path = Uri.parse("file:" + path.toString());
                }

                InputStream is = context.getContentResolver().openInputStream(path);
                BitmapFactory.decodeStream(is, null, o);
                is.close();

                int scale = 1;
                // Same halving rule as getBitmap but with the caller's size: with 256, a 1000x800
                // image halves once to 500x400 and stops there, since 400 / 2 < 256.
                while (true) {
                    if (o.outWidth / scale / 2 < REQUIRED_SIZE
                            || o.outHeight / scale / 2 < REQUIRED_SIZE)
                        break;
                    scale *= 2;
                }

                //Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                is = context.getContentResolver().openInputStream(path);
                b = BitmapFactory.decodeStream(is, null, o2);
                is.close();
            }
        } catch (IOException e) {
            b = null;
        }

        return b;
    }

    public static boolean isUserAGoat() {
        return false;
    }
}
