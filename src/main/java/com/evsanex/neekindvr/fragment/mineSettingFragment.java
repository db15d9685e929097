/*
 * A settings screen with a title, a back button that finishes the host activity, a row that opens
 * the DVR reverse-link settings, and a cache row. When the view is built, a background thread sums
 * the byte sizes of a fixed set of cache folders with the recursive getFileSize. It posts the
 * total, formatted as MB or KB, to the cache label through the main-thread handler. Tapping the
 * cache row clears Glide's memory cache on the calling thread. A worker thread then clears Glide's
 * disk cache, ACache and the same folders, and afterwards posts a toast and resets the label to
 * "0MB".
 */
package com.evsanex.neekindvr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseFragment;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.utils.ViewerUtils;

import java.io.File;
import java.math.BigDecimal;

import org.afinal.simplecache.ACache;

public class mineSettingFragment extends BaseFragment {

    private RelativeLayout RL_mine_SetDvrReverseLink;

    private View  view;
    private TextView  tv_title;
    private LinearLayout  image_left;
    private RelativeLayout  RL_mine_clear_cache_Image;
    /**
     * Created in onCreateView; both worker threads post their label updates through it instead of
     * touching views directly.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_mine_setting_fragment, container, false);

        handler = new Handler();

        initView();

        return view;
    }

    @Override
    public void initView() {

        //在某个activity中找id, 需要使用：View.findViewById(); 直接findViewById是fragment没有的方法。
        tv_title = (TextView) view.findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_mine_setting));

        image_left = (LinearLayout) view.findViewById(R.id.titlebar_left_icon);

        // Assigned before the thread starts, so the runnables posted back from that thread always
        // find the label set.
        cache = (TextView) view.findViewById(R.id.TV_mine_clear_cache_howmuch);// 清除缓存初始化
        // The recursive directory walk runs off the main thread. Its result comes back through
        // handler.postDelayed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Running total in bytes. Each folder is added only if it exists, so a missing
                // folder adds 0.
                long cachecount = 0;
                try {
                    if(ViewerUtils.getAppImageloadDirCache().exists()){
                        cachecount += getFileSize(ViewerUtils.getAppImageloadDirCache());
                        Log.i("mylogcache",""+cachecount);
                    }

                    if(ViewerUtils.getAppDirThumbTemp().exists()){
                        cachecount += getFileSize(ViewerUtils.getAppDirThumbTemp());
                        Log.i("mylogcache",""+cachecount);
                    }

                    if(ViewerUtils.getAppDirUpload().exists()){
                        cachecount += getFileSize(ViewerUtils.getAppDirUpload());
                        Log.i("mylogcache",""+cachecount);
                    }

                    if(ViewerUtils.getAppDirCover().exists()){
                        cachecount += getFileSize(ViewerUtils.getAppDirCover());
                        Log.i("mylogcache",""+cachecount);
                    }

                    if(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"VideoShareFrame").exists()){
                        cachecount += getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"VideoShareFrame"));
                        Log.i("mylogcache",""+cachecount);
                    }

                    if(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"VideoShare").exists()){
                        cachecount += getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"VideoShare"));
                        Log.i("mylogcache",""+cachecount);
                    }

                    if(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"sharecache").exists()){
                        cachecount += getFileSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"sharecache"));
                        Log.i("mylogcache",""+cachecount);
                    }

                    // This is the folder under the app cache dir where Glide keeps its disk cache
                    // by default.
                    if(new File(MyApplication.getAppContext().getCacheDir()+ "/image_manager_disk_cache").exists()){
                        cachecount += getFileSize(new File(MyApplication.getAppContext().getCacheDir()+ "/image_manager_disk_cache"));
                        Log.i("mylogcache",""+cachecount);
                    }

                    if(new File(MyApplication.getAppContext().getCacheDir(), "ACache").exists()){
                        cachecount += getFileSize(new File(MyApplication.getAppContext().getCacheDir(), "ACache"));
                        Log.i("mylogcache",""+cachecount);
                    }

                    // A final copy so the anonymous runnable can capture the total.
                    final long finalCachecount = cachecount;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example: 3,670,016 bytes gives 3.5 MB and shows "3.5MB", since float
                            // toString drops trailing zeros. The BigDecimal step rounds half-up to
                            // two decimals.
                            float mb= Float.valueOf(finalCachecount) / 1024 / 1024;

                            if (mb >= 1) {
                                BigDecimal b = new BigDecimal(mb);
                                float mbfinal = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                                cache.setText(mbfinal + "MB");
                            }else if (finalCachecount / 1024 >= 1) {
                                float kb = Float.valueOf(finalCachecount) / 1024;
                                BigDecimal b = new BigDecimal(kb);
                                float kbfinal = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                                cache.setText(kbfinal + "KB");
                            }else {
                                // Below 1024 bytes the integer division yields 0, so the label
                                // reads "0KB".
                                cache.setText(finalCachecount / 1024 + "KB");
                            }
                        }
                    }, 10);

                } catch (Exception e) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cache.setText("0MB");
                        }
                    }, 10);
                }
            }
        }).start();


        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });


        RL_mine_clear_cache_Image = (RelativeLayout) view.findViewById(R.id.RL_mine_clear_cache_Image);
        RL_mine_clear_cache_Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delGlideCache();
            }
        });


        RL_mine_SetDvrReverseLink = (RelativeLayout) view.findViewById(R.id.RL_mine_SetDvrReverseLink);
        RL_mine_SetDvrReverseLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), DvrReverseSettingActivity.class);
                getActivity().startActivity(mIntent);
            }
        });


    }

    TextView cache;

    // 清除缓存
    private void delGlideCache() {
        Glide.get(MyApplication.getAppContext()).clearMemory();  // 这句话需要在主线程执行

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide requires clearDiskCache to run off the main thread, which is why it runs
                // here and not next to clearMemory.
                Glide.get(MyApplication.getAppContext()).clearDiskCache();

                //清除所有缓存数据，不单指Glide
                ACache.get(MyApplication.getAppContext()).clear();

                File mFile = ViewerUtils.getAppImageloadDirCache();
                ViewerUtils.delDirFile(mFile);

                ViewerUtils.delDirFile(ViewerUtils.getAppDirThumbTemp());

                ViewerUtils.delDirFile(ViewerUtils.getAppDirUpload());

                ViewerUtils.delDirFile(ViewerUtils.getAppDirCover());

                // The external share folders are deleted only if present, matching the existence
                // checks used when sizing them.
                if(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"VideoShareFrame").exists()){
                    ViewerUtils.delDirFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"VideoShareFrame"));
                }

                if(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"VideoShare").exists()){
                    ViewerUtils.delDirFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"VideoShare"));
                }

                if(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"sharecache").exists()){
                    ViewerUtils.delDirFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"EvsanexDVR"+ File.separator+"sharecache"));
                }

                // After 500 ms the toast shows and the label is set to "0MB" without re-measuring,
                // whatever the deletions did.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getAppContext(), MyApplication.getAppContext().getResources().getString(R.string.label_cleanup), Toast.LENGTH_SHORT).show();
                        cache.setText("0MB");
                    }
                }, 500);
            }
        }).start();
    }

    /**
     * Adds up file lengths under f by recursing into subdirectories; directory entries themselves
     * add nothing. f must be a listable directory, because listFiles returns null otherwise and
     * reading its length throws. Example: a folder with a 100-byte file and a subfolder holding a
     * 50-byte file gives 150.
     */
    public long getFileSize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                //这里对目录递归，因为这个目录下面可能还会有文件
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }
}
