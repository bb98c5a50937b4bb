/*
 * Base class for the Robolectric app tests, on a fixed 360x720dp xhdpi screen. Before each test it
 * starts a ShopServer on the fixed port and picks up the application and its shadow; after each
 * test it stops the server. await polls a condition while idling the main looper. launch, start
 * and nextStarted build activities and read the intents the app started from the shadow
 * application, which queues them in order.
 */
package com.sytelor.app.soorin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.activity.SplashActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import stubs.server.ShopServer;

/** Runs each test against a fresh shop server stand-in on this machine, the port R.string.HOST_ADDRESS names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public abstract class AppTestBase {
    protected ShopServer server;
    protected Application app;
    protected ShadowApplication shadowApp;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, on the fixed port the app is configured to reach; stopping
        // it in @After frees the port for the next test.
        server = ShopServer.start(ShopServer.PORT);
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; replies come on Volley's threads. */
    protected void await(BooleanSupplier condition) {
        // A 15 s ceiling; past it the test fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks posted to the main thread, which is where replies are
            // delivered, so without it the condition would not change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms sleep lets the background request threads progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, not a silent return.
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Starts the app as the launcher does, so the site's settings are stored, and returns the intent of home. */
    protected Intent launch() {
        start(SplashActivity.class);
        // peek leaves the intent queued; the get below takes it off, so later calls see only newer
        // starts.
        await(() -> shadowApp.peekNextStartedActivity() != null);
        Intent home = shadowApp.getNextStartedActivity();
        // Fails if the splash screen went anywhere other than MainActivity.
        assertTrue(home.getComponent().getClassName().equals(MainActivity.class.getName()));
        return home;
    }

    /** Installs a browser for http(s) links, which the app resolves before it opens one. */
    protected void addBrowser() {
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataScheme("http");
        // The activity must be registered and given the VIEW filter with both schemes for an
        // http(s) intent to resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Taps the screen where the view is drawn, as a finger would: whatever lies on top there gets the tap. */
    protected void tapOver(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates, where the touch events are aimed.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart form a tap sent to the root view, so an
        // overlaying view receives it, unlike performClick.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling afterwards runs click handlers that were posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, once it has started one. */
    protected Intent nextStarted() {
        await(() -> shadowApp.peekNextStartedActivity() != null);
        // Takes the intent off the queue, so two calls return two different starts.
        return shadowApp.getNextStartedActivity();
    }
}
