/*
 * Shows the comments of one post named in the launching intent and lets a logged-in user add one.
 * onCreate reads the extras into fields and decides whether the overall rating row shows, then
 * calls loadComments. loadComments posts a getComment request through the shared Volley queue,
 * fills the list with CategoryLink items and only then wires the add button. The add button opens
 * a dialog whose submit calls submitComment, which posts insertComment and closes the screen on
 * success. postId, isWoo, ratingOpen and ratingRequired are set once in onCreate and read later by
 * both requests and the dialog, and every retry reruns the same method with the same arguments.
 */
package com.sytelor.app.soorin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sytelor.app.soorin.utils.General;

import app.adapter.CommentAdapter;
import app.model.CategoryLink;

import ir.talisa.sr.android.R;

import text.util.NumberConverter;
import text.util.PhoneNumberChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsActivity extends BaseDrawerActivity {
    /**
     * These stay at their defaults when isWoo is false or a rating extra is missing; the empty
     * ratingOpen then counts as closed in the dialog.
     */
    String ratingCount = "0";
    String average = "";
    String ratingOpen = "";
    String ratingRequired = "";
    /**
     * postId is sent by both requests and is set only when the intent has extras.
     */
    String postId, title;
    boolean isWoo;

    LinearLayout ratingLayout;
    RatingBar overallRating;
    RecyclerView commentsRecycler;
    FloatingActionButton addCommentButton;
    TextView titleText, noCommentText;
    View sideRelatedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.comments_activity);
        setupToolbar(this, getString(R.string.comments));

        ratingLayout = (LinearLayout) findViewById(R.id.rating_ll);
        overallRating = (RatingBar) findViewById(R.id.rating_overall);
        commentsRecycler = (RecyclerView) findViewById(R.id.latest_comments_recycler);
        titleText = (TextView) findViewById(R.id.comment_title_tv);
        noCommentText = (TextView) findViewById(R.id.no_comment_yet_tv);
        addCommentButton = (FloatingActionButton) findViewById(R.id.fab);
        sideRelatedText = findViewById(R.id.view_side_related_text);

        // Color.parseColor needs a leading '#', so the configured color must be bare hex digits;
        // the dialog applies the same theming.
        sideRelatedText.setBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));
        addCommentButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + config.getPrimaryColor())));

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded: no request is made and the add button never gets a
        // listener.
        if (bundle != null) {
            bundle.getString("post_type").toString();
            // postId and title are required extras; if either is missing, getString gives null and
            // the toString call throws.
            postId = bundle.getString("postId").toString();
            title = bundle.getString("title").toString();
            isWoo = bundle.getBoolean("isWoo");

            titleText.setText(getString(R.string.comments_about) + " " + NumberConverter.convertDigits(title));

            if (!isWoo)
                ratingLayout.setVisibility(View.GONE);
            else {
                // Any missing rating extra or unparsable number lands in the catch below, which
                // hides the rating row.
                try {
                    ratingCount = bundle.getString("rating_count").toString();
                    average = bundle.getString("average").toString();
                    // rating_open and rating_required are read with get(), so either a Boolean or
                    // a String extra works. Only the text "yes" shows the overall rating.
                    ratingOpen = bundle.get("rating_open").toString();
                    ratingRequired = bundle.get("rating_required").toString();

                    if (ratingOpen.equalsIgnoreCase("yes")) {
                        ratingLayout.setVisibility(View.VISIBLE);

                        // rating_count must parse as an integer: "0" hides the row even when
                        // ratings are open, and "abc" throws to the outer catch, which also hides
                        // it.
                        if (Integer.parseInt(ratingCount) <= 0)
                            ratingLayout.setVisibility(View.GONE);
                        else {
                            // average is first read as a float, so "4.5" shows four and a half
                            // stars; if neither parse succeeds, as with an empty string, the row
                            // is hidden.
                            try {
                                overallRating.setRating(Float.parseFloat(average));
                            } catch (Exception E){
                                try {
                                    overallRating.setRating(Integer.parseInt(average));
                                } catch (Exception e){
                                    ratingLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else
                        ratingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    ratingLayout.setVisibility(View.GONE);
                }
            }
            // Comments load whatever happened with the rating row.
            loadComments();
        }
    }

    /**
     * Each call builds and queues a new request with the current postId and isWoo, so a retry is
     * the same request sent again; the listeners below handle the reply.
     */
    private void loadComments() {
        showLoading();
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden before parsing so that both the filled list and the retry
                // state start without it.
                hideLoadingState();
                try {
                    // The reply must be a JSON array of comment objects; any other shape throws
                    // and offers a retry.
                    JSONArray jsonArray = new JSONArray(response);
                    List<CategoryLink> listItems = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // id, date and text are required. One item missing any of them throws,
                        // drops the whole list and offers a retry.
                        String id = obj.get("id").toString();

                        // username is optional; when it is missing it stays empty and skips the
                        // masking below.
                        String username = "";
                        try {
                            username = obj.get("username").toString();
                        } catch (Exception e) {
                        }
                        // hide the middle digits of phone-number usernames
                        if ((username.length() == 11 || username.length() == 10) && PhoneNumberChecker.isPhoneNumber(username))
                            username = username.substring(0, 4) + "xxxx" + username.substring(7);
                        String date = obj.get("date").toString();
                        String content = obj.get("text").toString();
                        // rating stays null for posts that are not isWoo and for items without a
                        // rating, and the adapter receives that null.
                        String rating = null;
                        if (isWoo) {
                            try {
                                rating = obj.get("rating").toString();
                            } catch (Exception E) {

                            }
                        }
                        CategoryLink comment = new CategoryLink(id, username, date, content, rating);
                        listItems.add(comment);
                    }
                    CommentAdapter adapter = new CommentAdapter(CommentsActivity.this, listItems);

                    // Every successful load replaces the adapter and layout manager, so a reload
                    // after a retry shows only the new list.
                    commentsRecycler.setAdapter(null);
                    commentsRecycler.setLayoutManager(new LinearLayoutManager(CommentsActivity.this, LinearLayoutManager.VERTICAL, false));
                    commentsRecycler.setAdapter(adapter);

                    // An empty array is still a success: it shows the no-comment text and still
                    // enables the add button.
                    if (listItems.size() == 0) {
                        noCommentText.setText(getString(R.string.no_comment_yet));
                    } else
                        noCommentText.setText(getString(R.string.latest_comments));

                    // The add button gets its listener only after a response parses. Until then a
                    // tap does nothing; a malformed response offers a retry.
                    addCommentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Login is checked at tap time, so after the user logs in and comes
                            // back, the next tap opens the dialog.
                            if (config.isLogged()) {
                                // A new dialog is built on every tap, and its button listeners
                                // capture this instance.
                                final Dialog dialog = new Dialog(CommentsActivity.this);
                                dialog.setContentView(R.layout.dialog_send_comment);
                                final LinearLayout rating_ll = dialog.findViewById(R.id.rating_ll);
                                final CardView cardViewSubmit = dialog.findViewById(R.id.card_submit);
                                final EditText eTextCmt = dialog.findViewById(R.id.etext_dialog);
                                final RatingBar ratingCmt = dialog.findViewById(R.id.ratingBar);
                                final CardView cardViewCancel = dialog.findViewById(R.id.card_cancel);

                                TextView headerTv = dialog.findViewById(R.id.header_comment_tv);

                                // The dialog shows its rating row only for isWoo posts with
                                // rating_open "yes"; unlike the overall row, the rating count
                                // plays no part.
                                if (!isWoo)
                                    rating_ll.setVisibility(View.GONE);
                                else if (ratingOpen.equalsIgnoreCase("yes"))
                                    rating_ll.setVisibility(View.VISIBLE);
                                else
                                    rating_ll.setVisibility(View.GONE);

                                headerTv.setBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));
                                cardViewCancel.setCardBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));
                                cardViewSubmit.setCardBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));

                                cardViewCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                cardViewSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The text is not trimmed, so spaces count: "ok!" (3
                                        // characters) is rejected and "   a" (4) is accepted.
                                        final String newText = eTextCmt.getText().toString();
                                        if (newText.length() > 3) {
                                            if (isWoo) {
                                                if (ratingOpen.equalsIgnoreCase("yes")) {
                                                    // A rating of 0 blocks submission only when
                                                    // rating_required is "yes"; otherwise 0 is sent as
                                                    // it is.
                                                    int newRating = ratingCmt.getProgress();
                                                    if (ratingRequired.equalsIgnoreCase("yes") && newRating == 0)
                                                        Toast.makeText(CommentsActivity.this, getString(R.string.please_submit_rate), Toast.LENGTH_SHORT).show();
                                                    else {
                                                        submitComment(newText, newRating);
                                                        // The dialog closes only once a submit has started;
                                                        // after a failed check it stays open so the text can
                                                        // be fixed.
                                                        dialog.dismiss();
                                                    }
                                                } else {
                                                    // With ratings closed, 5 is passed in place of a
                                                    // user rating.
                                                    submitComment(newText, 5);
                                                    dialog.dismiss();
                                                }
                                            } else {
                                                // For posts that are not isWoo this 5 is never sent,
                                                // because getParams adds rating only when isWoo is
                                                // true.
                                                submitComment(newText, 5);
                                                dialog.dismiss();
                                            }
                                        } else
                                            Toast.makeText(CommentsActivity.this, getString(R.string.comment_lenght_short), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // The window's default background is replaced by a transparent
                                // one, so only the layout's own views are drawn.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            } else {
                                Toast.makeText(CommentsActivity.this, R.string.for_comment_should_login, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(CommentsActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A parse failure, including one comment missing a required field, reruns the
                    // whole load.
                    showRetryState(new Runnable() {
                        @Override
                        public void run() {
                            loadComments();
                        }
                    });
                }
            }
        };

        // Both requests post to the same host URL, and the action field names the operation.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingState();
                        showRetryState(new Runnable() {
                            @Override
                            public void run() {
                                loadComments();
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getComment");
                params.put("postId", postId);
                // isWoo is sent as the text "true" or "false".
                params.put("isWoo", isWoo + "");
                return params;
            }
        };
        // Caching is off, so each load and each retry fetches fresh data.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts the new comment with the user's ids, and on failure offers a retry that resends the
     * same text and rating.
     */
    private void submitComment(final String text, final int rating) {
        showLoading();
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoadingState();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.get("status").toString();
                    // Only a status of "false" (in any case) counts as failure; any other value,
                    // such as "true" or "1", counts as success, and a missing status throws into
                    // the catch.
                    if (status.equalsIgnoreCase("false"))
                        showRetryState(() -> submitComment(text, rating));
                    else {
                        Toast.makeText(CommentsActivity.this, getString(R.string.submit_successful), Toast.LENGTH_SHORT).show();
                        // On success the activity closes rather than reloading the list.
                        finish();
                    }
                } catch (Exception e) {
                    showRetryState(() -> submitComment(text, rating));
                }
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showRetryState(() -> submitComment(text, rating));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "insertComment");
                params.put("postId", postId);
                // The user id and number come from config as they are and are not checked here.
                params.put("userId", config.getUid());
                params.put("userNumber", config.getUserNumber());
                params.put("comment", text);
                // The rating is sent only for isWoo posts; for other posts the value passed in is
                // dropped.
                if (isWoo)
                    params.put("rating", rating + "");
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }
}
