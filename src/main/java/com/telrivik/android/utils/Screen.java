package com.telrivik.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class Screen {

    /**
     * The display's width (x) and height (y) in pixels.
     */
    public static Point getScreenDimensions(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }
}
