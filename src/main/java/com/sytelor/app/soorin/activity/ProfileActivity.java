/*
 * Lets a signed-in user view and edit profile fields stored on the app's backend. For
 * WooCommerce-enabled configs it also opens the downloads, past-orders and address screens.
 * onCreate binds the views and listeners, then calls loadProfile, which POSTs action
 * getProfileDetails and fills the four EditTexts from the reply. The submit card checks the email
 * and calls saveProfile, which POSTs the current field values with setProfileDetails and on
 * success reloads the profile. Both requests use the host URL and queue from General and the user
 * id from config, and on any failure they show the base activity's retry state, which reruns the
 * same call.
 */
package com.sytelor.app.soorin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends BaseDrawerActivity {
    /**
     * Form fields that loadProfile fills and saveProfile's getParams reads; onCreate binds them
     * before either request is sent.
     */
    EditText emailEt, familyEt,nameEt,displayNameEt;
    CardView submitCard,downloadsCard,lastOrdersCard,addressesCard;


    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // The content layout must be added before any findViewById below, or those lookups return
        // null and the later setters throw.
        addContentLayout(R.layout.profile_activity);

        submitCard = (CardView) findViewById(R.id.submit_card);
        // Precondition: getPrimaryColor returns hex digits without a leading '#', such as "FF5722"
        // becoming "#FF5722", because parseColor throws IllegalArgumentException on anything it
        // cannot read.
        submitCard.setCardBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));

        emailEt = (EditText) findViewById(R.id.email_et);
        familyEt = (EditText) findViewById(R.id.family_et);
        nameEt= (EditText) findViewById(R.id.name_et);
        displayNameEt= (EditText) findViewById(R.id.display_name_et);
        downloadsCard = (CardView) findViewById(R.id.card_downloads);
        lastOrdersCard = (CardView) findViewById(R.id.card_last_orders);
        addressesCard = (CardView) findViewById(R.id.card_addresses);
        // The three shop cards are shown and wired only when WooCommerce is enabled; otherwise
        // they are set to GONE so they take no space in the layout.
        if (config.isWooCommerceEnabled()) {
            downloadsCard.setVisibility(View.VISIBLE);
            downloadsCard.setCardBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));
            downloadsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProfileActivity.this, ActivityDownloads.class));
                }
            });
            lastOrdersCard.setVisibility(View.VISIBLE);
            lastOrdersCard.setCardBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));
            lastOrdersCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProfileActivity.this, ActivityLastOrders.class));
                }
            });


            addressesCard.setVisibility(View.VISIBLE);
            addressesCard.setCardBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));
            addressesCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new dialog is built on each tap. Its yes button only closes it, while each
                    // address card opens ActivityAddresses with a "type" extra of "shipping" or
                    // "billing" and then closes the dialog.
                    final Dialog dialog = new Dialog(ProfileActivity.this);
                    dialog.setContentView(R.layout.dialog_select_address);
                    dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                        }
                    });
                    dialog.findViewById(R.id.card_shipping_address).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =  new Intent(ProfileActivity.this, ActivityAddresses.class);
                            intent.putExtra("type","shipping");
                            startActivity(intent);
                            dialog.dismiss();

                        }
                    });
                    dialog.findViewById(R.id.card_billing_address).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =  new Intent(ProfileActivity.this, ActivityAddresses.class);
                            intent.putExtra("type","billing");
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });

                    // A transparent window background leaves only what the dialog layout itself
                    // draws visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                }
            });

        } else {
            downloadsCard.setVisibility(View.GONE);
            lastOrdersCard.setVisibility(View.GONE);
            addressesCard.setVisibility(View.GONE);
        }
        submitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // An empty email goes straight to saveProfile. Only a non-empty email must pass
                // isValidEmail, and one that fails shows a toast and sends nothing.
                if(!emailEt.getText().toString().isEmpty())
                    if (!isValidEmail(emailEt.getText().toString())){
                        Toast.makeText(ProfileActivity.this,R.string.please_enter_email_correct,Toast.LENGTH_SHORT).show();
                        return;

                    }

                saveProfile();
            }
        });
        submitCard.setCardBackgroundColor(Color.parseColor("#" + config.getPrimaryColor()));

        setupToolbar(this, getString(R.string.profile));
        buildDrawerMenu();

        // Called last so every field and listener exists before the response writes into the
        // fields.
        loadProfile();


    }



    /**
     * Fetches the profile fields for config.getUid() and writes them into the form. Status is
     * compared as text, so both a JSON true and the string "true" count as success. A missing key
     * or an unparsable body throws into the catch, and that case, a false status and a network
     * error all show the retry state, whose Runnable calls loadProfile again.
     */
    private void loadProfile() {
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                hideLoadingState();
                try {

                    JSONObject object = new JSONObject(response);
                    if (object.get("status").toString().equalsIgnoreCase("true")) {
                        String email = object.get("email").toString();
                        String name = object.get("name").toString();
                        String family = object.get("family").toString();
                        String displayName = object.get("display_name").toString();

                        // Only a non-empty email replaces the cached one, so a blank server value
                        // leaves config's email unchanged while the field is still set to blank.
                        if (email.length()>0){
                            config.setUserEmail(email);
                        }
                        emailEt.setText(email);

                        nameEt.setText(name);

                        familyEt.setText(family);
                        displayNameEt.setText(displayName);
                    } else {

                        hideLoadingState();
                        showRetryState(new Runnable() {
                            @Override
                            public void run() {
                                loadProfile();

                            }
                        });

                    }


                } catch (Exception ignored) {
                    showRetryState(new Runnable() {
                        @Override
                        public void run() {
                            loadProfile();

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
                        loadProfile();

                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getProfileDetails");
                params.put("userId", config.getUid());
                return params;
            }

        };
        // The response is not cached, and the negative retry count means Volley sends this POST
        // once and never resends it by itself; the only resend is the user-triggered retry.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the current form values with action setProfileDetails. On success it caches the typed
     * email in config, even when empty, shows a toast and calls loadProfile so the form shows what
     * the server stored. Failures show a retry state that calls saveProfile again, which reads the
     * fields afresh.
     */
    private void saveProfile() {
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                hideLoadingState();
                try {

                    JSONObject object = new JSONObject(response);
                    if (object.get("status").toString().equalsIgnoreCase("true")) {
                        config.setUserEmail(emailEt.getText().toString());
                        Toast.makeText(ProfileActivity.this, R.string.your_data_saved_successfully, Toast.LENGTH_SHORT).show();
                        loadProfile();

                    } else {

                        showRetryState(new Runnable() {
                            @Override
                            public void run() {
                                saveProfile();

                            }
                        });

                    }


                } catch (Exception ignored) {
                    showRetryState(new Runnable() {
                        @Override
                        public void run() {
                            saveProfile();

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
                        saveProfile();

                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley asks for these parameters when it builds the request body, so the values
                // are read from the fields at send time, not at the moment the submit card was
                // tapped.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "setProfileDetails");
                params.put("userId", config.getUid());
                params.put("name", nameEt.getText().toString());
                params.put("family", familyEt.getText().toString());
                params.put("email", emailEt.getText().toString());

                params.put("display_name", displayNameEt.getText().toString());

                return params;
            }

        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(request);
    }
}
