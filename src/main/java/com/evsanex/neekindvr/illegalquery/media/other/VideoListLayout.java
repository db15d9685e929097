/*
 * Fills the layout with a RecyclerView of videos fetched from the server and plays at most one of
 * them inline. loadList posts a form request and hands the parsed records to VideoAdapter on the
 * main thread. A tap on a row calls play, which moves one shared VideoPlayView into that row's
 * layout_video frame. stopPlay undoes this, and mPlayingItem is the row view that hosts the
 * player, or null when none does.
 */
package com.evsanex.neekindvr.illegalquery.media.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.illegalquery.media.VideoAdapter;
import com.evsanex.neekindvr.illegalquery.model.VideoBean;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 视频列表：从服务器取列表，点播放时在该行里放一个 VideoPlayView
 */
public class VideoListLayout extends FrameLayout {
    private static final String TAG = "VideoListLayout";

    private RecyclerView mRecyclerView;
    private VideoAdapter mAdapter;
    private VideoBean mVideoBean;
    private VideoPlayView mVideoPlayView;
    private View mPlayingItem;
    /**
     * OkHttp callbacks run on a worker thread, and the adapter must be updated on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public VideoListLayout(Context context) {
        this(context, null);
    }

    public VideoListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new VideoAdapter(context);
        mRecyclerView.setAdapter(mAdapter);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAdapter.setClick(new VideoAdapter.onClick() {
            @Override
            public void onclick(int position) {
                play(position);
            }
        });
        // 正在播放的行被滑出屏幕时停止播放
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Stops playback when the playing row leaves the window, so the shared player does
                // not stay inside a row that has scrolled away.
                if (view == mPlayingItem) {
                    stopPlay();
                }
            }
        });
        // Skips the network request when the view is drawn in the layout editor.
        if (!isInEditMode()) {
            loadList();
        }
    }

    public VideoPlayView getVideoPlayView() {
        return mVideoPlayView;
    }

    private void loadList() {
        // Maps the app language to the server's code: "zh" sends "cn", and anything else, such as
        // "fr", sends "en".
        String lang = "zh".equals(MyApplication.SYSTEMLANGUAGE) ? "cn" : "en";
        RequestBody body = new FormBody.Builder().add("lang", lang).build();
        Request request = new Request.Builder().url(Http_URLs.WEB_GETVIDEO).post(body).build();
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "getVideo: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread; only the parse and the adapter refresh
                // are posted to the main thread.
                final String string = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mVideoBean = new Gson().fromJson(string, VideoBean.class);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "getVideo: " + string);
                            return;
                        }
                        if (mVideoBean != null && mVideoBean.getRecords() != null) {
                            mAdapter.refresh(mVideoBean.getRecords());
                        }
                    }
                });
            }
        });
    }

    private void play(int position) {
        // Detaches the player from any previous row first, because a view that still has a parent
        // cannot be added to another.
        stopPlay();
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        // There is no holder when the row is not laid out, and nothing plays then.
        if (holder == null) {
            return;
        }
        mPlayingItem = holder.itemView;
        // The player is created on first use and reused for every row.
        if (mVideoPlayView == null) {
            mVideoPlayView = new VideoPlayView(getContext());
        }
        FrameLayout videoLayout = (FrameLayout) mPlayingItem.findViewById(R.id.layout_video);
        videoLayout.addView(mVideoPlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The position indexes the same records list that was handed to the adapter.
        mVideoPlayView.start(mVideoBean.getRecords().get(position).getLink());
    }

    private void stopPlay() {
        if (mPlayingItem == null) {
            return;
        }
        // Playback is stopped, then the player is removed from its frame, then the row's holder
        // gets showBg, and only then is the marker cleared.
        mVideoPlayView.release();
        ((ViewGroup) mVideoPlayView.getParent()).removeView(mVideoPlayView);
        ((VideoAdapter.VideoViewHolder) mRecyclerView.getChildViewHolder(mPlayingItem)).showBg();
        mPlayingItem = null;
    }
}
