package com.smarteist.autoimageslider.f;

import android.view.View;

import com.smarteist.autoimageslider.d_2.l;

// Keeps the page in place, shrinks it while it is near the centre and hides it otherwise.
public class p implements l {
    @Override
    public void a(View view, float sliderPosition) {
        // Exactly 0.5 matches neither branch, so visibility and scale keep their last values;
        // scale falls from 1 at centre to 0.5.
        float slidePhase = Math.abs(sliderPosition);
        view.setTranslationX(-sliderPosition * ((float) view.getWidth()));
        if (((double) slidePhase) < 0.5d) {
            view.setVisibility(0);
            view.setScaleX(1.0f - slidePhase);
            view.setScaleY(1.0f - slidePhase);
        } else if (((double) slidePhase) > 0.5d) {
            view.setVisibility(8);
        }
    }
}
