/*
 * Provides a ViewPager page transformer for the slider whose callback has an empty body.
 */
package com.smarteist.autoimageslider.Transformations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Leaves the page untouched.
public class SimpleTransformation implements ViewPager.PageTransformer {
    /**
     * Any position, such as -1 offscreen or 0 centred, returns at once without changing the view.
     */
    @Override
    public void transformPage(View view, float sliderPosition) {
    }
}
