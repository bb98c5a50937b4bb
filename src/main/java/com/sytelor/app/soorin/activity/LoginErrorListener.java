/*
 * When the login or register request fails at the network or server level, offers a retry that
 * repeats loginOrRegister with the captured phone and code.
 */
package com.sytelor.app.soorin.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener implements Response.ErrorListener {

    final VerifySms sms;
    final String phone;
    final String code;

    public LoginErrorListener(VerifySms sms, String phone, String code) {
        this.sms = sms;
        this.phone = phone;
        this.code = code;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        sms.showRetryState(new RetryLoginAfterError(this));
    }
}
