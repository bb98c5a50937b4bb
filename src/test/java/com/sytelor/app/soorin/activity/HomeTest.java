/*
 * Checks the home screen's rows, built from the index JSON kept in AppPreferences, and what
 * tapping each part opens. row() scrolls to an adapter position and forces a layout at 720 by 1440
 * so the row's holder exists, and tap() pairs a click with the next started intent. Tests change
 * the index through AppPreferences before MainActivity starts, which is how broken links and empty
 * or unparseable indexes are put in place.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {
    /**
     * Set by each test once the main screen has started; row() depends on it.
     */
    private RecyclerView rows;

    /** The row at pos, scrolled into view and laid out. */
    private View row(int pos) {
        // scrollToPosition takes effect only on the next layout, which is why measure and layout
        // follow, and findViewHolderForAdapterPosition would give null without them.
        rows.scrollToPosition(pos);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1440);
        return rows.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View first(View row, int listId) {
        return ((RecyclerView) row.findViewById(listId)).getChildAt(0);
    }

    /** Taps the view and returns what it started. */
    private Intent tap(View v) {
        v.performClick();
        return nextStarted();
    }

    /** An in-app link: its data, and that it reaches the expected screen of this app only. */
    private void assertLink(String data, Class<?> screen, Intent link) {
        assertEquals(data, link.getDataString());
        // An intent with a package set resolves only to activities of that package, so other apps
        // cannot take the link.
        assertEquals(app.getPackageName(), link.getPackage());
        assertEquals(screen.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    private static void assertOpens(Class<?> screen, Intent intent, Object... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // extras come as key and value pairs, so the loop steps by two, and an odd count throws on
        // the missing value.
        for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i + 1], intent.getExtras().get((String) extras[i]));
    }

    @Test
    public void rowsShowAndOpenTheirScreens() {
        rows = start(MainActivity.class, launch()).findViewById(R.id.recycler_main);
        // The default index gives eight rows, checked below in order: slider, banner slider,
        // products, two images, a divider, posts, category chips and contact.
        assertEquals(8, rows.getAdapter().getItemCount());

        View slider = row(0);   // single slider; its background differs from the page's, so it stands apart
        // Top padding tells the single slider (10) from the recycler slider below it (0).
        assertEquals(10, slider.getPaddingTop());
        // The slider's first child is its pager, and the pager's first page opens a product link.
        ViewGroup pager = (ViewGroup) ((SliderView) slider.findViewById(R.id.slider)).getChildAt(0);
        assertLink("sr_post://open/101/product/shop", SingleActivity.class, tap(pager.getChildAt(0)));

        View banners = row(1);  // recycler slider
        assertEquals(0, banners.getPaddingTop());
        View banner = first(banners, R.id.recycler_slider);
        assertEquals("کاپشن زمستانی با تخفیف", ((TextView) banner.findViewById(R.id.text_view)).getText().toString());
        assertLink("sr_post://open/106/product/shop", SingleActivity.class, tap(banner.findViewById(R.id.image_view)));

        View products = row(2);
        assertOpens(SingleActivity.class, tap(first(products, R.id.recycler_blog_cat)), "postId", "101", "post_type", "product", "woo", true);
        assertOpens(ArchiveActivity.class, tap(products.findViewById(R.id.show_all_tv)), "term_slug", "digital", "isWoo", true,
                "taxonomy", "product_cat", "post_type", "product", "term_name", "کالای دیجیتال");

        View two = row(3);
        assertLink("sr_archive://open/product/product_cat/shop/books", ArchiveActivity.class, tap(two.findViewById(R.id.image_one_card)));
        assertLink("sr_blog://open", ListingActivity.class, tap(two.findViewById(R.id.image_two_card)));

        // Row 4 is a divider whose background colour is set from the index.
        assertEquals(0xffdddddd, ((ColorDrawable) row(4).findViewById(R.id.view).getBackground()).getColor());

        View posts = row(5);
        assertOpens(SingleActivity.class, tap(first(posts, R.id.recycler_blog_cat)), "postId", "213", "post_type", "post", "woo", false);
        // Several post categories are joined with a comma into one term_slug extra.
        assertOpens(ArchiveActivity.class, tap(posts.findViewById(R.id.show_all_tv)), "term_slug", "news,tutorials", "isWoo", false);

        View chips = row(6);
        // The chips row has no show-all link, and tapping a chip opens that category's archive.
        assertEquals(View.GONE, chips.findViewById(R.id.show_all_tv).getVisibility());
        assertOpens(ArchiveActivity.class, tap(first(chips, R.id.recycler_blog_cat)), "term_slug", "digital", "term_name", "کالای دیجیتال",
                "isWoo", true, "taxonomy", "product_cat", "post_type", "product");

        View contact = row(7);
        assertTrue(((TextView) contact.findViewById(R.id.desc_tv)).getText().toString().contains("برای پرسش درباره سفارش‌ها"));
        Intent dial = tap(contact.findViewById(R.id.phone_ll));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02112345678", dial.getDataString());
        contact.findViewById(R.id.email_ll).performClick();   // no mail app here
        assertEquals(app.getString(R.string.email_application_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageLinksThatNoScreenOrBrowserTakesDoNothing() throws Exception {
        Intent home = launch();
        AppPreferences prefs = AppPreferences.getInstance(app);
        JSONArray index = new JSONArray(prefs.getIndex());
        // Banner 1 gets a scheme no activity handles, the first image gets the bare server root
        // and the second a post query.
        index.getJSONObject(1).getJSONObject("gallery").getJSONArray("links").put(1, "sr_none://open");
        index.getJSONObject(3).getJSONArray("first_image").put(1, server.baseUrl());
        index.getJSONObject(3).getJSONArray("second_image").put(1, server.baseUrl() + "?p=101");
        prefs.setIndex(index.toString());
        shadowApp.checkActivities(true);   // as on a phone, a link that no activity takes throws
        rows = start(MainActivity.class, home).findViewById(R.id.recycler_main);
        View banners = row(1);
        RecyclerView slides = banners.findViewById(R.id.recycler_slider);
        slides.getChildAt(1).findViewById(R.id.image_view).performClick();
        View two = row(3);
        two.findViewById(R.id.image_one_card).performClick();
        two.findViewById(R.id.image_two_card).performClick();
        // None of the three taps started anything, and with activity checking on, none of them
        // threw.
        assertNull(shadowApp.getNextStartedActivity());
        addBrowser();
        // Once a browser exists, the post-query link goes to it with its data unchanged.
        assertEquals(server.baseUrl() + "?p=101", tap(two.findViewById(R.id.image_two_card)).getDataString());
    }

    @Test
    public void emptyOrBrokenRowsOfferRetry() {
        Intent home = launch();
        // An empty array and unparseable text both count as an index the admin has not set up,
        // giving a toast and the error panel. The toast is reset first so the second round cannot
        // pass on the first round's toast.
        for (String index : new String[]{"[]", "{broken"}) {
            ShadowToast.reset();
            AppPreferences.getInstance(app).setIndex(index);
            MainActivity main = start(MainActivity.class, home);
            assertEquals(app.getString(R.string.admin_doesnt_setup), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, main.findViewById(R.id.error_ll).getVisibility());
        }
    }
}
