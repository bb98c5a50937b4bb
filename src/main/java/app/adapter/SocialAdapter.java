/*
 * Shows a row of icons from a list of SocialItem, each opening its URL when tapped.
 * onCreateViewHolder inflates social_item rows, onBindViewHolder sets the icon and click listener,
 * and getItemCount reports the list size.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SocialItem;

import ir.talisa.sr.android.R;

import java.util.List;

public class SocialAdapter extends RecyclerView.Adapter<SocialAdapter.SocialViewHolder> {

    List<SocialItem> items;
    Context context;

    public SocialAdapter(Context context, List<SocialItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(SocialAdapter.SocialViewHolder holder, int position) {
        // The item is final so the click listener created below can capture it; each bind replaces
        // any listener left on a recycled view.
        final SocialItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_VIEW intent with the parsed URL lets the system pick a handler, and it
                // is started from the adapter's context.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(item.url));
                context.startActivity(i);
            }
        });

    }


    @Override
    public SocialAdapter.SocialViewHolder onCreateViewHolder(ViewGroup os, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.social_item, os, false);
        return new SocialViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SocialViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;


        public SocialViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_social);
        }


    }
}
