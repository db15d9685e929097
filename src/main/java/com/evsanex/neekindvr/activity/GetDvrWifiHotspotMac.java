/*
 * Lists the recorder hotspot IP/MAC pairs held in the shared MyApplication.DvrHotspot_Ip_Mac list
 * and lets the user store one of them. initView binds DvrMacListAdapter to that same list. Tapping
 * a row saves its MAC and IP into shared preferences under "DvrWifiHotMac" and "DvrWifiHotIP" and
 * shows both in a toast. This screen only reads the list; it never fills it.
 */
package com.evsanex.neekindvr.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.BaseActivity;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.model.NewIpMac;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.util.List;

public class GetDvrWifiHotspotMac extends BaseActivity {

    ListView LV_showDvrMac = null;
    LinearLayout titlebar_left_icon = null;
    TextView titlebar_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_dvr_wifi_hotspot_mac);
        initView();
    }

    private void initView() {
        titlebar_name = (TextView) findViewById(R.id.titlebar_name);
        titlebar_name.setText(getString(R.string.label_getDvrMacAddress));
        titlebar_left_icon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        titlebar_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LV_showDvrMac = (ListView) findViewById(R.id.LV_showDvrMac);
        LV_showDvrMac.setVisibility(View.VISIBLE);
        // The adapter keeps a reference to the application-wide list rather than a copy, so each
        // row shows whatever that list holds when the row is drawn.
        mDvrMacListAdapter = new DvrMacListAdapter(this, MyApplication.DvrHotspot_Ip_Mac);
        LV_showDvrMac.setAdapter(mDvrMacListAdapter);
        //ListView的点击事件
        LV_showDvrMac.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes straight into the shared list, which works because the adapter
                // shows that list in the same order, without filtering.
                String DvrWifiHotMac = MyApplication.DvrHotspot_Ip_Mac.get(position).getMac();
                String DvrWifiHotIP = MyApplication.DvrHotspot_Ip_Mac.get(position).getIp();

                //保存热点
                SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "DvrWifiHotMac", DvrWifiHotMac);
                // Both keys are written through MyApplication.recorderActivityGlobal rather than
                // this activity; a later tap on another row overwrites both, so only the last
                // choice is kept.
                SharedPreUtils.saveStringData(MyApplication.recorderActivityGlobal, "DvrWifiHotIP", DvrWifiHotIP);

                ToastUtil.showShort(MyApplication.recorderActivityGlobal, "保存热点\n" + "IP:" + DvrWifiHotIP + "\n" + "MAC:" + DvrWifiHotMac);
            }
        });


        // Asks the list to redraw from the current contents right after the adapter is bound.
        mDvrMacListAdapter.notifyDataSetChanged();



    }

    /**
     * Adapts a NewIpMac list to rows that show "IP:" and "MAC:" on two lines; item ids are simply
     * the positions.
     */
    public class DvrMacListAdapter extends BaseAdapter {
        private Context mContext;
        private List<NewIpMac> mMac;
        private LayoutInflater inflater;

        public DvrMacListAdapter(Context context, List<NewIpMac> mlist) {
            mContext = context;
            mMac = mlist;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mMac.size();
        }

        @Override
        public Object getItem(int position) {
            return mMac.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and the ViewHolder stored in its tag when one is supplied, and
         * inflates activity_get_dvr_mac only for new rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_get_dvr_mac, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.TV_Mac.setText("IP:" + mMac.get(position).getIp() + "\n" + "MAC:" + mMac.get(position).getMac());

            return convertView;
        }

        public class ViewHolder {
            private TextView TV_Mac;

            public ViewHolder(View view) {
                TV_Mac = (TextView) view.findViewById(R.id.TV_Mac);
            }
        }


    }


   public GetDvrWifiHotspotMac.DvrMacListAdapter mDvrMacListAdapter;
}
