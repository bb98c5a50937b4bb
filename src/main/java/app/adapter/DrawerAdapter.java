/*
 * Fills drawer_row views from MenuItem2 entries, giving each row an icon, a title and a click
 * handler. The icon comes either from a bundled resource or from a remote URL loaded by Glide at a
 * reduced size. A tap first closes the drawer when the hosting context is a BaseDrawerActivity,
 * then passes the view to the item's own listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.MenuItem2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.soorin.activity.BaseDrawerActivity;

import ir.talisa.sr.android.R;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

    Context context;
    List<MenuItem2> items;

    public DrawerAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int position) {
        final MenuItem2 currentItem = items.get(position);

        // A null iconUrl uses the bundled iconRes, and an iconUrl starting with "http" is loaded
        // as a remote icon. Any other iconUrl leaves the icon view as it is.
        if(currentItem.iconUrl == null) {
            // a remote icon still loading for an earlier item of this row is dropped first
            Glide.with(context).clear(holder.iconView);
            holder.iconView.setImageResource(currentItem.iconRes);
        } else if(currentItem.iconUrl.startsWith("http")) {
            // override(128) makes Glide decode the remote image at 128 by 128 pixels instead of
            // full size, which keeps drawer icons small in memory.
            Glide.with(context)
                    .load(currentItem.iconUrl)
                    .apply(new RequestOptions().override(128))
                    .into(holder.iconView);
        }


        holder.titleText.setText(currentItem.title);
        // The listener is replaced on every bind, so a recycled row always acts for the item it
        // now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context instanceof BaseDrawerActivity) {
                    ((BaseDrawerActivity) context).closeDrawer();
                }
                // Every item must carry a non-null onClickListener. It runs after the drawer close
                // has been requested, so whatever it opens is not covered by the drawer.
                currentItem.onClickListener.onClick(v);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawerViewHolder(LayoutInflater.from(context).inflate(R.layout.drawer_row, parent, false));
    }


    public class DrawerViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleText;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.row_iv);
            titleText = (TextView) itemView.findViewById(R.id.row_tv);
        }
    }

}
