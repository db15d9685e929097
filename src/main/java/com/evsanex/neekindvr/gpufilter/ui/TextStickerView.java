package com.evsanex.neekindvr.gpufilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evsanex.neekindvr.gpufilter.filter.base.Constants;

/**
 * Text sticker laid over the photo: the text (one row per line) is drawn with Canvas at
 * (layout_x, layout_y), scaled by mScale and turned by mRotateAngle degrees about its centre.
 * Drag moves it; a tap reports a single click; a double tap reports a double click; a tap on the
 * clear button at the top-left corner of its frame clears the text.
 */
public class TextStickerView extends View {

    public interface ClearTextContentListener {
        void clearText(boolean isClear);
    }

    public interface SingleClickListener {
        void singleClick();
    }

    public interface DoubleClickListener {
        void onDoubleClick();
    }

    private static final float TEXT_SIZE_SP = 20f;
    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 4f;

    /** Centre of the text, in view pixels. */
    public float layout_x;
    public float layout_y;
    public float mScale = 1f;
    public float mRotateAngle = 0f;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    private final GestureDetector mGestureDetector;
    private EditText mEditText;
    private String mText = "";
    private boolean mPlaced;
    private float mLastX;
    private float mLastY;
    private ClearTextContentListener mClearListener;
    private SingleClickListener mSingleClickListener;
    private DoubleClickListener mDoubleClickListener;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2f);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onClearButton(e.getX(), e.getY())) {
                    clearTextContent();
                    if (mClearListener != null) {
                        mClearListener.clearText(true);
                    }
                } else if (mSingleClickListener != null) {
                    mSingleClickListener.singleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleClickListener != null) {
                    mDoubleClickListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    /** The field that holds the text; its content is shown at once. */
    public void setEditText(EditText editText) {
        mEditText = editText;
        setText(editText.getText().toString());
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    /**
     * Grows or shrinks the text by the change of the size bar since its last report: each step
     * is 1/50 of the size; progress is the bar's new position.
     */
    public void scaleText(float dx, float dy, int progress) {
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale + dx / 50f));
        invalidate();
    }

    /** Empties the text and its field. */
    public void clearTextContent() {
        mText = "";
        if (mEditText != null) {
            mEditText.setText("");
        }
        invalidate();
    }

    /** Back to the middle of the view, unscaled and unturned. */
    public void resetView() {
        mPlaced = false;
        mScale = 1f;
        mRotateAngle = 0f;
        placeIfNeeded();
        invalidate();
    }

    public void setOnClearTextContentListener(ClearTextContentListener listener) {
        mClearListener = listener;
    }

    public void setSingleClickListener(SingleClickListener listener) {
        mSingleClickListener = listener;
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    /**
     * Draws the text centred on (x, y) in the canvas' coordinates, scaled and turned; the same
     * call paints the view and the saved photo.
     */
    public void drawText(Canvas canvas, float x, float y, float scale, float rotateAngle) {
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        String[] lines = mText.split("\n");
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float top = -lineHeight * lines.length / 2f - fm.ascent;
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(rotateAngle);
        canvas.scale(scale, scale);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, top + i * lineHeight, mTextPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfNeeded();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        drawText(canvas, layout_x, layout_y, mScale, mRotateAngle);
        textBounds();
        canvas.drawRect(mBounds, mFramePaint);
        canvas.drawCircle(mBounds.left, mBounds.top, Constants.STICKER_BTN_HALF_SIZE / 2f, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                layout_x += event.getX() - mLastX;
                layout_y += event.getY() - mLastY;
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private void placeIfNeeded() {
        if (!mPlaced && getWidth() > 0) {
            layout_x = getWidth() / 2f;
            layout_y = getHeight() / 2f;
            mPlaced = true;
        }
    }

    /** The unturned frame of the text in view pixels. */
    private void textBounds() {
        String[] lines = mText.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, mTextPaint.measureText(line));
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float halfW = width * mScale / 2f;
        float halfH = (fm.descent - fm.ascent) * lines.length * mScale / 2f;
        mBounds.set((int) (layout_x - halfW), (int) (layout_y - halfH),
                (int) (layout_x + halfW), (int) (layout_y + halfH));
    }

    private boolean onClearButton(float x, float y) {
        textBounds();
        return Math.abs(x - mBounds.left) <= Constants.STICKER_BTN_HALF_SIZE
                && Math.abs(y - mBounds.top) <= Constants.STICKER_BTN_HALF_SIZE;
    }
}
