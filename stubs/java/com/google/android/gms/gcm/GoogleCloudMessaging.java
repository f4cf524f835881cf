// Stand-in for Google Cloud Messaging: tells the type of a message intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** The intent's "message_type" extra; "gcm", a plain message, when it has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
