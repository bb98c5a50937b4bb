/*
 * Page transformer that pins pages in place by cancelling the slide offset and shows the change of
 * page as a fast spin around the Y axis. Pages beyond one position are fully transparent.
 */
package com.smarteist.autoimageslider.Transformations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Keeps the page in place and spins it around the Y axis while it slides.
public class SpinnerTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float sliderPosition) {
        float slidePhase = Math.abs(sliderPosition);
        view.setTranslationX(-sliderPosition * view.getWidth());
        view.setCameraDistance(12000.0f);
        if (sliderPosition < 0.5 && sliderPosition > -0.5) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        if (sliderPosition < -1.0f) {
            view.setAlpha(0.0f);
        } else if (sliderPosition <= 0.0f) {
            view.setAlpha(1.0f);
            // Position -0.1 gives (2 - 0.1) × 900 = 1710 degrees, and position 0 gives 1800, which
            // is five full turns. The right side mirrors the sign.
            view.setRotationY((1.0f - slidePhase + 1.0f) * 900.0f);
        } else if (sliderPosition <= 1.0f) {
            view.setAlpha(1.0f);
            view.setRotationY((1.0f - slidePhase + 1.0f) * -900.0f);
        } else {
            view.setAlpha(0.0f);
        }
    }
}
