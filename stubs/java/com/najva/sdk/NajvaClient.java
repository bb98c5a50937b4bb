// Stand-in for NajvaClient of the Najva push SDK (com.najva.sdk), written from its caller General.
// Push is an outside service that is not rebuilt: the client follows no activities and sends nothing.
package com.najva.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The app-wide push client. The application registers it for activity lifecycle callbacks at start
 * and tells it when the app terminates.
 */
public class NajvaClient implements Application.ActivityLifecycleCallbacks {

    private static NajvaClient instance;

    private NajvaClient() {
    }

    /**
     * Creates the client on the first call and returns it on every call.
     */
    public static synchronized NajvaClient getInstance(Context context, NajvaConfiguration configuration) {
        // Both arguments are ignored here, while the Najva SDK uses them to set the client up.
        if (instance == null) {
            instance = new NajvaClient();
        }
        return instance;
    }

    /**
     * The client created by getInstance(Context, NajvaConfiguration), or null before that.
     */
    public static synchronized NajvaClient getInstance() {
        return instance;
    }

    /**
     * Drops the client; the next getInstance(Context, NajvaConfiguration) makes a new one.
     */
    public void onAppTerminated() {
        synchronized (NajvaClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
