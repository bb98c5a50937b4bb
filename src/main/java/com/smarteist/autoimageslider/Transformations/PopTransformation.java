/*
 * Page transformer that pins each page in place by cancelling the slide offset, and shows only the
 * page nearest the centre, scaled down by its distance.
 */
package com.smarteist.autoimageslider.Transformations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Keeps the page in place, shrinks it while it is near the centre and hides it otherwise.
public class PopTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float sliderPosition) {
        // Exactly 0.5 matches neither branch, so visibility and scale keep their last values;
        // scale falls from 1 at centre to 0.5.
        float slidePhase = Math.abs(sliderPosition);
        view.setTranslationX(-sliderPosition * view.getWidth());
        if (slidePhase < 0.5) {
            view.setVisibility(View.VISIBLE);
            // At distance 0.3 the page is drawn at 0.7 of its size. GONE takes hidden pages out of
            // layout entirely.
            view.setScaleX(1.0f - slidePhase);
            view.setScaleY(1.0f - slidePhase);
        } else if (slidePhase > 0.5) {
            view.setVisibility(View.GONE);
        }
    }
}
