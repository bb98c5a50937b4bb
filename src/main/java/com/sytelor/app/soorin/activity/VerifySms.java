/*
 * Runs the SMS-code screen for the phone number passed in the intent. Submitting posts
 * checkTokenValidation; CheckCodeListener then calls loginOrRegister, which posts loginUser or
 * registerUser depending on the "exist" extra, and LoginListener ends the flow in MainActivity.
 * Each request method shows loading first, and its listeners hand failures to showRetryState with
 * a Runnable that repeats the same call. A one-second Handler countdown keeps the resend link
 * disabled for 60 seconds and restarts after each resend. The listener classes read phoneNumber
 * directly, so onCreate must have set it.
 */
package com.sytelor.app.soorin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.DigitNormalizer;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifySms extends BaseDrawerActivity {

    /**
     * Both come from intent extras in onCreate; existingUser is a text flag whose trimmed,
     * case-insensitive value "true" selects login over registration.
     */
    String phoneNumber, existingUser;
    /**
     * Seconds left before a resend is allowed; shared by the tick Runnable and the resend click
     * listener, which resets it to 60.
     */
    int resendCountdown = 60;

    CardView submitCard, changeNumberCard;
    EditText codeInput;
    TextView showNumberTv, resendCodeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.verify_activity);
        setupToolbar(this, getString(R.string.confirm_code));
        buildDrawerMenu();

        submitCard = (CardView) findViewById(R.id.submit_card);
        codeInput = (EditText) findViewById(R.id.code_et);
        showNumberTv = (TextView) findViewById(R.id.show_number_tv);
        resendCodeTv = (TextView) findViewById(R.id.send_again_tv);
        changeNumberCard = (CardView) findViewById(R.id.change_number_card);

        // A '#' is prepended, so the configured colour must be bare hex digits such as 3F51B5;
        // Color.parseColor throws IllegalArgumentException otherwise.
        changeNumberCard.setCardBackgroundColor(Color.parseColor("#"+config.getPrimaryColor()));

        phoneNumber = getIntent().getExtras().getString("number");
        existingUser = getIntent().getExtras().getString("exist");

        submitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCode(codeInput.getText().toString());
            }
        });

        // The sent_code string carries an "xxx" placeholder that becomes the phone number.
        showNumberTv.setText(getString(R.string.sent_code).replace("xxx", phoneNumber));

        changeNumberCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to LoginActivity and finishes, so the user enters a number again
                // instead of returning here.
                Intent i = new Intent(VerifySms.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        });

        // Starts disabled: the "xx" placeholder shows 60, the text is grey and clicks are ignored
        // until the countdown ends.
        resendCodeTv.setText(getString(R.string.resend_code_in).replace("xx", resendCountdown+""));
        resendCodeTv.setTextColor(Color.DKGRAY);
        resendCodeTv.setClickable(false);
        resendCodeTv.setEnabled(false);

        // Counts down once per second; at zero the resend link becomes active and restarts the countdown when used.
        final Handler handler = new Handler();
        // The Handler was created on the main thread in onCreate, so each tick runs there and can
        // update views directly.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                resendCountdown--;
                // Worked example: starting at 60, the first tick after one second shows 59; the
                // 60th tick reaches 0, enables the link and stops rescheduling.
                if(resendCountdown == 0) {
                    resendCodeTv.setText(getString(R.string.click_to_resend));
                    resendCodeTv.setTextColor(Color.BLACK);
                    resendCodeTv.setClickable(true);
                    resendCodeTv.setEnabled(true);
                    // Keeps a reference to this tick Runnable so the click listener below can
                    // restart the same countdown.
                    final Runnable runnable1 = this;
                    resendCodeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The resend request is only queued here; the countdown restarts at
                            // once, whatever the server later answers.
                            resendCode();
                            resendCountdown = 60;
                            resendCodeTv.setText(getString(R.string.resend_code_in).replace("xx", resendCountdown+""));
                            resendCodeTv.setTextColor(Color.DKGRAY);
                            resendCodeTv.setClickable(false);
                            resendCodeTv.setEnabled(false);
                            // Restarting the chain is needed because the zero branch stopped
                            // posting; each later cycle installs a fresh click listener when it
                            // reaches zero again.
                            handler.postDelayed(runnable1, 1000);
                        }
                    });
                }
                else {
                    resendCodeTv.setText(getString(R.string.resend_code_in).replace("xx", resendCountdown+""));
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Verifies the entered code with the server; the result arrives asynchronously in
     * CheckCodeListener or CheckCodeErrorListener, which both keep the code for retries.
     */
    public void checkCode(final String code) {
        showLoading();
        StringRequest loginRequest = new StringRequest(Request.Method.POST,
                General.getInstance().getHostUrl(),
                new CheckCodeListener(this, code),
                new CheckCodeErrorListener(this, code)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "checkTokenValidation");
                params.put("number", phoneNumber);
                params.put("code", code + "");
                return params;
            }

        };
        loginRequest.setShouldCache(false);
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        General.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Signs in an existing user or registers a new one with the verified code; the number is
     * normalized with DigitNormalizer before sending.
     */
    public void loginOrRegister(final String number, final String code){
        showLoading();
        StringRequest loginRequest = new StringRequest(Request.Method.POST,
                General.getInstance().getHostUrl(),
                new LoginListener(this, number, code),
                new LoginErrorListener(this, number, code)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Example: an "exist" extra of " TRUE " trims and matches, giving loginUser; any
                // other value, including "false", gives registerUser with an empty password.
                if(existingUser.trim().equalsIgnoreCase("true")) {
                    params.put("action", "loginUser");
                    params.put("username", DigitNormalizer.normalize(number));
                    params.put("code", code);
                }
                else {
                    params.put("action", "registerUser");
                    params.put("username", DigitNormalizer.normalize(number));
                    params.put("code", code);
                    params.put("password", "");
                }
                return params;
            }

        };
        loginRequest.setShouldCache(false);
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1));
        General.getInstance().addToRequestQueue(loginRequest);
    }

    /**
     * Asks the server to send a new SMS code to phoneNumber; a "state" of "true" shows a
     * confirmation toast, otherwise the server's "msg" is shown.
     */
    private void resendCode(){
        showLoading();
        StringRequest loginRequest = new StringRequest(Request.Method.POST,
                General.getInstance().getHostUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingState();
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            if(responseObj.get("state").toString().equalsIgnoreCase("true")){
                                Toast.makeText(VerifySms.this, getString(R.string.new_code_sent), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(VerifySms.this, ""+responseObj.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e){}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server failure offers a retry that calls resendCode again
                        // without touching the countdown.
                        showRetryState(new Runnable() {
                            @Override
                            public void run() {
                                resendCode();
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "sendRegisterSms");
                params.put("username", DigitNormalizer.normalize(phoneNumber+""));
                return params;
            }

        };
        loginRequest.setShouldCache(false);
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1,1));
        General.getInstance().addToRequestQueue(loginRequest);
    }
}
