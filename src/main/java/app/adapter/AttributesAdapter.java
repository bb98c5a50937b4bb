/*
 * Binds a list of NameValue items to a RecyclerView. onCreateViewHolder inflates attribute_row for
 * each new row, the holder looks up its two text views once, and onBindViewHolder copies the
 * item's name and value into them. The list is kept by reference, so getItemCount and
 * onBindViewHolder always read its current contents.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.NameValue;

import ir.talisa.sr.android.R;

import java.util.List;

/**
 * Shows a product's attributes, one row per attribute with its name and its joined values.
 */
public class AttributesAdapter extends RecyclerView.Adapter<AttributesAdapter.AttributeViewHolder> {

    /**
     * Held as given. Edits to this list appear only after the adapter is notified through
     * RecyclerView's notify methods.
     */
    List<NameValue> attributes;
    Context context;

    public AttributesAdapter(Context context, List<NameValue> attributes) {
        this.context = context;
        this.attributes = attributes;
    }

    @Override
    public void onBindViewHolder(AttributesAdapter.AttributeViewHolder holder, int position) {
        NameValue item = attributes.get(position);
        holder.nameText.setText(item.name);
        holder.valueText.setText(item.value);
    }

    @Override
    public AttributesAdapter.AttributeViewHolder onCreateViewHolder(ViewGroup os, int i) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.attribute_row, os, false);
        return new AttributeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }

    class AttributeViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView valueText;

        public AttributeViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.attr_name_tv);
            valueText = (TextView) v.findViewById(R.id.attr_value_tv);
        }
    }
}
