/*
 * Loads one post, its replies and a view count in three independent POST requests started from
 * onCreate. The answers fill two lists that the adapter holds by reference. Like and reply need
 * the stored login cookie; each one that succeeds fetches the post again, and a reply also fetches
 * the replies again. A video post plays inline, and the full-screen player gets and returns the
 * playback position through startActivityForResult.
 */
package com.evsanex.neekindvr.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.adapter.DetailListAdapter;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.model.DetailDataBean;
import com.evsanex.neekindvr.model.DetailDataListBean;
import com.evsanex.neekindvr.model.ReplyDataBean;
import com.evsanex.neekindvr.model.ReplyDataListBean;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.StringUtil;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * A post: its text, pictures and counts with the replies under it (DetailListAdapter), a like, a
 * reply box, the author's page and, for a video post, its video (played here, and full screen from
 * the same position, which comes back under "procress"). Extras: "id" (the
 * post), "img_url" (its picture), "delId" (the reply message that led here). A login prompt is a
 * toast; this screen starts no login.
 */
public class PostDetailIJKActivity extends BaseActivity implements View.OnClickListener {
    /** The open detail screen; the author page closes it before it opens another post. */
    public static PostDetailIJKActivity instance;
    /**
     * Request code that onActivityResult uses to recognise the return from the full-screen player.
     */
    private static final int FULL_SCREEN = 1;

