/*
 * Reports a failed listing request to its activity: only a page-1 failure calls showRetryState
 * with a RetryRunnable built from this listener, which holds the page and search text.
 */
package com.sytelor.app.soorin.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RetryErrorListener implements Response.ErrorListener {


    final ListingActivity activity;
    final String search;
    final int page;


    RetryErrorListener(ListingActivity activity, int targetPage, String search) {
        this.activity = activity;
        this.page = targetPage;
        this.search = search;

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        if (page == 1) {
            activity.showRetryState(new RetryRunnable(this));
        }
    }
}
