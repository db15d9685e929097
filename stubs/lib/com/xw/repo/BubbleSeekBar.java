/*
 * Stand-in for BubbleSeekBar (com.xw.repo), which no registry serves: a horizontal bar from 0 to
 * 100 whose thumb follows the finger, with a bubble over it showing the value while it is dragged;
 * the listener gets each change, the value on release and the final value.
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class BubbleSeekBar extends View {
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat);

        void getProgressOnActionUp(int progress, float progressFloat);

        void getProgressOnFinally(int progress, float progressFloat);
    }

    /**
     * The range is fixed at 0 to 100 here, and no layout attributes are read, unlike
     * BubbleSeekBar, which takes its minimum, maximum and colours from its bsb_ layout attributes.
     */
    private static final float MIN = 0f;
    private static final float MAX = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float bubbleRadius;
    private float progress = MIN;
    private boolean dragging;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = dp(8);
        bubbleRadius = dp(14);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(11));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * bubbleRadius + 2 * thumbRadius + dp(8));
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.getProgressOnActionUp(Math.round(progress), progress);
                    listener.getProgressOnFinally(Math.round(progress), progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        if (width <= 0) return;
        float value = MIN + Math.max(0f, Math.min(1f, (x - left) / width)) * (MAX - MIN);
        int before = Math.round(progress);
        progress = value;
        invalidate();
        if (listener != null && Math.round(value) != before) {
            listener.onProgressChanged(Math.round(value), value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float y = getHeight() - thumbRadius - dp(4);
        float x = left + (right - left) * (progress - MIN) / (MAX - MIN);
        paint.setStrokeWidth(dp(2));
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x, y, right, y, paint);
        paint.setColor(Color.rgb(0xFF, 0x80, 0x00));
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius, paint);
        if (dragging) {
            // The bubble is drawn inside this view, which is why onMeasure reserves height for it;
            // the real BubbleSeekBar shows its bubble in a separate window above the layout.
            float cy = y - thumbRadius - bubbleRadius - dp(2);
            canvas.drawCircle(x, cy, bubbleRadius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(Math.round(progress)), x, cy + paint.getTextSize() / 3, paint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
