/*
 * Shows the wallet balance of the user identified by config's uid and links to account pages.
 * onCreate colours the two cards, shows "-" as a placeholder and calls fetchWalletData, which
 * posts getWalletData. A successful reply fills in the formatted amount with the currency and only
 * then attaches click listeners that open the returned account URL in a browser, so before that
 * tapping the cards does nothing. A network failure or an unreadable reply offers a retry that
 * calls fetchWalletData again.
 */
package com.sytelor.app.soorin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.General;
import com.sytelor.app.soorin.utils.PriceFormatter;

import ir.talisa.sr.android.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletActivity extends BaseDrawerActivity {

    TextView amountTv;
    CardView chargeWalletCard, walletActionsCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_wallet);
        buildDrawerMenu();
        setupToolbar(this, getString(R.string.wallet));
        amountTv = (TextView) findViewById(R.id.amount_tv);
        chargeWalletCard = (CardView) findViewById(R.id.card_charge_wallet);
        walletActionsCard = (CardView) findViewById(R.id.card_wallet_actions);
        // A '#' is prepended, so the configured colour must be bare hex digits for
        // Color.parseColor.
        chargeWalletCard.setCardBackgroundColor(Color.parseColor("#"+ config.getPrimaryColor()));
        walletActionsCard.setCardBackgroundColor(Color.parseColor("#"+ config.getPrimaryColor()));

        // Placeholder until the server reply arrives; it stays if no attempt succeeds.
        amountTv.setText("-");
        fetchWalletData();
    }

    private void fetchWalletData() {
        showLoading();
        StringRequest walletRequest = new StringRequest(Request.Method.POST,
                General.getInstance().getHostUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoadingState();
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // A missing "amount" key throws JSONException and leads to the retry
                            // state below.
                            String amount = responseObj.get("amount").toString();

                            // Example: {"amount":""} becomes "0", so the label shows the formatted
                            // zero plus the currency rather than the currency alone.
                            if(amount.equalsIgnoreCase(""))
                                amount = "0";
                            amountTv.setText(PriceFormatter.format(amount)+" "+config.getCurrency());
                            // Read after the amount is displayed, so a reply lacking "myaccount"
                            // still shows the balance but leaves the cards without listeners and
                            // offers a retry.
                            final String myAccountUrl = responseObj.get("myaccount").toString();
                            chargeWalletCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The query is appended with '?', so the returned URL is used
                                    // as a bare base; ref differs between the two cards (add here,
                                    // wallet below) and both pass config's uid.
                                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( myAccountUrl+"?ref=add&verify-token-xda="+config.getUid() ) );
                                    startActivity( browse );
                                }
                            });
                            walletActionsCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( myAccountUrl+"?ref=wallet&verify-token-xda="+config.getUid() ) );
                                    startActivity( browse );
                                }
                            });
                        }
                        catch (Exception e){
                            showRetryState(new Runnable() {
                                @Override
                                public void run() {
                                    fetchWalletData();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Hides loading before offering the retry, as the success path also does.
                        hideLoadingState();
                        showRetryState(new Runnable() {
                            @Override
                            public void run() {
                                fetchWalletData();
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getWalletData");
                params.put("userId", config.getUid());
                return params;
            }
        };
        // Caching is off so a retry fetches a fresh balance; unlike the VerifySms requests,
        // Volley's default retry policy is kept.
        walletRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(walletRequest);
    }
}
