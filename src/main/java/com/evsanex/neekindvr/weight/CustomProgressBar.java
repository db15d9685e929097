/*
 * Draws a grey full-circle track and a blue arc from the top, clockwise, whose sweep is the
 * progress in degrees. A self-reposting Runnable animates it: while the continue flag is set, each
 * run adds 6 degrees modulo 360, redraws and schedules itself 50 ms later, so one full turn takes
 * 60 steps, or 3 seconds.
 */
package com.evsanex.neekindvr.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring measured in degrees (0..360, 360 = full). While continuing it keeps
 * turning, one step every 50 ms, wrapping at 360; setContinue(false) stops it where it is.
 */
public class CustomProgressBar extends View {
    private static final int STEP = 6;
    private static final long FRAME_MS = 50;

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int mProgress;
    private boolean mContinue;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (mContinue) {
                // The modulo wraps 354 + 6 to 0, so while turning the arc never shows a full
                // circle; only setmProgress can set 360.
                mProgress = (mProgress + STEP) % 360;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * context.getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(Color.rgb(0x1F, 0x6F, 0xB2));
    }

    public int getmProgress() {
        return mProgress;
    }

    public void setmProgress(int progress) {
        // Clamped to the ring's range: -5 becomes 0 and 400 becomes 360.
        mProgress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    /** Starts (true) or stops (false) the turning. */
    public void setContinue(boolean turning) {
        // A repeated call with the same value returns here, so a second setContinue(true) cannot
        // queue a second runnable and double the speed.
        if (mContinue == turning) {
            return;
        }
        mContinue = turning;
        // Any pending step is removed before rescheduling, so at most one runnable is queued.
        removeCallbacks(turn);
        if (turning) {
            postDelayed(turn, FRAME_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending steps are dropped when the view leaves the window.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke width inside the padding, so the whole stroke stays
        // within the view.
        float half = track.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, 0, 360, false, track);
        // A start angle of -90 begins the arc at 12 o'clock.
        canvas.drawArc(oval, -90, mProgress, false, arc);
    }
}
