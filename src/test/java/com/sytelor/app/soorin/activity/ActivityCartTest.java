/*
 * Drives ActivityCart over carts stored through AppPreferences: changing counts, removing rows,
 * totals, fee texts, checkout through a browser against the server, and the last-cart,
 * unpaid-orders and login paths. cartOf fills the stored cart before the activity starts, so the
 * activity shows those rows from the start. Totals are expected with comma grouping and "تومان".
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ActivityCartTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(ActivityCart cart, int id) {
        return text(cart.getWindow().getDecorView(), id);
    }

    /** Taps a button of a cart row once the list has been laid out anew. */
    private static void tap(RecyclerView rows, int row, int button) {
        // Idling first lets the list lay out again after the last tap; otherwise getChildAt could
        // return a row still showing the old data.
        shadowOf(rows.getContext().getMainLooper()).idle();
        rows.getChildAt(row).findViewById(button).performClick();
    }

    /**
     * Arguments come in triples of id, price and count, and the price fills both price parameters;
     * ("101", "11900000", "1") adds one of item 101 at 11,900,000.
     */
    private ActivityCart cartOf(String... idPriceCount) throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(app);
        for (int i = 0; i < idPriceCount.length; i += 3)
            prefs.addToCart(idPriceCount[i], "item " + idPriceCount[i], "", idPriceCount[i + 1], idPriceCount[i + 1],
                    Integer.parseInt(idPriceCount[i + 2]), null, null);
        return start(ActivityCart.class);
    }

    @Test
    public void rowsCountChangeRemovalTotalAndFees() throws Exception {
        // launch comes first, so that the site's settings behind the tax and transport texts are
        // stored.
        launch();
        ActivityCart cart = cartOf("101", "11900000", "1", "111", "850000", "2");
        RecyclerView rows = cart.findViewById(R.id.recyclerViewCart);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("item 111", text(rows.getChildAt(1), R.id.cart_item_title));
        assertEquals("2", text(rows.getChildAt(1), R.id.cart_item_count));
        assertEquals("850,000 تومان", text(rows.getChildAt(1), R.id.cart_item_price));
        // 11,900,000 × 1 + 850,000 × 2 = 13,600,000.
        assertEquals("مبلغ کل: 13,600,000 تومان", text(cart, R.id.amount_all_tv));
        assertEquals("9% مالیات به مبلغ افزوده می‌شود", text(cart, R.id.tax_tv));
        assertEquals("30000 تومان هزینهٔ ارسال", text(cart, R.id.transport_tv));

        tap(rows, 0, R.id.cart_item_plus);
        // Item 101 goes to 2: 23,800,000 + 1,700,000 = 25,500,000.
        assertEquals("مبلغ کل: 25,500,000 تومان", text(cart, R.id.amount_all_tv));
        tap(rows, 1, R.id.cart_item_minus);
        // Item 111 drops to 1: 23,800,000 + 850,000 = 24,650,000.
        assertEquals("مبلغ کل: 24,650,000 تومان", text(cart, R.id.amount_all_tv));
        tap(rows, 0, R.id.cart_item_remove);
        // Removing item 101 leaves 850,000, and the stored cart keeps only item 111 with count 1.
        assertEquals("مبلغ کل: 850,000 تومان", text(cart, R.id.amount_all_tv));
        assertEquals(1, rows.getAdapter().getItemCount());
        JSONObject left = AppPreferences.getInstance(app).getCartJson().getJSONObject(0);
        assertEquals("111", left.getString("item_id"));
        assertEquals(1, left.getInt("count"));

        // Lowering the last count to 0 empties the cart: the row goes, the empty panel shows.
        tap(rows, 0, R.id.cart_item_minus);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.no_item_in_cart).getVisibility());
    }

    @Test
    @Config(qualifiers = "+fa-rIR")   // a Persian phone: the total is formatted with Persian digits
    public void checkoutOpensBrowserWhereServerMakesOrderThenLastCartAndUnpaidOrders() throws Exception {
        // Logged in as user 2, so buying goes to the confirm dialog rather than to login.
        AppPreferences.getInstance(app).login("2");
        ActivityCart cart = cartOf("101", "11900000", "1", "111", "850000", "2");
        cart.findViewById(R.id.buyCart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();   // no browser: the cart stays
        assertEquals(2, AppPreferences.getInstance(app).getCartJson().length());

        addBrowser();
        cart.findViewById(R.id.buyCart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must state the same total as the cart, 13,600,000.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.text).contains("13,600,000 تومان"));
        dialog.findViewById(R.id.yes).performClick();
        Intent open = nextStarted();
        assertEquals("org.browser", open.getComponent().getPackageName());
        String url = open.getDataString();
        // The link is built on the server's base URL with the item ids and ends with the user id,
        // as asserted.
        assertTrue(url, url.startsWith(server.baseUrl() + "CheckoutApp?ids=") && url.endsWith("&&userId=2"));
        // The test fetches the page itself, as the browser would; that request makes the server
        // create the order, and the page lists the server's product names with their counts.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("<td>پاوربانک ۲۰۰۰۰</td><td>2</td>"));
        assertTrue(server.lastOrderId() > 0);
        assertEquals("pending", server.orderStatus(server.lastOrderId()));
        // The cart is emptied once the browser has been opened.
        assertEquals(0, AppPreferences.getInstance(app).getCartJson().length());
        // back on the same screen only the empty-cart panel shows: the old pay button can't be tapped again
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.no_item_in_cart).getVisibility());
        assertEquals(0, ((RecyclerView) cart.findViewById(R.id.recyclerViewCart)).getAdapter().getItemCount());
        // tapOver rather than performClick, so the empty panel lying on top takes the tap; the
        // same latest dialog proves no new one opened.
        tapOver(cart.findViewById(R.id.buyCart));
        assertSame(dialog, ShadowDialog.getLatestDialog());

        ActivityCart empty = start(ActivityCart.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_item_in_cart).getVisibility());
        // Reloading the last cart brings back the two items that checkout cleared.
        empty.findViewById(R.id.reloadLastCart_ll).performClick();
        assertEquals(2, ((RecyclerView) empty.findViewById(R.id.recyclerViewCart)).getAdapter().getItemCount());
        assertEquals(View.GONE, empty.findViewById(R.id.no_item_in_cart).getVisibility());

        AppPreferences.getInstance(app).clearCart();
        ActivityCart unpaid = start(ActivityCart.class);
        unpaid.findViewById(R.id.un_paid_ll).performClick();
        // Unpaid orders open ActivityLastOrders while a user is logged in, and LoginActivity after
        // logout.
        assertEquals(ActivityLastOrders.class.getName(), nextStarted().getComponent().getClassName());
        AppPreferences.getInstance(app).logout();
        unpaid.findViewById(R.id.un_paid_ll).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void customFeesOpenTheirTextAndBuyingNeedsLoginOrAnyCart() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(app);
        // A custom tax makes its line open a dialog with the custom text; no_transport hides the
        // transport line.
        prefs.setTax(new JSONObject().put("type", "custom_tax").put("custom", "مالیات طبق قانون"));
        prefs.setTransportFee(new JSONObject().put("type", "no_transport"));
        ActivityCart cart = start(ActivityCart.class);
        assertEquals(View.GONE, cart.findViewById(R.id.transport_tv).getVisibility());
        cart.findViewById(R.id.tax_tv).performClick();
        assertEquals("مالیات طبق قانون", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.desc_tv));

        cart.findViewById(R.id.buyCart).performClick();
        // With no login and guest checkout unset, buying opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Guest checkout with an empty cart: the pay dialog asks for 0 instead of the app crashing.
        prefs.setGuestCheckout("yes");
        cart.findViewById(R.id.buyCart).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text).contains("0 تومان"));
    }
}
