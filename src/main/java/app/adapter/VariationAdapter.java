/*
 * Lists a product's variations, each with an attribute label, its prices and a buy card.
 * onBindViewHolder builds the label from the variation's JSON attributes, shows either a
 * struck-through regular price beside a sale price or only the regular price, and wires the buy
 * card. A tap adds one unit of that variation to the cart held by AppPreferences, keyed by product
 * id and label, then opens ActivityCart and finishes the current screen. The product id, name and
 * image given to the constructor are shared by every row.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.ActivityCart;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.PriceFormatter;

import app.model.VariationGroup;

import ir.talisa.sr.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VariationAdapter extends RecyclerView.Adapter<VariationAdapter.VariationViewHolder> {

    List<VariationGroup> variations;
    Context context;
    String productId;
    String productName;
    String productImage;

    public VariationAdapter(Context context, List<VariationGroup> variations, String productId, String productImage, String productName) {
        this.context = context;
        this.variations = variations;
        this.productId = productId;
        this.productName = productName;
        this.productImage = productImage;
    }

    @Override
    public void onBindViewHolder(VariationAdapter.VariationViewHolder holder, int position) {
        final VariationGroup group = variations.get(position);
        // OR-ing in the strike-through flag keeps the paint's other flags and changes nothing when
        // a recycled view already has it; the visibility set below decides whether the view shows.
        holder.regularPrice.setPaintFlags(holder.regularPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        AppPreferences p = AppPreferences.getInstance(context);

        // p_label starts empty so that a JSON failure part way through still leaves the pairs read
        // so far.
        String p_label = "";

        try {
            for (int i = 0; i < group.attributes.length(); i++) {
                JSONObject object = group.attributes.getJSONObject(i);
                String value = object.getString("value");
                String key = object.get("key").toString();

                try {
                    // Both strings are URL-decoded as UTF-8, so a "+" or "%20" in them becomes a
                    // space.
                    key = URLDecoder.decode(key, StandardCharsets.UTF_8.name());
                    value = URLDecoder.decode(value, StandardCharsets.UTF_8.name());

                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // a stray "%" leaves the text as it came
                    e.printStackTrace();
                }


                // The prefixes are cut by length: "attribute_pa_color" loses 13 characters to
                // become "color", and "attribute_size" loses 10 to become "size". A key stripped
                // by the first test no longer contains "attribute_", so the second test leaves it
                // alone.
                if (key.contains("attribute_pa_"))
                    key = key.substring(13);

                if (key.contains("attribute_"))
                    key = key.substring(10);

                // Pairs with an empty value are left out, and the rest are joined with " - ". For
                // example, size L and color Red give "size:L - color:Red".
                if (value.length() > 0) {
                    if (p_label.length() == 0)
                        p_label = key + ":" + value;
                    else
                        p_label += " - " + key + ":" + value;
                }
            }
            holder.itemName.setText(p_label);
        } catch (JSONException e) {
            e.printStackTrace();
            // the row shows the label its cart line is keyed by, not a recycled row's
            holder.itemName.setText(p_label);
        }

        // The string "true" in onSale means on sale: the regular price is shown struck through
        // beside the sale price. Otherwise only the regular price is shown.
        if (group.onSale.equalsIgnoreCase("true")) {
            holder.regularPrice.setVisibility(View.VISIBLE);
            holder.regularPrice.setText("" + PriceFormatter.format(group.regularPrice) + " " + p.getCurrency());
            holder.salePrice.setText("" + PriceFormatter.format(group.salePrice) + " " + p.getCurrency());
        } else {
            holder.regularPrice.setVisibility(View.GONE);
            holder.salePrice.setText("" + PriceFormatter.format(group.regularPrice) + " " + p.getCurrency());
        }

        // A final copy of the label lets the click listener capture it; it is also the cart key
        // for this variation.
        final String label = p_label;

        holder.buyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppPreferences p = AppPreferences.getInstance(context);

                    // When isInCart reports this product and label already present, the count is
                    // raised by one instead of adding a second line.
                    if (p.isInCart("" + productId, "" + label)) {
                        p.addToCartCount("" + productId, 1, "" + label);
                    } else {
                        // The charged price is the sale price when on sale and the regular price
                        // otherwise, which is always passed as the regular price too.
                        String price = group.regularPrice;
                        if (group.onSale.equalsIgnoreCase("true"))
                            price = group.salePrice;
                        // The cart title joins the product name and label, for example "Shirt -
                        // size:L", and the label and variation id are stored with the line.
                        p.addToCart(productId, productName + " - " + label, productImage, group.regularPrice, price, 1, "" + label, group.variationId);


                    }
                    // After the cart opens, the current screen is finished; this needs the
                    // adapter's context to be an Activity, or the cast throws ClassCastException.
                    Intent cart = new Intent(context, ActivityCart.class);
                    context.startActivity(cart);
                    ((Activity) context).finish();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public VariationAdapter.VariationViewHolder onCreateViewHolder(ViewGroup os, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.variation_row, os, false);
        return new VariationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return variations.size();
    }

    public class VariationViewHolder extends RecyclerView.ViewHolder {

        public TextView itemName;
        public TextView salePrice;
        public TextView regularPrice;
        public CardView buyCard;


        public VariationViewHolder(View v) {
            super(v);
            itemName = (TextView) v.findViewById(R.id.item_name);
            salePrice = (TextView) v.findViewById(R.id.item_sale_price);
            regularPrice = (TextView) v.findViewById(R.id.item_regular_price);
            buyCard = (CardView) v.findViewById(R.id.card_buy);
        }


    }
}
