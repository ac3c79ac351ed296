/*
 * Application subclass that caches the default SharedPreferences in the static prefs field when
 * the process starts, starts Stetho only in debug builds, and tracks background state with a
 * one-second timer. A start call schedules a task that sets wasInBackground to true after 1000 ms.
 * A stop call made before then cancels that task, and every stop call resets the flag to false.
 */
package au.com.sybedor.directwireless.dwtechtool.config;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import au.com.sybedor.directwireless.dwtechtool.BuildConfig;

import com.facebook.stetho.Stetho;

import java.util.Timer;
import java.util.TimerTask;

public class AppConfig extends Application {

   /**
    * Read once at class load from the portal.url system property, with the built-in default used
    * when that property is unset.
    */
   public static final String HOST_NAME = System.getProperty("portal.url", "https://portal.example/remoteconsoleportal");
    public static final String HTTP_HEADER_CONTENT_TYPE_JSON = "application/json";
    /**
     * Null until onCreate runs, so code that reads it must run after the Application is created.
     */
    public static SharedPreferences prefs;

    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;

    /**
     * Volatile because the Timer's own thread writes it while other threads read it.
     */
    public volatile boolean wasInBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Stetho exposes prefs, databases and traffic to Chrome DevTools, so only debug builds start it.
        if (BuildConfig.DEBUG) {
            Stetho.initializeWithDefaults(this);
        }
    }

    public void startActivityTransitionTimer() {
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                AppConfig.this.wasInBackground = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, 1000);
    }

    public void stopActivityTransitionTimer() {
        // The null checks let stop be called before any start call without failing.
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        this.wasInBackground = false;
    }

    /**
     * With the current build values this returns "Version 33.2.0 Build 50".
     */
    public static String getVersion() {
        return "Version " + BuildConfig.VERSION_NAME + " Build " + BuildConfig.VERSION_CODE;
    }
}
