/*
 * Stand-in for RangeSeekBar 1.x (com.jaygoo.widget), which no registry serves: a bar with two
 * thumbs over [min, max]. A touch takes the nearer thumb and drags it, kept inside the range and at
 * least `reserve` from the other thumb, on steps of (max - min) / cells when cells > 1; the
 * listener hears start, each change (isFromUser true) and stop. setValue places both thumbs as
 * given and reports the change with isFromUser false.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);

        void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

        void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float rangeMin = 0f;
    private float rangeMax = 100f;
    private float reserve = 0f;
    private int cells = 1;
    private float left = 0f;
    private float right = 100f;
    private boolean draggingLeft;
    private boolean dragging;
    private OnRangeChangedListener listener;

    /**
     * Unlike the library, which styles the bar from its XML attributes, this stub reads none of
     * them: the thumbs are always 10 dp and onDraw uses fixed colours.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max) {
        setRules(min, max, reserve, cells);
    }

    /**
     * Bad rules are clamped here, not rejected: a negative reserve becomes 0 and one larger than
     * max - min becomes max - min. The library's setRules throws IllegalArgumentException for such
     * values.
     */
    public void setRules(float min, float max, float reserve, int cellsCount) {
        rangeMin = min;
        rangeMax = max;
        this.reserve = Math.max(0f, Math.min(reserve, Math.max(0f, max - min)));
        cells = cellsCount;
        invalidate();
    }

    public void setValue(float min, float max) {
        left = Math.min(min, max);
        right = Math.max(min, max);
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, false);
    }

    public float[] getCurrentRange() {
        return new float[]{left, right};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (3 * thumbRadius), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                draggingLeft = Math.abs(value - left) <= Math.abs(value - right) && !(value > right);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, draggingLeft);
                moveTo(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(value);
                dragging = false;
                if (listener != null) listener.onStopTrackingTouch(this, draggingLeft);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float valueAt(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - start;
        float fraction = width <= 0 ? 0 : Math.max(0f, Math.min(1f, (x - start) / width));
        float value = rangeMin + fraction * (rangeMax - rangeMin);
        if (cells > 1 && rangeMax > rangeMin) {
            float step = (rangeMax - rangeMin) / cells;
            value = rangeMin + Math.round((value - rangeMin) / step) * step;
        }
        return value;
    }

    private void moveTo(float value) {
        if (!dragging) return;
        if (draggingLeft) {
            value = Math.max(rangeMin, Math.min(value, right - reserve));
            if (value == left) return;
            left = value;
        } else {
            value = Math.min(rangeMax, Math.max(value, left + reserve));
            if (value == right) return;
            right = value;
        }
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = getPaddingLeft() + thumbRadius;
        float end = getWidth() - getPaddingRight() - thumbRadius;
        float y = getHeight() / 2f;
        float xl = xOf(left, start, end);
        float xr = xOf(right, start, end);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(start, y, end, y, paint);
        paint.setColor(Color.rgb(0xFF, 0x80, 0x00));
        canvas.drawLine(xl, y, xr, y, paint);
        canvas.drawCircle(xl, y, thumbRadius, paint);
        canvas.drawCircle(xr, y, thumbRadius, paint);
    }

    private float xOf(float value, float start, float end) {
        float span = rangeMax - rangeMin;
        float fraction = span <= 0 ? 0 : (value - rangeMin) / span;
        return start + Math.max(0f, Math.min(1f, fraction)) * (end - start);
    }
}
