// Stand-in for the view holder of the AutoImageSlider library (com.smarteist:autoimageslider,
// SliderViewAdapter's holder type under its minified name), written from its callers.
package com.smarteist.autoimageslider.e_2;

import android.view.View;

/**
 * Holds the root view of one slider page. SliderView adds and removes this view as pages come
 * and go.
 */
public class b_2 {

    public final View itemView;

    public b_2(View itemView) {
        this.itemView = itemView;
    }
}
