/*
 * Drives the cart held by the AppPreferences singleton through the calls the screens use. It reads
 * the cart back from getCartJson as compact text, so each assertion compares the whole cart, order
 * included. A cart line is keyed by item id plus variation, and a null variation is a key of its
 * own. setCartItemCount overwrites a count, or deletes the line at zero. clearCart keeps a copy
 * that restoreOldCart brings back.
 */
package com.sytelor.app.soorin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cart rules the product page, the variation list and the cart screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    /**
     * The tests assume this starts with an empty cart and an old cart of "[]".
     */
    private final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

    /** As the product page and the variation list add: a line already there gets +1, else a new line. */
    private void buy(String id, String variation) throws JSONException {
        // Only a line with a variation gets a variation id, built as id-variation: 105 with size:S
        // gives 105-size:S. The prices and the starting count of 1 are fixed.
        if (prefs.isInCart(id, variation)) prefs.addToCartCount(id, 1, variation);
        else prefs.addToCart(id, "item " + id, "", "1000", "900", 1, variation, variation == null ? null : id + "-" + variation);
    }

    /** The cart as "id/variation x count" lines. */
    private String cart() throws JSONException {
        JSONArray lines = prefs.getCartJson();
        StringBuilder out = new StringBuilder();
        // optString gives "" for a line with no variation, so 101 bought twice reads "101/ x2".
        for (int i = 0; i < lines.length(); i++)
            out.append(lines.getJSONObject(i).getString("item_id")).append('/').append(lines.getJSONObject(i).optString("variation"))
                    .append(" x").append(lines.getJSONObject(i).getInt("count")).append(i + 1 < lines.length() ? ", " : "");
        return out.toString();
    }

    @Test
    public void sameItemAddsOneAndVariationsKeepTheirOwnLines() throws JSONException {
        buy("101", null);
        buy("101", null);
        buy("105", "size:S");
        buy("105", "size:M");
        buy("105", "size:S");
        buy("106", "size:S");
        // 105 with no variation is a different key from its variations, so it opens a fifth line
        // at the end instead of joining 105/size:S.
        buy("105", null);
        assertEquals("101/ x2, 105/size:S x2, 105/size:M x1, 106/size:S x1, 105/ x1", cart());
        // Index 3 is the 106 line, so this shows that addToCart stored the variation id it was
        // given.
        assertEquals("106-size:S", prefs.getCartJson().getJSONObject(3).getString("variation_id"));
    }

    @Test
    public void countSetsOrRemovesOnlyTheMatchingLine() throws JSONException {
        buy("101", null);
        buy("105", "size:S");
        buy("105", "size:M");
        prefs.setCartItemCount("101", 3, null);
        prefs.setCartItemCount("105", 5, "size:M");
        assertEquals("101/ x3, 105/size:S x1, 105/size:M x5", cart());
        // A count of zero removes the line rather than keeping it at 0.
        prefs.setCartItemCount("105", 0, "size:S");
        assertEquals("101/ x3, 105/size:M x5", cart());
        prefs.setCartItemCount("101", 0, null);
        assertEquals("105/size:M x5", cart());
        prefs.addToCart("105", "item 105", "", "1000", "900", 1, "size:M", "105-size:M");   // added twice, as it may be
        // Both size:M lines go: a zero count removes every matching line, not only the first.
        prefs.setCartItemCount("105", 0, "size:M");
        assertEquals("", cart());
    }

    @Test
    public void clearKeepsTheOldCartToRestore() throws JSONException {
        assertEquals("[]", prefs.getOldCart());
        buy("101", null);
        buy("105", "size:S");
        // clearCart keeps the cart as the old cart before emptying it, so the restore brings back
        // both lines in their order.
        prefs.clearCart();
        assertEquals("", cart());
        assertFalse(prefs.isInCart("101", null));
        prefs.restoreOldCart();
        assertEquals("101/ x1, 105/size:S x1", cart());
        assertTrue(prefs.isInCart("105", "size:S"));
    }
}
