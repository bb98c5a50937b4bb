/*
 * Binds a list of attribute values to category cards in a RecyclerView, choosing one of two row
 * layouts by the style string given at construction. Each bind shows the unescaped name and sets
 * the text and card colors from hex strings held in the fields. If a string does not parse, the
 * text falls back to black and the card to the primary color preference. Tapping a row starts
 * ArchiveActivity with the post type, taxonomy, isWoo flag and the item's slug and name. Only rows
 * whose layout has an image view load the item's remote image or a bundled icon.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AttributeValue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.sytelor.app.soorin.activity.ArchiveActivity;
import com.sytelor.app.soorin.utils.AppPreferences;

import ir.talisa.sr.android.R;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    /**
     * Read by position on each bind and sized by getItemCount. The adapter keeps the caller's list
     * reference, so the caller must notify the adapter after changing the list.
     */
    public List<AttributeValue> items;
    public Context context;
    String postType;
    boolean isWoo;
    String style;
    /**
     * Hex digits without the leading "#", which the bind adds. For example, "FF0000" becomes
     * "#FF0000", which is red. A null or malformed value makes Color.parseColor throw, and the
     * bind catches this.
     */
    String backgroundColor;
    String textColor;
    String taxonomy;

    public CategoryAdapter(Context context, List<AttributeValue> items, String postType, String taxonomy, boolean isWoo, String style, String textColor, String backgroundColor) {
        this.items = items;
        this.context = context;
        this.postType = postType;
        this.taxonomy = taxonomy;
        this.isWoo = isWoo;
        this.style = style;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // style must not be null. Any other value, compared without regard to case, gives the
        // plain row layout.
        if (this.style.equalsIgnoreCase("advanced")) {
            return new CategoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.advanced_category_row, parent, false));
        }
        return new CategoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, int position) {
        final AttributeValue item = this.items.get(position);
        holder.label.setText(StringEscapeUtils.unescapeHtml4(item.name));
        try {
            // A null textColor builds the text "#null", which throws and falls back to black.
            holder.label.setTextColor(Color.parseColor("#" + this.textColor));
        } catch (Exception e) {
            holder.label.setTextColor(Color.parseColor("#000000"));
        }
        try {
            holder.card.setCardBackgroundColor(Color.parseColor("#" + this.backgroundColor));
        } catch (Exception e2) {
            // This fallback has no catch of its own, so the primary color preference must be valid
            // hex or the bind throws.
            holder.card.setCardBackgroundColor(Color.parseColor("#" + AppPreferences.getInstance(this.context).getPrimaryColor()));
        }
        // The listener captures this bind's item, so rebinding a recycled holder replaces it with
        // a listener for the new item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // term_name is item.name, which is also the shown label.
                Intent intent = new Intent(CategoryAdapter.this.context, ArchiveActivity.class);
                intent.putExtra("post_type", CategoryAdapter.this.postType);
                intent.putExtra("isWoo", CategoryAdapter.this.isWoo);
                intent.putExtra("term_slug", item.slug);
                intent.putExtra("term_name", item.name);
                intent.putExtra("taxonomy", CategoryAdapter.this.taxonomy);
                CategoryAdapter.this.context.startActivity(intent);
            }
        });
        // only the advanced row layout has an image view
        if (holder.image != null) {
            // The literal "false" counts as no image, the same as null or blank.
            String image = item.image;
            if (image != null && image.trim().length() > 0 && !image.equalsIgnoreCase("false")) {
                // override(100) makes Glide decode at 100 pixels instead of the view's measured
                // size.
                RequestBuilder<Drawable> request = Glide.with(this.context).load(image);
                request.apply(new RequestOptions().override(100));
                request.into(holder.image);
            } else {
                Glide.with(this.context).load(Integer.valueOf(R.drawable.ic_categoryyy)).into(holder.image);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Finds the views once per inflated row, so later binds only set their contents.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView image = null;
        public CardView card;

        public CategoryViewHolder(View view) {
            super(view);
            this.card = (CardView) view.findViewById(R.id.card_cat);
            this.label = (TextView) view.findViewById(R.id.category_row_tv);
            // findViewById returns null when the inflated layout lacks the id, so image stays null
            // for the plain row.
            if (view.findViewById(R.id.image_view_cat) != null) {
                this.image = (ImageView) view.findViewById(R.id.image_view_cat);
            }
        }
    }
}
