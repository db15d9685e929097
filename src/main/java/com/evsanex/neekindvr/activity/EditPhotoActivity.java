package com.evsanex.neekindvr.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.gpufilter.Utilities.FilterTypeSmall;
import com.evsanex.neekindvr.gpufilter.adapter.FilterAdapterGPU;
import com.evsanex.neekindvr.gpufilter.edit.EditFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicA1900Filter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicCoolFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicEarlyBirdFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicInkwellFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicKevinFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicToasterFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicWaldenFilter;
import com.evsanex.neekindvr.gpufilter.filter.advanced.MagicWarmFilter;
import com.evsanex.neekindvr.gpufilter.fragment.AddFilterFragment;
import com.evsanex.neekindvr.gpufilter.fragment.AddTextFragment;
import com.evsanex.neekindvr.gpufilter.helper.AllFilter;
import com.evsanex.neekindvr.gpufilter.task.StickerTask;
import com.evsanex.neekindvr.gpufilter.ui.NoScrollViewPager;
import com.evsanex.neekindvr.gpufilter.ui.TabBar;
import com.evsanex.neekindvr.gpufilter.ui.TextStickerView;
import com.evsanex.neekindvr.gpufilter.utils.ImageUtils;
import com.evsanex.neekindvr.gpufilter.utils.ImageViewTouch;
import com.evsanex.neekindvr.gpufilter.utils.ImageViewTouchBase;
import com.evsanex.neekindvr.gpufilter.utils.Matrix3;
import com.evsanex.neekindvr.impl.Constants;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.seu.magicfilter.MagicEngine;
import com.xw.repo.BubbleSeekBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Photo editing screen: applies a GPU filter to the chosen photo or places a text sticker on it,
 * then saves the result as a new JPEG beside the source folder.
 */
