/*
 * Fragment that overlays user-entered text on the filtered photo and burns it into a new bitmap.
 * Its base image comes from the filter fragment's getBitmapAfterEffect and is shown in a zoomable
 * view. Text is collected from TextInputActivity and passed to the sticker view through an
 * EditText whose TextWatcher forwards the trimmed text. Pressing OK runs SaveTextStickerTask,
 * which draws the sticker onto the image using the view's matrix, keeps the result as the new base
 * and passes it to the activity's saveBitmap. isFirstBmp decides whether getTextBitmap returns the
 * base or the last rendered result; the filter fragment resets it to true on each tap.
 */
package com.evsanex.neekindvr.gpufilter.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.EditPhotoActivity;
import com.evsanex.neekindvr.activity.TextInputActivity;
import com.evsanex.neekindvr.gpufilter.task.StickerTask;
import com.evsanex.neekindvr.gpufilter.ui.AutoResizeTextView;
import com.evsanex.neekindvr.gpufilter.ui.TextStickerView;
import com.evsanex.neekindvr.gpufilter.utils.ImageViewTouch;
import com.evsanex.neekindvr.gpufilter.utils.ImageViewTouchBase;
import com.evsanex.neekindvr.impl.Constants;
import com.xw.repo.BubbleSeekBar;

public class AddTextFragment extends BaseFragment implements TextWatcher {
    private EditText mEditText;
    private Bitmap mBitmap;
    /**
     * True means getTextBitmap returns mBitmap. False means it returns finalImage.
     */
    private boolean isFirstBmp = true;
    private boolean isFirstLoad = true;
    private TextView mTextView;
    private TextStickerView tvTextInput;
    private LinearLayout llAddTextGroup;
    private EditPhotoActivity mActivity;

