/*
 * Shows the provinces of one country picked on the country screen and saves the chosen country and
 * province as the user's region. initView reads the country's list position and display name from
 * the launching Intent, reparses region_province.json with ParseProvince, and displays the member
 * list at that position. Clicking a row calls synPostReply with the country name and the province
 * name joined by a space. The screen closes only when the server answers with errCode 1001.
 */
package com.evsanex.neekindvr.activity;

import com.evsanex.neekindvr.http.Http_URLs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.model.CommBean;
import com.evsanex.neekindvr.model.RegionProvinceId;
import com.evsanex.neekindvr.model.RegionProvinceMemberBean;
import com.evsanex.neekindvr.utils.GsonUtil;
import com.evsanex.neekindvr.utils.NetworkUtil;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 修改地区
 *
 */

public class ChangeRegionProvinceActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private LinearLayout lin_back;
    private TextView tv_save;
    private TextView TV_inputNum;
    /**
     * Static and rebuilt from the asset on every initView; only the entry at CountryID is used.
     */
    private static List<RegionProvinceId> mRegionProvinceIdList = null;  // 本地国家对应的ID和地区数据
    /**
     * The province list both shown by the adapter and indexed by the click handler, shared between
     * them by reference.
     */
    private static List<RegionProvinceMemberBean> mRegionProvinceMemberBeanList = null;// 该国家的所有地区

    private static final String region_country = "region_country.json";   // 本地地区国家数据
    private static final String region_province = "region_province.json";   // 本地地区国家对应的ID和地址数据
    /**
     * A position in the parsed province list rather than a country id; it is 0 when the Intent
     * lacks the extra, which selects the first parsed entry.
     */
    private static int CountryID = 0;   // 国家在地区列表中的下标
    /**
     * Prefix of the region value; it arrives from the Intent already in the language the country
     * screen picked.
     */
    private static String CountryName = "";   //国家名称
    private ListView LV_Region = null;
    private ProvinceListAdapter mCountryListAdapter = null;      //地区适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_region);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        CountryID = intent.getIntExtra("CountryID", 0);
        CountryName = intent.getStringExtra("CountryName");
        lin_back = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        tv_title = (TextView) findViewById(R.id.titlebar_name);
        tv_title.setText(getResources().getString(R.string.label_change_region));
        tv_save = (TextView) findViewById(R.id.titlebar_right_tv);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(getResources().getString(R.string.label_complete));
        lin_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        String province = getFromAssets(region_province);   // 获取地区数据
        // 解析地区数据
        mRegionProvinceIdList = ParseProvince(province);
        // Selects the country's provinces by position, so CountryID must be within the freshly
        // parsed list or get throws.
        mRegionProvinceMemberBeanList = mRegionProvinceIdList.get(CountryID).getDATA();

        LV_Region = (ListView) findViewById(R.id.LV_Region);
        mCountryListAdapter = new ProvinceListAdapter(this, mRegionProvinceMemberBeanList);

        LV_Region.setAdapter(mCountryListAdapter);

        LV_Region.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Builds the region value as the country name, a space, then the province name in
                // the matching language; for example, country A and province B give "A B".
                if (getResources().getString(R.string.label_language).equals("语言")) {
                    synPostReply("region", CountryName +
                            " " + mRegionProvinceMemberBeanList.get((int) id).getProvince());
                } else {
                    synPostReply("region", CountryName + " " + mRegionProvinceMemberBeanList.get((int) id).getProvince_en());
                }
            }
        });

        LV_Region.setSelection(mRegionProvinceMemberBeanList.size());
        mCountryListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Back finishes this screen; because the country screen already finished itself, the user
        // does not return to the country list. Complete only hides the soft keyboard and saves
        // nothing.
        switch (v.getId()) {
            case R.id.titlebar_left_icon:
                finish();
                break;
            case R.id.titlebar_right_tv:
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * Same request as on the country screen: the stored cookie as key, the field name and the
     * joined country and province text as value, posted to Http_URLs.SYNUSERINFO. With no network
     * it only shows a toast.
     */
    private void synPostReply(String key, String value) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showShort(this, getResources().getString(R.string.label_no_networks));
        } else {
            String cookie = SharedPreUtils.getStringData(this, "cookie", "");
            HttpUtils mHttpUtils = new HttpUtils();
            RequestParams params = new RequestParams();

            params.addBodyParameter("key", cookie);
            params.addBodyParameter("field", key);
            params.addBodyParameter("value", value);
            mHttpUtils.send(HttpRequest.HttpMethod.POST, Http_URLs.SYNUSERINFO, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String response = responseInfo.result;

                            // A null or empty body shows nothing and keeps the list open.
                            if (response == null || "".equals(response)) {
                            } else {
                                Log.e("response", response);
                                CommBean commBean = GsonUtil.getBean(response, CommBean.class);
                                // Any code other than 1001, or a body that fails to parse, shows
                                // an error toast and leaves the list open for another pick.
                                if (commBean == null || commBean.getErrCode() != 1001) {
                                    ToastUtil.showShort(ChangeRegionProvinceActivity.this, "upload info error");
                                } else {
                                    ToastUtil.showShort(ChangeRegionProvinceActivity.this,
                                            getResources().getString(R.string.label_change_success));

                                    // On success this screen closes, and the user lands on
                                    // whatever was below the finished country screen.
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtil.showShort(ChangeRegionProvinceActivity.this, "onFailure error msg:" + msg);
                        }
                    });
        }
    }


    /**
     * 读取assets中的文件
     */
    public String getFromAssets(String fileName) {
        // Returns an empty string when the asset cannot be opened or read; the whole buffer is
        // decoded as UTF-8.
        String result = "";
        InputStream in = null;
        try {
            in = getResources().getAssets().open(fileName);
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path; an exception from close is only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 解析国家ID对应的地区
     * @param mProvince  地区JSON数据
     * @return  各国家ID及其地区列表
     */
    public static List<RegionProvinceId> ParseProvince(String mProvince) {
        // Must build the list in the same order as the country screen's parse, because CountryID
        // is a position into it; both read DATA, whose keys are country ids and whose values are
        // province arrays.
        JSONObject jsonObject = JSONObject.parseObject(JSONObject.parseObject(mProvince).get("DATA").toString());
        Map<String, String> maps = new HashMap<String, String>();
        List<RegionProvinceId> mProvinceList = new ArrayList<RegionProvinceId>();
        int index = 0;
        // index always points at the element just appended, so each key and its bound members end
        // up on the same RegionProvinceId.
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            String value = entry.getValue().toString();
            JSONArray jsonArray = JSONArray.parseArray(value);
            List<RegionProvinceMemberBean> xlist = new ArrayList<RegionProvinceMemberBean>();
            for (int i = 0; i < jsonArray.size(); i++) {
                xlist.add(jsonArray.getObject(i, RegionProvinceMemberBean.class));
            }
            mProvinceList.add(new RegionProvinceId());
            mProvinceList.get(index).setCountryId(entry.getKey());
            mProvinceList.get(index++).setDATA(xlist);
        }
        return mProvinceList;
    }


    /**
     * 地区适配器
     */
    public class ProvinceListAdapter extends BaseAdapter {
        private Context mContext;
        private List<RegionProvinceMemberBean> mCountry;
        private LayoutInflater inflater = null;

        public ProvinceListAdapter(Context context, List<RegionProvinceMemberBean> mlist){
            this.mContext = context;
            this.mCountry = mlist;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return mCountry.size();
        }

        @Override
        public Object getItem(int position) {
            return mCountry.get(position);
        }

        @Override
        public long getItemId(int position) {
            // id equals position here, which the click handler uses to index
            // mRegionProvinceMemberBeanList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates only when no recycled row is available; the ViewHolder saved in the tag
            // avoids repeated lookups.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.activity_change_region_member, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Picks the Chinese province name under the Chinese resources and the English one in
            // any other locale, matching the name the click handler posts.
            if (mContext.getResources().getString(R.string.label_language).equals("语言")) {
                viewHolder.TV_country_region.setText(mCountry.get(position).getProvince());
            } else {
                viewHolder.TV_country_region.setText(mCountry.get(position).getProvince_en());
            }


            // Provinces have no sub-level, so the arrow in the shared row layout is hidden on
            // every row, including recycled ones.
            viewHolder.jianTou.setVisibility(View.GONE);

            return convertView;
        }

        public class ViewHolder {
            private TextView TV_country_region;
            private ImageView jianTou;

            public ViewHolder(View view){
                TV_country_region = (TextView) view.findViewById(R.id.TV_country_region);
                // The row layout is the one the country list uses, so the arrow view is present
                // and can be hidden.
                jianTou = (ImageView) view.findViewById(R.id.jianTou);

            }
        }
    }


}
