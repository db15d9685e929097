/*
 * Test screen that plays a video in an IjkVideoView. onCreate loads a fixed test URL into the
 * view, and the play button starts playback. initData posts lang=cn to the video service, parses
 * the JSON reply into a VideoBean, and signals mHandler, which plays the link of the first record.
 */
package com.evsanex.neekindvr.illegalquery.media;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.illegalquery.model.VideoBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TestAcitivy extends AppCompatActivity {

    private static String VIDEO = Http_URLs.WEB_GETVIDEO;
    private String url = Http_URLs.TEST_VIDEO;
    private VideoBean listData;
    private IjkVideoView ijk;
    private Button play;
    private VideoBean mVideoBean;

    /**
     * OkHttp runs its callbacks off the main thread. This handler is created on the main thread
     * with its looper, so initActions touches the view on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initActions();
        }
    };

    private void initActions() {
        // Requires the reply to hold at least one record; only the first record is played.
        String link = listData.getRecords().get(0).getLink();
        ijk.setVideoURI(Uri.parse(link));
        ijk.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_acitivy);
        initView();
        ijk.setVideoURI(Uri.parse(url));
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ijk.start();
            }
        });
    }

    private void initData() {
        RequestBody body = new FormBody.Builder().add("lang", "cn").build();
        Request request = new Request.Builder()
                .url(VIDEO)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient.Builder().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("copycat", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so the string is kept and handed to
                // Gson.
                String string = response.body().string();
                Gson gson = new Gson();
                listData = gson.fromJson(string, VideoBean.class);
                // An empty message is enough, since handleMessage ignores its content and listData
                // is already set.
                mHandler.sendMessage(Message.obtain());
            }
        });
    }

    private void initView() {
        play = (Button) findViewById(R.id.play);
        ijk = (IjkVideoView) findViewById(R.id.ijk);
    }

}