    /**
     * Change in seek bar progress since the previous event, passed to scaleText as a relative
     * step.
     */
    private int mScale;
    private int temp;
    private BubbleSeekBar seekBar;
    private TextView tvOk;
    private AutoResizeTextView mTextView1;
    /**
     * Previous seek bar progress, the baseline for the next delta: going from 20 to 35 gives
     * mScale 15.
     */
    private int scaleProgress;
    private ImageViewTouch viewTouch;
    /**
     * Bitmap produced by the most recent SaveTextStickerTask.
     */
    private Bitmap finalImage;
    private SaveTextStickerTask mSaveTask;
    private RelativeLayout mRlGroup;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_add_text;
    }

    @Override
    public void initView() {
        mRlGroup = (RelativeLayout)findView(R.id.rl_group);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        viewTouch = (ImageViewTouch) findView(R.id.viewTouch);
        viewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        mTextView = (TextView) findView(R.id.tv_dragText);
        tvTextInput = (TextStickerView) findView(R.id.tv_textInput);
        llAddTextGroup = (LinearLayout) findView(R.id.ll_addTextGroup);
        mActivity = (EditPhotoActivity) getActivity();
        seekBar = (BubbleSeekBar) findView(R.id.seekBar);
        tvOk = (TextView) findView(R.id.tv_Ok);

        // Created in code rather than found in the layout. It holds the current text, and through
        // this fragment's TextWatcher it pushes each change to the sticker view.
        mEditText = new EditText(mActivity);

        mTextView.setVisibility(View.VISIBLE);
        mEditText.addTextChangedListener(this);
        mEditText.setWidth(wm.getDefaultDisplay().getWidth());
        mEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEditText.setSingleLine(false);

        tvTextInput.setEditText(mEditText);
        // Needs mActivity, set above. The filter fragment's initView must already have run,
        // because getBitmapAfterEffect uses that fragment's activity and GPU view.
        refreshImageView();
        // Applied after layout, giving the same 4:3 height-to-width sizing as the filter
        // fragment's preview.
        viewTouch.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) viewTouch.getLayoutParams();
                layoutParams1.height = (int) (viewTouch.getWidth() * 0.75f);
                viewTouch.setLayoutParams(layoutParams1);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void initListener() {
        // OK draws the text into the photo and saves it.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTextImage();
            }
        });
        // Tapping the placeholder opens the text entry screen with nothing prefilled.
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TextInputActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_TEXT_INPUT);
            }
        });

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // The sticker scales by the difference from the previous progress, not by the
                // absolute value.
                mScale = progress - scaleProgress;
                tvTextInput.scaleText(mScale, mScale, progress);
                scaleProgress = progress;
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        tvTextInput.setOnClearTextContentListener(new TextStickerView.ClearTextContentListener() {
            @Override
            public void clearText(boolean isClear) {
                // The placeholder returns only when the sticker reports that its text was cleared.
                if(isClear){
                    mTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        tvTextInput.setOnDoubleClickListener(new TextStickerView.DoubleClickListener() {
            @Override
            public void onDoubleClick() {
                Intent intent = new Intent(getActivity(), TextInputActivity.class);
                // A double-tap reopens the entry screen prefilled with the current text under the
                // "content" key.
                intent.putExtra("content",mEditText.getText().toString());
                startActivityForResult(intent, Constants.REQUEST_CODE_TEXT_INPUT);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Replaces mBitmap, including any text result held there, with the filter fragment's current
     * output.
     */
    public void refreshImageView() {
        Bitmap bitmapAfterEffect = mActivity.getFilterFragment().getBitmapAfterEffect();
        mBitmap = bitmapAfterEffect;
        viewTouch.setImageBitmap(mBitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request and result code pair reads the "text" extra. Other results go straight
        // to the visibility sync below.
        if (requestCode == Constants.REQUEST_CODE_TEXT_INPUT && resultCode == Constants.RESULT_CODE_TEXT_INPUT) {
            tvTextInput.setVisibility(View.VISIBLE);
            String text = data.getStringExtra("text");

            // Null or empty text hides the sticker. Otherwise setText fires afterTextChanged,
            // which updates the sticker.
            if (TextUtils.isEmpty(text)) {
                mTextView.setVisibility(View.VISIBLE);
                tvTextInput.setVisibility(View.GONE);
            } else {
                mTextView.setVisibility(View.GONE);
                tvTextInput.setVisibility(View.VISIBLE);
                mEditText.setText(text);
            }
        }
        // Runs for every result, so the placeholder ends up opposite to the sticker. INVISIBLE
        // matches neither case and changes nothing.
        int visibility = tvTextInput.getVisibility();
        switch (visibility) {
            case View.VISIBLE:
                mTextView.setVisibility(View.GONE);
                break;
            case View.GONE:
                mTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setIsFirstBmp(boolean isFirst) {
        isFirstBmp = isFirst;
    }

    public Bitmap getTextBitmap() {
        // After a save, mBitmap also equals finalImage, so both branches give the text result
        // until refreshImageView replaces mBitmap.
        return isFirstBmp ? this.mBitmap : finalImage;
    }

    public void applyTextImage() {
        // A save still in progress is cancelled before a new one starts.
        if (mSaveTask != null) {
            mSaveTask.cancel(true);
        }

        // Cleared before the task runs, so getTextBitmap in onPostResult returns the new result.
        isFirstBmp = false;
        mSaveTask = new SaveTextStickerTask(mActivity);
        // Renders on top of the current mBitmap. Because onPostResult stores the result back
        // there, repeated OK presses stack text on earlier results.
        mSaveTask.execute(mBitmap);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so input made only of whitespace reaches the sticker as an empty string.
        String text = s.toString().trim();
        tvTextInput.setText(text);
    }

    public ImageViewTouch getViewTouch() {
        return viewTouch;
    }

    /**
     * Drawable转换成Bitmap
     *
     * @param drawable
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // Intrinsic sizes must be positive. createBitmap rejects zero or negative sizes, such as
        // the -1 reported by drawables with no intrinsic size.
        int h = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");
        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the bitmap so draw fills it exactly. Non-opaque drawables got ARGB_8888 to
        // keep alpha; opaque ones got RGB_565.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    private final class SaveTextStickerTask extends StickerTask {

        public SaveTextStickerTask(EditPhotoActivity mActivity) {
            super(mActivity);

        }

        @Override
        public void handleImage(Canvas canvas, Matrix m) {

            // Only translation and scale are read from m. Any rotation or skew terms in it are not
            // applied.
            float[] f = new float[9];
            m.getValues(f);

            // The casts drop fractions: a translation of 12.7 becomes 12.
            int dx = (int) f[Matrix.MTRANS_X];
            int dy = (int) f[Matrix.MTRANS_Y];

            float scale_x = f[Matrix.MSCALE_X];
            float scale_y = f[Matrix.MSCALE_Y];

            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(scale_x, scale_y);
            // Draws with the sticker's own position, scale and angle inside the transformed
            // canvas. restore then undoes the translate and scale.
            tvTextInput.drawText(canvas, tvTextInput.layout_x, tvTextInput.layout_y, tvTextInput.mScale, tvTextInput.mRotateAngle);

            canvas.restore();
        }

        @Override
        public void onPostResult(Bitmap result) {
            // The text is now part of the bitmap, so the overlay is cleared and the placeholder
            // returns.
            tvTextInput.clearTextContent();
            tvTextInput.resetView();
            mTextView.setVisibility(View.VISIBLE);
            finalImage = result;
            mBitmap = finalImage;
            viewTouch.setImageBitmap(mBitmap);

            // isFirstBmp was cleared in applyTextImage, so this yields finalImage unless
            // setIsFirstBmp(true) ran in between.
            Bitmap textBitmap = getTextBitmap();
            mActivity.saveBitmap(textBitmap);
        }
    }
}
