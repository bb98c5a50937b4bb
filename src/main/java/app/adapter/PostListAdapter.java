/*
 * Shows posts or products as cards, choosing one of four row layouts from the isWoo flag and the
 * product or blog poster style setting. Each bind sets the unescaped title, loads the item image
 * or a fallback, and on tap starts SingleActivity with the item's id, type and woo flag. For
 * products whose layout has a price view, the bind also fills the price block. It sets the price
 * text, its color and a discount badge from the item's stock, offer and price strings, and takes
 * the currency from the preferences.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.model.Order;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.PriceFormatter;

import ir.talisa.sr.android.R;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PostViewHolder> {
    Context context;
    /**
     * Chooses both the layout family in onCreateViewHolder and whether onBindViewHolder fills the
     * price block.
     */
    boolean isWoo = false;
    List<Order> items;
    /**
     * Cached at construction for the layout choice. onBindViewHolder fetches the instance again
     * instead of using this field.
     */
    AppPreferences settings;

    public PostListAdapter(Context context, List<Order> items, boolean isWoo) {
        this.context = context;
        this.items = items;
        this.isWoo = isWoo;
        settings = AppPreferences.getInstance(context);
    }

    @Override
    public PostListAdapter.PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.isWoo) {
            // Any value other than "style_two", compared without regard to case, gives the first
            // layout. The setting is read each time a holder is created, so rows inflated before a
            // change keep their layout.
            if (settings.getProductPoster().equalsIgnoreCase("style_two")) {
                return new PostViewHolder(LayoutInflater.from(this.context).inflate(R.layout.product_main_recycler_item_2, parent, false));
            }
            return new PostViewHolder(LayoutInflater.from(this.context).inflate(R.layout.product_main_recycler_item, parent, false));
        } else if (settings.getBlogPoster().equalsIgnoreCase("style_two")) {
            return new PostViewHolder(LayoutInflater.from(this.context).inflate(R.layout.blog_main_recycler_item_2, parent, false));
        } else {
            return new PostViewHolder(LayoutInflater.from(this.context).inflate(R.layout.blog_main_recycler_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(PostListAdapter.PostViewHolder holder, int position) {
        AppPreferences appPreferences = AppPreferences.getInstance(this.context);
        final Order item = this.items.get(position);
        holder.title.setText(StringEscapeUtils.unescapeHtml4(item.title));
        // image must not be null, since trim() runs outside any try. A blank image falls back
        // to the default image setting, then to the bundled no_image_available drawable.
        if (item.image.trim().length() > 0) {
            // The spinner in the primary color is the placeholder shown until Glide finishes
            // loading item.image.
            CircularProgressDrawable loadingDrawable = new CircularProgressDrawable(this.context);
            loadingDrawable.setStrokeWidth(5.0f);
            loadingDrawable.setCenterRadius(30.0f);
            loadingDrawable.setColorFilter(Color.parseColor("#" + appPreferences.getPrimaryColor()), PorterDuff.Mode.SRC);
            loadingDrawable.start();
            RequestBuilder<Drawable> request = Glide.with(this.context).load(item.image);
            request.apply(new RequestOptions().placeholder(loadingDrawable));
            request.into(holder.image);
        } else if (appPreferences.getDefImg().length() > 0) {
            RequestBuilder<Drawable> request = Glide.with(this.context).load(appPreferences.getDefImg());
            request.apply(new RequestOptions());
            request.into(holder.image);
        } else {
            Glide.with(this.context).load(Integer.valueOf(R.drawable.no_image_available)).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostListAdapter.this.context, SingleActivity.class);
                // The extras are built by string concatenation, so a null id or postType
                // arrives as the text "null".
                intent.putExtra("postId", "" + item.id);
                intent.putExtra("post_type", "" + item.postType);
                // The woo extra comes from the item, not from the adapter's isWoo flag, so each
                // item opens by its own flag.
                intent.putExtra("woo", item.isWoo);
                PostListAdapter.this.context.startActivity(intent);
            }
        });
        // holder.price is null when the layout has no sale_price_tv, and then the whole price
        // block is skipped.
        if (this.isWoo && holder.price != null) {
            try {
                holder.price.setTextColor(this.context.getResources().getColor(R.color.price_green));
                // inStock and specialOffer are compared to the text "true". Any other inStock value
                // shows the not-available string in red.
                if (item.inStock.equalsIgnoreCase("true")) {
                    if (item.specialOffer.equalsIgnoreCase("true")) {
                        // The raw sale price string goes through PriceFormatter, and the currency
                        // setting follows after one space.
                        holder.price.setText(PriceFormatter.format(item.salePrice) + " " + appPreferences.getCurrency());
                        holder.discountCard.setVisibility(View.VISIBLE);
                        // Example: salePrice "80" and regularPrice "100" give 100 - 80 = 20, shown as
                        // "20%". The int cast truncates, so 33.33 shows as "33%". A non-numeric
                        // value throws NumberFormatException, which the catch below handles.
                        String percentValue = ((int) (100 - ((Double.parseDouble(item.salePrice) / Double.parseDouble(item.regularPrice)) * 100))) + "%";
                        holder.discountPercent.setText(percentValue);
                    } else if (item.regularPrice == null || item.regularPrice.length() <= 0) {
                        holder.price.setText(" ");
                        // INVISIBLE hides the badge but keeps its space in the layout, unlike
                        // GONE.
                        holder.discountCard.setVisibility(View.INVISIBLE);
                    } else {
                        holder.price.setText(PriceFormatter.format(item.regularPrice) + " " + appPreferences.getCurrency());
                        holder.discountCard.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Replaces the green set at the start of the try with red for items out of
                    // stock.
                    holder.price.setTextColor(this.context.getResources().getColor(R.color.smooth_red));
                    holder.price.setText(this.context.getString(R.string.doesnt_available));
                    holder.discountCard.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                // Any failure here, such as a null field or an unparsable number, blanks the price
                // and hides the discount instead of breaking the list.
                holder.price.setText("");
                holder.discountCard.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        CardView discountCard;
        public TextView price;
        TextView discountPercent;
        public TextView title;

        public PostViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.item_iv);
            this.title = (TextView) view.findViewById(R.id.item_tv);
            this.price = (TextView) view.findViewById(R.id.sale_price_tv);
            // The discount views are read only when the price view exists. Any layout with
            // sale_price_tv therefore needs both discount ids, or the bind fails inside the try.
            this.discountCard = view.findViewById(R.id.discount_card);
            this.discountPercent = view.findViewById(R.id.discount_percent_tv);
        }
    }
}