    private String id;
    private String imgUrl;
    /**
     * An empty string means no login: requests then carry no key, the detail uses the plain
     * endpoint, and like and reply only show a toast.
     */
    private String cookie;
    /**
     * Stays null until the detail answer arrives, so tapping the author before then does nothing.
     */
    private String authorUid;
    private String videoUrl;
    /**
     * Changed only from the detail answer's like_status or after a like request succeeds, never
     * just by the tap.
     */
    private boolean liked;
    private ListView listView;
    private TextView tvAuthor;
    private TextView tvVideo;
    private IjkVideoView videoView;
    private TextView tvLike;
    private EditText etReply;
    private DetailListAdapter adapter;
    /**
     * Both lists are handed to DetailListAdapter, so they are cleared and refilled in place, never
     * replaced, or the adapter would keep showing the old objects.
     */
    private List<DetailDataListBean> list = new ArrayList<>();
    private List<ReplyDataListBean> rlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // Set before anything else so the static handle points at the newest detail screen.
        instance = this;
        id = getIntent().getStringExtra("id");
        imgUrl = getIntent().getStringExtra("img_url");
        Log.i(TAG, "post " + id + " picture " + imgUrl + " from message " + getIntent().getStringExtra("delId"));
        cookie = SharedPreUtils.getStringData(this, "cookie", "");
        // Views and the adapter must exist before the requests start, because their callbacks
        // write into them.
        initView();
        getDetail();
        getReplies();
        addView();
    }

    private void initView() {
        LinearLayout back = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.titlebar_name)).setText(R.string.label_post_detail);
        listView = (ListView) findViewById(R.id.lv_post_detail);
        adapter = new DetailListAdapter(this, list, rlist);
        listView.setAdapter(adapter);
        tvAuthor = (TextView) findViewById(R.id.tv_detail_author);
        tvVideo = (TextView) findViewById(R.id.tv_detail_video);
        videoView = (IjkVideoView) findViewById(R.id.ijk_detail_video);
        // Playback starts as soon as the stream is prepared, both after setVideoURI and after the
        // player comes back.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoView.start();
            }
        });
        tvLike = (TextView) findViewById(R.id.tv_detail_like);
        etReply = (EditText) findViewById(R.id.et_detail_reply);
        tvAuthor.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvLike.setOnClickListener(this);
        findViewById(R.id.tv_detail_send).setOnClickListener(this);
    }

    private RequestParams params() {
        RequestParams params = new RequestParams();
        // The login key is added only when a cookie exists; the language is sent with every
        // request.
        if (!"".equals(cookie)) {
            params.addBodyParameter("key", cookie);
        }
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
        return params;
    }

    /** The post; with a login the like and favourite states come along. */
    private void getDetail() {
        RequestParams params = params();
        params.addBodyParameter("id", id);
        // Logged in, the status endpoint is used so the answer also carries like and favourite
        // state for this user.
        String url = "".equals(cookie) ? Http_URLs.GETPOSTPART : Http_URLs.GETPOSTPARTSTATUS;
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DetailDataBean bean = GsonUtil.getBean(responseInfo.result, DetailDataBean.class);
                // Only errCode 1001 with at least one data entry counts as success; any other
                // answer leaves the current screen unchanged.
                if (bean == null || bean.getErrCode() != 1001 || bean.getData() == null || bean.getData().isEmpty()) {
                    return;
                }
                list.clear();
                list.addAll(bean.getData());
                // The first data entry is taken as the post itself.
                DetailDataListBean post = list.get(0);
                liked = "1".equals(post.getLike_status());
                // the author's uid and a video post's address are read from the same answer
                JSONArray data = JSONObject.parseObject(responseInfo.result).getJSONArray("data");
                authorUid = data.getJSONObject(0).getString("uid");
                videoUrl = data.getJSONObject(0).getString("video");
                tvAuthor.setText(post.getAuthor());
                // The video is set only while the player is still hidden, so the fresh fetch after
                // a like or reply does not reload and restart a video that is already playing.
                if (!StringUtil.isBlank(videoUrl) && videoView.getVisibility() != View.VISIBLE) {
                    tvVideo.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(videoUrl));
                }
                showLike();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showShort(PostDetailIJKActivity.this, getString(R.string.label_no_networks));
            }
        });
    }

    /**
     * Replaces the replies with the answer's records. A null bean or null records keeps the old
     * list, and a network failure is silent.
     */
    private void getReplies() {
        RequestParams params = params();
        params.addBodyParameter("id", id);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Http_URLs.GETPOSTREPLY, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ReplyDataBean bean = GsonUtil.getBean(responseInfo.result, ReplyDataBean.class);
                if (bean == null || bean.getRecords() == null) {
                    return;
                }
                rlist.clear();
                rlist.addAll(bean.getRecords());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /** Counts this view of the post. */
    private void addView() {
        // Fire-and-forget: both callbacks are empty, so the screen ignores whether the count
        // worked.
        RequestParams params = params();
        params.addBodyParameter("tid", id);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Http_URLs.VIEWS, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    private void like() {
        // The wanted state is the opposite of the current one, fixed at the time of the tap, and
        // sent as "cancel" = "1" to like and "0" to unlike.
        final boolean like = !liked;
        RequestParams params = params();
        params.addBodyParameter("tid", id);
        params.addBodyParameter("cancel", like ? "1" : "0");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Http_URLs.LIKE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CommBean bean = GsonUtil.getBean(responseInfo.result, CommBean.class);
                if (bean != null && bean.getErrCode() == 1001) {
                    // On success the label flips at once, then getDetail fetches the post again
                    // and sets liked again from the server's like_status.
                    liked = like;
                    showLike();
                    getDetail();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showShort(PostDetailIJKActivity.this, getString(R.string.label_no_networks));
            }
        });
    }

    private void reply() {
        // Text that is empty after trimming sends nothing and shows no message.
        String content = etReply.getText().toString().trim();
        if ("".equals(content)) {
            return;
        }
        RequestParams params = params();
        params.addBodyParameter("tid", id);
        params.addBodyParameter("content", content);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Http_URLs.SYNPOSTREPLY, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CommBean bean = GsonUtil.getBean(responseInfo.result, CommBean.class);
                if (bean == null) {
                    return;
                }
                // The server's message is shown whatever the error code; only 1001 clears the box
                // and fetches the post and the replies again.
                ToastUtil.showShort(PostDetailIJKActivity.this, bean.getMsg());
                if (bean.getErrCode() == 1001) {
                    etReply.setText("");
                    getDetail();
                    getReplies();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showShort(PostDetailIJKActivity.this, getString(R.string.label_no_networks));
            }
        });
    }

    private void showLike() {
        tvLike.setText(liked ? R.string.label_liked : R.string.label_like);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_icon:
                finish();
                break;
            case R.id.tv_detail_author:
                if (authorUid != null) {
                    Intent intent = new Intent(this, PostAuthorDetail.class);
                    intent.putExtra("uid", authorUid);
                    startActivity(intent);
                }
                break;
            case R.id.tv_detail_video:
                // The inline video is paused and its current position in milliseconds is sent as
                // "procress", so full screen continues from the same point.
                videoView.pause();
                Intent video = new Intent(this, VideoNetForPostFullscreen.class);
                video.putExtra("uri", videoUrl);
                video.putExtra("procress", videoView.getCurrentPosition());
                startActivityForResult(video, FULL_SCREEN);
                break;
            case R.id.tv_detail_like:
            case R.id.tv_detail_send:
                // Like and send share one login check; without a cookie neither request is sent.
                if ("".equals(cookie)) {
                    ToastUtil.showShort(this, R.string.label_no_login);
                } else if (v.getId() == R.id.tv_detail_like) {
                    like();
                } else {
                    reply();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the player returns no intent, the video stays paused where it was.
        if (requestCode == FULL_SCREEN && data != null) {
            videoView.seekTo(data.getIntExtra("procress", 0));
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player so the video does not keep playing or holding the stream after the
        // screen is gone.
        videoView.release(true);
        // Clears the static handle only if no newer detail screen has already replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}
