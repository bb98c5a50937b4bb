/*
 * Drives ArchiveActivity for category, tag, author and deep-link archives against the server:
 * sorting, the in-stock and price filters, paging and retry. settle waits on a count of Volley
 * requests kept by a queue listener, so a wait ends only when every queued request has finished.
 * open registers that listener on each call, so each test calls it once and opens any later screen
 * with start and settle.
 */
package com.sytelor.app.soorin.activity;

import static com.sytelor.app.soorin.activity.ListingActivityTest.gone;
import static com.sytelor.app.soorin.activity.ListingActivityTest.text;
import static com.sytelor.app.soorin.activity.ListingActivityTest.titles;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import stubs.server.ShopServer;

public class ArchiveActivityTest extends AppTestBase {
    /**
     * Raised when a request is queued and lowered when it finishes, so 0 means no request is in
     * flight.
     */
    private final AtomicInteger pending = new AtomicInteger();

    /** Starts the archive once the site's settings are stored, and waits for its requests. */
    private ArchiveActivity open(Intent intent) {
        launch();
        // Registered after launch, so it counts the archive's requests.
        General.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
        ArchiveActivity a = start(ArchiveActivity.class, intent);
        settle();
        return a;
    }

    /** Waits until every request sent so far has been answered and the list laid out. */
    private void settle() {
        // Idling first lets requests posted from the main thread reach the queue before the count
        // is read; idling after delivers their replies to the list.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> pending.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent term(String postType, String taxonomy, String slug, String name, boolean woo) {
        return new Intent(General.getInstance(), ArchiveActivity.class).putExtra("post_type", postType).putExtra("taxonomy", taxonomy)
                .putExtra("term_slug", slug).putExtra("term_name", name).putExtra("isWoo", woo);
    }

    private static String title(ArchiveActivity a) {
        return ((TextView) a.findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void termArchiveSortsAndFilters() {
        ArchiveActivity a = open(term("product", "product_cat", "digital", "کالای دیجیتال", true));
        assertEquals("کالای دیجیتال", title(a));
        // Six items: the category's own products and those of its children.
        assertEquals(6, a.adapter.getItemCount());   // the category and its children
        Spinner sort = a.findViewById(R.id.spinner_sort);
        // Products offer five sort choices, where the tag archive of posts offers three.
        assertEquals(5, sort.getCount());
        sort.setSelection(4);
        settle();
        assertTrue(titles(a).startsWith("لپ‌تاپ (فروشگاه همکار)|گوشی هوشمند مدل الف|"));

        // In-stock only drops one product, leaving 5.
        a.findViewById(R.id.checkBoxInStock).performClick();
        settle();
        assertEquals(5, a.adapter.getItemCount());
        a.findViewById(R.id.tv_price_filter).performClick();
        EditText from = a.findViewById(R.id.from_price_et);
        // Persian digits typed into the field come back as grouped ASCII digits, so the field
        // rewrites its text as it changes.
        from.setText("۹۰۰۰۰۰۰");
        assertEquals("9,000,000", from.getText().toString());
        a.findViewById(R.id.filter_card).performClick();
        settle();
        // A "from" price of 9,000,000 leaves these three products.
        assertEquals("لپ‌تاپ (فروشگاه همکار)|گوشی هوشمند مدل الف|گوشی هوشمند مدل ب|", titles(a));
        // The dot marks an active price filter, and the settings panel closes once the filter is
        // applied.
        assertFalse(gone(a, R.id.dot_price_filter));
        assertTrue(gone(a, R.id.price_filter_settings_ll));

        a.findViewById(R.id.tv_price_filter).performClick();
        a.findViewById(R.id.clear_card).performClick();
        settle();
        // Clearing the price filter brings back 5, not 6, because in-stock is still on, and hides
        // the dot.
        assertEquals(5, a.adapter.getItemCount());
        assertTrue(gone(a, R.id.dot_price_filter));
    }

    @Test
    public void tagAndAuthorArchives() {
        ArchiveActivity tag = open(term("post", "post_tag", "android", "اندروید", false));
        assertEquals("اندروید", title(tag));
        assertEquals("کار با RecyclerView|ویدیو: معرفی دوره اندروید|آموزش نصب اندروید استودیو|", titles(tag));
        View row = ((RecyclerView) tag.findViewById(R.id.recyclerArchive)).getChildAt(0);
        // Post dates are relative and end with "پیش".
        assertTrue(text(row, R.id.date_tv).endsWith("پیش"));
        assertTrue(gone(tag, R.id.price_filter_ll));
        // The in-stock box is INVISIBLE rather than GONE for posts, so it keeps its space.
        assertEquals(View.INVISIBLE, tag.findViewById(R.id.checkBoxInStock).getVisibility());
        assertEquals(3, ((Spinner) tag.findViewById(R.id.spinner_sort)).getCount());

        // An author archive: an empty slug plus author_id "4".
        Intent vendor = term("product", "product_cat", "", "محصولات فروشنده", true).putExtra("author_id", "4");
        ArchiveActivity author = start(ArchiveActivity.class, vendor);
        settle();
        assertEquals("گوشی هوشمند مدل الف|پاوربانک ۲۰۰۰۰|", titles(author));
        assertEquals("11,900,000 تومان", text(((RecyclerView) author.findViewById(R.id.recyclerArchive)).getChildAt(0), R.id.sale_price_tv));
    }

    @Test
    public void deepLinksOpenTheArchivePageAndRetry() throws Exception {
        Uri link = Uri.parse("sr_archive://open/product/product_tag/shop/new");
        assertEquals(ArchiveActivity.class.getName(),
                app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, link), 0).activityInfo.name);
        ArchiveActivity shop = open(new Intent(Intent.ACTION_VIEW, link, app, ArchiveActivity.class));
        // The title falls back to the archive_text string.
        assertEquals(app.getString(R.string.archive_text), title(shop));
        assertEquals("هدفون بی‌سیم|کتاب الکترونیکی آموزش جاوا|", titles(shop));
        assertFalse(gone(shop, R.id.price_filter_ll));

        // a short path falls back to every blog post: 11, so a second page
        server.stop();
        // The server is down, so this first load fails and the error panel shows.
        ArchiveActivity blog = start(ArchiveActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sr_archive://open/post"), app, ArchiveActivity.class));
        settle();
        assertFalse(gone(blog, R.id.error_ll));
        server = ShopServer.start(ShopServer.PORT);
        blog.findViewById(R.id.retry).performClick();
        settle();
        assertTrue(gone(blog, R.id.error_ll));
        RecyclerView list = blog.findViewById(R.id.recyclerArchive);
        assertEquals(11, list.getAdapter().getItemCount());   // 10 and the paging row
        // Scrolling to the end loads the second page, which has one post, so 10 + 1 = 11 items and
        // the paging row goes.
        list.scrollBy(0, 10000);
        settle();
        assertEquals(11, blog.adapter.getItemCount());
        assertEquals(11, list.getAdapter().getItemCount());   // no paging row after a short page
        assertTrue(gone(blog, R.id.price_filter_ll));
    }
}
