/*
 * Drives ActivitySelectCategories for the shop (isWoo true) and blog categories held by the
 * server. The top list starts with a "همه" row; tapping a parent drills into it, its "همه" row and
 * its leaves start listing intents, and the return card or back goes up a level. The blog test
 * also covers a failed load and retry. rows waits until the adapter and the laid-out children both
 * match the count, then joins the titles with "|".
 */
package com.sytelor.app.soorin.activity;

import static com.sytelor.app.soorin.activity.ListingActivityTest.gone;
import static com.sytelor.app.soorin.activity.ListingActivityTest.text;
import static com.sytelor.app.soorin.activity.ListingActivityTest.titles;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.AppTestBase;

import ir.talisa.sr.android.R;

import org.junit.Test;

import stubs.server.ShopServer;

public class ActivitySelectCategoriesTest extends AppTestBase {

    /** As the drawer's "categories of ..." items open it. */
    private ActivitySelectCategories open(boolean woo) {
        return start(ActivitySelectCategories.class, new Intent(app, ActivitySelectCategories.class).putExtra("isWoo", woo));
    }

    /** The row titles once the list shows `count` rows. */
    private String rows(ActivitySelectCategories a, int count) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Checking the child count as well as the item count ensures the new rows are laid out,
        // not just handed to the adapter.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count; i++) b.append(text(list.getChildAt(i), R.id.title_cat)).append('|');
        return b.toString();
    }

    private void tap(ActivitySelectCategories a, int row) {
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
    }

    @Test
    public void drillDownAllRowsAndLeafOpenTheListing() {
        launch();
        ActivitySelectCategories a = open(true);
        assertEquals("دسته‌بندی‌های فروشگاه", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("همه|کالای دیجیتال|پوشاک|کتاب و رسانه|", rows(a, 4));
        // The current-category header is hidden at the top level and shown inside a category.
        assertTrue(gone(a, R.id.cat_title_LL));

        tap(a, 1);
        // Inside a category the first row is "همه" followed by the category name.
        assertEquals("همه کالای دیجیتال|موبایل|هدفون|", rows(a, 3));
        assertFalse(gone(a, R.id.cat_title_LL));
        assertEquals("کالای دیجیتال", ((TextView) a.findViewById(R.id.current_cat_name_tv)).getText().toString());
        tap(a, 0);    // all of the category
        Intent all = nextStarted();
        // The intent carries "11" as term_slug and the category name as term_title.
        assertEquals("11", all.getStringExtra("term_slug"));
        assertEquals("کالای دیجیتال", all.getStringExtra("term_title"));

        tap(a, 1);    // a leaf
        Intent leaf = nextStarted();
        assertEquals(ListingActivity.class.getName(), leaf.getComponent().getClassName());
        // Starting the listing from the intent the app built checks that it filters by that leaf.
        ListingActivity listing = start(ListingActivity.class, leaf);
        await(() -> gone(listing, R.id.loading_ll));
        assertEquals("موبایل", ((TextView) listing.findViewById(R.id.cat_filter_tv)).getText().toString());
        assertEquals("گوشی هوشمند مدل الف|گوشی هوشمند مدل ب|", titles(listing));

        a.findViewById(R.id.return_card).performClick();
        assertEquals("همه|کالای دیجیتال|پوشاک|کتاب و رسانه|", rows(a, 4));
        assertTrue(gone(a, R.id.cat_title_LL));
        tap(a, 0);    // all, at the top: the whole shop
        Intent top = nextStarted();
        // At the top level "همه" sends an empty slug with isWoo true; back at the top finishes the
        // screen.
        assertEquals("", top.getStringExtra("term_slug"));
        assertTrue(top.getBooleanExtra("isWoo", false));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void blogCategoriesRetryAndBackGoesUp() throws Exception {
        launch();
        // The server is stopped before the screen opens, so the first load fails; it is restarted
        // on the same port before the retry.
        server.stop();
        ActivitySelectCategories a = open(false);
        await(() -> !gone(a, R.id.error_ll));
        server = ShopServer.start(ShopServer.PORT);
        a.findViewById(R.id.retry).performClick();
        assertEquals("همه|اخبار|آموزش|بررسی|", rows(a, 4));
        assertTrue(gone(a, R.id.error_ll));
        assertEquals("دسته‌بندی‌های مجله", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());

        tap(a, 2);
        assertEquals("همه آموزش|برنامه\u200cنویسی|", rows(a, 2));
        // Inside a category, back goes up one level instead of finishing.
        a.onBackPressed();
        assertEquals("همه|اخبار|آموزش|بررسی|", rows(a, 4));
        assertFalse(a.isFinishing());
        tap(a, 1);    // a leaf of the blog
        Intent leaf = nextStarted();
        assertEquals("21", leaf.getStringExtra("term_slug"));
        // A blog leaf keeps isWoo false.
        assertFalse(leaf.getBooleanExtra("isWoo", true));
    }
}
