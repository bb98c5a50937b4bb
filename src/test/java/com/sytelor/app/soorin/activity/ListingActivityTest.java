/*
 * Checks the archive list for products and posts: opening it from the shop link, price labels,
 * search, the in-stock box, sorting, the price range, the category filter, paging and recovery
 * after failed requests. Most steps go through reload(), which runs the user's action, checks that
 * the loading panel appeared and then waits for it to go, so each assertion sees the reply to that
 * action. The static helpers gone, text, titles and rows are also used by other activity tests in
 * the package. A first page holds ten items, which is why a full list has ten rows plus a paging
 * row.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.AppTestBase;

import ir.talisa.sr.android.R;

import org.junit.Test;

import stubs.server.ShopServer;

public class ListingActivityTest extends AppTestBase {

    private ListingActivity open(Intent intent) {
        launch();
        ListingActivity a = start(ListingActivity.class, intent);
        // Returning only once the loading panel is gone means the first reply has arrived, whether
        // it filled the list or failed.
        await(() -> gone(a, R.id.loading_ll));
        return a;
    }

    static boolean gone(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.GONE;
    }

    /** Does what the user does, then waits for the page-1 reply it asked for. */
    void reload(Activity a, Runnable action) {
        action.run();
        // Checking that the panel shows right after the action proves the action started a
        // request; without this, the wait for gone could pass at once on the old state.
        assertFalse(gone(a, R.id.loading_ll));
        await(() -> gone(a, R.id.loading_ll));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Titles of the rows on screen. */
    static String titles(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerArchive);
        StringBuilder b = new StringBuilder();
        // Rows without a title view, such as the paging row, are skipped. Each title is followed
        // by a bar, so an empty list gives an empty string and prefix checks match whole titles.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.my_title_tv) != null) b.append(text(list.getChildAt(i), R.id.my_title_tv)).append('|');
        return b.toString();
    }

    /** Rows the list holds, the paging row included. */
    static int rows(Activity a) {
        // Counts adapter items, not attached views, so off-screen rows and the paging row are
        // included.
        return ((RecyclerView) a.findViewById(R.id.recyclerArchive)).getAdapter().getItemCount();
    }

    /** Taps the sort button and returns the popup menu's list. */
    ListView sortMenu(Activity a) {
        a.findViewById(R.id.sort_ll).performClick();
        // The popup's content may be wrapped in other views, so the loop follows first children
        // down until it reaches the list.
        View content = shadowApp.getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) content = ((ViewGroup) content).getChildAt(0);
        return (ListView) content;
    }

    void pick(ListView menu, int titleRes) {
        // Matching is by localized title, so the menu's order does not matter, and a title not in
        // the menu clicks nothing.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().equals(app.getString(titleRes)))
                menu.performItemClick(null, i, 0);
    }

    @Test
    public void shopLinkListsProductsWithPricesAndOpensOne() {
        Uri link = Uri.parse("sr_shop://open");   // the drawer's custom link
        assertEquals(ListingActivity.class.getName(),
                app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, link), 0).activityInfo.name);
        ListingActivity a = open(new Intent(Intent.ACTION_VIEW, link, app, ListingActivity.class));
        assertEquals("فروشگاه", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
        // Product lists show the in-stock box and the price filter; the blog list hides both.
        assertFalse(gone(a, R.id.checkBoxInStock) || gone(a, R.id.price_btn_ll));
        assertEquals(11, rows(a)); // 10 products and the paging row
        RecyclerView list = a.findViewById(R.id.recyclerArchive);
        // In the default order, row 0 is on sale and row 3 is out of stock.
        View onSale = list.getChildAt(0), outOfStock = list.getChildAt(3);
        assertEquals("11,900,000 تومان", text(onSale, R.id.sale_price_tv));
        TextView regular = onSale.findViewById(R.id.regular_price_tv);
        assertEquals("12,500,000 تومان", regular.getText().toString());
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A cut from 12,500,000 to 11,900,000 is 600,000, which is 4.8% of the regular price, and
        // the label reads 4%.
        assertEquals("4%", text(onSale, R.id.discount_percent_tv));
        assertEquals("هدفون گیمینگ", text(outOfStock, R.id.my_title_tv));
        // An out-of-stock product shows the unavailable text where its price would be.
        assertEquals(app.getString(R.string.doesnt_available), text(outOfStock, R.id.sale_price_tv));

        onSale.performClick();
        Intent single = nextStarted();
        assertEquals(SingleActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("101", single.getStringExtra("postId"));
        assertEquals("product", single.getStringExtra("post_type"));
        assertTrue(single.getBooleanExtra("woo", false));
    }

    @Test
    public void searchInStockAndSortReloadTheList() {
        ListingActivity a = open(new Intent(app, ListingActivity.class));
        EditText search = a.findViewById(R.id.search_et);
        search.setText("هدفون");
        // Search runs on the keyboard's done action, and the in-stock box then narrows the two
        // matches to one.
        reload(a, () -> search.onEditorAction(EditorInfo.IME_ACTION_DONE));
        assertEquals("هدفون بی‌سیم|هدفون گیمینگ|", titles(a));
        reload(a, () -> a.findViewById(R.id.checkBoxInStock).performClick());
        assertEquals("هدفون بی‌سیم|", titles(a));

        // Clearing the search box starts a reload by itself, with no done action.
        reload(a, () -> search.setText(""));
        assertEquals(10, a.adapter.getItemCount());   // the 11 in stock, first page
        ListView menu = sortMenu(a);
        // Product lists offer four sorts.
        assertEquals(4, menu.getAdapter().getCount());
        reload(a, () -> pick(menu, R.string.sort_by_high_price));
        assertTrue(titles(a).startsWith("لپ‌تاپ (فروشگاه همکار)|گوشی هوشمند مدل الف|"));
        reload(a, () -> pick(sortMenu(a), R.string.sort_by_low_price));
        assertTrue(titles(a).startsWith("کتاب الکترونیکی آموزش جاوا|آلبوم موسیقی بی‌کلام|"));
    }

    @Test
    public void priceFilterGroupsTypedDigitsAndFilters() {
        ListingActivity a = open(new Intent(app, ListingActivity.class));
        TextView toggle = a.findViewById(R.id.tv_price_filter);
        toggle.performClick();
        assertFalse(gone(a, R.id.price_filter_settings_ll));
        assertTrue(toggle.getText().toString().startsWith("- "));

        EditText from = a.findViewById(R.id.from_price_et), to = a.findViewById(R.id.to_price_et);
        from.setText("۱٠۰۰۰۰");        // Persian and Arabic-Indic digits
        // Persian and Arabic-Indic digits are turned into ASCII digits and grouped by thousands as
        // they are typed.
        assertEquals("100,000", from.getText().toString());
        from.append("0");               // one more digit regroups
        assertEquals("1,000,000", from.getText().toString());
        to.setText("3000000");
        assertEquals("3,000,000", to.getText().toString());
        // Filtering between 1,000,000 and 3,000,000 leaves two products, shows the dot marking an
        // active price filter and folds the settings away with a + prefix.
        reload(a, () -> a.findViewById(R.id.filter_card).performClick());
        assertEquals("هدفون بی‌سیم|کاپشن زمستانی|", titles(a));
        assertFalse(gone(a, R.id.dot_price_filter));
        assertTrue(gone(a, R.id.price_filter_settings_ll));
        assertTrue(toggle.getText().toString().startsWith("+ "));

        toggle.performClick();
        // Clear empties the range, hides the dot and brings back the full first page of ten.
        reload(a, () -> a.findViewById(R.id.clear_card).performClick());
        assertEquals("", from.getText().toString());
        assertTrue(gone(a, R.id.dot_price_filter));
        assertEquals(10, a.adapter.getItemCount());
    }

    @Test
    public void categoryDialogFiltersAndChipRemoveClears() {
        ListingActivity a = open(new Intent(app, ListingActivity.class));
        // The category chip stays hidden until a category is chosen.
        assertTrue(gone(a, R.id.cat_filter_card));
        a.findViewById(R.id.category_filter_ll).performClick();
        // The dialog fragment tagged dialog appears asynchronously, so the test waits for it
        // before reading its view.
        await(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ViewGroup boxes = dialog.findViewById(R.id.category_filter_list_ll);
        assertEquals(5, boxes.getChildCount());   // 3 roots and 2 children
        for (int i = 0; i < boxes.getChildCount(); i++)
            if (((CheckBox) boxes.getChildAt(i)).getText().toString().equals("پوشاک")) boxes.getChildAt(i).performClick();
        reload(a, () -> dialog.findViewById(R.id.category_filter_confirm).performClick());
        assertFalse(gone(a, R.id.cat_filter_card));
        assertEquals("پوشاک", ((TextView) a.findViewById(R.id.cat_filter_tv)).getText().toString());
        // The list then holds only that category's three products, and the chip shows the category
        // name.
        assertEquals("تی‌شرت نخی|کاپشن زمستانی|کیف لپ‌تاپ|", titles(a));

        // Removing the chip clears the category and reloads the full first page.
        reload(a, () -> a.findViewById(R.id.remove_filter_iv).performClick());
        assertTrue(gone(a, R.id.cat_filter_card));
        assertEquals(10, a.adapter.getItemCount());
    }

    @Test
    public void pagingAddsTheNextPageAndStopsAfterAShortOne() {
        ListingActivity a = open(new Intent(app, ListingActivity.class));
        RecyclerView list = a.findViewById(R.id.recyclerArchive);
        assertEquals(11, rows(a));      // a full page keeps the paging row
        // Scrolling far past the end reaches the paging row, which asks for page two. That page
        // holds two items, so the count becomes 12, and because the page is short the paging row
        // is dropped.
        list.scrollBy(0, 10000);
        await(() -> a.adapter.getItemCount() == 12);
        assertEquals(12, rows(a));      // two more, and no paging row after a short page
    }

    @Test
    public void emptyBlogSearchAndRetryAfterAFailedRequest() throws Exception {
        // isWoo false with a search text opens the blog list with the text already in the box and
        // nothing found.
        Intent intent = new Intent(app, ListingActivity.class).putExtra("isWoo", false).putExtra("search_text", "zzz");
        ListingActivity a = open(intent);
        assertEquals("مجله", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("zzz", ((EditText) a.findViewById(R.id.search_et)).getText().toString());
        assertTrue(gone(a, R.id.checkBoxInStock) && gone(a, R.id.price_btn_ll));
        // With no results the list itself is gone and a message takes its place.
        assertTrue(gone(a, R.id.recyclerArchive));
        assertEquals(app.getString(R.string.no_post_available_here), ((TextView) a.findViewById(R.id.no_post_avail)).getText().toString());
        assertEquals(2, sortMenu(a).getAdapter().getCount());   // no price sorts for posts

        // With the server stopped, clearing the search fails and shows the error panel. After a
        // restart, retry reloads the first page of ten posts.
        server.stop();
        ((EditText) a.findViewById(R.id.search_et)).setText("");
        await(() -> !gone(a, R.id.error_ll));
        server = ShopServer.start(ShopServer.PORT);
        reload(a, () -> a.findViewById(R.id.retry).performClick());
        assertTrue(gone(a, R.id.error_ll));
        assertEquals(10, a.adapter.getItemCount());
        assertTrue(titles(a).startsWith("ارسال رایگان برای خریدهای بزرگ|"));

        // a failed reload over shown rows: the retry panel hides them from the finger
        server.stop();
        ((EditText) a.findViewById(R.id.search_et)).setText("ارسال");
        ((EditText) a.findViewById(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> !gone(a, R.id.error_ll));
        // A tap where the first row sits lands on the retry panel, so no screen is started.
        tapOver(((RecyclerView) a.findViewById(R.id.recyclerArchive)).getChildAt(0));
        assertNull(shadowApp.peekNextStartedActivity());
    }
}
