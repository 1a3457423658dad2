/*
 * Keeps process-wide static handles: the Application itself as a context, stored in onCreate, and
 * whichever Activity was last passed to setCurrentActivity, which ConnectionDelayDialog reads to
 * inflate and host its popup.
 */
package meltania.reservationapp.commons;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class App extends Application {
    /**
     * Stays null until setCurrentActivity is first called, so getCurrentActivity can return null
     * to early callers.
     */
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity ac) {
        try {
            currentActivity = ac;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so multidex is installed before onCreate executes.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            App.appContext = this;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
