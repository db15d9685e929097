/*
 * Fragment that shows the activity's photo through a chosen GPU filter, above a horizontal strip
 * of filter thumbnails. initView loads a downscaled copy into a helper GPUImageView. initSmallPics
 * renders one thumbnail per FilterTypeSmall constant on an io thread, then builds the adapter on
 * the main thread. Tapping position 0 shows the untouched original in an ImageView. Any other
 * position applies the selected filter to the large GPU view, and the position is recorded either
 * way. getBitmapAfterEffect uses that position to return the current result to other fragments.
 */
package com.evsanex.neekindvr.gpufilter.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.activity.EditPhotoActivity;
import com.evsanex.neekindvr.gpufilter.Utilities.FilterTypeSmall;
import com.evsanex.neekindvr.gpufilter.Utilities.RecyclerItemClickListener;
import com.evsanex.neekindvr.gpufilter.adapter.FilterAdapterGPU;
import com.evsanex.neekindvr.gpufilter.edit.EditFilter;
import com.evsanex.neekindvr.gpufilter.helper.AllFilter;
import com.evsanex.neekindvr.gpufilter.utils.ImageUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AddFilterFragment extends BaseFragment {
    /**
     * Last tapped strip position. 0 means the unfiltered original, and getBitmapAfterEffect checks
     * for that.
     */
    private int mCurrentPosition;
    private Bitmap mBitmap;
    private FilterAdapterGPU mAdapterGPU;
    private GPUImageView mSmallGPU;
    private GPUImage mSmallImage;
    private GPUImageView mGpuImage;
    private ImageView mOrignImage;
    private EditPhotoActivity mActivity;
    private RecyclerView rvFilters;
    private Bitmap cache;
    /**
     * Thumbnails, filled once by initSmallPics. The field is not cleared in onDestroyView, so a
     * recreated view reuses them instead of rendering again.
     */
    private List<Bitmap> mList;
    /**
     * Kept so onDestroyView can stop the thumbnail subscription.
     */
    private Disposable mSmallPicsDisposable;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_add_filter;
    }

    @Override
    public void initView() {
        mActivity = (EditPhotoActivity) getActivity();
        mBitmap = mActivity.mBitmap;
        // The downscaled copy is the only image given to mSmallGPU, so thumbnails are rendered
        // from it and never from the full bitmap.
        cache = ImageUtils.scale(mBitmap, 0.1f, 0.1f);
        mSmallGPU = (GPUImageView) findView(R.id.smallGPU);
        mSmallGPU.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        mSmallGPU.setImage(cache);
        // The GPUImage behind the helper view. initSmallPics reads each filtered thumbnail from
        // it.
        mSmallImage = mSmallGPU.getGPUImage();

        mGpuImage = (GPUImageView) findView(R.id.gpuImage);
        mGpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        mOrignImage = (ImageView) findView(R.id.orignImage);
        rvFilters = (RecyclerView) findView(R.id.rv_filters);

        // Starts thumbnail rendering asynchronously. It touches only the helper view, so the large
        // view can be set up in parallel.
        initSmallPics();
        mGpuImage.setImage(mBitmap);
        mOrignImage.setImageBitmap(mBitmap);
        Log.d("copycat", "filter - - - - - - onCreatView");
        // Posted so it runs after layout, when getWidth is known. The height is set to three
        // quarters of the width: 1080 wide gives 810 high.
        mGpuImage.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mGpuImage.getLayoutParams();
                layoutParams1.height = (int) (mGpuImage.getWidth() * 0.75f);
                mGpuImage.setLayoutParams(layoutParams1);
            }
        });
        // Same 4:3 sizing for the original-image view, so the two views match when they swap
        // visibility.
        mOrignImage.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mOrignImage.getLayoutParams();
                layoutParams2.height = (int) (mOrignImage.getWidth() * 0.75f);
                mOrignImage.setLayoutParams(layoutParams2);
            }
        });
    }

    @Override
    public void initListener() {
        rvFilters.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position 0 swaps in the plain ImageView showing the unfiltered bitmap
                        // instead of a GPU render.
                        if (position == 0) {
                            mGpuImage.setVisibility(View.GONE);
                            mOrignImage.setVisibility(View.VISIBLE);
                        } else {
                            mGpuImage.setVisibility(View.VISIBLE);
                            mOrignImage.setVisibility(View.GONE);
                        }
                        // Runs for position 0 too, applying whatever getItemType returns for that
                        // slot to the now-hidden GPU view.
                        EditFilter.applyEffect(mGpuImage, mAdapterGPU.getItemType(position));
                        // Makes the text fragment's getTextBitmap go back to its base image
                        // instead of an earlier text result.
                        mActivity.getTextFragment().setIsFirstBmp(true);
                        // Stored after the filter is applied; getBitmapAfterEffect branches on
                        // this value.
                        mCurrentPosition = position;
                    }
                }));
    }

    /**
     * 创建滤镜对应后的小图
     */
    public void initSmallPics() {
        Observable.create(new ObservableOnSubscribe<List<Bitmap>>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<List<Bitmap>> e) throws Exception {
                // Rendering is skipped when thumbnails already exist. The observable still
                // completes, so the adapter is rebuilt from the existing mList.
                if (mList == null) {
                    List<Bitmap> list = new ArrayList<>();
                    FilterTypeSmall[] param = FilterTypeSmall.values();
                    for (int i = 0; i < param.length; i++) {
                        // All thumbnails share one view. Each iteration sets a filter and then
                        // reads the filtered bitmap, so the steps must stay in this order.
                        EditFilter.applyEffect(mSmallGPU, param[i]);
                        Bitmap bitmap = mSmallImage.getBitmapWithFilterApplied();
                        list.add(bitmap);
                    }
                    mList = list;
                }
                // No onNext is emitted. The list travels through the mList field, which onComplete
                // reads.
                e.onComplete();

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Bitmap>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        mSmallPicsDisposable = d;
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull List<Bitmap> bitmaps) {

                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The helper view served only to render thumbnails and is hidden once they
                        // exist.
                        mSmallGPU.setVisibility(View.GONE);
                        // The adapter receives the full bitmap, AllFilter.types and the
                        // thumbnails. Click positions from this adapter are passed to getItemType.
                        mAdapterGPU = new FilterAdapterGPU(getContext(),
                                mActivity.mBitmap, AllFilter.types, mList);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                                getContext());
                        linearLayoutManager.setOrientation(LinearLayoutManager.
                                HORIZONTAL);
                        rvFilters.setLayoutManager(linearLayoutManager);

                        rvFilters.setAdapter(mAdapterGPU);
                    }

                });

    }

    /**
     * AsyncTask form of the same thumbnail rendering. It renders in doInBackground and builds the
     * adapter on the main thread in onPostExecute.
     */
    private class CreateSmallPicTask extends AsyncTask<FilterTypeSmall[], Void, List<Bitmap>> {
        @Override
        protected List<Bitmap> doInBackground(FilterTypeSmall[]... params) {
            List<Bitmap> smallPics = new ArrayList<>();
            // Only the first array passed to execute is used.
            FilterTypeSmall[] param = params[0];
            for (int i = 0; i < param.length; i++) {
                EditFilter.applyEffect(mSmallGPU, param[i]);
                Bitmap bitmap = mSmallImage.getBitmapWithFilterApplied();
                smallPics.add(bitmap);
            }
            return smallPics;
        }

        @Override
        protected void onPostExecute(List<Bitmap> bitmaps) {
            super.onPostExecute(bitmaps);
            mSmallGPU.setVisibility(View.INVISIBLE);
            mSmallGPU.setVisibility(View.GONE);
            mAdapterGPU = new FilterAdapterGPU(getContext(), mActivity.mBitmap, AllFilter.types, bitmaps);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvFilters.setLayoutManager(linearLayoutManager);
            rvFilters.setAdapter(mAdapterGPU);
        }
    }


    public int getItemPosition() {
        return mCurrentPosition;
    }

    /**
     * Position 0 returns the activity's original bitmap. Any other position re-renders the large
     * view through its current filter on every call. Either way the result also overwrites
     * mBitmap.
     */
    public Bitmap getBitmapAfterEffect() {
        if (mCurrentPosition == 0) {
            mBitmap = mActivity.mBitmap;
        } else {
            mBitmap = mGpuImage.getGPUImage().getBitmapWithFilterApplied();
        }
        return mBitmap;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroyView() {
        // Disposing keeps onComplete from touching views after they are gone. Nulling the field
        // makes a second call do nothing.
        if (mSmallPicsDisposable != null) {
            mSmallPicsDisposable.dispose();
            mSmallPicsDisposable = null;
        }
        super.onDestroyView();
    }
}
