/*
 * Checks ActivityLastOrders and ActivityDownloads for user 2 against ShopServer. Orders are placed
 * by fetching the server's CheckoutApp page, sometimes marked paid, and then each list is checked
 * row by row. The pay and download buttons are followed into browser intents. Every test relies on
 * the @Before login and the registered browser. rows() waits for the adapter count and then forces
 * a layout, because a RecyclerView creates no child views until it is measured. Network failures
 * come from stopping the server. Recovery starts a new one on the same port, and since it begins
 * empty, orders are placed again before retry.
 */
package com.sytelor.app.soorin.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/** Orders and downloads of sara (user 2); orders are made through the server's own checkout page. */
public class OrdersAndDownloadsTest extends AppTestBase {

    @Before
    public void logIn() {
        // Stores user 2 as logged in. The browser is added so ACTION_VIEW intents resolve to
        // org.browser.Main.
        AppPreferences.getInstance(app).login("2");
        addBrowser();
    }

    /** A pending order of one of the product, made as the app's checkout page makes it. */
    private int order(String productId) throws Exception {
        // For product 107 the JSON before encoding is [{"item_id":"107","count":1}]. It is
        // Base64-encoded into the ids parameter, giving an order of one unit.
        String ids = Base64.getEncoder().encodeToString(("[{\"item_id\":\"" + productId + "\",\"count\":1}]").getBytes(UTF_8));
        try (InputStream in = new URL(server.baseUrl() + "CheckoutApp?ids=" + ids + "&&userId=2").openStream()) {
            // The reply body is read to the end and discarded. Only the order it makes the server
            // create matters.
            in.readAllBytes();
        }
        // The id of the order just made, used for markPaid and to build the expected pay URL.
        return server.lastOrderId();
    }

