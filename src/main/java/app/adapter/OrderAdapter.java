/*
 * Lists ProductInfo orders in orders_row views, each showing its name, its total with the
 * currency, a localized status and a nested RecyclerView of line items built from the order's JSON
 * array. The status decides whether a pay button or a download card appears. Tapping pay posts a
 * goPay action with the order id through the shared Volley queue from General; on success the
 * returned redirect link opens in a browser. Payment needs the context to be a BaseDrawerActivity,
 * because it uses that activity's loading and retry states.
 */
package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.soorin.activity.ActivityDownloads;
import com.sytelor.app.soorin.activity.BaseDrawerActivity;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.General;

import app.model.Attribute;
import app.model.ProductInfo;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's orders, each with its status, total and line items.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    Context context;
    /**
     * Held by reference; this adapter only reads it.
     */
    List<ProductInfo> orders;

    public OrderAdapter(Context context, List<ProductInfo> orders) {
        this.context = context;

        this.orders = orders;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        final ProductInfo currentOrder = orders.get(position);
        holder.orderNameText.setText(currentOrder.name);
        // The total is shown exactly as given, with no price formatting, followed by the currency
        // from AppPreferences.
        holder.priceText.setText(currentOrder.total + " " + AppPreferences.getInstance(context).getCurrency());
        holder.statusText.setText(currentOrder.status);

        // pending, completed and processing are compared case-sensitively, while the other
        // statuses ignore case. An unmatched status keeps the raw status text set just above,
        // with no pay button or download card.
        if (currentOrder.status.equals("pending")) {
            holder.payButton.setVisibility(View.VISIBLE);
            // The listener captures this order's id. Every other branch hides the button, so an
            // old listener left on a recycled row can't be tapped.
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPayment(currentOrder.id);
                }
            });
            holder.statusText.setText(R.string.pending);
            holder.downloadCard.setVisibility(View.GONE);
        } else if (currentOrder.status.equals("completed")) {
            holder.payButton.setVisibility(View.GONE);
            holder.statusText.setText(R.string.paid);

            // Downloads are offered only for completed or processing orders whose downloadable is
            // "true" in any case; a null value is allowed.
            holder.downloadCard.setVisibility(View.GONE);
            if (currentOrder.downloadable != null && currentOrder.downloadable.equalsIgnoreCase("true")) {
                holder.downloadCard.setVisibility(View.VISIBLE);
                holder.downloadCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No extras are put on this intent, so the downloads screen opens the same
                        // way whichever order was tapped.
                        context.startActivity(new Intent(context, ActivityDownloads.class));
                    }
                });
            }

        } else if (currentOrder.status.equals("processing")) {
            holder.payButton.setVisibility(View.GONE);
            holder.statusText.setText(R.string.processing);

            holder.downloadCard.setVisibility(View.GONE);
            if (currentOrder.downloadable != null && currentOrder.downloadable.equalsIgnoreCase("true")) {
                holder.downloadCard.setVisibility(View.VISIBLE);
                holder.downloadCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ActivityDownloads.class));
                    }
                });
            }

        } else if (currentOrder.status.equalsIgnoreCase("cancelled")) {
            holder.payButton.setVisibility(View.GONE);
            holder.statusText.setText(R.string.cancelled);
            holder.downloadCard.setVisibility(View.GONE);
        } else if (currentOrder.status.equalsIgnoreCase("on-hold")) {
            holder.payButton.setVisibility(View.GONE);
            holder.statusText.setText(R.string.on_hold);
            holder.downloadCard.setVisibility(View.GONE);
        } else if (currentOrder.status.equalsIgnoreCase("refunded")) {
            holder.payButton.setVisibility(View.GONE);
            holder.statusText.setText(R.string.refunded);
            holder.downloadCard.setVisibility(View.GONE);
        } else if (currentOrder.status.equalsIgnoreCase("failed")) {
            holder.payButton.setVisibility(View.GONE);
            holder.statusText.setText(R.string.failed);
            holder.downloadCard.setVisibility(View.GONE);
        } else {
            holder.payButton.setVisibility(View.GONE);
            holder.downloadCard.setVisibility(View.GONE);
        }

        // Each line item must have name, count, price and image keys. A missing key throws
        // JSONException, and this row's nested list is then emptied. A fresh layout manager and
        // ItemAdapter are set on every bind.
        try {
            JSONArray jsonArray = currentOrder.items;
            List<Attribute> attributes = new ArrayList<>();
            // An empty array still reaches the adapter step, so the nested list is set to an
            // ItemAdapter with no rows.
            for (int i = 0; i < jsonArray.length(); i++) {
                Attribute attribute = new Attribute();
                JSONObject obj = jsonArray.getJSONObject(i);
                // get(...).toString() accepts any JSON type. A numeric count 2 becomes "2", and a
                // JSON null becomes the text "null".
                attribute.name = obj.get("name").toString();
                attribute.count = obj.get("count").toString();
                attribute.price = obj.get("price").toString();
                attribute.image = obj.get("image").toString();
                attributes.add(attribute);
            }
            // Each bind creates a new adapter, so the nested list is rebuilt from the current
            // order and no items carry over from a recycled row.
            holder.itemsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            holder.itemsRecycler.setAdapter(new ItemAdapter(context, attributes));
        } catch (JSONException e) {
            e.printStackTrace();
            holder.itemsRecycler.setAdapter(null);
        }

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(context).inflate(R.layout.orders_row, parent, false));
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView orderNameText, priceText, statusText, payButton;
        public RecyclerView itemsRecycler;
        public CardView downloadCard;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderNameText = (TextView) itemView.findViewById(R.id.order_name);
            itemsRecycler = (RecyclerView) itemView.findViewById(R.id.items_recycler);
            priceText = (TextView) itemView.findViewById(R.id.price);
            statusText = (TextView) itemView.findViewById(R.id.status_pardakht);
            payButton = (TextView) itemView.findViewById(R.id.pay_order);
            downloadCard = (CardView) itemView.findViewById(R.id.card_download);
        }
    }

    // Asks the server for a payment gateway link and opens it in the default browser
    private void requestPayment(final String orderId) {
        ((BaseDrawerActivity) context).showLoading();
        // A POST to General's host URL. The form fields come from getParams below, and the reply
        // is handled as a raw string.
        StringRequest newsRequest = new StringRequest(Request.Method.POST, General.getInstance().getHostUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ((BaseDrawerActivity) context).hideLoadingState();
                Intent createRoom = null;
                try {
                    JSONObject obj = new JSONObject(response);
                    // status is compared as text, so both a JSON boolean true and the string
                    // "true" in any case pass the check.
                    if (obj.get("status").toString().equalsIgnoreCase("true")) {
                        createRoom = new Intent();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                        // No browser: nothing opens. No default one: the chooser opens.
                        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfo == null)
                            return;

                        // When status is true, the reply must also carry redirect. Otherwise a
                        // JSONException is thrown here, and no page opens.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.get("redirect").toString()));
                        if (!resolveInfo.activityInfo.packageName.equals("android"))
                            intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                        context.startActivity(intent);
                    } else {
                        // Any other status shows a fixed error toast and opens nothing.
                        Toast.makeText(context, "ارسال به درگاه با خطا مواجه شد!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that isn't valid JSON, or that has no status, ends here. The loading
                    // state was already hidden at the start of onResponse, and only a stack trace
                    // is logged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ((BaseDrawerActivity) context).showRetryState(new Runnable() {
                    @Override
                    public void run() {
                        requestPayment(orderId);
                    }
                });
                Toast.makeText(context, "عملیات با خطا مواجه شد!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "goPay");
                params.put("orderId", orderId);
                return params;
            }
        };
        // Caching is turned off so that each payment attempt gets a fresh reply from the server
        // instead of an earlier stored one.
        newsRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(newsRequest);
    }

}
