/*
 * When the code-check request fails at the network or server level, hands the activity a retry
 * that resends the same captured code through checkCode.
 */
package com.sytelor.app.soorin.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CheckCodeErrorListener implements Response.ErrorListener {

    final VerifySms sms;
    final String code;

    public CheckCodeErrorListener(VerifySms sms, String code) {
        this.sms = sms;
        this.code = code;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        sms.showRetryState(new RetryCheckCodeAfterError(this));
    }
}
