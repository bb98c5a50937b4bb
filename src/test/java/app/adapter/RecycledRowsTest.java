/*
 * Binds a single view holder from each list adapter to several items in turn, and checks that the
 * visibility, text and image set for one item do not carry over to the next. Because the same
 * holder is reused, the order of the binds is part of each test. Images come from the test
 * server's img/ path.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import app.model.Address;
import app.model.Order;
import app.model.ProductInfo;
import app.model.VariationGroup;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.sytelor.app.soorin.AppTestBase;

import ir.talisa.sr.android.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** A row the list recycles is bound to another item: it shows that item only, as a fresh row would. */
public class RecycledRowsTest extends AppTestBase {
    private FrameLayout parent;

    @Before
    public void host() {
        // The theme is set on the application before the rows are inflated with it as their
        // context.
        app.setTheme(R.style.AppThemeRTL);
        parent = new FrameLayout(app);
    }

    /**
     * Only the prices and the offer and stock flags vary between products, and they are all passed
     * as strings.
     */
    private static Order product(String regular, String sale, String offer, String inStock) {
        return new Order(true, "1", "کالا", "", "product", null, regular, sale, offer, inStock);
    }

    @Test
    public void bannerShowsTheNewCaptionAndImageOnly() {
        String img = server.baseUrl() + "img/";
        ImageRowAdapter adapter = new ImageRowAdapter(app, Arrays.asList(
                new Address(img + "square_40x40.png", "", " ", "", ""),
                new Address(img + "wide_40x20.png", "", "زیرنویس", "", ""),
                new Address("data:image/gif;base64,R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", "", "", "", "")));
        ImageRowAdapter.ImageRowViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        // The square image must arrive before the row is rebound, so that a later rebind to it has
        // a known result.
        await(() -> row.image.getDrawable() instanceof BitmapDrawable);
        // A caption of only a space counts as blank, so the caption view is hidden.
        assertEquals(View.GONE, row.text.getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.text.getVisibility());
        // A rebind to row 0 while the wide image is still loading.
        adapter.onBindViewHolder(row, 0);   // scrolled back before the wide image came
        // A fixed 1.5 s wait run through await keeps idling the main looper, so a late wide image
        // would have reached the view by the time of the check.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        Bitmap shown = ((BitmapDrawable) row.image.getDrawable()).getBitmap();
        // Width equal to height proves the 40x40 image is shown, not the 40x20 one requested for
        // row 1.
        assertEquals(shown.getWidth(), shown.getHeight());
        adapter.onBindViewHolder(row, 2);   // an animated image
        await(() -> row.image.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void productCardsShowTheirOwnPriceDiscountAndStock() {
        // Both products drop from 100 to 80, which gives (100 - 80) / 100 = 20%; the second
        // product is out of stock.
        PostListAdapter cards = new PostListAdapter(app, Arrays.asList(product("100", "80", "true", "true"), product("100", "80", "true", "false")), true);
        PostListAdapter.PostViewHolder card = cards.onCreateViewHolder(parent, 0);
        cards.onBindViewHolder(card, 0);
        assertEquals(View.VISIBLE, card.discountCard.getVisibility());
        assertEquals("20%", card.discountPercent.getText().toString());
        cards.onBindViewHolder(card, 1);
        assertEquals(app.getString(R.string.doesnt_available), card.price.getText().toString());
        // INVISIBLE rather than GONE, so the out-of-stock card keeps its layout space.
        assertEquals(View.INVISIBLE, card.discountCard.getVisibility());

        // The first product has empty prices and no offer, so its sale price text is hidden.
        ProductAdapter rows = new ProductAdapter(app, Arrays.asList(product("", "", "false", "true"), product("100", "80", "true", "true"),
                product("100", "80", "true", "false")), true);
        ProductAdapter.ProductViewHolder row = rows.onCreateViewHolder(parent, 0);
        rows.onBindViewHolder(row, 0);
        assertEquals(View.INVISIBLE, row.salePriceText.getVisibility());
        rows.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.salePriceText.getVisibility());
        // Row 2 is bound right after row 0, so it starts from the hidden sale price and must show
        // it again, holding the not-available text.
        rows.onBindViewHolder(row, 0);
        rows.onBindViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.salePriceText.getVisibility());
        assertEquals(app.getString(R.string.doesnt_available), row.salePriceText.getText().toString());
    }

    private static ProductInfo order(String id, String status, String downloads) {
        // Fields are set directly, with an empty items array, so only status and downloadable
        // differ between the rows.
        ProductInfo order = new ProductInfo();
        order.id = id;
        order.name = "سفارش #" + id;
        order.total = "1000";
        order.status = status;
        order.downloadable = downloads;
        order.items = new JSONArray();
        return order;
    }

    @Test
    public void orderRowsOfferPayAndDownloadsOnlyForTheirOwnStatus() {
        OrderAdapter adapter = new OrderAdapter(app, Arrays.asList(order("1", "completed", "true"), order("2", "completed", "false"),
                order("3", "pending", "false"), order("4", "checkout-draft", "false")));
        OrderAdapter.OrderViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        // Only the completed order with downloads shows the download card; the pending order shows
        // the pay button, and the draft hides it and shows its raw status.
        assertEquals(View.VISIBLE, row.downloadCard.getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.downloadCard.getVisibility());
        adapter.onBindViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.payButton.getVisibility());
        adapter.onBindViewHolder(row, 3);
        assertEquals(View.GONE, row.payButton.getVisibility());
        assertEquals("checkout-draft", row.statusText.getText().toString());
    }

    @Test
    public void variationLabelKeepsAStrayPercentSign() throws Exception {
        // The attribute key "attribute_pa_cotton" must become the label "cotton", and the "%" in
        // its value must reach the label as is.
        JSONArray attributes = new JSONArray().put(new JSONObject().put("key", "attribute_pa_cotton").put("value", "100%"));
        VariationAdapter adapter = new VariationAdapter(app, Arrays.asList(new VariationGroup("7", "1000", "", attributes, "false")), "6", "shirt", "پیراهن");
        VariationAdapter.VariationViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("cotton:100%", row.itemName.getText().toString());
    }
}
