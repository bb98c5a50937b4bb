/*
 * Runs SplashActivity against a test server that either serves the default settings or, inside an
 * OwnServer block, returns the status and body the test picks for each request. The splash asks
 * for the app settings, stores them in AppPreferences, then starts MainActivity and finishes.
 * Failures show the tryAgain view with a toast, and an update reply shows a dialog before home.
 * One-element arrays let the server lambda read a body or flag that the test changes between
 * starts.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.OwnServer;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTestBase {
    /**
     * A single home row of type line. A reply needs index rows like this before the splash goes on
     * to home, as the reply carrying only appName shows.
     */
    private static final String HOME_ROWS = "\"index\":[{\"item_type\":\"line\",\"full_background_color\":\"ffffff\",\"line_color\":\"dddddd\"}]";

    private static String text(SplashActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static int background(SplashActivity s) {
        return ((ColorDrawable) s.findViewById(R.id.splashLinear).getBackground()).getColor();
    }

    @Test
    public void launcherStoresSettingsOpensHomeAndShowsThemNextTime() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity first = start(SplashActivity.class, launcher);
        assertEquals(app.getString(R.string.please_be_patient), text(first, R.id.title));
        // With nothing stored yet, the splash shows please_be_patient on the default dark
        // background. The second start shows the name, subtitle and colour saved from the first
        // reply.
        assertEquals(0xff111111, background(first));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(first.isFinishing());
        AppPreferences p = AppPreferences.getInstance(app);
        assertEquals("first_type", p.getToolbarStyle());
        // The default reply stores eight home rows, both page ids and two side-menu links.
        // about_page is also read straight from the prefs file, so the stored key name is checked
        // as well.
        assertEquals(8, new JSONArray(p.getIndex()).length());
        assertTrue(p.isWooCommerceEnabled());
        assertEquals("301", p.getAboutId());
        assertEquals("301", app.getSharedPreferences("prefs", 0).getString("about_page", null));
        assertEquals("302", p.getRulesId());
        assertEquals(2, p.getSideMenuCustomLinks().length());
        assertEquals("enable", p.getCartStatus());   // stored after home is asked for, still before it runs

        SplashActivity second = start(SplashActivity.class);
        assertEquals("فروشگاه نمونه", text(second, R.id.title));
        assertEquals("خرید و مطالعه در یک جا", text(second, R.id.subtitle));
        assertEquals(0xff003fab, background(second));
    }

    @Test
    public void noNetworkOffersTryAgainWhichLoads() {
        // With no active network, the splash shows please_check_internet and the tryAgain view.
        // Connectivity still reads as absent when the click goes through to home.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(app.getString(R.string.please_check_internet), ShadowToast.getTextOfLatestToast());
        View again = splash.findViewById(R.id.tryAgain);
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedRequestIsResentOnceThenTryAgainSendsOnce() throws Exception {
        try (OwnServer site = new OwnServer(server, n -> new Object[]{500, "{}"})) {
            View again = start(SplashActivity.class).findViewById(R.id.tryAgain);
            await(() -> again.getVisibility() == View.VISIBLE);
            // A 500 reply is sent again once by itself, so two hits reach the server before
            // tryAgain shows. One click then adds exactly one more hit, 3 in all, and the view
            // stays hidden while it waits.
            assertEquals(2, site.hits.get());
            assertEquals(app.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
            again.performClick();
            assertEquals(View.GONE, again.getVisibility());
            await(() -> again.getVisibility() == View.VISIBLE);
            assertEquals(3, site.hits.get());
        }
    }

    @Test
    public void badRepliesOfferTryAgainAndOddValuesKeepTheirRules() throws Exception {
        // The home intent is kept so it can be compared later with the component the splash
        // starts.
        Intent home = launch();
        String[] body = {"not json"};
        try (OwnServer site = new OwnServer(server, n -> new Object[]{200, body[0]})) {
            View again = start(SplashActivity.class).findViewById(R.id.tryAgain);
            await(() -> again.getVisibility() == View.VISIBLE);
            // A body that isn't JSON is treated like a failed connection.
            assertEquals(app.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            body[0] = "{\"appName\":\"x\"}";            // no home rows
            again.performClick();
            await(() -> again.getVisibility() == View.VISIBLE);
            // A JSON reply without home rows still stores what it has, here the app name. It shows
            // tryAgain with no toast and starts nothing.
            assertNull(ShadowToast.getLatestToast());
            assertNull(shadowApp.peekNextStartedActivity());
            AppPreferences p = AppPreferences.getInstance(app);
            assertEquals("x", p.getAppName());

            body[0] = "{\"woocommerce_enable\":\"1\",\"blog_display\":\"false\"," + HOME_ROWS + "}";
            start(SplashActivity.class);
            assertEquals(home.getComponent(), nextStarted().getComponent());
            assertFalse(p.isWooCommerceEnabled());                 // only "true" enables the shop
            assertEquals("مجله", p.getBlogDisplay());              // "false" keeps the title
            assertEquals(0, p.getSideMenuCustomLinks().length()); // links missing: none
            assertEquals("first_type", p.getToolbarStyle());      // other keys missing: kept
        }
    }

    @Test
    public void updatePromptOptionalGoesHomeForcedStays() throws Exception {
        String[] force = {"false"};
        String link = "http://localhost:8765/app.apk";
        // force is read each time the server answers, so setting it to "true" changes only the
        // replies that come after.
        try (OwnServer site = new OwnServer(server, n -> new Object[]{200, "{\"versionCode\":\"55\",\"versionLink\":\"" + link
                + "\",\"isForce\":\"" + force[0] + "\"," + HOME_ROWS + "}"})) {
            start(SplashActivity.class);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
            // An optional update holds the splash at the dialog, and only its negative button goes
            // on to home.
            assertEquals(app.getString(R.string.new_update_available), shadowOf(optional).getMessage().toString());
            assertNull(shadowApp.peekNextStartedActivity());
            optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

            force[0] = "true";
            start(SplashActivity.class);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.should_update), shadowOf(forced).getMessage().toString());
            // A forced update can't be cancelled and hides its negative button. The positive
            // button opens a chooser for the link, and nothing else starts after the looper is
            // idled, so home is not reached.
            assertFalse(shadowOf(forced).isCancelable());
            assertNotEquals(View.VISIBLE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent chooser = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowApp.peekNextStartedActivity());
        }
    }

    @Test
    public void redirectSwitchesToHttpsAndResendsAtOnce() throws Exception {
        View again;
        // A 301 makes the splash switch to https and send the request again at once. The block
        // closes as soon as the first hit arrives, which leaves the resend without a server.
        try (OwnServer site = new OwnServer(server, n -> new Object[]{301, ""})) {
            again = start(SplashActivity.class).findViewById(R.id.tryAgain);
            while (site.hits.get() == 0) Thread.sleep(10);   // the reply waits on the main looper
        }
        await(() -> again.getVisibility() == View.VISIBLE);  // nothing answers https here
        // The scheme is kept in AppPreferences, and the host url from General now starts with
        // https on the same host.
        assertEquals("https://", AppPreferences.getInstance(app).getScheme());
        assertTrue(General.getInstance().getHostUrl().startsWith("https://localhost:8765/"));
        assertEquals(app.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
    }
}
