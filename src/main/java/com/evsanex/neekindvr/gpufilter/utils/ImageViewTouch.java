/*
 * Feeds every touch to a ScaleGestureDetector and, when no pinch is in progress, to a
 * GestureDetector. Both change only mSuppMatrix and then call applyMatrix to redraw. The zoom is
 * read back from the matrix before each change, so pinches, drags and the double-tap reset all
 * start from the real state.
 */
package com.evsanex.neekindvr.gpufilter.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Zoomable picture view: pinch to zoom (1x to 4x), drag to scroll, double tap to go back to 1x.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    private static final float MAX_ZOOM = 4f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Cached zoom, re-read from mSuppMatrix at the start of each gesture callback.
     */
    private float mZoom = 1f;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mZoom = currentZoom();
                // Clamps the new zoom to the range 1 to 4 and scales by the ratio. For example,
                // zoom 3 with a factor of 1.5 gives 4.5, which is clamped to 4, so the matrix is
                // scaled by 4/3 about the pinch focus.
                float target = Math.max(1f, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                float factor = target / mZoom;
                mZoom = target;
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mZoom = currentZoom();
                // Panning works only when zoomed in; at 1x a drag is ignored.
                if (mZoom > 1f) {
                    // distanceX and distanceY are the old position minus the new one, so they are
                    // negated to move the picture with the finger.
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mZoom = 1f;
                // Resetting the user matrix leaves only the base fit.
                mSuppMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    private float currentZoom() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // MSCALE_X equals the zoom because each change made here is a uniform scale or a
        // translation.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Skipping the gesture detector during a pinch keeps two-finger movement from also
        // scrolling.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }
}
