/*
 * Collects a username and password, checks them locally, then posts them through the shared Volley
 * queue to the host URL. The host activity must be a BaseDrawerActivity: its loading indicator is
 * shown before the request and hidden on every reply or error. A successful reply logs the user in
 * through AppPreferences with the returned userId, stores the typed username as the user number,
 * and replaces the host with MainActivity. Any other reply shows a toast and leaves the form for
 * another try.
 */
package app.blog.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.activity.BaseDrawerActivity;
import com.sytelor.app.soorin.activity.MainActivity;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.DigitNormalizer;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-up form for the username/password login mode, shown by LoginActivity in its fragment
 * container under the tag "REGISTER_FRAG". It posts action "registerUser" and reads the reply as
 * LoginListener does: on a "true" state the user is logged in and MainActivity opens.
 */
public class RegisterFragment extends Fragment {

    EditText usernameEt, passwordEt;
    CardView submitCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment, container, false);

        usernameEt = view.findViewById(R.id.register_username_et);
        passwordEt = view.findViewById(R.id.register_password_et);
        submitCard = view.findViewById(R.id.register_submit_card);

        // The stored primary colour has "#" prepended here before Color.parseColor reads it.
        submitCard.setCardBackgroundColor(Color.parseColor("#" + AppPreferences.getInstance(getActivity()).getPrimaryColor()));
        submitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a form that passes validateRegister sends a request, so an empty username
                // or a short password never leaves the device.
                if (validateRegister()) {
                    registerUser(usernameEt.getText().toString(), passwordEt.getText().toString());
                }
            }
        });

        return view;
    }

    /**
     * Same rules as LoginActivity's login form: a non-empty username and a password of at least 3
     * characters, with at most one toast.
     */
    private boolean validateRegister() {
        if (usernameEt.getText().toString().length() == 0) {
            showToast(getString(R.string.incorrect_username_email));
            return false;
        }
        if (passwordEt.getText().toString().length() < 3) {
            showToast(getString(R.string.short_pw));
            return false;
        }
        return true;
    }

    private void registerUser(final String username, final String password) {

        // The host is read once and captured, so both callbacks can hide its loading state even if
        // this fragment has been detached by then.
        final BaseDrawerActivity host = (BaseDrawerActivity) getActivity();
        host.showLoading();
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                General.getInstance().getHostUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                host.hideLoadingState();
                // After the loader is hidden, a detached fragment stops here, because getString
                // and startActivity need an attached activity.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // state may be a JSON boolean or a string. toString followed by
                    // equalsIgnoreCase accepts true, "true" and "TRUE" alike.
                    if (responseObj.get("state").toString().equalsIgnoreCase("true")) {
                        AppPreferences pref = AppPreferences.getInstance(getActivity());
                        pref.login(responseObj.get("userId").toString());
                        pref.setUserNumber(username);
                        showToast(getString(R.string.successfully_logged));
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        // Closes the host activity so that Back does not return to the sign-up
                        // form.
                        getActivity().finish();
                    } else {
                        String err = getString(R.string.registeration_failed);
                        // The server message is appended only when "msg" exists and is not JSON null.
                        if (!responseObj.isNull("msg"))
                            err += " : " + responseObj.get("msg").toString();
                        showToast(err);
                    }
                } catch (Exception e) {
                    // A reply that is not JSON, or a success reply without userId, lands here and
                    // shows the connection-failed toast.
                    showToast(getString(R.string.connection_failed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                host.hideLoadingState();
                if (getActivity() != null) {
                    showToast(getString(R.string.connection_failed));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "registerUser");
                // Digits are normalized only in the request, so the username saved by
                // pref.setUserNumber keeps its digits exactly as typed.
                params.put("username", DigitNormalizer.normalize(username));
                params.put("code", "");
                params.put("password", DigitNormalizer.normalize(password));
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        // No automatic resend, as in VerifySms: a second registerUser for the same name would be
        // refused.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Uses getActivity(), so it must run while the fragment is attached; the reply handlers check
     * this first.
     */
    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
