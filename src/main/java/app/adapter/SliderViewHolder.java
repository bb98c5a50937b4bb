package app.adapter;

import android.view.View;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;

import ir.talisa.sr.android.R;

/**
 * Holds the image view of a single slider item.
 */
class SliderViewHolder extends SliderViewAdapter.ViewHolder {

    View view;
    ImageView imageView;

    /**
     * Keeps both the item root and its imageView child, so binding needs no repeated lookups.
     */
    public SliderViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageView);
        view = itemView;
    }
}
