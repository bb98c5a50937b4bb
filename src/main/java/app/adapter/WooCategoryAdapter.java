/*
 * Lets the user walk down a tree of categories, one level at a time, in a single RecyclerView. The
 * levels are held as JSON children arrays. The stack field records the path taken. A click on an
 * item with children pushes it and replaces items with that level. goBack pops an entry and
 * rebuilds the level above. Both tell an ActivitySelectCategories host which title to show. Leaf
 * items and the "all of" entries start ListingActivity with a slug and a title. Each level is
 * rebuilt from the parent's JSON every time it is shown.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.sytelor.app.soorin.activity.ActivitySelectCategories;
import com.sytelor.app.soorin.activity.ListingActivity;

import app.model.OrderItem;

import ir.talisa.sr.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A drill-down category list. item.title is shown and sent as term_title, item.id is sent as
 * term_slug, and item.id "-2" marks an "all of" entry.
 */
public class WooCategoryAdapter extends RecyclerView.Adapter<WooCategoryAdapter.WooCategoryViewHolder> {
    /**
     * Picks the fallback icon for rows without an image, and is passed on to ListingActivity.
     */
    boolean isWoo = false;
    public Context context;
    /**
     * Replaced by a new list on each level change, so the caller's original list only shows until
     * the first drill-down.
     */
    public List<OrderItem> items;
    // categories opened so far; the first entry is the root
    public List<OrderItem> stack;

    public WooCategoryAdapter(Context context, List<OrderItem> items, boolean isWoo) {
        this.items = items;
        this.context = context;
        this.isWoo = isWoo;
        this.stack = new ArrayList<>();
        // The root entry has id "0" and no children. A stack of size 1 therefore means the top
        // level, which goBack and the "all of" branch both test.
        this.stack.add(new OrderItem(null, "", "0", null, null, null));
    }

