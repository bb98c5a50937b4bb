/*
 * Drives the comments screen for products and blog posts against the stub shop server, checking
 * the list, the overall rating panel and the add-comment dialog. Each test calls launch() first,
 * then open() builds the intent the product page would send and waits until the add button has a
 * click listener, which the tests use as the sign that the list has loaded. Tests that stop the
 * server start a new ShopServer on the same port and store it back in the shared server field, so
 * later requests and retries reach it again. Rows are read from the RecyclerView's attached
 * children, so only rows already on screen can be checked.
 */
package com.sytelor.app.soorin.activity;

import static com.sytelor.app.soorin.activity.ListingActivityTest.gone;
import static com.sytelor.app.soorin.activity.ListingActivityTest.text;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.AppTestBase;
import com.sytelor.app.soorin.OwnServer;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

public class CommentsActivityTest extends AppTestBase {

    /** The comments screen as the product page opens it, once its list has loaded. */
    private CommentsActivity open(String postId, String title, boolean woo, String count, String required) {
        Intent intent = new Intent(app, CommentsActivity.class).putExtra("postId", postId).putExtra("title", title)
                .putExtra("post_type", woo ? "product" : "post").putExtra("isWoo", woo);
        // Only product screens get rating extras. The average is always 4.5 here, while the rating
        // count and whether a rating is required come from the caller, and the tests vary them
        // between counts of 0, 1 and 2 and required values of no and yes.
        if (woo)
            intent.putExtra("average", "4.5").putExtra("rating_count", count).putExtra("rating_open", "yes").putExtra("rating_required", required);
        CommentsActivity a = start(CommentsActivity.class, intent);
        // The fab gets its listener only after loading ends, so waiting on it keeps the assertions
        // from reading an empty list.
        await(() -> a.findViewById(R.id.fab).hasOnClickListeners());
        return a;
    }

    private static View row(CommentsActivity a, int i) {
        // getChildAt returns only attached views and gives null outside the attached range, so i
        // must be a visible row.
        return ((RecyclerView) a.findViewById(R.id.latest_comments_recycler)).getChildAt(i);
    }

