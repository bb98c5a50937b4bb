/*
 * Shows an editable billing or shipping address form, fills it from the server and posts edits
 * back. onCreate reads the address type from the launching intent, adapts the layout to it and
 * calls loadAddress. The listener classes pass the server reply to fillAddress. The submit button
 * calls saveAddress, which serialises the current field values and posts them. On a shipping form,
 * loading the billing address with saveAfterFill set copies it into the fields and saves it at
 * once as the shipping address.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ir.talisa.sr.android.R;

public class ActivityAddresses extends BaseDrawerActivity {

    /**
     * Set once in onCreate and read by both fillAddress and saveAddress, so it stays this screen's
     * type even when another type's address is loaded.
     */
    String addressType;

    TextView stateView, cityView, address1View, address2View, postcodeView, phoneView, emailView, firstNameView, lastNameView, companyView;

    /**
     * Posts a getAddress request for the given type, which can differ from addressType. Both
     * listeners receive type and saveAfterFill so that a retry repeats the same request with the
     * same follow-up.
     */
    final void loadAddress(final String type, final boolean saveAfterFill) {

        showLoading();

        StringRequest postRequest = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(),
                new AddressLoadListener(ActivityAddresses.this, saveAfterFill, type),
                new AddressLoadErrorListener(ActivityAddresses.this, type, saveAfterFill)
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getAddress");
                params.put("userId", config.getUid());
                params.put("type", type);
                return params;
            }
        };
        // Turns off Volley's response cache so every load, retries included, asks the server
        // again.
        postRequest.setShouldCache(false);

        General.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Each retry calls this method again, so it sends whatever the fields hold at that moment, not
     * the values from the first attempt.
     */
    private void saveAddress() throws JSONException {

        showLoading();

        final JSONObject json = new JSONObject();

        // The saved type is the screen's addressType, not the type last loaded; this is what turns
        // a copied billing address into a shipping one.
        json.put("type", addressType);
        json.put("first_name", firstNameView.getText().toString());
        json.put("last_name", lastNameView.getText().toString());
        json.put("company", companyView.getText().toString());
        json.put("address_1", address1View.getText().toString());
        json.put("address_2", address2View.getText().toString());
        json.put("city", cityView.getText().toString());
        json.put("state", stateView.getText().toString());
        json.put("postcode", postcodeView.getText().toString());

        // Email and phone are put in for every type, although fillAddress fills them only on a
        // billing form.
        json.put("email", emailView.getText().toString());
        json.put("phone", phoneView.getText().toString());


        StringRequest postRequest = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        hideLoadingState();

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The save succeeds when the text of "status" equals "true" ignoring
                            // case, so a JSON boolean true or the string "True" both pass. A
                            // missing status key throws and lands in the catch below.
                            String status = jsonObject.get("status").toString();

                            if (status.equalsIgnoreCase("true")) {
                                Toast.makeText(ActivityAddresses.this, R.string.successfully_saved, Toast.LENGTH_LONG).show();
                                finish();
                            }
                            else {
                                // Any other status offers a retry that resubmits the form.
                                showRetryState(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            saveAddress();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // A reply that is not valid JSON or lacks a status key is handled like
                            // a rejected save.
                            showRetryState(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        saveAddress();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        showRetryState(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    saveAddress();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "setAddresses");
                params.put("userId", config.getUid());
                // The address object goes as its JSON text in a single form field named json.
                params.put("json", "" + json);
                return params;
            }
        };

        postRequest.setShouldCache(false);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Inject content layout
        addContentLayout(R.layout.addresses_activity);

        firstNameView = (TextView) findViewById(R.id.first_name_et);
        lastNameView = (TextView) findViewById(R.id.last_name_et);
        companyView = (TextView) findViewById(R.id.company_et);
        cityView = (TextView) findViewById(R.id.city_et);
        stateView = (TextView) findViewById(R.id.state_et);
        address1View = (TextView) findViewById(R.id.address_et);
        address2View = (TextView) findViewById(R.id.address2_et);
        postcodeView = (TextView) findViewById(R.id.postal_code_et);
        phoneView = (TextView) findViewById(R.id.billing_phone_et);
        emailView = (TextView) findViewById(R.id.billing_email_et);

        setupToolbar(this, getString(R.string.addresses));

        buildDrawerMenu();

        // The launching intent must carry a "type" extra; without it this yields null and the
        // equalsIgnoreCase call below throws.
        addressType = getIntent().getExtras().getString("type");

        TextView addressTypeView = (TextView) findViewById(R.id.address_type_tv);

        // Only "shipping", in any letter case, picks the shipping title; any other value, such as
        // "Billing" or "home", shows the billing title.
        if (addressType.equalsIgnoreCase("shipping")) {
            addressTypeView.setText(getString(R.string.shipping_address));
        }
        else
            addressTypeView.setText(getString(R.string.billing_address));

        // A shipping form shows a button that copies the billing address and hides the
        // billing-only group; a billing form does the reverse.
        if (addressType.equalsIgnoreCase("shipping")) {
            findViewById(R.id.request_billing).setVisibility(View.VISIBLE);
            findViewById(R.id.request_billing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // saveAfterFill true makes fillAddress write the billing values into this
                    // shipping form and then call saveAddress, which stores them under type
                    // shipping.
                    loadAddress("billing", true);
                }
            });
            findViewById(R.id.billing_extras_LL).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.request_billing).setVisibility(View.GONE);
            findViewById(R.id.billing_extras_LL).setVisibility(View.VISIBLE);
        }

        // The first load fills the form with this screen's own address type and does not save.
        loadAddress(addressType, false);

        findViewById(R.id.submit_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveAddress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from {@link #loadAddress(String, boolean)}
     * @param response Response of {@link #loadAddress(String, boolean)}
     */
    public void fillAddress(String response, boolean saveAfterFill) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // JSONObject.get throws JSONException for any missing key. A reply lacking city, for
        // instance, stops here after the fields above it are set, and AddressLoadListener offers a
        // retry. A JSON null value becomes the text "null".
        String firstName = jsonObject.get("first_name").toString();
        firstNameView.setText(firstName);

        String lastName = jsonObject.get("last_name").toString();
        lastNameView.setText(lastName);

        String company = jsonObject.get("company").toString();
        companyView.setText(company);

        String address_1 = jsonObject.get("address_1").toString();
        address1View.setText(address_1);

        String address_2 = jsonObject.get("address_2").toString();
        address2View.setText(address_2);

        String city = jsonObject.get("city").toString();
        cityView.setText(city);

        String state = jsonObject.get("state").toString();
        stateView.setText(state);

        String postcode = jsonObject.get("postcode").toString();
        postcodeView.setText(postcode);

        // This check uses the screen's addressType, not the loaded type, so copying billing into a
        // shipping form leaves phone and email untouched.
        if (addressType.equalsIgnoreCase("billing")) {

            String phone = jsonObject.get("phone").toString();
            phoneView.setText(phone);

            String email = jsonObject.get("email").toString();
            emailView.setText(email);
        }

        // The save runs only after every field is set, so it sends the freshly loaded values; its
        // JSONException also propagates to the caller.
        if (saveAfterFill)
            saveAddress();
    }
}
