package com.evsanex.neekindvr.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The line under the selected tab of a pager; it follows the pager while it scrolls. The number of
 * tabs is the view's tag (an integer string), default 2.
 */
public class ScllorTabView extends View {
    private final Paint paint = new Paint();
    private int position;
    private float offset;

    public ScllorTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1F6FB2);
    }

    public void setOffset(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int tabs = getTag() == null ? 2 : Integer.parseInt(getTag().toString());
        float width = getWidth() / (float) tabs;
        float left = (position + offset) * width;
        canvas.drawRect(left, 0, left + width, getHeight(), paint);
    }
}