    /** The recycler once its adapter holds that many rows, laid out so the rows exist. */
    private RecyclerView rows(Activity a, int id, int count) {
        RecyclerView list = a.findViewById(id);
        // Waits until the adapter exists and holds exactly count rows. Any other count keeps the
        // wait going.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Exact 720 px width with unbounded height, so every row fits. Without this layout
        // getChildCount would stay 0; with a bounded height, off-screen rows would not be created.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        assertEquals(count, list.getChildCount());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void awaitRetryState(Activity a) {
        await(() -> a.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
    }

    private void assertOpensInBrowser(String url) {
        // nextStarted consumes the intent, so a second call sees the next one started.
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(url, page.getDataString());
        assertEquals("org.browser.Main", page.getComponent().getClassName());
    }

    @Test
    public void ordersShowTheirItemsAndStatus() throws Exception {
        // 107 is ordered and paid first, and 103 afterwards stays pending. The pending one is
        // newer, so it is row 0.
        int paid = order("107");
        server.markPaid(paid);
        int pending = order("103");
        ActivityLastOrders a = start(ActivityLastOrders.class);
        RecyclerView list = rows(a, R.id.last_orders_recycler, 2);
        View row = list.getChildAt(0);   // newest first
        assertEquals("سفارش #" + pending, text(row, R.id.order_name));
        // Totals come from the server's order while the adapter adds the thousands separators and
        // the currency word. The order total and the single item's price differ, so each is
        // checked on its own view.
        assertEquals("2,646,000 تومان", text(row, R.id.price));
        assertEquals(a.getString(R.string.pending), text(row, R.id.status_pardakht));
        // A pending row offers payment and hides downloads, and the paid row below does the
        // opposite.
        assertEquals(View.VISIBLE, row.findViewById(R.id.pay_order).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.card_download).getVisibility());
        RecyclerView items = row.findViewById(R.id.items_recycler);
        // The nested items list is laid out along with its parent row, one child for the single
        // ordered item.
        assertEquals(1, items.getChildCount());
        assertEquals("هدفون بی‌سیم", text(items.getChildAt(0), R.id.item_name));
        assertEquals("1 عدد", text(items.getChildAt(0), R.id.item_count));
        assertEquals("2,400,000 تومان", text(items.getChildAt(0), R.id.item_price));
        row = list.getChildAt(1);
        assertEquals("193,500 تومان", text(row, R.id.price));
        assertEquals(a.getString(R.string.paid), text(row, R.id.status_pardakht));
        assertEquals(View.GONE, row.findViewById(R.id.pay_order).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.card_download).getVisibility());
    }

    @Test
    public void payingAPendingOrderOpensThePaymentPage() throws Exception {
        int id = order("107");
        ActivityLastOrders a = start(ActivityLastOrders.class);
        View pay = rows(a, R.id.last_orders_recycler, 1).getChildAt(0).findViewById(R.id.pay_order);
        pay.performClick();
        // The payment page is the server's pay/ path carrying this order's id.
        assertOpensInBrowser(server.baseUrl() + "pay/?order=" + id);
        // paid meanwhile: the server won't send it to the gateway again
        server.markPaid(id);
        pay.performClick();
        // The second click reaches the server, which now refuses. Its message is shown as the
        // toast.
        await(() -> "ارسال به درگاه با خطا مواجه شد!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedPaymentRequestIsRetried() throws Exception {
        order("107");
        ActivityLastOrders a = start(ActivityLastOrders.class);
        View pay = rows(a, R.id.last_orders_recycler, 1).getChildAt(0).findViewById(R.id.pay_order);
        // Stopped after the list has loaded, so only the payment request fails.
        server.stop();
        pay.performClick();
        awaitRetryState(a);
        assertEquals("عملیات با خطا مواجه شد!", ShadowToast.getTextOfLatestToast());
        server = ShopServer.start(ShopServer.PORT);
        int id = order("107");   // a fresh server: the same order again
        // Retry repeats the payment for the row's order id. The expected URL matches because the
        // fresh server hands out the same id again.
        a.findViewById(R.id.retry).performClick();
        assertOpensInBrowser(server.baseUrl() + "pay/?order=" + id);
    }

    @Test
    public void ordersLoadIsRetriedAfterNetworkFailure() throws Exception {
        // Stopped before start, so the very first orders load fails.
        server.stop();
        ActivityLastOrders a = start(ActivityLastOrders.class);
        awaitRetryState(a);
        server = ShopServer.start(ShopServer.PORT);
        // Placed on the new server before retry, so the reloaded list has exactly one row.
        int id = order("107");
        a.findViewById(R.id.retry).performClick();
        assertEquals("سفارش #" + id, text(rows(a, R.id.last_orders_recycler, 1).getChildAt(0), R.id.order_name));
    }

    @Test
    public void paidOrderOpensItsDownloadsAndATapOpensTheFile() throws Exception {
        server.markPaid(order("107"));
        ActivityLastOrders a = start(ActivityLastOrders.class);
        rows(a, R.id.last_orders_recycler, 1).getChildAt(0).findViewById(R.id.card_download).performClick();
        Intent intent = nextStarted();
        assertEquals(ActivityDownloads.class.getName(), intent.getComponent().getClassName());
        // Started with the intent the order row built, so it carries whatever extras that row
        // passed.
        ActivityDownloads d = start(ActivityDownloads.class, intent);
        View row = rows(d, R.id.recyclerView, 1).getChildAt(0);
        assertEquals("کتاب الکترونیکی آموزش جاوا", text(row, R.id.product_name_tv));
        assertEquals("نسخه PDF", text(row, R.id.download_name_tv));
        // Removing the browser leaves the file intent with nothing to resolve to.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("org.browser", "org.browser.Main"));
        row.findViewById(R.id.download_card).performClick();   // no browser: nothing opens
        // getNextStartedActivity returns null here, so the tap started nothing at all.
        assertNull(shadowApp.getNextStartedActivity());
        addBrowser();
        row.findViewById(R.id.download_card).performClick();
        // The tap opens the file's URL under media/ on the same server.
        assertOpensInBrowser(server.baseUrl() + "media/java-ebook.zip");
    }

    @Test
    public void downloadsEmptyAndRetried() throws Exception {
        // An unpaid order has no downloads, so the screen shows no_dl_tv and hides the list.
        order("109");   // unpaid: nothing to download yet
        ActivityDownloads d = start(ActivityDownloads.class);
        await(() -> d.findViewById(R.id.no_dl_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.recyclerView).getVisibility());
        server.stop();
        // A new screen is started while the server is down to reach the retry panel.
        ActivityDownloads e = start(ActivityDownloads.class);
        awaitRetryState(e);
        server = ShopServer.start(ShopServer.PORT);
        // The fresh server is empty, so the order is placed again and paid, which gives retry one
        // download to list.
        server.markPaid(order("109"));
        e.findViewById(R.id.retry).performClick();
        assertEquals("آلبوم کامل", text(rows(e, R.id.recyclerView, 1).getChildAt(0), R.id.download_name_tv));
    }
}
