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
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() : -1;
    }

    private void expect(ImageView image, int height) {
        await(() -> shownHeight(image) == height);
    }

    @Test
    public void nextPreviousWrapCloseAndPinch() throws Exception {
        String img = server.baseUrl() + "img/";
        JSONArray gallery = new JSONArray().put(new JSONObject().put("url", img + "b_360x180.png"))
                .put(new JSONObject().put("url", img + "c_180x360.png"));
        PinchZoom a = start(PinchZoom.class, new Intent(app, PinchZoom.class).putExtra("image", img + "a_720x720.png")
                .putExtra("gallery", gallery.toString()).putExtra("pos", "1"));
        ImageView image = a.findViewById(R.id.imageView);
        expect(image, 360);
        a.findViewById(R.id.next_iv).performClick();
        expect(image, 1440);
        a.findViewById(R.id.next_iv).performClick();
        expect(image, 720);
        a.findViewById(R.id.prev_iv).performClick();
        expect(image, 1440);

        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        float[][] steps = {{500, 600}, {400, 760}, {0, 1160}};
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = steps[i][0];
            at[1].x = steps[i][1];
            at[0].y = at[1].y = 300;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(image.getScaleX() > 2);

        a.findViewById(R.id.close_iv).performClick();
        assertTrue(a.isFinishing());

        PinchZoom single = start(PinchZoom.class, new Intent(app, PinchZoom.class).putExtra("image", img + "a.png")
                .putExtra("gallery", "[]").putExtra("pos", "0"));
        assertEquals(View.GONE, single.findViewById(R.id.next_iv).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.prev_iv).getVisibility());
    }
}
