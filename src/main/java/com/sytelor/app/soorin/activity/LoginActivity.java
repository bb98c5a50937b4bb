/*
 * Signs a user in either by phone number through an SMS code or by username and password, showing
 * one form or the other according to the config's SMS panel setting. Click handlers validate the
 * input first. Each network method then posts a form with an "action" field to the shared host URL
 * through the General request queue and parses a JSON reply. A password login stores the user in
 * AppPreferences and opens MainActivity, while an SMS request passes the number on to VerifySms.
 * Registration shows RegisterFragment in a container that onBackPressed hides and clears.
 */
package com.sytelor.app.soorin.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.blog.detail.RegisterFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.DigitNormalizer;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseDrawerActivity {

    /**
     * Phone number input of the SMS form; its raw text is checked on click and normalized before
     * it is sent.
     */
    EditText mobileNumberEt;
    CardView goLoginEmail, loginSmsCard;
    TextView rulesTv;
    /**
     * Containers of the two login forms; onCreate makes exactly one of them visible.
     */
    View loginEmailNumber;
    View loginWithSmsView;
    /**
     * Username and password inputs of the email form; the username may be an email address or a
     * phone number.
     */
    EditText emailPhoneEt, emailPassEt;

    @Override
    public void onBackPressed() {

        // While the registration fragment added by the register link is on screen, Back closes it
        // instead of the activity; otherwise the activity finishes directly without consulting the
        // back stack.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("REGISTER_FRAG") != null && fm.findFragmentByTag("REGISTER_FRAG").isVisible()) {
            // Hiding the container first brings the login form back at once, before the removals
            // below commit.
            findViewById(R.id.fragmant_container).setVisibility(View.GONE);

            try {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // Every fragment the manager holds is removed, each in its own transaction, and
                // any exception during removal is swallowed so Back does not crash here.
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.remove(fragment);
                        ft.commit();
                    }
                }
            } catch (Exception ignore) {

            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.login_activity);
        setupToolbar(this, getString(R.string.login));
        buildDrawerMenu();

        loginSmsCard = findViewById(R.id.login_sms_card);
        mobileNumberEt = findViewById(R.id.mobile_number_et);
        goLoginEmail = findViewById(R.id.go_login_email);
        rulesTv = findViewById(R.id.rules_tv);


        // The configured primary color is stored without a leading "#", so one is prepended before
        // parsing; both action buttons share it.
        loginSmsCard.setCardBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));
        goLoginEmail.setCardBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));

        loginEmailNumber = findViewById(R.id.login_email_number);
        loginWithSmsView = findViewById(R.id.login_with_sms);
        emailPhoneEt = findViewById(R.id.email_phone_et);
        emailPassEt = findViewById(R.id.email_pass_et);

        // Any panel value other than "email" (case ignored) shows the SMS form.
        if (config.getSmsPanel().equalsIgnoreCase("email")) {
            loginEmailNumber.setVisibility(View.VISIBLE);
            loginWithSmsView.setVisibility(View.GONE);
        } else {
            loginEmailNumber.setVisibility(View.GONE);
            loginWithSmsView.setVisibility(View.VISIBLE);
        }

        loginSmsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check runs on the raw text, which must start with an ASCII "0" and have at
                // least 10 characters. For example, "0912345678" passes, while "912345678" or a
                // number typed with other digit glyphs fails and prompts for an English keyboard.
                if (mobileNumberEt.getText().toString().startsWith("0") && mobileNumberEt.getText().toString().length() > 9) {
                    sendRegisterSms();
                } else {
                    mobileNumberEt.setError(getString(R.string.incorrect_number));
                    Toast.makeText(LoginActivity.this, getString(R.string.enter_english_keyboard), Toast.LENGTH_SHORT).show();
                }

            }
        });

        goLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateEmailLogin()) {
                    loginWithEmail(isValidEmail(emailPhoneEt.getText().toString()));
                }
            }
        });


        TextView goRegisterText = findViewById(R.id.go_register);
        String goReg = goRegisterText.getText().toString();
        // Only when the label contains that exact word is it wrapped in a font tag with the
        // primary color, so just that word is tinted; otherwise the label stays as it is.
        if (goReg.contains("عضویت")) {
            String finalGoRef = goReg.replace("عضویت", "<font color='#" + config.getPrimaryColor() + "'>عضویت</font>");
            goRegisterText.setText(Html.fromHtml(finalGoRef));
        }

        findViewById(R.id.go_register_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                findViewById(R.id.fragmant_container).setVisibility(View.VISIBLE);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The tag given here is the one onBackPressed looks up to decide whether Back
                // should close the registration view.
                fragmentTransaction.replace(R.id.fragmant_container, new RegisterFragment(), "REGISTER_FRAG");
                fragmentTransaction.addToBackStack("REGISTER_FRAG");
                fragmentTransaction.commit();

            }
        });

        findViewById(R.id.lost_pass_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });

        rulesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ActivitySimplePage.class);
                intent.putExtra("title", getString(R.string.rules_and_reg));
                // The rules page is identified by the id held in config and shown by
                // ActivitySimplePage.
                intent.putExtra("pageId", config.getRulesId());
                startActivity(intent);
            }
        });
    }

    private void loginWithEmail(final boolean isEmail) {

        // Pairs with hideLoadingState, which the response and error listeners each call before
        // anything else.
        showLoading();
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                General.getInstance().getHostUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                hideLoadingState();
                try {
                    JSONObject object = new JSONObject(response);

                    // Only a state of "false" (case ignored) counts as a failure, shown with the
                    // server's msg; any other value is treated as success.
                    if (object.get("state").toString().equalsIgnoreCase("false")) {
                        showToast(object.get("msg").toString());
                    } else {


                        showToast(getString(R.string.successfully_logged));
                        AppPreferences pref = AppPreferences.getInstance(LoginActivity.this);
                        // The typed username is stored as the user number even when it was an
                        // email address, and the reply's userId and email are saved alongside it.
                        pref.setUserNumber(emailPhoneEt.getText().toString());
                        pref.login(object.get("userId").toString());
                        pref.setUserEmail(object.get("email").toString());

                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes the login screen, so Back from MainActivity does not
                        // return to it.
                        finish();

                    }

                } catch (Exception e) {
                    // Unparseable JSON or a missing state, msg, userId or email key all end here
                    // with the generic connection message.
                    showToast(getString(R.string.connection_failed));
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingState();
                showToast(getString(R.string.connection_failed));            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "loginWithEmail");
                params.put("is_email", "" + isEmail);
                params.put("username", DigitNormalizer.normalize(emailPhoneEt.getText().toString()));
                params.put("password", DigitNormalizer.normalize(emailPassEt.getText().toString()));
                return params;
            }
        };

        // Each request goes to the network instead of reusing a cached reply.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Asks the server for a password reset link and opens it in the browser; only the action name
     * is sent, with no user input.
     */
    private void requestPasswordReset() {

        showLoading();

        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                General.getInstance().getHostUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    hideLoadingState();
                    JSONObject object = new JSONObject(response);

                    // A reply without a "url" key throws and falls to the catch, which shows the
                    // connection message.
                    String url = object.get("url").toString();
                    // Resolve the default browser and open the reset link in it
                    Intent j = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                    ResolveInfo info=getPackageManager().resolveActivity(j, PackageManager.MATCH_DEFAULT_ONLY);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Pinning the component sends the link to that browser rather than to any app
                    // that claims the URL. With no default browser the chooser resolves, and opens.
                    if (!info.activityInfo.packageName.equals("android"))
                        intent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                    startActivity(intent);

                } catch (Exception e) {

                    showToast(getString(R.string.connection_failed));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingState();
                showToast(getString(R.string.connection_failed));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "lostPassword");
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);


    }

    private void sendRegisterSms() {
        showLoading();
        // The number is normalized first. When digits sync is "yes", its first character is
        // dropped, so "09121234567" is sent as "9121234567".
        String number = DigitNormalizer.normalize(mobileNumberEt.getText().toString());
        if (config.getDigitsSync().equalsIgnoreCase("yes")) {
            number = number.substring(1);
        }
        // The anonymous listener and getParams need a final copy of the possibly shortened number.
        final String finalNumber = number;
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                General.getInstance().getHostUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideLoadingState();

                try {
                    JSONObject object = new JSONObject(response);

                    // Unlike the password login, success here requires a state of "true". The
                    // number and the server's exist flag then go to VerifySms, and any other state
                    // shows the server's msg.
                    if (object.get("state").toString().equalsIgnoreCase("true")) {
                        Intent intent = new Intent(LoginActivity.this, VerifySms.class);
                        intent.putExtra("number", finalNumber);
                        intent.putExtra("exist", object.get("exist").toString());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "" + object.get("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed offers a retry that reruns the whole method,
                    // including showing the loading state and rereading the phone field.
                    showRetryState(new Runnable() {
                        @Override
                        public void run() {
                            sendRegisterSms();
                        }
                    });
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRetryState(new Runnable() {
                    @Override
                    public void run() {
                        sendRegisterSms();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "sendRegisterSms");
                params.put("username", finalNumber);
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        // A zero timeout and a retry count of -1 mean Volley makes one attempt and does not retry
        // on its own; further attempts come only through the retry state.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The username must be non-empty and the password at least 3 characters long, so "ab" fails.
     * Only the first failing rule shows its toast.
     */
    private boolean validateEmailLogin() {
        boolean valid = true;
        if (emailPhoneEt.getText().toString().length() > 0) {
            if (emailPassEt.getText().toString().length() > 2) {
                valid = true;
            } else {
                valid = false;
                showToast(getString(R.string.short_pw));
            }
        } else {
            showToast(getString(R.string.incorrect_username_email));
            valid = false;
        }
        return valid;
    }

    /**
     * Shows the toast notification to user.
     *
     * @param message The message to be shown in toast.
     */
    private void showToast(String message) {
        try {
            // The keyboard is hidden before the toast so it does not cover the message.
            InputMethodManager imm = (InputMethodManager) getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            View f = getCurrentFocus();
            if (null == f) {
                // With no focused view, a fresh View is used so the hide call still has a view to
                // take a window token from. Any failure here is ignored and the toast still shows.
                f = new View(this);
            }
            imm.hideSoftInputFromWindow(f.getWindowToken(), 0);
        } catch (Exception ignored) {
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

}
