/*
 * The text and cover of a video post are gathered here, then the upload is handed to a background
 * service through MyApplication's static fields. Frames are taken only when the clip differs from
 * the one whose frames are already held. The static text and clip name carry the draft over when
 * the cover screen finishes this instance and opens a fresh one. Release checks login, text and
 * cover before it fills the upload parameters.
 */
package com.evsanex.neekindvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.Arrays;

/**
 * 发布视频帖: the clip cut in SelectVideoToEditActivity (VideoShare/outputVideoNameInLocal) gets a
 * text and a cover. Its frames, one a second, are taken with ffmpeg into VideoShareFrame and fill
 * MyApplication.scrollViewDataGlobal, the first being the cover until one is chosen in
 * SelectVideoCoverActivity (which opens a new one of this screen). Release fills
 * MyApplication.params and zipfile and starts the upload service, named by class name.
 */
public class ReleaseVideoPostActivity extends ActionBarActivity {
    /**
     * The service is started by its class name through Intent.setClassName, not through a class
     * reference.
     */
    private static final String UPLOAD_SERVICE = "com.evsanex.neekindvr.service.uploadService";
    /** The clip whose frames scrollViewDataGlobal holds, and the text typed for it. */
    private static String framesOfClip = "";
    private static String typedText = "";

    private EditText ET_video_post_content;
    private ImageView IV_video_post_cover;
    private TextView TV_video_post_cover_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_video_post);
        MyApplication.addDestoryActivity(this, "ReleaseVideoPostActivity");

        LinearLayout titlebar_left_icon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        titlebar_left_icon.setVisibility(View.VISIBLE);
        titlebar_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titlebar_name)).setText(getString(R.string.label_release_video_post));
        TextView titlebar_right_tv = (TextView) findViewById(R.id.titlebar_right_tv);
        titlebar_right_tv.setVisibility(View.VISIBLE);
        titlebar_right_tv.setText(getString(R.string.label_release_send));
        titlebar_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });

        ET_video_post_content = (EditText) findViewById(R.id.ET_video_post_content);
        IV_video_post_cover = (ImageView) findViewById(R.id.IV_video_post_cover);
        TV_video_post_cover_hint = (TextView) findViewById(R.id.TV_video_post_cover_hint);
        IV_video_post_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no frames there is nothing to choose from, so the cover tap does nothing.
                if (MyApplication.scrollViewDataGlobal.isEmpty()) {
                    return;
                }
                // The text is saved before finishing, because only the new instance opened after
                // the cover choice can show it again.
                typedText = ET_video_post_content.getText().toString();
                startActivity(new Intent(ReleaseVideoPostActivity.this, SelectVideoCoverActivity.class));
                finish();
            }
        });

        // Frames are reused only for the same clip and only when the list is not empty; otherwise
        // the saved text is dropped and frames are taken again.
        if (framesOfClip.equals(MyApplication.outputVideoNameInLocal) && !MyApplication.scrollViewDataGlobal.isEmpty()) {
            ET_video_post_content.setText(typedText);
            showCover();
        } else {
            typedText = "";
            takeFrames();
        }
    }

    private File clipFile() {
        return new File(ViewerUtils.getAppDirVideoShare(), MyApplication.outputVideoNameInLocal);
    }

    /** One frame a second of the clip, small, into a clean VideoShareFrame folder. */
    private void takeFrames() {
        // Clears the old cover and frames, and deletes the old files, so frames from an earlier,
        // longer clip cannot mix into the new list.
        MyApplication.scrollViewDataGlobal.clear();
        MyApplication.videoCoverHaveSelect = "";
        final File dir = ViewerUtils.getAppDirForVideoShareFrame();
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        // -y lets ffmpeg overwrite files; fps=1 keeps one frame a second; scale=320:-2 makes
        // frames 320 wide with an even height in proportion. A 12-second clip gives about 12
        // files, frame_001.jpg onwards.
        String[] command = {"-y", "-i", clipFile().getAbsolutePath(), "-vf", "fps=1,scale=320:-2",
                new File(dir, "frame_%03d.jpg").getAbsolutePath()};
        TV_video_post_cover_hint.setText(getString(R.string.processing_video));
        try {
            FFmpeg.getInstance(this).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFinish() {
                    // onFinish runs whether ffmpeg succeeded or failed; the list is built from
                    // whatever files exist.
                    String[] names = dir.list();
                    if (names != null) {
                        // The three-digit zero-padded names sort in time order, so the first entry
                        // is the earliest frame.
                        Arrays.sort(names);
                        for (String name : names) {
                            MyApplication.scrollViewDataGlobal.add(new File(dir, name).getAbsolutePath());
                        }
                    }
                    MyApplication.VideoFrameTotalcount = MyApplication.scrollViewDataGlobal.size();
                    // Recorded only after the frames exist, so an interrupted run is taken again
                    // on the next open.
                    framesOfClip = MyApplication.outputVideoNameInLocal;
                    showCover();
                }
            });
        } catch (Exception e) {
            showCover();
        }
    }

    private void showCover() {
        // The earliest frame becomes the cover until one is chosen.
        if (MyApplication.videoCoverHaveSelect.equals("") && !MyApplication.scrollViewDataGlobal.isEmpty()) {
            MyApplication.videoCoverHaveSelect = MyApplication.scrollViewDataGlobal.get(0);
        }
        if (MyApplication.videoCoverHaveSelect.equals("")) {
            TV_video_post_cover_hint.setText(getString(R.string.label_video_post_no_cover));
        } else {
            TV_video_post_cover_hint.setText(getString(R.string.label_SelectVideoCover));
            MyApplication.imageLoader.displayImage("file://" + MyApplication.videoCoverHaveSelect, IV_video_post_cover);
        }
    }

    private void release() {
        // Only one upload runs at a time; while one is running, release shows a toast and stops.
        if (MyApplication.isuploading) {
            ToastUtil.showShort(this, getString(R.string.label_video_post_uploading));
            return;
        }
        String cookie = SharedPreUtils.getStringData(this, "cookie", "");
        if (cookie.equals("")) {
            ToastUtil.showShort(this, getString(R.string.label_release_login_first));
            return;
        }
        String content = ET_video_post_content.getText().toString().trim();
        // Unlike the photo post, text is required here.
        if (content.length() == 0) {
            ToastUtil.showShort(this, getString(R.string.label_release_empty));
            return;
        }
        if (MyApplication.videoCoverHaveSelect.equals("")) {
            ToastUtil.showShort(this, getString(R.string.label_video_post_no_cover));
            return;
        }
        // The upload puts its outputs beside the zip and zips them into it.
        File cache = new File(ViewerUtils.getAppDir(), "sharecache");
        cache.mkdirs();
        String name = MyApplication.outputVideoNameInLocal;
        // The zip takes the clip's name with its extension replaced, e.g. "clip.mp4" becomes
        // sharecache/clip.zip.
        MyApplication.zipfile = new File(cache, name.substring(0, name.lastIndexOf('.')) + ".zip");
        // New parameters are built on each release and carry the login key, the uid, the text, the
        // resolution, the cover file and the zip.
        MyApplication.params = new RequestParams();
        MyApplication.params.addBodyParameter("key", cookie);
        MyApplication.params.addBodyParameter("uid", SharedPreUtils.getStringData(this, "uid", ""));
        MyApplication.params.addBodyParameter("message", content);
        MyApplication.params.addBodyParameter("resolution", MyApplication.videoWidthHeight);
        MyApplication.params.addBodyParameter("pic", new File(MyApplication.videoCoverHaveSelect));
        MyApplication.params.addBodyParameter("file", MyApplication.zipfile);

        Intent service = new Intent();
        service.setClassName(this, UPLOAD_SERVICE);
        startService(service);
        // The draft text is cleared once the upload has started, so the next post starts empty.
        typedText = "";
        ToastUtil.showShort(this, getString(R.string.label_video_post_started));
        MyApplication.finishActivity();
    }
}