public class EditPhotoActivity extends BaseActivity implements TextWatcher,
        GPUImageView.OnPictureSavedListener {
    private NoScrollViewPager viewPager;
    private TabBar tabBar;
    private GPUImageView gpuImage;
    public Bitmap mBitmap;
    private GPUImage gpuGetImage;
    private EditText mEditText;
    private RecyclerView rvFilters;
    private int scaleProgress;
    private int mScale;
    private String mTime;
    private String mSavePath;
    private String mFilePath;
    private Bitmap mCache;
    private String[] mTitles = new String[]{"滤镜", "文字"};
    private int[] tabNormal = new int[]{R.drawable.add_filter_normal, R.drawable.add_text_normal};
    private int[] tabSelected = new int[]{R.drawable.add_filter_selected, R.drawable.add_text_selected};
    private GPUImageView smallGPU;
    private GPUImage mSmallGpuImage;
    private int mCurrentPosition;
    private Dialog mLoadingDialog;
    private TextStickerView tvTextInput;
    private FilterAdapterGPU mAdapterGPU;
    private List<Bitmap> mSmallPic;
    private TextView mTextView;
    private AddFilterFragment mFilterFragment;
    private AddTextFragment mTextFragment;
    private FragmentManager mFm;
    private FrameLayout mContent;
    private FragmentTransaction mFilterTran;
    private FragmentTransaction mTextTran;
    private SaveFilterImageTask mSaveImageTask;
    private SaveTextStickerTask mSaveTask;
    public Bitmap mAfterBitmap;
    public Matrix mMatrix;
    private ImageViewTouch viewTouch;
    private ImageView orignImage;
    private int mCurrentMode;
    private LinearLayout llAddFilter;
    private LinearLayout llAddText;
    private TextView tvFilter;
    private TextView tvText;
    private ImageView ivFilter;
    private ImageView ivText;
    private RelativeLayout mRlImageViewGroup;
    private LinearLayout llTabLayout;
    private RelativeLayout rlGroup;
    private ImageView ivPhotoBack;
    private TextView tvPhotoSave;
    private LinearLayout llTextScale;
    private TextView tvDragText;
    private BubbleSeekBar seekBar;
    private int mTextColor = Color.WHITE;
    private boolean text;
    private int hadChooseMode = 0;
    private ImageView mTextColorSelector;
    private boolean filter = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        MagicEngine.Builder builder = new MagicEngine.Builder();
        builder.build(this);
        // initView reads mBitmap and mCache, so initData must run first.
        initData();
        initView();
        initClickEvent();
    }


    private void initView() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mRlImageViewGroup = (RelativeLayout) findViewById(R.id.rl_group);
        ivPhotoBack = (ImageView) findViewById(R.id.iv_photoBack);
        tvPhotoSave = (TextView) findViewById(R.id.tv_photoSave);
        mTextView = (TextView) findViewById(R.id.tv_dragText);
        llTextScale = (LinearLayout) findViewById(R.id.ll_textScale);
        seekBar = (BubbleSeekBar) findViewById(R.id.seekBar);
        smallGPU = (GPUImageView) findViewById(R.id.smallGPU);
        smallGPU.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        mSmallGpuImage = smallGPU.getGPUImage();
        rvFilters = (RecyclerView) findViewById(R.id.rv_filters);
        llAddFilter = (LinearLayout) findViewById(R.id.ll_addFilter);
        llAddText = (LinearLayout) findViewById(R.id.ll_addText);
        gpuImage = (GPUImageView) findViewById(R.id.gpuImage);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuGetImage = gpuImage.getGPUImage();
        // This EditText is never added to the layout. It holds the sticker's text, and the watcher
        // on it pushes every change into the sticker view.
        mEditText = new EditText(this);
        mEditText.addTextChangedListener(this);
        mEditText.setWidth(wm.getDefaultDisplay().getWidth());
        mEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEditText.setSingleLine(false);
        orignImage = (ImageView) findViewById(R.id.orignImage);
        viewTouch = (ImageViewTouch) findViewById(R.id.viewTouch);
        viewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        tvTextInput = (TextStickerView) findViewById(R.id.tv_textInput);
        tvTextInput.setEditText(mEditText);
        tvTextInput.setTextColor(Color.parseColor("#cccccc"));
        ivFilter = (ImageView) findViewById(R.id.iv_filter);
        tvFilter = (TextView) findViewById(R.id.tv_filter);
        ivText = (ImageView) findViewById(R.id.iv_text);
        tvText = (TextView) findViewById(R.id.tv_text);
        // Width is only known after layout, so the height is set in a posted runnable. 0.75 of the
        // width gives a 4:3 box, for example 1080 wide becomes 810 tall.
        gpuImage.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gpuImage.getLayoutParams();
                params.height = (int) (gpuImage.getWidth() * 0.75f);
                gpuImage.setLayoutParams(params);
            }
        });
        orignImage.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) orignImage.getLayoutParams();
                params1.height = (int) (orignImage.getWidth() * 0.75f);
                orignImage.setLayoutParams(params1);
            }
        });
        viewTouch.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewTouch.getLayoutParams();
                params2.height = (int) (viewTouch.getWidth() * 0.75f);
                viewTouch.setLayoutParams(params2);
            }
        });
        // The parent group is sized the same way, so the three stacked views and their container
        // share one 4:3 height.
        mRlImageViewGroup.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mRlImageViewGroup.getLayoutParams();
                params3.height = (int) (mRlImageViewGroup.getWidth() * 0.75f);
                mRlImageViewGroup.setLayoutParams(params3);
            }
        });
        orignImage.setImageBitmap(mBitmap);
        gpuImage.setImage(mBitmap);
        smallGPU.setImage(mCache);
        mTextView.setVisibility(View.INVISIBLE);
        viewTouch.setVisibility(View.INVISIBLE);
        tvTextInput.setVisibility(View.INVISIBLE);
        llTextScale.setVisibility(View.INVISIBLE);
        ivFilter.setImageDrawable(getResources().getDrawable(R.drawable.add_filter_selected));
        tvFilter.setTextColor(getResources().getColor(R.color.filter_blue));
        new CreateSmallPicTask().execute(FilterTypeSmall.values());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        mTime = dateFormat.format(new Date());
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra("filePath");
        String folderPath = intent.getStringExtra("savePath");
        // The new photo goes into the folder of savePath (a file path there, up to its last slash).
        // A missing extra for either path throws here.
        String temp = folderPath.substring(0, folderPath.lastIndexOf("/"));
        // The file name is "NK_P" followed by the yyyyMMdd_HHmmss time taken when the screen
        // opened, plus ".JPG". Two saves from the same screen therefore write to the same path.
        mSavePath = temp + "/NK_P" + mTime + ".JPG";
        mBitmap = BitmapFactory.decodeFile(mFilePath);
        // This small copy is the only source for the filter preview thumbnails and the small GPU
        // view.
        mCache = ImageUtils.scale(mBitmap, 0.09f, 0.09f);
    }

    private void initClickEvent() {
        ivPhotoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPhotoSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible sticker selects the text save. That path also renders the current
                // filter underneath the text, so the filter is kept either way.
                int visibility = tvTextInput.getVisibility();
                if (visibility == View.VISIBLE) {
                    applyTextImage();
                } else {
                    applyFilterImage(mCurrentPosition);
                }
            }
        });
        llAddFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filter starts true because initView shows the filter tab as selected. This flag
                // must stay in step with what the tab shows.
                if (filter) {
                    rvFilters.setVisibility(View.INVISIBLE);
                    tvFilter.setTextColor(Color.WHITE);
                    ivFilter.setImageDrawable(getResources().getDrawable(R.drawable.add_filter_normal));
                } else {
                    rvFilters.setVisibility(View.VISIBLE);
                    tvFilter.setTextColor(getResources().getColor(R.color.filter_blue));
                    ivFilter.setImageDrawable(getResources().getDrawable(R.drawable.add_filter_selected));
                }
                filter = !filter;
            }
        });

        llAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // text starts false, matching the hidden sticker and scale bar set in initView.
                if (text) {
                    tvTextInput.setVisibility(View.INVISIBLE);
                    mTextView.setVisibility(View.INVISIBLE);
                    llTextScale.setVisibility(View.INVISIBLE);
                    tvText.setTextColor(Color.WHITE);
                    ivText.setImageDrawable(getResources().getDrawable(R.drawable.add_text_normal));
                } else {
                    String trim = mEditText.getText().toString().trim();
                    Log.d("copycat", "trim:" + trim);
                    // With no text, the tap prompt is shown in place of an empty sticker. The
                    // prompt and the sticker are never both visible here.
                    if (TextUtils.isEmpty(trim)) {
                        mTextView.setVisibility(View.VISIBLE);
                        tvTextInput.setVisibility(View.INVISIBLE);
                    } else {
                        mTextView.setVisibility(View.INVISIBLE);
                        tvTextInput.setVisibility(View.VISIBLE);
                    }
                    llTextScale.setVisibility(View.VISIBLE);
                    tvText.setTextColor(getResources().getColor(R.color.filter_blue));
                    ivText.setImageDrawable(getResources().getDrawable(R.drawable.add_text_selected));
                }
                text = !text;
            }
        });
        // Clearing the sticker brings back the tap prompt so new text can be entered.
        tvTextInput.setOnClearTextContentListener(new TextStickerView.ClearTextContentListener() {
            @Override
            public void clearText(boolean isClearText) {
                if (isClearText) {
                    mTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        tvTextInput.setSingleClickListener(new TextStickerView.SingleClickListener() {
            @Override
            public void singleClick() {
                Intent intent = new Intent(EditPhotoActivity.this, TextInputActivity.class);
                // The current text is passed along so the input screen opens with it for editing.
                // The prompt click below opens it empty.
                intent.putExtra("content", mEditText.getText().toString());
                startActivityForResult(intent, Constants.REQUEST_CODE_TEXT_INPUT);
            }
        });
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditPhotoActivity.this, TextInputActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_TEXT_INPUT);
            }
        });
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // The sticker is scaled by the change since the last callback, not by the absolute
                // value. For example, moving from 30 to 45 passes 15. scaleProgress starts at 0,
                // so the first change is measured from 0.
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
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The sticker always receives trimmed text, so leading and trailing blank lines are
        // dropped.
        String text = s.toString().trim();
        if (tvTextInput != null) {
            tvTextInput.setText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only when both codes match, so any other result, such as a cancel, leaves
        // the text unchanged.
        if (requestCode == Constants.REQUEST_CODE_TEXT_INPUT
                && resultCode == Constants.RESULT_CODE_TEXT_INPUT) {
            tvTextInput.setVisibility(View.VISIBLE);
            String text = data.getStringExtra("text");
            if (TextUtils.isEmpty(text)) {
                mTextView.setVisibility(View.VISIBLE);
                tvTextInput.setVisibility(View.INVISIBLE);
            } else {
                mTextView.setVisibility(View.INVISIBLE);
                tvTextInput.setVisibility(View.VISIBLE);
                mEditText.setText(text);
            }
        }
        // This runs for every result and keeps the prompt and the sticker mutually exclusive.
        // Whenever the sticker is hidden, the prompt is shown.
        int visibility = tvTextInput.getVisibility();
        if (visibility == View.VISIBLE) {
            mTextView.setVisibility(View.INVISIBLE);
        } else if (visibility == View.INVISIBLE) {
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPictureSaved(Uri uri) {
    }

    public void initSmallPics() {
        Observable.create(new ObservableOnSubscribe<List<Bitmap>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<Bitmap>> e) throws Exception {
                // Thumbnails are built only once; a later call reuses the existing list. Only
                // completion is emitted, and the adapter is built in onComplete on the main
                // thread.
                if (mSmallPic == null) {
                    mSmallPic = new ArrayList<>();
                    FilterTypeSmall[] param = FilterTypeSmall.values();
                    for (int i = 0; i < param.length; i++) {
                        EditFilter.applyEffect(smallGPU,param[i]);
                        Bitmap bitmap = mSmallGpuImage.getBitmapWithFilterApplied();
                        mSmallPic.add(bitmap);
                    }
                }
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Bitmap>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<Bitmap> bitmaps) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        mAdapterGPU = new FilterAdapterGPU(EditPhotoActivity.this, mBitmap, AllFilter.types, mSmallPic);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditPhotoActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        rvFilters.setLayoutManager(linearLayoutManager);
                        rvFilters.setAdapter(mAdapterGPU);
                    }
                });
    }

    /**
     * On a successful write, the result code is set and the screen closes. On failure, the screen
     * stays open so the user can try again.
     */
    public void saveBitmap(Bitmap bitmap) {
        boolean flag = ImageUtils.save(bitmap, mSavePath, Bitmap.CompressFormat.JPEG);
        if (flag) {
            ToastUtil.show(this, getResources().getString(R.string.toast));
            Intent intent = new Intent();
            setResult(Constants.RESULT_CODE_EDIT_PHOTO, intent);
            finish();
        } else {
            ToastUtil.show(this, getResources().getString(R.string.toast1));
        }
    }

    /**
     * The previous text save is cancelled before a new one starts, so only one result reaches
     * saveBitmap. The dialog is created here because this task has no onPreExecute.
     */
    public void applyTextImage() {
        if (!isFinishing()) {
            mLoadingDialog = getLoadingDialog(this, R.string.saving_image, false);
            mLoadingDialog.show();
            if (mSaveTask != null) {
                mSaveTask.cancel(true);
            }

            mSaveTask = new SaveTextStickerTask();
            mSaveTask.execute();
        }
    }

    /**
     * The previous filter save is cancelled before a new one starts. The position chooses between
     * the original and the filtered bitmap.
     */
    public void applyFilterImage(int currentPosition) {
        if (!isFinishing()) {
            if (null != mSaveImageTask) {
                mSaveImageTask.cancel(true);
            }

            mSaveImageTask = new SaveFilterImageTask();
            mSaveImageTask.execute(currentPosition);
        }
    }

    private final class SaveTextStickerTask extends StickerTask {

        SaveTextStickerTask() {
            super(EditPhotoActivity.this);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Position 0 shows the original, so the text goes on the decoded original, as the
            // filter save does; any other position renders the current filter.
            final Bitmap bitmapWithFilterApplied = mCurrentPosition == 0 ? mBitmap : gpuGetImage.getBitmapWithFilterApplied();
            // Views may only be touched on the main thread, so the rendered frame is handed to
            // viewTouch through post() rather than set here.
            viewTouch.post(new Runnable() {
                @Override
                public void run() {
                    viewTouch.setImageBitmap(bitmapWithFilterApplied);
                }
            });
            return super.doInBackground(bitmapWithFilterApplied);
        }

        /**
         * Only the translate (indices 2 and 5) and scale (indices 0 and 4) entries of the matrix
         * are applied, so any skew or perspective in it is ignored. The translation is also
         * truncated to whole pixels.
         */
        public void handleImage(Canvas canvas, Matrix m) {
            float[] f = new float[9];
            m.getValues(f);
            int dx = (int) f[2];
            int dy = (int) f[5];
            float scale_x = f[0];
            float scale_y = f[4];
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(scale_x, scale_y);
            // The sticker's own position, scale and rotation are applied inside the mapped canvas,
            // so they are given in view coordinates.
            tvTextInput.drawText(canvas, tvTextInput.layout_x, tvTextInput.layout_y, tvTextInput.mScale, tvTextInput.mRotateAngle);
            canvas.restore();
        }

        @Override
        public void onPostResult(Bitmap b) {
            // The dialog is dismissed before saving because saveBitmap may call finish().
            mTextView.setVisibility(View.INVISIBLE);
            mLoadingDialog.dismiss();
            saveBitmap(b);
        }
    }

    private class SaveFilterImageTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the dialog can be shown here.
            mLoadingDialog = getLoadingDialog(EditPhotoActivity.this, R.string.saving_image, false);
            mLoadingDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int x = params[0];
            // Position 0 saves the decoded original untouched. Any other position saves whatever
            // filter the main GPU view is currently rendering.
            return x == 0 ? mBitmap : gpuGetImage.getBitmapWithFilterApplied();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            saveBitmap(bitmap);
            mLoadingDialog.dismiss();
        }
    }


    private class CreateSmallPicTask extends AsyncTask<FilterTypeSmall[], Void, List<Bitmap>> {
        @Override
        protected List<Bitmap> doInBackground(FilterTypeSmall[]... params) {
            final List<Bitmap> smallPics = new ArrayList<>();
            final List<GPUImageFilter> filters = new ArrayList<>();
            // Index 0 is the unfiltered thumbnail, which matches SaveFilterImageTask saving the
            // original bitmap for position 0. The nine filters below follow it, giving ten
            // thumbnails in this order.
            smallPics.add(mCache);
            filters.add(new GPUImageSketchFilter());
            filters.add(new MagicWarmFilter());
            filters.add(new MagicCoolFilter());
            filters.add(new MagicEarlyBirdFilter());
            filters.add(new MagicWaldenFilter());
            filters.add(new MagicInkwellFilter());
            filters.add(new MagicKevinFilter());
            filters.add(new MagicA1900Filter());
            filters.add(new MagicToasterFilter());
            // The list is returned right after this call, so it relies on the listener being
            // called once per filter before the call returns.
            GPUImage.getBitmapForMultipleFilters(mCache, filters, new GPUImage.ResponseListener<Bitmap>() {
                @Override
                public void response(Bitmap item) {
                    smallPics.add(item);
                }
            });
            return smallPics;
        }

        @Override
        protected void onPostExecute(List<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            // The small GPU view is only a rendering aid, so it is hidden once the thumbnails are
            // ready.
            smallGPU.setVisibility(View.GONE);
            mAdapterGPU = new FilterAdapterGPU(EditPhotoActivity.this, mBitmap, AllFilter.types, bitmaps);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditPhotoActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvFilters.setLayoutManager(linearLayoutManager);
            rvFilters.setAdapter(mAdapterGPU);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof AddFilterFragment) {
            mFilterFragment = (AddFilterFragment) fragment;
        } else if (fragment instanceof AddTextFragment) {
            mTextFragment = (AddTextFragment) fragment;
        }
    }

    public AddFilterFragment getFilterFragment() {
        return mFilterFragment;
    }

    public AddTextFragment getTextFragment() {
        return mTextFragment;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public ImageViewTouch getViewTouch() {
        return viewTouch;
    }

    /**
     * Returns viewTouch's current image-to-screen matrix; the text save inverts it.
     */
    public Matrix getMetrix() {
        return getViewTouch().getImageViewMatrix();
    }

    public GPUImageView getGpuImageView() {
        return gpuImage;
    }

    /**
     * Records the chosen filter index. Index 0 means the original image.
     */
    public void setCurrentPosition(int currentPosition) {
        this.mCurrentPosition = currentPosition;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setOriginImageView(int isVisible) {
        orignImage.setVisibility(isVisible);
    }
}
