package com.telrivik.android;

import android.app.Activity;

import com.telrivik.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README: "Start the app"): the conference API server on this machine, then the
 * launcher activity, and prints what its screen shows. With -Dcode (and -Demail, -Dac for a closed
 * conference) it signs in, downloads the content and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = AppRunner.startServer();
        try {
            String code = System.getProperty("code", "");
            Activity screen = code.isEmpty() ? AppRunner.launch()
                    : AppRunner.signIn(code, System.getProperty("email"), System.getProperty("ac"));
            for (int i = 0; i < 100; i++) {
                AppRunner.idle(); // the screen's opening animations
            }
            System.out.println("=== " + screen.getClass().getSimpleName() + " ===\n" + AppRunner.screen(screen));
        } finally {
            server.stop();
        }
    }
}
