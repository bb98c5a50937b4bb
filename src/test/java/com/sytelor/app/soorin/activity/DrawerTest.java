/*
 * Checks the side drawer that MainActivity and ActivitySimplePage share through
 * BaseDrawerActivity: which items guests and logged-in users see, where each item leads, the
 * social links, the support dialog and the about and rules pages. Items are found by their visible
 * title: tap() lays out the drawer list, maps titles to positions and clicks the row at the
 * matching index. Most assertions read nextStarted(), so each tap must start exactly the activity
 * that is checked next.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTestBase {

    /**
     * A RecyclerView creates row views only during layout, so measuring and laying it out at a
     * fixed 600 by 3000 makes the drawer rows children, and the tall height lets every item be
     * attached at once.
     */
    private static List<View> laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) views.add(list.getChildAt(i));
        return views;
    }

    private static List<String> titles(BaseDrawerActivity a) {
        List<String> titles = new ArrayList<>();
        // Titles are read in child order, which matches adapter order as long as the list has not
        // been scrolled.
        for (View v : laidOut(a.findViewById(R.id.drawerRecycler))) titles.add(((TextView) v.findViewById(R.id.row_tv)).getText().toString());
        return titles;
    }

    private Intent tap(BaseDrawerActivity a, String title) {
        // indexOf gives -1 for an unknown title, and get then throws, so a misspelt title fails
        // the test at once.
        laidOut(a.findViewById(R.id.drawerRecycler)).get(titles(a).indexOf(title)).performClick();
        return nextStarted();
    }

    private static String text(BaseDrawerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void guestDrawerItemsLinksSocialAndSupport() {
        MainActivity main = start(MainActivity.class, launch());
        // A guest sees login plus both the shop and blog sections, each followed by its category
        // entry.
        assertEquals(Arrays.asList("جستجو", "ورود", "فروشگاه", "دسته‌بندی‌های فروشگاه", "مجله", "دسته‌بندی‌های مجله",
                "درباره ما", "قوانین و مقررات", "پشتیبانی", "همه محصولات", "وب‌سایت ما"), titles(main));
        assertEquals(app.getString(R.string.guest_user), text(main, R.id.username_drawer_tv));
        assertEquals("خوش آمدید", text(main, R.id.welcome));
        assertEquals(LoginActivity.class.getName(), tap(main, "ورود").getComponent().getClassName());

        Intent link = tap(main, "همه محصولات");
        // The all-products item fires the app's custom shop link instead of naming a component,
        // and the package manager resolves that link to the listing screen.
        assertEquals("sr_shop://open", link.getDataString());
        assertEquals(ListingActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // addBrowser is called before the website item is tapped, and the started intent then
        // names the browser's main class along with the site address.
        addBrowser();
        Intent site = tap(main, "وب‌سایت ما");
        assertEquals("http://localhost:8765/", site.getDataString());
        assertEquals("org.browser.Main", site.getComponent().getClassName());

        List<View> social = laidOut(main.findViewById(R.id.social_networks_recycler));
        // Three social links are shown, and the first opens a plain VIEW intent on its profile
        // address.
        assertEquals(3, social.size());
        social.get(0).findViewById(R.id.iv_social).performClick();
        Intent insta = nextStarted();
        assertEquals(Intent.ACTION_VIEW, insta.getAction());
        assertEquals("https://instagram.com/example_shop", insta.getDataString());

        // The support item opens a dialog, not an activity, so it is clicked directly instead of
        // through tap(), which would read nextStarted().
        laidOut(main.findViewById(R.id.drawerRecycler)).get(titles(main).indexOf("پشتیبانی")).performClick();
        Dialog support = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) support.findViewById(R.id.desc_tv)).getText().toString().startsWith("پشتیبانی هر روز از ۹ تا ۱۷"));
        support.findViewById(R.id.yes).performClick();
        assertFalse(support.isShowing());
    }

    @Test
    public void loggedInDrawerAvatarAndLogout() {
        Intent home = launch();
        AppPreferences p = AppPreferences.getInstance(app);
        // Logging in, disabling shop and blog and setting an empty rules id removes those sections
        // and the rules entry, and swaps login for logout, profile and wallet.
        p.login("2");
        p.setUserNumber("sara");
        p.setShopStatus("disable");
        p.setBlogStatus("disable");
        p.setRulesId("");
        MainActivity main = start(MainActivity.class, home);
        assertEquals(Arrays.asList("جستجو", "خروج", "پروفایل", "کیف پول", "درباره ما", "پشتیبانی", "همه محصولات", "وب‌سایت ما"), titles(main));
        assertEquals("sara", text(main, R.id.username_drawer_tv));
        ImageView avatar = main.findViewById(R.id.side_image_iv);
        // The avatar arrives asynchronously, and a BitmapDrawable appears only once the image has
        // loaded.
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(WalletActivity.class.getName(), tap(main, "کیف پول").getComponent().getClassName());

        // Logout clears the login flag, starts the splash screen and finishes the main screen.
        assertEquals(SplashActivity.class.getName(), tap(main, "خروج").getComponent().getClassName());
        assertFalse(p.isLogged());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutAndRulesPagesLoadFromTheDrawer() {
        MainActivity main = start(MainActivity.class, launch());
        String[][] pages = {{"درباره ما", "ما یک فروشگاه کوچک هستیم."}, {"قوانین و مقررات", "کالا تا ۷ روز قابل بازگشت است."}};
        ActivitySimplePage page = null;
        for (String[] expected : pages) {
            // Each item's intent is started as a real page whose content comes from the server, so
            // the loop waits for the text before checking the title.
            page = start(ActivitySimplePage.class, tap(main, expected[0]));
            TextView content = page.findViewById(R.id.page_content_tv);
            await(() -> content.getText().toString().trim().equals(expected[1]));
            assertEquals(expected[0], text(page, R.id.title_tv));
        }
        // The simple page carries the same drawer with a home entry that leads back to
        // MainActivity; page is the last one opened in the loop.
        assertEquals(MainActivity.class.getName(), tap(page, "خانه").getComponent().getClassName());

        // A page id the server does not know ends in the error panel. Retry shows the loading
        // panel at once and, failing again, goes back to the error.
        ActivitySimplePage missing = start(ActivitySimplePage.class, new Intent(app, ActivitySimplePage.class).putExtra("pageId", "999"));
        View error = missing.findViewById(R.id.error_ll);
        await(() -> error.getVisibility() == View.VISIBLE);
        missing.findViewById(R.id.retry).performClick();
        assertEquals(View.VISIBLE, missing.findViewById(R.id.loading_ll).getVisibility());
        await(() -> error.getVisibility() == View.VISIBLE);
    }
}
