/*
 * Applies each slider PageTransformer to a freshly laid-out 100x50 View at chosen positions and
 * compares seven view properties against fixed numbers. page makes the view 100 px wide, which the
 * translations scale with; for example, position 0.25 expects translationX -25.
 */
package com.smarteist.autoimageslider.Transformations;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each slider transform applied to a 100 px wide page at a few positions (0 = centre, -1/1 = neighbours). */
@RunWith(RobolectricTestRunner.class)
public class TransformersTest {

    private static View page(ViewPager.PageTransformer transform, float position) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 50);
        transform.transformPage(view, position);
        return view;
    }

    /** Asserts translationX, visibility, alpha, scaleX, rotationX, rotationY and translationY. */
    private static void is(View v, float tx, int visibility, float alpha, float scale, float rx, float ry, float ty) {
        // The visibility int is widened to float so that all seven values fit one array; the View
        // constants are exact as floats.
        float[] expected = {tx, visibility, alpha, scale, rx, ry, ty};
        float[] actual = {v.getTranslationX(), v.getVisibility(), v.getAlpha(), v.getScaleX(), v.getRotationX(), v.getRotationY(), v.getTranslationY()};
        // The message names the index in the order the javadoc lists them, so a failure shows
        // which property differs, within 0.01.
        for (int i = 0; i < expected.length; i++) assertEquals("property " + i, expected[i], actual[i], 0.01f);
        // scaleY is not passed in; it must equal scaleX exactly.
        assertEquals(v.getScaleX(), v.getScaleY(), 0);
    }

    @Test
    public void sevenTransformsSetThePageByItsPosition() {
        // At position 0.25 the expected scale is 0.75 = 1 - 0.25; at -0.75 the page is GONE with
        // scale 1.
        is(page(new PopTransformation(), 0.25f), -25, View.VISIBLE, 1, 0.75f, 0, 0, 0);
        is(page(new PopTransformation(), -0.75f), 75, View.GONE, 1, 1, 0, 0, 0);

        is(page(new SimpleTransformation(), 0.3f), 0, View.VISIBLE, 1, 1, 0, 0, 0);

        is(page(new SpinnerTransformation(), -0.25f), 25, View.VISIBLE, 1, 1, 0, 1575, 0);
        is(page(new SpinnerTransformation(), 0.75f), -75, View.INVISIBLE, 1, 1, 0, -1125, 0);
        // Beyond one page, alpha is expected to be 0 and the rotation back at 0.
        is(page(new SpinnerTransformation(), 1.5f), -150, View.INVISIBLE, 0, 1, 0, 0, 0);

        // The toss cases expect rotationX and translationY, while the spinner and flip cases
        // expect only rotationY or rotationX.
        is(page(new TossTransformation(), 0.25f), -25, View.VISIBLE, 1, 0.75f, -1890, 0, -250);
        is(page(new TossTransformation(), -0.8f), 80, View.INVISIBLE, 1, 0.4f, 1296, 0, -800);
        is(page(new TossTransformation(), -1.5f), 150, View.INVISIBLE, 0, 1, 0, 0, 0);

        is(page(new VerticalFlipTransformation(), -0.25f), 25, View.VISIBLE, 1, 1, 0, 315, 0);
        is(page(new VerticalFlipTransformation(), 0.6f), -60, View.INVISIBLE, 1, 1, 0, -252, 0);

        is(page(new HorizontalFlipTransformation(), 0.25f), -25, View.VISIBLE, 1, 1, -315, 0, 0);
        is(page(new HorizontalFlipTransformation(), -2f), 200, View.INVISIBLE, 0, 1, 0, 0, 0);

        is(page(new ZoomOutTransformation(), 0.5f), 0, View.VISIBLE, 0.5f, 0.65f, 0, 0, 0);
        is(page(new ZoomOutTransformation(), 0.9f), 0, View.VISIBLE, 0.3f, 0.65f, 0, 0, 0);
        // Zoom-out never moves the page sideways; two pages away it keeps scale 1 and VISIBLE but
        // has alpha 0.
        is(page(new ZoomOutTransformation(), 2f), 0, View.VISIBLE, 0, 1, 0, 0, 0);
    }
}
