package com.telrivik.android.utils.api;

/**
 * A failed server call: a code (HTTP-like) and a message meant for the user.
 */
public class Error {

    private int mCode;
    private String mMessage;

    public Error(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
