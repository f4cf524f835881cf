// Stand-in for ElraLor, a LinkedIn sign-in library: sign-in is not rebuilt, so no user is signed in.
package com.elralor;

public class ElraLor {

    /** The signed-in user's LinkedIn access token: none, as nobody is signed in. */
    public static String getAccessToken() {
        return null;
    }
}
