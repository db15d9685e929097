/*
 * Lists the saved Wi‑Fi networks and connects the phone to the one the user taps. Turning Wi‑Fi on
 * and starting a scan leads to a broadcast, and the receiver then fills two parallel lists from
 * the saved configurations. A tap enables that configuration's network id and starts a handler
 * loop that checks the connection every five seconds. The adapter draws the name list, so the
 * receiver and the adapter share that list.
 */
package com.evsanex.neekindvr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiConnected extends ActionBarActivity {
    private WifiManager mWifiManager = null;
    /**
     * Index-aligned with wifiDevices: the name at position i belongs to the configuration at
     * position i, so a list row can be mapped back to its network.
     */
    private List<String> wifiNames = null;
    private List<WifiConfiguration> wifiDevices = null;
    private ListView LV_wifi_info = null;
    private WifiListAdapter mAdapter = null;
    /**
     * SSID of the most recently tapped network, empty until the first tap; checkwifiRun compares
     * the live connection against it.
     */
    String WifiSsid = "";

    Handler checkwifiHandler = new Handler();
    // Re-checks every 5 seconds until the selected network is connected
    Runnable checkwifiRun = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the loop going whatever happens below; on success
            // removeCallbacks(this) cancels the run just queued, which stops the loop.
            checkwifiHandler.postDelayed(checkwifiRun, 5 * 1000);
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo mwifiinfo = wm.getConnectionInfo();

            boolean isConnect = info.isConnected();
            // A match needs the radio connected and the current SSID to appear inside the chosen
            // one, so being on some other network still counts as a failure.
            if (isConnect && WifiSsid.contains(mwifiinfo.getSSID())){
                ToastUtil.showShort(WifiConnected.this, "WIFI connect OK");
                checkwifiHandler.removeCallbacks(this);

            }else {
                ToastUtil.showShort(WifiConnected.this, "WIFI cannot connect");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connected);

        mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        // Wi‑Fi is switched on before initWifi, which calls startScan.
        if (!mWifiManager.isWifiEnabled())
            mWifiManager.setWifiEnabled(true);
        initWifi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending connection check so it cannot run after the activity is gone.
        checkwifiHandler.removeCallbacks(checkwifiRun);
    }

    private void initWifi() {
        wifiNames= new ArrayList<String>();
        wifiDevices = new ArrayList<WifiConfiguration>();
        // Registering before startScan means the scan-results broadcast cannot arrive before
        // anything is listening for it.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mWifiManager.startScan();

        LV_wifi_info = (ListView)findViewById(R.id.LV_wifi_info);
        // The adapter holds the same wifiNames list object, so changes the receiver makes show up
        // once notifyDataSetChanged is called.
        mAdapter = new WifiListAdapter(this, wifiNames);
        LV_wifi_info.setAdapter(mAdapter);
        LV_wifi_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wc = wifiDevices.get(position);
                WifiSsid = wifiDevices.get(position).SSID;
                ToastUtil.showShort(WifiConnected.this, "" + wifiNames.get(position));
                // The saved configuration keeps its network id; enableNetwork with true disables
                // the other networks, so reassociate joins this one.
                int res = wc.networkId;
                mWifiManager.enableNetwork(res, true);
                mWifiManager.reassociate();

                // The first check runs five seconds after the request, giving the reassociation
                // time to complete.
                checkwifiHandler.postDelayed(checkwifiRun, 5 * 1000);
            }
        });
    }

    // Lists the configured networks, one entry per SSID
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The scan broadcast only triggers a refresh; the rows come from saved configurations,
            // not from the scan results.
            List<WifiConfiguration> wcList = mWifiManager.getConfiguredNetworks();
            wifiNames.clear();
            wifiDevices.clear();
            int len = wcList.size();
            for (int i = 0; i < len; i++) {
                WifiConfiguration wc = wcList.get(i);
                // Only the first configuration for each SSID is kept: with saved entries A, B, A,
                // the lists become [A, B] and the second A is dropped.
                if (!wifiNames.contains(wc.SSID)) {
                    wifiNames.add(wc.SSID);
                    wifiDevices.add(wc);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    WifiConfiguration wc = null;
    int index = 0;
    Handler wifiConnectHandler = new Handler();
    // Connects to the configured networks in turn
    Runnable wifiConnectRun = new Runnable() {
        @Override
        public void run() {
            wc = wifiDevices.get(index);
            ToastUtil.showShort(WifiConnected.this, "" + wifiNames.get(index));

            // Moves index on in a cycle: with three networks it goes 0, 1, 2 and then back to 0.
            if (index < wifiDevices.size() - 1)
                index++;
            else index = 0;

            int res = wc.networkId;
            mWifiManager.enableNetwork(res, true);
            mWifiManager.reassociate();
        }
    };

    public class WifiListAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mCountry;
        private LayoutInflater inflater;

        public WifiListAdapter(Context context, List<String> mlist) {
            mContext = context;
            mCountry = mlist;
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
            // Rows have no separate key, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows already carry their ViewHolder in the tag, so inflation and the
            // findViewById lookup happen only once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_change_region_member, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The same setText call refreshes both new and recycled rows, so a reused row never
            // keeps a stale name.
            viewHolder.TV_country_region.setText(mCountry.get(position));
            return convertView;
        }

        public class ViewHolder {
            private TextView TV_country_region;

            public ViewHolder(View view) {
                TV_country_region = (TextView) view.findViewById(R.id.TV_country_region);
            }
        }
    }
};
