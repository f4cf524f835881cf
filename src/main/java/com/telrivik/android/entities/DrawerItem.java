package com.telrivik.android.entities;

/**
 * One entry of the drawer list: its title, its icon and the screen class it opens.
 */
public class DrawerItem {

    private String mTitle;
    private int mIcon;
    private Class mTarget;

    public DrawerItem(String title, int icon, Class target) {
        mTitle = title;
        mIcon = icon;
        mTarget = target;
    }
}
