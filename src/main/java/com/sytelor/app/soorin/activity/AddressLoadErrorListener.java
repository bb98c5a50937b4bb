/*
 * Handles a failed address load by showing the activity's retry state. It keeps the activity, type
 * and saveAfterFill so the retry runnable can rebuild the same request.
 */
package com.sytelor.app.soorin.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AddressLoadErrorListener implements Response.ErrorListener {

    final ActivityAddresses activity;
    final String type;
    final boolean saveAfterFill;

    AddressLoadErrorListener(ActivityAddresses activity, String type, boolean saveAfterFill) {

        this.activity = activity;
        this.type = type;
        this.saveAfterFill = saveAfterFill;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showRetryState(new RetryLoadErrorRunnable(this));
    }

}
