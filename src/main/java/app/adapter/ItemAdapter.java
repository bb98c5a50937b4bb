/*
 * Shows order line items from Attribute values in item_row views: the unescaped name, a count
 * inserted into a template string, an optional price followed by the stored currency, and a
 * thumbnail. The currency and the default image are read from AppPreferences on each bind.
 * Whichever of the three image sources is chosen, Glide decodes it at 90 by 90 pixels, so rows
 * stay the same size.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Attribute;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.soorin.utils.AppPreferences;

import org.apache.commons.lang3.StringEscapeUtils;

import ir.talisa.sr.android.R;

import java.util.List;

/**
 * Line-item rows built from Attribute, as OrderAdapter fills them.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    Context context;
    List<Attribute> items;

    public ItemAdapter(Context context, List<Attribute> items) {
        this.context = context;

        this.items = items;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Attribute currentItem = items.get(position);
        AppPreferences app = AppPreferences.getInstance(context);
        // Names may contain HTML entities; for example "&amp;" is shown as "&".
        holder.nameText.setText(StringEscapeUtils.unescapeHtml4(currentItem.name));

        // String.replace swaps every "x" in the template, not only the placeholder. For a template
        // such as "x items" and a count of "3", the result is "3 items". Any other letter x in the
        // translated text would be replaced as well.
        holder.countText.setText(context.getString(R.string.amount_x_item).replace("x", currentItem.count));

        // An empty price hides the price view; price must not be null.
        if (currentItem.price.length() > 0) {
            holder.priceText.setVisibility(View.VISIBLE);
            // The price is shown exactly as stored, with only a space and the currency appended;
            // no number formatting is applied here.
            holder.priceText.setText(currentItem.price + " " + app.getCurrency());
        } else {
            holder.priceText.setVisibility(View.GONE);
        }

        // Item image, then the default image, then the bundled placeholder
        if (currentItem.image.length() > 0 && !currentItem.image.equalsIgnoreCase("false")) {
            Glide.with(context)
                    .load(currentItem.image)
                    .apply(new RequestOptions().override(90, 90))
                    .into(holder.imageView);
        } else if (app.getDefImg().length() > 0) {
            Glide.with(context)
                    .load(app.getDefImg())
                    .apply(new RequestOptions().override(90, 90))
                    .into(holder.imageView);
        } else {
            Glide.with(context)
                    .load(R.drawable.no_image_available)
                    .apply(new RequestOptions().override(90, 90))
                    .into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row, parent, false));
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, countText, priceText;
        public ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.item_name);
            countText = (TextView) itemView.findViewById(R.id.item_count);
            priceText = (TextView) itemView.findViewById(R.id.item_price);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
        }
    }

}
