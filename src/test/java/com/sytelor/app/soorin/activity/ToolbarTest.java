/*
 * Checks the toolbar MainActivity builds from the stored AppPreferences: which style is inflated,
 * which icons show, where the back, cart and search icons lead, and how the search dialog turns
 * its text and choice into a listing intent. Each test sets preferences first and then starts
 * MainActivity, so the toolbar is built from them.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ToolbarTest extends AppTestBase {

    /**
     * Returns the raw visibility constant, so tests can tell GONE from INVISIBLE.
     */
    private static int shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void firstStyleBackLogoCartDotAndSearch() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        MainActivity main = home.get();
        assertEquals("فروشگاه نمونه", ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, shown(main, R.id.logo_toolbar));
        assertEquals(View.VISIBLE, shown(main, R.id.cart_iv));
        // An empty cart leaves the dot INVISIBLE. After an item is added, a pause and resume are
        // enough to show it, without a new activity.
        assertEquals(View.INVISIBLE, shown(main, R.id.dot_shopping_cart));   // empty cart

        AppPreferences.getInstance(app).addToCart("101", "گوشی", "", "1000", "", 1, null, null);
        home.pause().resume();
        assertEquals(View.VISIBLE, shown(main, R.id.dot_shopping_cart));

        main.findViewById(R.id.cart_iv).performClick();                       // guests may not
        assertEquals(app.getString(R.string.you_should_login_first), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        main.findViewById(R.id.drawer_iv).performClick();
        // The drawer slides open over time, so the looper is advanced 20 ms at a time and
        // computeScroll is applied. This goes on for at most 50 frames, one second of simulated
        // time, before the assertion.
        for (int frame = 0; frame < 50 && !main.drawerLayout.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));   // the drawer slides in
            main.drawerLayout.computeScroll();
        }
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The search icon opens the search dialog even while the drawer is open.
        main.findViewById(R.id.search_header_iv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.back_iv).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void secondStyleAndTheSwitchesOfEachIcon() throws Exception {
        Intent home = launch();
        AppPreferences p = AppPreferences.getInstance(app);
        // second_type shows a subtitle. "false" for the logo and "disable" for header search make
        // those views GONE, and guest checkout "yes" lets a guest open the cart.
        p.setToolbarStyle("second_type");
        p.setToolbarLogo("false");
        p.setSearchInHeader("disable");
        p.setGuestCheckout("yes");
        MainActivity main = start(MainActivity.class, home);
        assertEquals("خرید و مطالعه در یک جا", ((TextView) main.findViewById(R.id.subtitle_tv)).getText().toString());
        assertEquals(View.GONE, shown(main, R.id.logo_toolbar));
        assertEquals(View.GONE, shown(main, R.id.search_header_iv));
        main.findViewById(R.id.cart_iv).performClick();
        assertEquals(ActivityCart.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.back_iv).performClick();
        assertTrue(main.isFinishing());

        p.addToCart("101", "گوشی", "", "1000", "", 1, null, null);
        p.setCartStatus("disable");                                   // the cart icon and its dot stay hidden
        main = start(MainActivity.class, home);
        assertEquals(View.GONE, shown(main, R.id.cart_iv));
        assertEquals(View.GONE, shown(main, R.id.dot_shopping_cart));

        // An empty style inflates no toolbar layout at all, so toolbar_ll has no children.
        p.setToolbarStyle("");
        assertEquals(0, ((ViewGroup) start(MainActivity.class, home).findViewById(R.id.toolbar_ll)).getChildCount());
    }

    @Test
    public void malformedTextColourFallsBackToThePrimaryColourInBothStyles() {
        Intent home = launch();
        AppPreferences p = AppPreferences.getInstance(app);
        // With "#0000ff" stored as the text colour, both styles still colour the title with
        // colorPrimary and set a colour filter on the back icon.
        p.setToolbarText("#0000ff");
        for (String style : new String[]{"first_type", "second_type"}) {
            p.setToolbarStyle(style);
            MainActivity main = start(MainActivity.class, home);
            assertEquals(app.getResources().getColor(R.color.colorPrimary), ((TextView) main.findViewById(R.id.title_tv)).getCurrentTextColor());
            assertNotNull(((ImageView) main.findViewById(R.id.back_iv)).getColorFilter());
        }
    }

    @Test
    public void searchDialogOpensTheListingWithTheText() {
        MainActivity main = start(MainActivity.class, launch());
        main.findViewById(R.id.search_header_iv).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        EditText term = search.findViewById(R.id.term_text_et);
        // Pressing search with empty text shows please_enter_text and leaves the dialog open.
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(app.getString(R.string.please_enter_text), ShadowToast.getTextOfLatestToast());
        assertTrue(search.isShowing());
        assertEquals("مجله", ((RadioButton) search.findViewById(R.id.blog_rb)).getText().toString());
        assertEquals("فروشگاه", ((RadioButton) search.findViewById(R.id.shop_rb)).getText().toString());

        term.setText("جاوا");
        search.findViewById(R.id.yes_card).performClick();                  // no choice: the blog
        Intent listing = nextStarted();
        assertEquals(ListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("جاوا", listing.getStringExtra("search_text"));
        assertFalse(listing.getBooleanExtra("isWoo", true));
        // Starting the listing also closes the dialog.
        assertFalse(search.isShowing());

        main.findViewById(R.id.search_header_iv).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        ((EditText) shop.findViewById(R.id.term_text_et)).setText("گوشی");
        ((RadioButton) shop.findViewById(R.id.shop_rb)).setChecked(true);
        // Checking shop before confirming sends isWoo true with the same search_text extra.
        shop.findViewById(R.id.yes_card).performClick();
        listing = nextStarted();
        assertEquals("گوشی", listing.getStringExtra("search_text"));
        assertTrue(listing.getBooleanExtra("isWoo", false));
    }
}
