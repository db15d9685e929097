/*
 * Stand-in for ToggleButton (com.zcw.togglebutton), which no registry serves: a switch drawn as a
 * rounded track with a round knob. A click turns it over and tells the listener; setToggleOn and
 * setToggleOff only set the state, without telling it.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ToggleButton extends View {
    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null) listener.onToggle(toggleOn);
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) dp(50), widthMeasureSpec), resolveSize((int) dp(30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(toggleOn ? Color.rgb(0x4E, 0xBB, 0x7F) : Color.rgb(0xDA, 0xDA, 0xDA));
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float r = h / 2 - dp(2);
        // The knob jumps straight to its side and the colours are fixed, unlike the real
        // ToggleButton, which moves the knob with a spring animation and reads its colours from
        // layout attributes.
        canvas.drawCircle(toggleOn ? w - h / 2 : h / 2, h / 2, r, paint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
