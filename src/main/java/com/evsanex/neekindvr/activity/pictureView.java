/*
 * Shows one recorder photo and acts on it: onCreate rebuilds a FileNode from the intent extras,
 * shows the file name and time, and loads the picture over HTTP from MyApplication.DvrWifiGateway.
 * The back button closes the screen, and download hands mFileNode to PictureFragment. Delete runs
 * DeleteTask, which sends the recorder's delete command off the UI thread. When the delete
 * succeeds, the task removes the node from PictureFragment's list and closes the screen. mFileNode
 * is shared by all three paths, so it has to be set before any button can be pressed.
 */
package com.evsanex.neekindvr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileBrowserModel;
import com.evsanex.neekindvr.cameraviewer.filebrowser.model.FileNode;
import com.evsanex.neekindvr.fragment.PictureFragment;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.net.URL;

/**
 * Shows one photo of the recorder's card (the extras PictureFragment.PreviewPicFromSD puts),
 * downloads it through PictureFragment or deletes it on the recorder.
 */
public class pictureView extends Activity implements View.OnClickListener {

    FileNode mFileNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_view);
        Intent intent = getIntent();
        try {
            // The format is jpeg only when the "mFormat" extra is exactly "jpeg"; any other value,
            // or a missing extra, gives mp4. A missing "mSize" becomes 0.
            mFileNode = new FileNode(intent.getStringExtra("mName"),
                    "jpeg".equals(intent.getStringExtra("mFormat")) ? FileNode.Format.jpeg : FileNode.Format.mp4,
                    intent.getLongExtra("mSize", 0), intent.getStringExtra("mAttr"), intent.getStringExtra("mTime"),
                    intent.getStringExtra("mWidthHeight"), "0");
        } catch (FileBrowserModel.ModelException e) {
            // When the constructor rejects the extras, the screen closes before any view is set
            // up. The return stops the rest of onCreate from running with a null mFileNode.
            finish();
            return;
        }
        String name = mFileNode.mName;
        ((TextView) findViewById(R.id.TV_pictureView_name)).setText(name.substring(name.lastIndexOf('/') + 1));
        ((TextView) findViewById(R.id.TV_pictureView_time)).setText(mFileNode.mTime);
        ImageView image = (ImageView) findViewById(R.id.IV_pictureView_image);
        // The URL is the gateway followed by the recorder path. NO_CACHE makes Picasso skip its
        // disk cache and fetch from the recorder each time.
        Picasso.with(this).load("http://" + MyApplication.DvrWifiGateway + name)
                .networkPolicy(NetworkPolicy.NO_CACHE).into(image);
        findViewById(R.id.IV_pictureView_back).setOnClickListener(this);
        findViewById(R.id.IV_pictureView_download).setOnClickListener(this);
        findViewById(R.id.IV_pictureView_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IV_pictureView_back:
                finish();
                break;
            case R.id.IV_pictureView_download:
                PictureFragment.downloadPicForPictureView(this, mFileNode);
                break;
            case R.id.IV_pictureView_delete:
                // The URL builder can return null, and DeleteTask.doInBackground handles that
                // case.
                new DeleteTask().execute(CameraCommand.commandSetdeletesinglefileUrl(mFileNode.mName));
                break;
        }
    }

    private class DeleteTask extends AsyncTask<URL, Integer, String> {
        @Override
        protected String doInBackground(URL... params) {
            // A null URL gives a null reply without any request, and onPostExecute counts that as
            // a failure.
            return params[0] == null ? null : CameraCommand.sendRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String reply) {
            // A delete counts as done for any reply except no reply or exactly "709\n?".
            if (reply != null && !reply.equals("709\n?")) {
                // The node is removed from PictureFragment's list before finish, so the list no
                // longer shows the deleted photo.
                PictureFragment.removePicFile(mFileNode);
                ToastUtil.showShort(pictureView.this, getString(R.string.label_del_all_done));
                finish();
            } else {
                ToastUtil.showShort(pictureView.this, getString(R.string.message_command_failed));
            }
        }
    }
}
