/*
 * Binds a list of CategoryLink entries into comment_row views for a RecyclerView.
 * onCreateViewHolder inflates a row and its holder looks up the views once; onBindViewHolder then
 * fills in the name, the date, the HTML-parsed text and an optional rating for each position. The
 * list is held by reference, so the row count and the rows follow whatever the caller's list holds
 * at bind time.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.CategoryLink;

import ir.talisa.sr.android.R;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    Context context;
    /**
     * Kept by reference and never copied or changed here; getItemCount and each bind read it
     * directly.
     */
    List<CategoryLink> comments;

    public CommentAdapter(Context context, List<CategoryLink> comments) {
        this.context = context;

        this.comments = comments;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // The text is parsed as HTML before display.
        CategoryLink currentComment = comments.get(position);
        holder.userName.setText(currentComment.name);
        holder.dateText.setText(currentComment.date);
        // Markup in text is rendered as styled spans instead of being shown as literal tags.
        holder.descriptionText.setText(Html.fromHtml(currentComment.text));
        // A null rating hides the star block. Both branches set visibility, so a recycled row
        // never keeps the previous row's star state.
        if (currentComment.rating==null)
        {
            holder.starLayout.setVisibility(View.GONE);
        }else {
            holder.starLayout.setVisibility(View.VISIBLE);
            holder.starText.setText(currentComment.rating);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.comment_row, parent, false));
    }


    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView userName, dateText, descriptionText, starText;
        public RelativeLayout starLayout;

        /**
         * Each view is looked up once per inflated row, so every later bind only sets values.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.user_name_tv);
            dateText = (TextView) itemView.findViewById(R.id.date_tv);
            descriptionText = (TextView) itemView.findViewById(R.id.comment_desc_tv);
            starText = (TextView) itemView.findViewById(R.id.star_tv);
            starLayout = (RelativeLayout) itemView.findViewById(R.id.star_rl);
        }
    }
}
