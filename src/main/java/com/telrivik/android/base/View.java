/*
 * Minimal view contract exposing only the Android Context it runs in.
 */
package com.telrivik.android.base;

import android.content.Context;

public interface View {
    Context getContext();
}
