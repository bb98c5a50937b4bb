/*
 * Page transformer that cancels the ViewPager's own slide with an opposite translationX. Every
 * page therefore sits at the same spot, and the change of page is shown only as a rotation around
 * the X axis. Pages more than one position away are made fully transparent.
 */
package com.smarteist.autoimageslider.Transformations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Keeps the page in place and flips it around the X axis while it slides.
public class HorizontalFlipTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float sliderPosition) {
        float slidePhase = Math.abs(sliderPosition);
        view.setTranslationX(-sliderPosition * view.getWidth());
        // A very large camera distance all but removes the perspective of the X-axis flip.
        view.setCameraDistance(1.0E9f);
        // Hidden from distance 0.5 on, where rotation reaches 270 degrees and the page is edge-on.
        if (sliderPosition < 0.5 && sliderPosition > -0.5) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        if (sliderPosition < -1.0f) {
            view.setAlpha(0.0f);
        } else if (sliderPosition <= 0.0f) {
            view.setAlpha(1.0f);
            // On the left side, position -0.25 gives (2 - 0.25) × 180 = 315 degrees. The right
            // side uses the same size with the opposite sign.
            view.setRotationX((1.0f - slidePhase + 1.0f) * 180.0f);
        } else if (sliderPosition <= 1.0f) {
            view.setAlpha(1.0f);
            view.setRotationX((1.0f - slidePhase + 1.0f) * -180.0f);
        } else {
            view.setAlpha(0.0f);
        }
    }
}
