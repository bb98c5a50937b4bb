/*
 * Handles the login or register reply. A "state" of "true" saves the phone, logs in with the
 * returned userId, opens MainActivity and finishes this screen. Otherwise a failure toast shows,
 * with the server's "msg" appended when present; an unparseable body or missing key offers a retry
 * through RetryLogin.
 */
package com.sytelor.app.soorin.activity;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;

import ir.talisa.sr.android.R;

import org.json.JSONException;
import org.json.JSONObject;

class LoginListener implements Response.Listener<String> {
    final VerifySms sms;
    final String phone;
    final String code;

    public LoginListener(VerifySms sms, String phone, String code) {
        this.sms = sms;
        this.phone = phone;
        this.code = code;
    }

    @Override
    public void onResponse(String response) {
        sms.hideLoadingState();
        try {
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.get("state").toString().equalsIgnoreCase("true")) {
                sms.config.setUserNumber(phone);
                sms.config.login(responseObj.get("userId").toString());
                Toast.makeText(sms, sms.getString(R.string.successfully_logged), Toast.LENGTH_SHORT).show();
                Intent i = new Intent(sms, MainActivity.class);
                sms.startActivity(i);
                // Finishing removes the verify screen from the back stack, so Back from
                // MainActivity does not return here.
                sms.finish();
            } else {
                String err = sms.getString(R.string.registeration_failed);
                // isNull covers both a missing key and JSON null, so the suffix appears only with
                // a real message.
                if (!responseObj.isNull("msg"))
                    err += " : " + responseObj.get("msg").toString();
                Toast.makeText(sms, err, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            sms.showRetryState(new RetryLogin(this));
        }
    }
}