    private static Dialog addDialog(CommentsActivity a) {
        // getLatestDialog returns whichever dialog was shown last, so each call must follow a
        // click that really opens one, or it hands back an older dialog.
        a.findViewById(R.id.fab).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void productCommentsMaskPhoneNamesAndShowRatings() {
        launch();
        CommentsActivity a = open("101", "گوشی هوشمند مدل الف", true, "2", "no");
        assertEquals(app.getString(R.string.comments_about) + " گوشی هوشمند مدل الف", ((TextView) a.findViewById(R.id.comment_title_tv)).getText().toString());
        assertFalse(gone(a, R.id.rating_ll));
        // The overall bar shows the 4.5 average passed in by open(), and a delta of 0 demands an
        // exact match.
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.rating_overall)).getRating(), 0);
        assertEquals(app.getString(R.string.latest_comments), ((TextView) a.findViewById(R.id.no_comment_yet_tv)).getText().toString());
        // The first author's phone-style name is shown with its middle digits masked, while the
        // second author keeps a plain name.
        assertEquals("0935xxxx2233", text(row(a, 0), R.id.user_name_tv));
        assertEquals("4", text(row(a, 0), R.id.star_tv));
        assertEquals("باتری\u200cاش عالی است.", text(row(a, 0), R.id.comment_desc_tv));
        assertEquals("2025-03-13 09:30", text(row(a, 0), R.id.date_tv));
        assertEquals("سارا", text(row(a, 1), R.id.user_name_tv));
        assertEquals("5", text(row(a, 1), R.id.star_tv));
    }

    @Test
    public void addingACommentNeedsLoginLengthAndRatingAndRetries() throws Exception {
        launch();
        CommentsActivity a = open("102", "گوشی هوشمند مدل ب", true, "0", "yes");
        assertEquals(app.getString(R.string.no_comment_yet), ((TextView) a.findViewById(R.id.no_comment_yet_tv)).getText().toString());
        // A rating count of "0" keeps the rating panel gone and switches the header to the
        // no-comment text.
        assertTrue(gone(a, R.id.rating_ll));   // no ratings yet

        // Nobody is logged in yet, so tapping add shows a toast and starts the login screen
        // instead of opening a dialog.
        a.findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.for_comment_should_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        AppPreferences.getInstance(app).login("2");
        Dialog dialog = addDialog(a);
        // Cancel closes the dialog without sending, and the next tap builds a new dialog, which is
        // fetched again as the latest one.
        dialog.findViewById(R.id.card_cancel).performClick();
        assertFalse(dialog.isShowing());
        dialog = addDialog(a);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rating_ll).getVisibility());
        EditText input = dialog.findViewById(R.id.etext_dialog);
        // A three-letter text is rejected as too short. The longer text then fails only on the
        // missing rating because rating_required is yes, and the dialog stays open for another
        // try.
        input.setText("عال");
        dialog.findViewById(R.id.card_submit).performClick();
        assertEquals(app.getString(R.string.comment_lenght_short), ShadowToast.getTextOfLatestToast());
        input.setText("خیلی خوب بود");
        dialog.findViewById(R.id.card_submit).performClick();
        assertEquals(app.getString(R.string.please_submit_rate), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        // With the server stopped the send fails and shows the error panel. The server is started
        // again before retry, so the retried send succeeds and the activity finishes with the
        // success toast.
        server.stop();
        dialog.findViewById(R.id.card_submit).performClick();
        await(() -> !gone(a, R.id.error_ll));
        server = ShopServer.start(ShopServer.PORT);
        a.findViewById(R.id.retry).performClick();   // sends the same comment again
        await(a::isFinishing);
        assertEquals(app.getString(R.string.submit_successful), ShadowToast.getTextOfLatestToast());

        // Reopening with a count of 1 shows the new comment first, with 3 stars and the logged-in
        // user's name, which shows that the retried request carried both the text and the rating.
        CommentsActivity again = open("102", "گوشی هوشمند مدل ب", true, "1", "yes");
        assertEquals("خیلی خوب بود", text(row(again, 0), R.id.comment_desc_tv));
        assertEquals("3", text(row(again, 0), R.id.star_tv));
        assertEquals("سارا", text(row(again, 0), R.id.user_name_tv));
    }

    @Test
    public void blogCommentsHaveNoRatings() {
        launch();
        AppPreferences.getInstance(app).login("2");
        // Blog posts pass null counts, so there is no rating panel and each row hides its star
        // block.
        CommentsActivity a = open("201", "راه‌اندازی فروشگاه جدید", false, null, null);
        assertTrue(gone(a, R.id.rating_ll));
        assertEquals("سارا", text(row(a, 0), R.id.user_name_tv));
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.star_rl).getVisibility());

        Dialog dialog = addDialog(a);
        // The blog dialog has no rating, so a long enough text alone lets the comment go through.
        assertEquals(View.GONE, dialog.findViewById(R.id.rating_ll).getVisibility());
        ((EditText) dialog.findViewById(R.id.etext_dialog)).setText("مطلب خوبی بود");
        dialog.findViewById(R.id.card_submit).performClick();
        await(a::isFinishing);
        // Reopening the post lists two comments, the one already there and the one just sent.
        assertEquals(2, ((RecyclerView) open("201", "", false, null, null).findViewById(R.id.latest_comments_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void unreadableCommentsOfferRetry() throws Exception {
        CommentsActivity a;
        // While the try block is open, every request is answered with status 200 and an array
        // whose only object has just an id, which the screen cannot read as a comment and answers
        // with the error panel.
        try (OwnServer broken = new OwnServer(server, n -> new Object[]{200, "[{\"id\":1}]"})) {
            // The screen is started directly instead of through open(), because a failed load
            // never reaches the fab-listener state that open() waits for.
            a = start(CommentsActivity.class, new Intent(app, CommentsActivity.class).putExtra("postId", "201")
                    .putExtra("title", "").putExtra("post_type", "post").putExtra("isWoo", false));
            await(() -> !gone(a, R.id.error_ll));
        }
        // A fresh ShopServer is started on PORT, so the retry gets the normal comments.
        server = ShopServer.start(ShopServer.PORT);
        a.findViewById(R.id.retry).performClick();
        await(() -> a.findViewById(R.id.fab).hasOnClickListeners());
        assertEquals("سارا", text(row(a, 0), R.id.user_name_tv));
    }
}
