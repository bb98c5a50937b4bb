/*
 * Volley error listener that remembers which page failed. Only a page-1 failure shows the
 * activity's retry state, whose action reloads that page; failures on later pages are ignored.
 */
package com.sytelor.app.soorin.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ArchiveErrorListener implements Response.ErrorListener {
    final ArchiveActivity activity;
    final int page;

    ArchiveErrorListener(ArchiveActivity archiveActivity, int i) {
        this.activity = archiveActivity;
        this.page = i;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (this.page == 1) {
            this.activity.showRetryState(new RetryRunnable(this));
        }
    }
}
