/*
 * Receives a loaded address, clears the loading state and passes the body to fillAddress. If
 * parsing, filling or the follow-up save throws, it offers a retry of the same load.
 */
package com.sytelor.app.soorin.activity;

import com.android.volley.Response;

class AddressLoadListener implements Response.Listener<String> {

    final ActivityAddresses activity;
    final boolean saveAfterFill;
    final String type;

    AddressLoadListener(ActivityAddresses activity, boolean saveAfterFill, String type) {
        this.activity = activity;
        this.saveAfterFill = saveAfterFill;
        this.type = type;
    }

    @Override
    public void onResponse(String response) {

        activity.hideLoadingState();

        try {
            activity.fillAddress(response, saveAfterFill);
        }
        catch (Exception e) {
            activity.showRetryState(new RetryLoadRunnable(this));
        }
    }

}
