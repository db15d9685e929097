/*
 * A photo post is composed here from text and up to nine pictures chosen from the app's picture
 * folder. The attached pictures, in their list order, go up as pic0, pic1, and so on. The in-page
 * picker shares its selection with MyAdapter through ImgList's static fields, so those fields are
 * reset whenever the picker opens or its result is taken in. One send can be in flight at a time.
 */
package com.evsanex.neekindvr.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.model.ReleaseImage;
import com.evsanex.neekindvr.utils.CheckLanguage;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.ImgList;
import com.evsanex.neekindvr.utils.MyAdapter;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;
import com.evsanex.neekindvr.utils.ViewerUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发布图片帖: text and up to 9 pictures from the phone's recorder pictures, sent to synPostPhoto.php
 * in the section given by the extra "fid". The "+" cell opens the picker (MyAdapter cells); its
 * done button attaches the ticked pictures.
 */
public class ReleaseActivity extends ActionBarActivity {
    /**
     * Caps the attached pictures; it also decides whether the grid shows a "+" cell.
     */
    private static final int MAX_PICTURES = 9;

    private String fid;
    private EditText ET_release_content;
    private GridView GV_release_pictures;
    private LinearLayout LL_picker;
    private GridView id_gridView;
    private TextView id_total_count;
    private TextView titlebar_right_tv;
    /**
     * The order of this list is the upload order and the order of the grid cells.
     */
    private final List<ReleaseImage> images = new ArrayList<ReleaseImage>();
    private PicturesAdapter picturesAdapter;
    /**
     * Set just before the request and cleared in both callbacks, so repeated taps on send while
     * waiting are ignored.
     */
    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        fid = getIntent().getStringExtra("fid");
        // Resets the shared picker state at the start; it is reset again only after a successful
        // post.
        ImgList.listNew();

