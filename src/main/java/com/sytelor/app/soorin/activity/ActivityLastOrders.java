/*
 * Fetches the past orders for the user id held in config and lists them. loadOrders shows a
 * loading state, posts action getUserOrders to the host URL through the shared Volley queue, and
 * turns each element of the JSON array reply into a ProductInfo row for OrderAdapter. A malformed
 * reply or a network error shows a retry state whose action calls loadOrders again.
 */
package com.sytelor.app.soorin.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OrderAdapter;
import app.model.ProductInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.utils.General;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLastOrders extends BaseDrawerActivity {

    RecyclerView ordersRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentLayout(R.layout.activity_last_orders);

        ordersRecycler = findViewById(R.id.last_orders_recycler);

        setupToolbar(this, getString(R.string.last_orders));

        buildDrawerMenu();

        loadOrders();

    }

    /**
     * Also re-run by the retry action, and each run builds a fresh adapter.
     */
    void loadOrders() {

        showLoading();

        StringRequest postRequest = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                hideLoadingState();

                try {
                    List<ProductInfo> listOrders = new ArrayList<>();

                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        ProductInfo order = new ProductInfo();
                        order.id = jsonObject.get("order_id").toString();
                        // Items stay as a raw JSONArray for the adapter to read.
                        order.items = jsonObject.getJSONArray("items");
                        order.status = jsonObject.get("status").toString();
                        order.total = jsonObject.get("total").toString();
                        order.name = jsonObject.get("order_name").toString();
                        // The downloadable flag is kept as text exactly as the server sent it.
                        order.downloadable = jsonObject.get("is_downloadable").toString();

                        listOrders.add(order);

                    }


                    // An empty reply still sets an adapter, which shows an empty list with no
                    // separate message.
                    ordersRecycler.setLayoutManager(new LinearLayoutManager(ActivityLastOrders.this, RecyclerView.VERTICAL, false));
                    ordersRecycler.setAdapter(new OrderAdapter(ActivityLastOrders.this, listOrders));

                } catch (JSONException e) {
                    e.printStackTrace();

                    showRetryState(new Runnable() {
                        @Override
                        public void run() {
                            loadOrders();
                        }
                    });
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The loading state is cleared before the retry state appears, matching the
                // success path.
                hideLoadingState();

                showRetryState(new Runnable() {
                    @Override
                    public void run() {
                        loadOrders();
                    }
                });
            }
        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getUserOrders");
                params.put("userId", config.getUid());
                return params;
            }
        };

        // Caching is off, so each load or retry fetches current orders.
        postRequest.setShouldCache(false);

        General.getInstance().addToRequestQueue(postRequest);


    }


}
