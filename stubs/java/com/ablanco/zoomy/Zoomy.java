// Stand-in for the pinch-to-zoom helper of the Zoomy library (com.ablanco.zoomy), written from its
// caller PinchZoom.
package com.ablanco.zoomy;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-to-zoom on an image view. Use: new Zoomy.Builder(activity).target(imageView) names the
 * image, register() registers the gestures on it.
 */
public class Zoomy {

    /**
     * Builds and registers the zoom on one image view: pinching scales the view between its own
     * size and MAX_SCALE times it, and one finger drags a zoomed view within its enlarged bounds.
     */
    public static class Builder {

        private static final float MIN_SCALE = 1.0f;
        private static final float MAX_SCALE = 4.0f;

        private final Context context;
        private ImageView target;
        private float lastX;
        private float lastY;
        private boolean dragRestart;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Sets the image view to zoom.
         */
        public Builder target(ImageView imageView) {
            this.target = imageView;
            return this;
        }

        /**
         * Registers the gestures on the target, which starts unzoomed. A later registration on the
         * same view replaces this one.
         */
        public Builder register() {
            // Here the view itself keeps its zoom and offset after the fingers lift. The Zoomy
            // library instead zooms a copy over the window and animates it back when the gesture
            // ends.
            final ImageView view = target;
            resetZoom(view);
            final ScaleGestureDetector detector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector scaleDetector) {
                            float scale = view.getScaleX() * scaleDetector.getScaleFactor();
                            scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            clampTranslation(view, view.getTranslationX(), view.getTranslationY());
                            return true;
                        }
                    });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector gets the event in the unscaled frame: the view's own coordinates
                    // shrink with its scale, so the fingers' span would too.
                    MotionEvent unscaled = MotionEvent.obtain(event);
                    unscaled.transform(view.getMatrix());
                    detector.onTouchEvent(unscaled);
                    unscaled.recycle();
                    // Raw coordinates: the view's own coordinates move as it is dragged.
                    float x = event.getRawX();
                    float y = event.getRawY();
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            dragRestart = false;
                            lastX = x;
                            lastY = y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (event.getPointerCount() == 1 && !dragRestart && !detector.isInProgress()) {
                                clampTranslation(view, view.getTranslationX() + x - lastX,
                                        view.getTranslationY() + y - lastY);
                            }
                            dragRestart = false;
                            lastX = x;
                            lastY = y;
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            // The raw position may now be another finger's: the next move only
                            // takes it as the start of a drag.
                            dragRestart = true;
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            return this;
        }

        private static void resetZoom(ImageView view) {
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }

        /**
         * Moves the view, keeping the scaled image covering its unscaled place: scaled about its
         * centre, it may shift by at most half the growth on each axis.
         */
        private static void clampTranslation(View view, float dx, float dy) {
            float maxX = view.getWidth() * (view.getScaleX() - 1f) / 2f;
            float maxY = view.getHeight() * (view.getScaleY() - 1f) / 2f;
            view.setTranslationX(Math.max(-maxX, Math.min(maxX, dx)));
            view.setTranslationY(Math.max(-maxY, Math.min(maxY, dy)));
        }
    }
}
