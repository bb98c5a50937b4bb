/*
 * Binds Order entries into either product rows or blog rows; the choice is set once by
 * productArchive and used for both inflation and binding. Every row shows an unescaped title and
 * an image taken from the item's URL, the stored default image or a bundled placeholder. A tap
 * opens SingleActivity with the item's id, post type and woo flag. Product rows also work out
 * stock, the sale and regular prices and a discount percentage, while blog rows show a relative
 * date. addProducts appends to the same list the caller passed in and then redraws all rows.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.model.Order;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.soorin.activity.SingleActivity;
import com.sytelor.app.soorin.utils.AppPreferences;
import com.sytelor.app.soorin.utils.PriceFormatter;

import org.apache.commons.lang3.StringEscapeUtils;

import ir.talisa.sr.android.R;

import java.util.List;

/**
 * One adapter for two lists. productArchive picks the product_archive_row or blog_archive_row
 * layout and decides whether the price block or the date is bound.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    Context context;
    List<Order> products;
    /**
     * Read by both onCreateViewHolder and onBindViewHolder. The two must agree, so that the price
     * or date views being bound exist in the inflated layout.
     */
    boolean productArchive = false;

    public ProductAdapter(Context context, List<Order> products, boolean productArchive) {
        this.context = context;

        this.products = products;
        this.productArchive = productArchive;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        AppPreferences app = AppPreferences.getInstance(context);
        final Order currentProduct = products.get(position);
        holder.titleText.setText(StringEscapeUtils.unescapeHtml4(currentProduct.title));

        // image is trimmed, so a blank URL falls back to the default image and then to the
        // bundled placeholder; image must not be null.
        if (currentProduct.image.trim().length() > 0) {
            // Spinning placeholder tinted with the primary color while the image loads
            CircularProgressDrawable style = new CircularProgressDrawable(context);
            style.setStrokeWidth(5f);
            style.setCenterRadius(30f);
            // The stored primary color has no leading "#"; for example "3F51B5" becomes "#3F51B5".
            // A value that Color.parseColor rejects throws here, since this step sits outside the
            // price try block.
            style.setColorFilter(Color.parseColor("#" + app.getPrimaryColor()), PorterDuff.Mode.SRC);
            style.start();

            Glide.with(context)
                    .load(currentProduct.image)
                    .apply(new RequestOptions().placeholder(style))
                    .into(holder.imageView);
        } else if (app.getDefImg().length() > 0) {
            Glide.with(context)
                    .load(app.getDefImg())
                    .apply(new RequestOptions())
                    .into(holder.imageView);
        } else {
            Glide.with(context)
                    .load(R.drawable.no_image_available)
                    .into(holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SingleActivity.class);
                // Both values are passed as strings through concatenation, so a null postType
                // would be sent as the text "null".
                intent.putExtra("postId", "" + currentProduct.id);
                intent.putExtra("post_type", "" + currentProduct.postType);
                intent.putExtra("woo", currentProduct.isWoo);
                context.startActivity(intent);
            }
        });

        if (productArchive) {
            try {
                // The color is reset to green on every bind because the out-of-stock branch turns
                // it red, and a recycled row would otherwise stay red.
                holder.salePriceText.setTextColor(context.getResources().getColor(R.color.price_green));
                // inStock must be "true" for any price to show. When specialOffer is also "true",
                // the sale price is shown beside the struck regular price.
                if (currentProduct.inStock.equalsIgnoreCase("true")) {
                    if (currentProduct.specialOffer.equalsIgnoreCase("true")) {
                        holder.salePriceText.setVisibility(View.VISIBLE);
                        holder.salePriceText.setText(PriceFormatter.format(currentProduct.salePrice) + " " + app.getCurrency());

                        if (currentProduct.regularPrice != null && currentProduct.regularPrice.length() > 0 && currentProduct.salePrice != null && currentProduct.salePrice.length() > 0) {
                            holder.regularPriceText.setText(PriceFormatter.format(currentProduct.regularPrice) + " " + app.getCurrency());
                            holder.regularPriceText.setVisibility(View.VISIBLE);
                            holder.regularPriceText.setPaintFlags(holder.regularPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            holder.discountCard.setVisibility(View.VISIBLE);
                            // Discount percentage of the sale price against the regular price
                            double regPrice = Double.parseDouble(currentProduct.regularPrice);
                            double salePrice = Double.parseDouble(currentProduct.salePrice);
                            double percent = (100 - (salePrice / regPrice * 100));
                            String percentText = (int) percent + "%";
                            holder.discountPercentText.setText(percentText);
                        } else {
                            // INVISIBLE keeps the space these views take, so rows keep the same
                            // height whether or not a discount is shown.
                            holder.regularPriceText.setVisibility(View.INVISIBLE);
                            holder.discountCard.setVisibility(View.INVISIBLE);
                        }
                    } else if (currentProduct.regularPrice != null && currentProduct.regularPrice.length() > 0) {
                        holder.regularPriceText.setVisibility(View.INVISIBLE);
                        holder.discountCard.setVisibility(View.INVISIBLE);
                        holder.salePriceText.setVisibility(View.VISIBLE);
                        // With no special offer, the regular price is shown in green in the
                        // sale-price view, and the struck-through price and the discount card stay
                        // hidden.
                        holder.salePriceText.setText(PriceFormatter.format(currentProduct.regularPrice) + " " + app.getCurrency());
                    } else {
                        holder.regularPriceText.setVisibility(View.INVISIBLE);
                        holder.discountCard.setVisibility(View.INVISIBLE);
                        holder.salePriceText.setVisibility(View.INVISIBLE);
                        // The text is cleared as well, so a recycled row can't show an old price
                        // if the view is made visible again later.
                        holder.salePriceText.setText("");
                    }
                } else {
                    holder.regularPriceText.setVisibility(View.INVISIBLE);
                    holder.discountCard.setVisibility(View.INVISIBLE);
                    holder.salePriceText.setVisibility(View.VISIBLE);
                    holder.salePriceText.setTextColor(context.getResources().getColor(R.color.smooth_red));
                    // An out-of-stock item shows the unavailable text in red in place of any
                    // price.
                    holder.salePriceText.setText(context.getString(R.string.doesnt_available));
                }

                } catch (Exception e) {
                    // Any exception in the price block ends here, for example a null inStock or
                    // specialOffer, or a price that parseDouble rejects. The struck price and the
                    // discount card are hidden, and the sale view is shown empty.
                    holder.regularPriceText.setVisibility(View.INVISIBLE);
                    holder.discountCard.setVisibility(View.INVISIBLE);
                    holder.salePriceText.setVisibility(View.VISIBLE);
                    holder.salePriceText.setText("");
                }
            }

            if (!productArchive) {
                // Blog rows show the relative date unless the publish-date setting is "disable",
                // in any case.
                if (!app.getBlogPublishDate().equalsIgnoreCase("disable")) {
                    holder.dateText.setText(currentProduct.relativeDate);
                    holder.dateText.setVisibility(View.VISIBLE);
                } else {
                    holder.dateText.setVisibility(View.INVISIBLE);
                }
            }
        }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (productArchive) {
            return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.product_archive_row, parent, false));
        } else {
            return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.blog_archive_row, parent, false));
        }

    }

    /**
     * Each new item is appended to the list that was passed to the constructor, so that list must
     * accept additions. notifyDataSetChanged then redraws every row, not only the new range.
     */
    public void addProducts(List<Order> products) {
        for (int i = 0; i < products.size(); i++) {
            this.products.add(products.get(i));
        }
        notifyDataSetChanged();
    }


    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleText, regularPriceText, salePriceText, dateText, discountPercentText;
        public CardView discountCard;

        /**
         * Binding for both layouts goes through this one holder. Views missing from the inflated
         * layout come back null, which is why only the branch matching productArchive touches
         * them.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_iv);
            titleText = (TextView) itemView.findViewById(R.id.my_title_tv);
            salePriceText = (TextView) itemView.findViewById(R.id.sale_price_tv);
            dateText = (TextView) itemView.findViewById(R.id.date_tv);
            regularPriceText = (TextView) itemView.findViewById(R.id.regular_price_tv);
            LinearLayout sweetLayout = (LinearLayout) itemView.findViewById(R.id.special_offer_ll);
            discountPercentText = (TextView) itemView.findViewById(R.id.discount_percent_tv);
            discountCard = (CardView) itemView.findViewById(R.id.discount_card);
        }
    }

}
