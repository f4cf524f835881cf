package com.telrivik.android.utils.api;

/**
 * Receives the error of a failed server call.
 */
public interface OnDataFailureListener {
    void onFailure(Error error);
}
