/*
 * Page transformer that keeps the ViewPager's normal slide and only shrinks and fades pages by
 * their distance from the centre. Pages beyond one position are made transparent.
 */
package com.smarteist.autoimageslider.Transformations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Shrinks and fades the page as it moves away from the centre.
public class ZoomOutTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float sliderPosition) {
        if (sliderPosition < -1.0f) {
            view.setAlpha(0.0f);
        } else if (sliderPosition <= 1.0f) {
            // Scale floors at 0.65 and alpha at 0.3, so at position 0.5 scale is 0.65 and alpha
            // 0.5.
            view.setScaleX(Math.max(0.65f, 1.0f - Math.abs(sliderPosition)));
            view.setScaleY(Math.max(0.65f, 1.0f - Math.abs(sliderPosition)));
            // Alpha keeps falling until distance 0.7, while scale stops at distance 0.35. A
            // farther page is therefore small but still faintly drawn.
            view.setAlpha(Math.max(0.3f, 1.0f - Math.abs(sliderPosition)));
        } else {
            view.setAlpha(0.0f);
        }
    }
}
