/*
 * Drives SingleActivity against the test server for blog posts and shop products, opening each by
 * post id and checking what it renders and which intents its cards start. The open helper builds
 * the intent the activity reads, with postId, post_type and woo set together, and waits until the
 * matching title view holds text, so every later assertion runs on a loaded post. Clicks are
 * checked through nextStarted, which hands back the intent the click started. The audio, cart and
 * text-size checks read shared state: the activity's mediaPlayers and players lists and the
 * AppPreferences singleton.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.ExoPlayer;
import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SingleActivityTest extends AppTestBase {

    /**
     * woo decides both the post_type extra ("product" or "post") and which title view marks the
     * page as loaded, since products and blog posts fill different layouts.
     */
    private SingleActivity open(String id, boolean woo) {
        Intent intent = new Intent(app, SingleActivity.class).putExtra("postId", id)
                .putExtra("post_type", woo ? "product" : "post").putExtra("woo", woo);
        SingleActivity a = start(SingleActivity.class, intent);
        int title = woo ? R.id.product_title_tv : R.id.blog_title_tv;
        // The wait needs a non-empty title and not just the view, because the layout can exist
        // before the post reply has filled it.
        await(() -> a.findViewById(title) != null && ((TextView) a.findViewById(title)).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view and returns the intent that it started. */
    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return nextStarted();
    }

    /**
     * Returns the adapter rather than the RecyclerView, so callers count rows from the data and
     * not from the children laid out on screen.
     */
    private static RecyclerView.Adapter<?> list(View root, int id) {
        return ((RecyclerView) root.findViewById(id)).getAdapter();
    }

    @Test
    public void blogPostShowsGalleryContentTagsCommentsShareRelatedAndTextSize() throws Exception {
        SingleActivity a = open("202", false);
        assertEquals("آموزش نصب اندروید استودیو", text(a, R.id.blog_title_tv));
        assertTrue(text(a, R.id.html_text).contains("گام به گام نصب"));

        // The slider's first child is the pager, and its child at index 1 is the second gallery
        // page. The zoom intent therefore carries pos "1" as a string, that page's image, and the
        // whole two-image gallery as a JSON array.
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.slider)).getChildAt(0);
        pager.getChildAt(1).performClick();
        Intent zoom = nextStarted();
        assertEquals(PinchZoom.class.getName(), zoom.getComponent().getClassName());
        assertEquals("1", zoom.getStringExtra("pos"));
        assertTrue(zoom.getStringExtra("image").endsWith("img/post-202.png"));
        assertEquals(2, new JSONArray(zoom.getStringExtra("gallery")).length());

        RecyclerView tags = a.findViewById(R.id.tag_recycler);
        assertEquals(1, tags.getAdapter().getItemCount());
        // The tag chip shows the name after a "# " prefix, but the click sends the slug as
        // term_slug, not the shown name.
        assertEquals("# اندروید", text(a, R.id.tag_name_tv));
        tags.getChildAt(0).findViewById(R.id.cardTag).performClick();
        Intent tag = nextStarted();
        assertEquals(ArchiveActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("android", tag.getStringExtra("term_slug"));

        Intent comments = click(a, R.id.comment_card);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("202", comments.getStringExtra("postId"));
        // The read defaults isWoo to true, so a false result proves the activity put false there
        // rather than leaving the extra out.
        assertFalse(comments.getBooleanExtra("isWoo", true));

        // The share card starts a chooser, and the text is in the wrapped intent under
        // EXTRA_INTENT. It is the title, a space, a newline, then the server base with ?p= and the
        // post id.
        Intent share = click(a, R.id.card_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("آموزش نصب اندروید استودیو \n" + server.baseUrl() + "?p=202", share.getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView related = a.findViewById(R.id.related_recycler);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relatedLL).getVisibility());
        assertTrue(related.getAdapter().getItemCount() > 0);
        // A related post opens another SingleActivity with woo false, the same kind as the page it
        // is listed on.
        related.getChildAt(0).performClick();
        Intent post = nextStarted();
        assertEquals(SingleActivity.class.getName(), post.getComponent().getClassName());
        assertFalse(post.getBooleanExtra("woo", true));

        a.findViewById(R.id.card_text_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seek_bar);
        // Progress 4 is fed to the listener directly, as a user drag would report it. After
        // confirming, both the title and the body use 18 scaled by the display density, for
        // example 18 px at density 1 and 36 px at density 2, and step 4 is saved as the current
        // font size.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4, true);
        dialog.findViewById(R.id.yes).performClick();
        float size = 18 * a.getResources().getDisplayMetrics().density;
        // The wait is needed because applying the size binds the post again, which does not have
        // to finish within the click.
        await(() -> ((TextView) a.findViewById(R.id.blog_title_tv)).getTextSize() == size);
        assertEquals(4, AppPreferences.getInstance(app).getCurrentFontSize());
        assertEquals(size, ((TextView) a.findViewById(R.id.html_text)).getTextSize(), 0.01);
    }

    @Test
    public void blogAudioRowPlaysAndVideoRowReturnsFromFullScreen() {
        // Every MediaPlayer starts with a blank source's media info, so the row's getDuration() before
        // the app sets a source answers (a device returns 0) instead of throwing in Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("")));
        SingleActivity a = open("205", false);
        assertEquals("قسمت اول", text(a, R.id.sound_title));
        // The post has one audio row, so exactly one MediaPlayer is registered, and its state is
        // read through mediaPlayers rather than through the views.
        assertEquals(1, a.mediaPlayers.size());
        a.findViewById(R.id.play_iv).performClick();
        await(() -> a.mediaPlayers.get(0).isPlaying());
        // The first play sets the row's file on the server as the source and starts it
        // asynchronously, hence the await before the source is checked.
        assertEquals(DataSource.toDataSource(server.baseUrl() + "media/podcast-1.wav"), shadowOf(a.mediaPlayers.get(0)).getDataSource());
        a.findViewById(R.id.pause_iv).performClick();
        assertFalse(a.mediaPlayers.get(0).isPlaying());
        a.findViewById(R.id.play_iv).performClick();
        assertTrue(a.mediaPlayers.get(0).isPlaying());
        // The error shows connection_failed, and a later play click starts the same row again, so
        // an I/O failure leaves the row usable.
        shadowOf(a.mediaPlayers.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);   // connection lost
        assertEquals(app.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.play_iv).performClick();
        await(() -> a.mediaPlayers.get(0).isPlaying());
        // Pausing the activity stops playback of the playing row.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        assertFalse(a.mediaPlayers.get(0).isPlaying());
        // a text-size change binds the post anew: the earlier row's player is stopped and released
        a.findViewById(R.id.play_iv).performClick();
        MediaPlayer old = a.mediaPlayers.get(0);
        a.findViewById(R.id.card_text_settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Slot 0 holds the replacement player instead of keeping the old one next to it, and
        // audioVideoLL still has one child, so binding again replaces rows rather than appending
        // them.
        await(() -> !a.mediaPlayers.isEmpty() && a.mediaPlayers.get(0) != old);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.audioVideoLL)).getChildCount());
        a.findViewById(R.id.play_iv).performClick();
        await(() -> a.mediaPlayers.get(0).isPlaying());

        SingleActivity v = open("206", false);
        assertEquals("معرفی", text(v, R.id.video_title));
        // The video row passes its url and play state to the full-screen screen. isPlaying is read
        // with default true, so false proves the row reported that it was not playing.
        Intent full = click(v, R.id.switch_fullscreen);
        assertEquals(FullScreenVideoExoplayer.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("url").endsWith("media/course-teaser.mp4"));
        assertFalse(full.getBooleanExtra("isPlaying", true));
        // The result's seek and isPlaying values are applied to the row's ExoPlayer, which ends at
        // 2000 ms and set to play when ready.
        shadowOf(v).receiveResult(full, Activity.RESULT_OK, new Intent().putExtra("seek", 2000L).putExtra("isPlaying", true));
        ExoPlayer player = v.players.get(0);
        assertEquals(2000, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void productShowsPricesVendorAttributesCommentsRelatedAndAddsToCart() throws Exception {
        SingleActivity a = open("101", true);
        // Prices are shown with thousands separators and the currency word, and the regular price
        // next to the sale price carries the strike-through paint flag.
        assertEquals("11,900,000 تومان", text(a, R.id.sale_price_tv));
        TextView regular = a.findViewById(R.id.regular_price_tv);
        assertEquals("12,500,000 تومان", regular.getText().toString());
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The discount is the drop over the regular price with the fraction cut off: (12,500,000 −
        // 11,900,000) / 12,500,000 = 4.8 %, shown as "4%".
        assertEquals("4%", text(a, R.id.discount_percent_tv));
        assertTrue(list(a.getWindow().getDecorView(), R.id.related_recycler).getItemCount() > 0);

        Intent share = click(a, R.id.share_btn).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" \n" + server.baseUrl() + "?p=101"));

        assertEquals("فروشگاه فناوری", text(a, R.id.vendor_name_tv));
        // The vendor link opens the archive filtered by author_id with isWoo true, so it lists
        // that vendor's products.
        Intent vendor = click(a, R.id.show_vendor_tv);
        assertEquals(ArchiveActivity.class.getName(), vendor.getComponent().getClassName());
        assertEquals("4", vendor.getStringExtra("author_id"));
        assertTrue(vendor.getBooleanExtra("isWoo", false));

        Intent comments = click(a, R.id.comment_card);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("101", comments.getStringExtra("postId"));
        assertTrue(comments.getBooleanExtra("isWoo", false));

        a.findViewById(R.id.attr_card).performClick();
        // Fragment transactions commit on the main looper, so the looper is idled before the
        // overlay is looked up, and again after back.
        shadowOf(a.getMainLooper()).idle();
        View overlay = a.getSupportFragmentManager().findFragmentByTag("ATTR_FRAGMENT").getView();
        assertEquals(2, list(overlay, R.id.recycler_attributes).getItemCount());
        assertEquals("حافظه", ((TextView) overlay.findViewById(R.id.attr_name_tv)).getText().toString());
        assertEquals("۱۲۸ گیگابایت", ((TextView) overlay.findViewById(R.id.attr_value_tv)).getText().toString());
        // The first back press only removes the attributes overlay, and the activity stays open.
        // Only the last back press, with no overlay left, finishes it.
        a.onBackPressed();
        shadowOf(a.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("ATTR_FRAGMENT"));
        assertFalse(a.isFinishing());

        // As a guest, add to cart shows you_should_login_first and opens login, and the stored
        // cart stays empty.
        Intent login = click(a, R.id.add_to_cart_card);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(app.getString(R.string.you_should_login_first), ShadowToast.getTextOfLatestToast());
        AppPreferences prefs = AppPreferences.getInstance(app);
        assertEquals(0, prefs.getCartJson().length());
        prefs.login("2");
        // After login each click adds the product and opens the cart. Two clicks give one line
        // with count 2, not two lines, and the sale price is stored without separators.
        assertEquals(ActivityCart.class.getName(), click(a, R.id.add_to_cart_card).getComponent().getClassName());
        click(a, R.id.add_to_cart_card);
        JSONObject line = prefs.getCartJson().getJSONObject(0);
        assertEquals(1, prefs.getCartJson().length());
        assertEquals("101", line.getString("item_id"));
        assertEquals(2, line.getInt("count"));
        assertEquals("11900000", line.getString("sale_price"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void variableExternalAndOutOfStockProducts() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.login("2");
        // Product 102 has variations, so add to cart opens the variation picker instead of the
        // cart, and the picker is then started with that same intent.
        Intent pick = click(open("102", true), R.id.add_to_cart_card);
        assertEquals(ActivityVariation.class.getName(), pick.getComponent().getClassName());
        ActivityVariation variations = start(ActivityVariation.class, pick);
        RecyclerView rows = variations.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        View blue = rows.getChildAt(1);
        assertEquals("رنگ:آبی", ((TextView) blue.findViewById(R.id.item_name)).getText().toString());
        assertEquals("9,200,000 تومان", ((TextView) blue.findViewById(R.id.item_sale_price)).getText().toString());
        assertEquals("9,500,000 تومان", ((TextView) blue.findViewById(R.id.item_regular_price)).getText().toString());
        // The first variation shows no regular price row, while the blue one shows both its sale
        // price and its regular price.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.item_regular_price).getVisibility());
        blue.findViewById(R.id.card_buy).performClick();
        assertEquals(ActivityCart.class.getName(), nextStarted().getComponent().getClassName());
        // Buying a variation opens the cart and closes the picker. The cart line keeps the
        // variation id and a title made of the product name, " - " and the variation label.
        assertTrue(variations.isFinishing());
        JSONObject line = prefs.getCartJson().getJSONObject(0);
        assertEquals("1022", line.getString("variation_id"));
        assertEquals("9200000", line.getString("sale_price"));
        assertEquals("گوشی هوشمند مدل ب - رنگ:آبی", line.getString("title"));

        SingleActivity external = open("110", true);
        // An external product changes the button label and opens the partner link with ACTION_VIEW
        // instead of adding to the cart.
        assertEquals("خرید از فروشگاه همکار", text(external, R.id.cart_btn_tv));
        Intent partner = click(external, R.id.add_to_cart_card);
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals(server.baseUrl() + "?p=110&ref=partner", partner.getDataString());

        // An out-of-stock product gets the doesnt_available label, a disabled button and an empty
        // sale price.
        SingleActivity none = open("104", true);
        assertEquals(app.getString(R.string.doesnt_available), text(none, R.id.cart_btn_tv));
        assertFalse(none.findViewById(R.id.add_to_cart_card).isEnabled());
        assertEquals("", text(none, R.id.sale_price_tv));
    }

    @Test
    public void unknownPostShowsRetryThatAsksAgain() {
        // Post 999 is unknown to the server, so the load fails. The open helper is not used here
        // because its wait for a title would never be met.
        SingleActivity a = start(SingleActivity.class, new Intent(app, SingleActivity.class)
                .putExtra("postId", "999").putExtra("post_type", "post").putExtra("woo", false));
        await(() -> a.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.retry).performClick();
        // Retry hides the error block at once while it asks again, and the second failure shows it
        // again.
        assertEquals(View.GONE, a.findViewById(R.id.error_ll).getVisibility());
        await(() -> a.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
    }
}
