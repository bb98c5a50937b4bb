/*
 * Page transformer that cancels the ViewPager slide so pages stay in place, and shows a change of
 * page as the page shrinking, rising and tumbling around the X axis. Pages more than one position
 * away are transparent.
 */
package com.smarteist.autoimageslider.Transformations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Keeps the page in place, shrinks it, lifts it and spins it around the X axis while it slides.
public class TossTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float sliderPosition) {
        float slidePhase = Math.abs(sliderPosition);
        view.setTranslationX(-sliderPosition * view.getWidth());
        view.setCameraDistance(20000.0f);
        // Only pages within half a position of the centre show; INVISIBLE keeps the hidden page's
        // layout space.
        if (sliderPosition < 0.5 && sliderPosition > -0.5) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        if (sliderPosition < -1.0f) {
            view.setAlpha(0.0f);
        } else if (sliderPosition <= 0.0f) {
            view.setAlpha(1.0f);
            // Scale bottoms out at 0.4, reached at distance 0.6.
            view.setScaleX(Math.max(0.4f, 1.0f - slidePhase));
            view.setScaleY(Math.max(0.4f, 1.0f - slidePhase));
            // Rotation is 2160 degrees at the centre and 1080 at position -1, three full turns
            // apart.
            view.setRotationX((1.0f - slidePhase + 1.0f) * 1080.0f);
            // The page rises as it leaves. At distance 0.3 it is 300 px above its place, and at
            // the centre translationY is back to 0.
            view.setTranslationY(-1000.0f * slidePhase);
        } else if (sliderPosition <= 1.0f) {
            view.setAlpha(1.0f);
            view.setScaleX(Math.max(0.4f, 1.0f - slidePhase));
            view.setScaleY(Math.max(0.4f, 1.0f - slidePhase));
            view.setRotationX((1.0f - slidePhase + 1.0f) * -1080.0f);
            // Mirrors the left side with negative rotation, so the two neighbours tumble in
            // opposite directions while shrinking and rising the same way.
            view.setTranslationY(-1000.0f * slidePhase);
        } else {
            view.setAlpha(0.0f);
        }
    }
}
