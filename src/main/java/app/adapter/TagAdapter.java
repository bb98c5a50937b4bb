/*
 * Lists tags as cards and opens ArchiveActivity for a tag when its card is tapped. The list and
 * context given to the constructor are kept and read at bind time. Each tap passes the tag's slug,
 * post type, name and isWoo flag as extras, along with a taxonomy chosen from isWoo.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.soorin.activity.ArchiveActivity;
import com.sytelor.app.soorin.utils.AppPreferences;

import app.model.TagItem;

import ir.talisa.sr.android.R;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    List<TagItem> tags;
    Context context;

    public TagAdapter(Context context, List<TagItem> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public void onBindViewHolder(TagAdapter.TagViewHolder holder, int position) {
        final TagItem item = tags.get(position);
        AppPreferences.getInstance(context);
        // The visible text is "# " followed by the name with its HTML entities unescaped.
        holder.nameText.setText("# " + StringEscapeUtils.unescapeHtml4(item.name));
        // The color string is parsed on every bind, and parseColor throws IllegalArgumentException
        // on a malformed string.
        holder.nameText.setTextColor(Color.parseColor("#222222"));
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ArchiveActivity.class);
                i.putExtra("term_slug", item.slug);
                i.putExtra("post_type", item.postType);
                i.putExtra("term_name", item.name);
                i.putExtra("isWoo", item.isWoo);
                // isWoo true sends taxonomy "product_tag" and false sends "post_tag", so the same
                // ArchiveActivity serves both kinds of tag.
                if (item.isWoo)
                    i.putExtra("taxonomy", "product_tag");
                else
                    i.putExtra("taxonomy", "post_tag");
                context.startActivity(i);
            }
        });
    }


    @Override
    public TagAdapter.TagViewHolder onCreateViewHolder(ViewGroup os, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for its layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.tag_recycler_item, os, false);
        return new TagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        CardView card;


        public TagViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.tag_name_tv);
            card = (CardView) v.findViewById(R.id.cardTag);

        }


    }
}
