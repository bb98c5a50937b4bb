package com.smarteist.autoimageslider.f;

import android.view.View;

import com.smarteist.autoimageslider.d_2.l;

// Leaves the page untouched.
public class q implements l {
    /**
     * Does nothing; pages keep whatever properties they were last given.
     */
    @Override
    public void a(View view, float sliderPosition) {
    }
}
