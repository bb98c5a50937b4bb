/*
 * Shows cart lines with image, title, formatted unit price and count, and turns the plus, minus
 * and remove buttons into new counts. Every count change goes through changeCount, which writes
 * the count to AppPreferences and then asks the hosting ActivityCart to reload. The screen is
 * therefore rebuilt from stored data; this adapter never edits its own list. getTotalPrice and
 * getCheckoutItems read the same list, so they reflect the last list handed in through the
 * constructor or setItems.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sytelor.app.soorin.activity.ActivityCart;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.PriceFormatter;

import app.model.ProductVariant;

import ir.talisa.sr.android.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the cart lines that ActivityCart.loadCart reads into ProductVariant (variation and
 * variationId are null when not a variation). Changing a count saves it and reloads the cart
 * screen; a count of 0 removes the line.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    List<ProductVariant> items;
    Context context;

    /**
     * context must be the ActivityCart showing the list, because a count change reloads it.
     */
    public CartAdapter(Context context, List<ProductVariant> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<ProductVariant> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The charged unit price: the sale price, or the regular price when no sale price is stored.
     */
    private String unitPrice(ProductVariant item) {
        if (item.salePrice != null && item.salePrice.length() > 0)
            return item.salePrice;
        return item.regularPrice;
    }

    /**
     * count is stored as text. A null or non-numeric value reads as 0, so such a line adds nothing
     * to the total and is sent with count 0. For example "3" gives 3, while "x" or null gives 0.
     */
    private int countOf(ProductVariant item) {
        try {
            return Integer.parseInt(item.count);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sum of unit price times count over all lines, as plain digits ("0" for an empty cart).
     * A price that is not a number counts as 0.
     */
    public String getTotalPrice() {
        double total = 0;
        for (ProductVariant item : items) {
            try {
                // Example: a sale price of "12000" with count "2" adds 24000. A price that will
                // not parse is caught here, so the loop goes on with the next line.
                total += Double.parseDouble(unitPrice(item)) * countOf(item);
            } catch (Exception ignored) {
            }
        }
        // Rounded to a whole number, so a sum of 1999.5 becomes "2000".
        return String.valueOf(Math.round(total));
    }

    /**
     * One object per line with item_id and count, and variation_id for a variation.
     */
    public JSONArray getCheckoutItems() {
        JSONArray array = new JSONArray();
        for (ProductVariant item : items) {
            try {
                JSONObject object = new JSONObject();
                object.put("item_id", item.itemId);
                // The count is sent as the number parsed by countOf, not as the stored text.
                object.put("count", countOf(item));
                if (item.variationId != null)
                    object.put("variation_id", item.variationId);
                array.put(object);
            } catch (JSONException e) {
                // A line that fails to build is left out, and the remaining lines still go into
                // the array.
                e.printStackTrace();
            }
        }
        return array;
    }

    private void changeCount(int position, int count) {
        ProductVariant item = items.get(position);
        try {
            // Passes the line's variation alongside its item id; variation is null for a plain
            // product.
            AppPreferences.getInstance(context).setCartItemCount(item.itemId, count, item.variation);
        } catch (JSONException e) {
            e.printStackTrace();
            // When saving fails, the cart is not reloaded, so the screen keeps showing the old
            // count.
            return;
        }
        ((ActivityCart) context).loadCart();
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, int position) {
        final ProductVariant item = items.get(position);
        AppPreferences p = AppPreferences.getInstance(context);

        holder.title.setText(item.title);
        // Shows the unit price, not the line total, followed by the store currency.
        holder.price.setText(PriceFormatter.format(unitPrice(item)) + " " + p.getCurrency());
        holder.count.setText(item.count);
        Glide.with(context).load(item.imageUrl).into(holder.image);

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // rows can move after binding. NO_POSITION means the row is not currently laid
                // out, and the click is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    changeCount(pos, countOf(items.get(pos)) + 1);
            }
        });

        // Lowering a count of 1 removes the line.
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    changeCount(pos, Math.max(countOf(items.get(pos)) - 1, 0));
            }
        });

        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    changeCount(pos, 0);
            }
        });
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup os, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.cart_item_row, os, false);
        return new CartViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CartViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView price;
        TextView count;
        View plus;
        View minus;
        View remove;

        public CartViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.cart_item_image);
            title = (TextView) v.findViewById(R.id.cart_item_title);
            price = (TextView) v.findViewById(R.id.cart_item_price);
            count = (TextView) v.findViewById(R.id.cart_item_count);
            plus = v.findViewById(R.id.cart_item_plus);
            minus = v.findViewById(R.id.cart_item_minus);
            remove = v.findViewById(R.id.cart_item_remove);
        }
    }
}
