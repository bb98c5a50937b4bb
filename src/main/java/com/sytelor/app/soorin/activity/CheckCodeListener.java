/*
 * Handles the server's reply to a code check. A "status" of "true" moves on to login or
 * registration with the same code, and any other value shows an invalid-code toast. An unparseable
 * body or a missing key offers a retry through RetryCheckCode.
 */
package com.sytelor.app.soorin.activity;

import android.widget.Toast;

import com.android.volley.Response;

import ir.talisa.sr.android.R;

import org.json.JSONObject;

class CheckCodeListener implements Response.Listener<String> {

    final VerifySms sms;
    final String code;

    public CheckCodeListener(VerifySms sms, String code) {
        this.sms = sms;
        this.code = code;
    }

    @Override
    public void onResponse(String response) {
        sms.hideLoadingState();
        try {
            JSONObject responseObj = new JSONObject(response);
            if(responseObj.get("status").toString().equalsIgnoreCase("true")){
                sms.loginOrRegister(sms.phoneNumber, code);
            }
            else {
                Toast.makeText(sms, sms.getString(R.string.invalid_code_entered), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
            sms.showRetryState(new RetryCheckCode(this));
        }
    }
}
