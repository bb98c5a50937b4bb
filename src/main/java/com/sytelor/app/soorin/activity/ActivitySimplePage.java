/*
 * Loads one page's HTML from the server and renders it in a single TextView. onCreate must build
 * the layout, toolbar and drawer before loadPage runs, since loadPage uses the content view and
 * the BaseDrawerActivity loading and retry states. Each attempt posts getSinglePost through the
 * shared Volley queue. Success fills the text view, while any failure offers a retry that calls
 * loadPage again with the same pageId.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.HtmlImageGetter;

import ir.talisa.sr.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drawer screen that shows one site page (about us, rules). The "title" extra is the toolbar
 * title and the "pageId" extra is the page loaded through getSinglePost.
 */
public class ActivitySimplePage extends BaseDrawerActivity {

    TextView contentText;
    String pageId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page layout goes into the drawer activity's content area, so page_content_tv can be
        // found only after this call.
        addContentLayout(R.layout.activity_simple_page);
        setupToolbar(this, getIntent().getStringExtra("title"));
        buildDrawerMenu();
        contentText = (TextView) findViewById(R.id.page_content_tv);

        // Without the extra, pageId keeps its initial value and the request is still sent.
        if (getIntent().getStringExtra("pageId") != null) {
            pageId = getIntent().getStringExtra("pageId");
        }
        loadPage();
    }

    /**
     * The reply is a JSON array whose first object holds the page's HTML in "content". A reply
     * without it, or a network error, shows the retry state.
     */
    public void loadPage() {
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loader is hidden first in both branches, so either the content or the retry
                // state replaces it.
                hideLoadingState();
                try {
                    // Only the first element is read. An empty array throws here and leads to the
                    // retry state.
                    JSONObject object = new JSONArray(response).getJSONObject(0);
                    String content = object.get("content").toString();
                    // Inline images go through HtmlImageGetter, and LinkMovementMethod makes the
                    // page's links tappable.
                    contentText.setText(Html.fromHtml(content, new HtmlImageGetter(contentText, ActivitySimplePage.this), null));
                    contentText.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    showRetryState(new Runnable() {
                        @Override
                        public void run() {
                            // Retries reuse the same pageId and request setup, and there is no
                            // limit on attempts.
                            loadPage();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingState();
                showRetryState(new Runnable() {
                    @Override
                    public void run() {
                        loadPage();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getSinglePost");
                params.put("postId", pageId);
                params.put("post_type", "page");
                params.put("isWoo", "false");
                return params;
            }
        };
        // setShouldCache(false) stops Volley from serving a stored reply, so each attempt, retries
        // included, goes to the network.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }
}
