package com.telrivik.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telrivik.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: the conference API server on this machine, the
 * launcher activity from the manifest, then each activity the app starts.
 */
public class AppRunner {

    /** The port that R.string.c_api_url names. */
    public static final int PORT = 18080;

    public static ApiServer startServer() throws Exception {
        return ApiServer.start(PORT);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity the manifest names for MAIN/LAUNCHER. */
    public static Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Waits for the activity to start another one, and starts that. */
    public static Activity follow(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return start(next[0]);
    }

    /** Runs the main looper, where Ion's answers arrive, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** Runs what is due on the main looper, the clock going on about as fast as the wall's. */
    public static void idle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** From the launcher to the main screen: the entry code, for a closed conference the attendee. */
    public static Activity signIn(String code, String email, String activationCode) throws Exception {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.eventCode)).setText(code);
        login.findViewById(R.id.buttonGo).performClick();
        if (email != null) {
            final Activity host = login;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return host.findViewById(R.id.buttonLogin) != null;
                }
            });
            ((EditText) login.findViewById(R.id.emailAddress)).setText(email);
            ((EditText) login.findViewById(R.id.password)).setText(activationCode);
            ((CheckBox) login.findViewById(R.id.policy)).setChecked(true);
            login.findViewById(R.id.buttonLogin).performClick();
        }
        Activity loader = follow(login);
        return follow(loader);
    }

    /** Opens an item of the main screen's drawer. */
    public static void drawer(Activity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Waits until the content container holds a resumed fragment of the given class, and returns it. */
    public static <T extends Fragment> T content(final FragmentActivity activity, final int containerId, final Class<T> cls) throws Exception {
        final Fragment[] shown = new Fragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shown[0] = activity.getSupportFragmentManager().findFragmentById(containerId);
                return cls.isInstance(shown[0]) && shown[0].isResumed();
            }
        });
        return cls.cast(shown[0]);
    }

    /** Waits for the activity to start one of the given class (passing over its other starts), and starts that. */
    public static Activity followTo(final Activity from, final Class<? extends Activity> cls) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null
                        && next[0].getComponent().getClassName().equals(cls.getName());
            }
        });
        return start(next[0]);
    }

    /** The rows of the app's content provider at the uri that match the selection. */
    public static int count(android.net.Uri uri, String selection, String... args) {
        android.database.Cursor c = context().getContentResolver().query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** What the screen shows: the text of every shown TextView, a line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
