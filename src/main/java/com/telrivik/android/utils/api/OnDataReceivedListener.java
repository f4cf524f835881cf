package com.telrivik.android.utils.api;

/**
 * Receives the result of a successful server call (the raw body, or a parsed entity).
 */
public interface OnDataReceivedListener<T> {
    void onDataReceived(T data);
}