        LinearLayout titlebar_left_icon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        titlebar_left_icon.setVisibility(View.VISIBLE);
        titlebar_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes the open picker, and only closes the screen when no picker is
                // showing.
                if (LL_picker.getVisibility() == View.VISIBLE) {
                    LL_picker.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });
        ((TextView) findViewById(R.id.titlebar_name)).setText(getString(R.string.label_release_photo_post));
        titlebar_right_tv = (TextView) findViewById(R.id.titlebar_right_tv);
        titlebar_right_tv.setVisibility(View.VISIBLE);
        titlebar_right_tv.setText(getString(R.string.label_release_send));
        titlebar_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });

        ET_release_content = (EditText) findViewById(R.id.ET_release_content);
        GV_release_pictures = (GridView) findViewById(R.id.GV_release_pictures);
        picturesAdapter = new PicturesAdapter();
        GV_release_pictures.setAdapter(picturesAdapter);
        GV_release_pictures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell just past the pictures is the "+" cell. With 3 pictures, positions 0 to
                // 2 are pictures and 3 opens the picker. With 9 there is no "+" cell, so every tap
                // removes a picture.
                if (position == images.size()) {
                    openPicker();
                } else {
                    // Removing shifts the later pictures down one place, so their upload names
                    // change with them.
                    images.remove(position);
                    picturesAdapter.notifyDataSetChanged();
                }
            }
        });

        LL_picker = (LinearLayout) findViewById(R.id.LL_picker);
        id_gridView = (GridView) findViewById(R.id.id_gridView);
        id_total_count = (TextView) findViewById(R.id.id_total_count);
        findViewById(R.id.TV_picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticked paths are appended in the picker's order, each marked with the index it
                // gets in the list.
                for (String path : ImgList.mSelectedImage) {
                    ReleaseImage image = new ReleaseImage();
                    image.setImgPaht(path);
                    image.setMake(images.size());
                    images.add(image);
                }
                // The selection is emptied and the shared count set to the new total, so the next
                // picker starts from the right number.
                ImgList.mSelectedImage.clear();
                ImgList.make = images.size();
                LL_picker.setVisibility(View.GONE);
                picturesAdapter.notifyDataSetChanged();
            }
        });
    }

    /** Lists the pictures of the recorder folder; those already attached count against the 9. */
    private void openPicker() {
        // With 9 already attached the picker does not open; a toast explains why.
        if (images.size() >= MAX_PICTURES) {
            ToastUtil.showShort(this, getString(R.string.label_MostCanPut9Pic));
            return;
        }
        File dir = ViewerUtils.getAppDirPIC();
        List<String> names = new ArrayList<String>();
        // File.list returns null when the folder is missing or unreadable; the picker then opens
        // empty.
        String[] all = dir.list();
        if (all != null) {
            // Names are sorted alphabetically, and the extension test ignores case, so ".JPG" also
            // matches.
            Arrays.sort(all);
            for (String name : all) {
                String lower = name.toLowerCase();
                if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
                    names.add(name);
                }
            }
        }
        ImgList.mSelectedImage.clear();
        // The picker counts already attached pictures first, e.g. 3 attached shows "(3/9)".
        ImgList.make = images.size();
        id_total_count.setText(getString(R.string.label_haveDonePic) + "(" + ImgList.make + "/9)");
        id_gridView.setAdapter(new MyAdapter(this, names, R.layout.grid_item, dir.getAbsolutePath(), id_total_count));
        LL_picker.setVisibility(View.VISIBLE);
    }

    private void release() {
        if (sending) {
            return;
        }
        String cookie = SharedPreUtils.getStringData(this, "cookie", "");
        if (cookie.equals("")) {
            ToastUtil.showShort(this, getString(R.string.label_release_login_first));
            return;
        }
        String content = ET_release_content.getText().toString().trim();
        // Text or at least one picture is needed; either alone is enough.
        if (content.length() == 0 && images.isEmpty()) {
            ToastUtil.showShort(this, getString(R.string.label_release_empty));
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", cookie);
        // A missing section extra is sent as an empty string, not skipped.
        params.addBodyParameter("fid", fid == null ? "" : fid);
        params.addBodyParameter("message", content);
        params.addBodyParameter("language", CheckLanguage.askLanguageCheck(this));
        for (int i = 0; i < images.size(); i++) {
            // Each picture goes as a file part named by its index, e.g. three pictures give pic0,
            // pic1 and pic2.
            params.addBodyParameter("pic" + i, new File(images.get(i).getImgPaht()));
        }
        sending = true;
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Http_URLs.SYNPOST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                sending = false;
                CommBean commBean = GsonUtil.getBean(responseInfo.result, CommBean.class);
                if (commBean == null) {
                    // Toasts use the application context, not this activity.
                    ToastUtil.showShort(MyApplication.getAppContext(), getString(R.string.label_release_fail));
                    return;
                }
                ToastUtil.showShort(MyApplication.getAppContext(), commBean.getMsg());
                // Only errCode 1001 resets the picker state and closes; otherwise the server's
                // message is shown and the draft stays for another try.
                if (commBean.getErrCode() == 1001) {
                    ImgList.listNew();
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                sending = false;
                ToastUtil.showShort(MyApplication.getAppContext(), getString(R.string.label_release_fail));
            }
        });
    }

    /** The attached pictures, then a "+" cell while fewer than 9; a tap on a picture removes it. */
    private class PicturesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Example: 4 pictures give 5 cells; 9 pictures give 9 cells with no "+".
            return images.size() < MAX_PICTURES ? images.size() + 1 : images.size();
        }

        @Override
        public Object getItem(int position) {
            return position < images.size() ? images.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_release_picture, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.IV_release_picture);
            // Cells are recycled, so the add label is shown or hidden on every call, not only when
            // the view is inflated.
            convertView.findViewById(R.id.TV_release_add).setVisibility(position < images.size() ? View.GONE : View.VISIBLE);
            if (position < images.size()) {
                MyApplication.imageLoader.displayImage("file://" + images.get(position).getImgPaht(), image);
            } else {
                // Cancelling stops an image load started when this recycled view showed a picture,
                // so it cannot overwrite the "+" icon later.
                MyApplication.imageLoader.cancelDisplayTask(image);
                image.setImageResource(R.mipmap.release_add_picture);
            }
            return convertView;
        }
    }
}
