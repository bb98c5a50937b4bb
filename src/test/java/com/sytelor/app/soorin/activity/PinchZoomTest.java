/*
 * Checks the PinchZoom image viewer. It covers which picture opens for a given pos, next and
 * previous with wrap-around, closing, hidden arrows when the gallery is empty, and the limits of
 * the pinch scale. The pictures' pixel sizes are in their file names. The shown one is recognised
 * by its bitmap height after scaling to the 720 px width: b at 360x180 shows 360 high, c at
 * 180x360 shows 1440, and a at 720x720 shows 720. Pinches are synthetic two-pointer MotionEvent
 * sequences dispatched to the image's parent view.
 */
package com.sytelor.app.soorin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sytelor.app.soorin.AppTestBase;

import ir.talisa.sr.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PinchZoomTest extends AppTestBase {

    /** Height of the shown picture: each is scaled to the 720 px screen width. */
    private static int shownHeight(ImageView image) {
        // Returns -1 while no bitmap is set yet, so expect keeps waiting during loading instead of
        // failing.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() : -1;
    }

    private void expect(ImageView image, int height) {
        await(() -> shownHeight(image) == height);
    }

    private static MotionEvent twoFingers(long t, int action, float span) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The two fingers sit symmetrically around x 360 on the line y 300, so the distance
        // between them is exactly span.
        at[0].x = 360 - span / 2;
        at[1].x = 360 + span / 2;
        at[0].y = at[1].y = 300;
        // Down time and event time are both t, and two pointers are given with the ids and
        // positions above.
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers on the screen, `from` px apart on one line, move to `to` px apart in ten steps and lift. */
    private static void pinch(View image, float from, float to) {
        View screen = (View) image.getParent();
        long t = SystemClock.uptimeMillis();
        // Pointer index 1 moved into the action's index bits marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger goes down alone, then the second joins, in the order a real two-finger
        // touch arrives.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360 - from / 2, 300, 0));
        screen.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | second, from));
        // Step i sets the span to from + (to - from) * i / 10. For 300 to 600 that is 330, 360 and
        // so on up to 600.
        for (int i = 1; i <= 10; i++) screen.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10));
        screen.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | second, to));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 360 - to / 2, 300, 0));
    }

    @Test
    public void nextPreviousWrapCloseAndPinch() throws Exception {
        String img = server.baseUrl() + "img/";
        JSONArray gallery = new JSONArray().put(new JSONObject().put("url", img + "b_360x180.png"))
                .put(new JSONObject().put("url", img + "c_180x360.png"));
        PinchZoom a = start(PinchZoom.class, new Intent(app, PinchZoom.class).putExtra("image", img + "a_720x720.png")
                .putExtra("gallery", gallery.toString()).putExtra("pos", "1"));
        ImageView image = a.findViewById(R.id.imageView);
        // pos "1" opens b, and the following clicks show c, a, then c again. Read as the list a,
        // b, c, next wraps from c to a and prev steps back from a to c.
        expect(image, 360);
        a.findViewById(R.id.next_iv).performClick();
        expect(image, 1440);
        a.findViewById(R.id.next_iv).performClick();
        expect(image, 720);
        a.findViewById(R.id.prev_iv).performClick();
        expect(image, 1440);

        // the scale follows the fingers' ratio both ways, between x1 and the x4 cap
        pinch(image, 300, 600);
        // 300 to 600 doubles the finger distance. The scale must end above 1.5 and at most 2.
        assertTrue(String.valueOf(image.getScaleX()), image.getScaleX() > 1.5f && image.getScaleX() <= 2);
        // Three pinches from 200 to 700 ask for far more than x4, so the scale must stop at
        // exactly 4.
        for (int i = 0; i < 3; i++) pinch(image, 200, 700);
        assertEquals(4, image.getScaleX(), 0);
        // Four pinches back in bring it down to exactly 1, the lower limit.
        for (int i = 0; i < 4; i++) pinch(image, 700, 200);
        assertEquals(1, image.getScaleX(), 0);

        a.findViewById(R.id.close_iv).performClick();
        assertTrue(a.isFinishing());

        // With an empty gallery only the one image exists, so both arrows are hidden.
        PinchZoom single = start(PinchZoom.class, new Intent(app, PinchZoom.class).putExtra("image", img + "a.png")
                .putExtra("gallery", "[]").putExtra("pos", "0"));
        assertEquals(View.GONE, single.findViewById(R.id.next_iv).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.prev_iv).getVisibility());
    }
}
