// Stand-in for the page transformer type of the AutoImageSlider library (com.smarteist:autoimageslider,
// under its minified name), written from the transformers in com.smarteist.autoimageslider.f.
package com.smarteist.autoimageslider.d_2;

import android.view.View;

/**
 * Changes a page's look from its position relative to the centre: 0 is the page in view, -1 one
 * page to the left, 1 one page to the right.
 */
public interface l {
    void a(View view, float position);
}
