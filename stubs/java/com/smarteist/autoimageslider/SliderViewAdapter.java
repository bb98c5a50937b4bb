// Stand-in for SliderViewAdapter of the AutoImageSlider library (com.smarteist:autoimageslider),
// written from its callers.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a SliderView: how many there are, a holder for a new page, and the binding
 * of a holder to a position.
 */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    /**
     * Holds the root view of one slider page. SliderView adds and removes this view as pages come
     * and go.
     */
    public static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public SliderViewAdapter() {
    }

    /**
     * Creates the holder of a new page. parent is the view the page will be added to.
     */
    public abstract VH onCreateViewHolder(ViewGroup parent);

    /**
     * Shows the item at position in the holder's views.
     */
    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();
}