    @Override
    public WooCategoryAdapter.WooCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WooCategoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.woo_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(WooCategoryAdapter.WooCategoryViewHolder holder, int position) {
        final OrderItem item = this.items.get(position);
        holder.title.setText(StringEscapeUtils.unescapeHtml4(item.title));
        // The literal "false" counts as no image, as do null and the empty string. override(150,
        // 150) decodes at 150 by 150 pixels.
        if (item.image != null && !item.image.equalsIgnoreCase("false") && item.image.length() != 0) {
            RequestBuilder<Drawable> request = Glide.with(this.context).load(item.image);
            request.apply(new RequestOptions().override(150, 150));
            request.into(holder.image);
        } else if (this.isWoo) {
            Glide.with(this.context).load(Integer.valueOf(R.drawable.filter_ic)).into(holder.image);
        } else {
            Glide.with(this.context).load(Integer.valueOf(R.drawable.blog_categories_ic)).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item with a non-empty children array opens a new level. It is pushed onto the
                // stack, and the list is replaced by an "all of" entry plus its children. An item
                // without children opens ListingActivity directly.
                if (item.children != null && item.children.length() > 0) {
                    WooCategoryAdapter.this.stack.add(item);
                    List<OrderItem> options = new ArrayList<>();
                    List<OrderItem> list = WooCategoryAdapter.this.stack;
                    // back is always the item just pushed. Opening "Shoes", for example, makes the
                    // first row "All of Shoes" (using the all_of string) with id "-2".
                    OrderItem back = list.get(list.size() - 1);
                    // "-2" marks the entry that lists the whole parent category
                    options.add(new OrderItem(context.getString(R.string.all_of) + " " + back.title, back.id, "-2", back.image, null, back.count));
                    // A child without title, slug, id, image, children or count makes org.json
                    // throw JSONException. That child is skipped after its stack trace is printed,
                    // and the others still show.
                    for (int i = 0; i < item.children.length(); i++) {
                        try {
                            JSONObject jsonObject = item.children.getJSONObject(i);
                            options.add(new OrderItem(jsonObject.get("title").toString(), jsonObject.get("slug").toString(), jsonObject.get("id").toString(), jsonObject.get("image").toString(), jsonObject.getJSONArray("children"), jsonObject.get("count").toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Context context = WooCategoryAdapter.this.context;
                    if (context  instanceof ActivitySelectCategories) {
                        ((ActivitySelectCategories) context).showTitle(item.title);
                    }
                    WooCategoryAdapter.this.items = options;
                    // The whole list object changed, so all rows are redrawn.
                    WooCategoryAdapter.this.notifyDataSetChanged();
                } else if (item.id.equalsIgnoreCase("-2")) {
                    // With only the root on the stack, the "all of" entry sends an empty slug and
                    // title.
                    if (WooCategoryAdapter.this.stack.size() == 1 || WooCategoryAdapter.this.stack.size() == 0) {
                        Intent intent = new Intent(context, ListingActivity.class);
                        intent.putExtra("isWoo", WooCategoryAdapter.this.isWoo);
                        intent.putExtra("term_slug", "");
                        intent.putExtra("term_title", "");
                        context.startActivity(intent);
                        return;
                    }
                    List<OrderItem> list2 = WooCategoryAdapter.this.stack;
                    OrderItem back2 = list2.get(list2.size() - 1);
                    Intent intent2 = new Intent(context, ListingActivity.class);
                    intent2.putExtra("isWoo", WooCategoryAdapter.this.isWoo);
                    // Sends the id and title of the category on top of the stack, the one whose
                    // level is shown.
                    intent2.putExtra("term_slug", back2.id);
                    intent2.putExtra("term_title", back2.title);
                    context.startActivity(intent2);
                } else {
                    Intent intent3 = new Intent(context, ListingActivity.class);
                    intent3.putExtra("term_slug", item.id);
                    intent3.putExtra("isWoo", WooCategoryAdapter.this.isWoo);
                    intent3.putExtra("term_title", item.title);
                    context.startActivity(intent3);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Pops one level. It returns false when the root level is reached, leaving items as they were
     * and clearing the host title. Otherwise it rebuilds the parent's level and returns true. Each
     * call removes an entry, so once a call has returned false with the stack emptied, calling
     * again throws IndexOutOfBoundsException.
     */
    public boolean goBack() {
        this.stack.remove(this.stack.size() - 1);
        if (this.stack.size() == 1 || this.stack.size() == 0) {
            Context context2 = this.context;
            if (context2  instanceof ActivitySelectCategories) {
                ((ActivitySelectCategories) context2).showTitle(null);
            }
            return false;
        }
        List<OrderItem> back = this.stack;
        OrderItem parent = back.get(back.size() - 1);
        List<OrderItem> options = new ArrayList<>();
        // The rebuilt level starts with the same "all of" entry, id "-2", as the forward path in
        // onClick.
        options.add(new OrderItem(this.context.getString(R.string.all_of) + " " + parent.title, parent.id, "-2", parent.image, null, parent.count));
        // parent.children is not null here. Only items with a non-empty children array are pushed,
        // and the root is never the parent once the size is 2 or more.
        for (int i = 0; i < parent.children.length(); i++) {
            try {
                JSONObject jsonObject = parent.children.getJSONObject(i);
                options.add(new OrderItem(jsonObject.get("title").toString(), jsonObject.get("slug").toString(), jsonObject.get("id").toString(), jsonObject.get("image").toString(), jsonObject.getJSONArray("children"), jsonObject.get("count").toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // items is replaced before notifyDataSetChanged, so the redraw reads the rebuilt level.
        this.items = options;
        notifyDataSetChanged();
        Context context3 = this.context;
        if (context3  instanceof ActivitySelectCategories) {
            ((ActivitySelectCategories) context3).showTitle(parent.title);
        }
        return true;
    }

    public class WooCategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public WooCategoryViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title_cat);
            this.image = (ImageView) view.findViewById(R.id.iv_cat);
        }
    }
}
