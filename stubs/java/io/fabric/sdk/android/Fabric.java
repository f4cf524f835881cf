// Stand-in for Fabric: nothing is sent anywhere; the kits it is given are only logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits)
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName() + " (stand-in, reports nothing)");
    }
}
