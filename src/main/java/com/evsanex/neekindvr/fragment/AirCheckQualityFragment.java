/*
 * An Activity, despite its name, that shows the in-car air quality as a level picture, a good/bad
 * icon and a text label. On each resume it maps the cached level code in MyApplication.AirLevelNow
 * to those three views. The inner AsyncTask asks the camera for the level, pulls the digit after
 * "AirLevel=" and applies the same mapping on the UI thread. Code n shows picture
 * air_quality_(4−n): codes 0 and 1 get the good icon, and 2 and 3 get the bad icon.
 */
package com.evsanex.neekindvr.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.cameraviewer.CameraCommand;

import java.net.URL;

public class AirCheckQualityFragment  extends Activity{

    private View view;
    private TextView titlebar_name, IV_air_quality_text;
    private ImageView title_left_image;
    private ImageView IV_air_quality_level, IV_air_quality_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there depends on it.
        setContentView(R.layout.fragment_air_check_quality);
        initView();
    }

    private void initView() {
        IV_air_quality_level = (ImageView) findViewById(R.id.IV_air_quality_level);
        IV_air_quality_state = (ImageView) findViewById(R.id.IV_air_quality_state);
        IV_air_quality_text = (TextView) findViewById(R.id.IV_air_quality_text);
        title_left_image = (ImageView) findViewById(R.id.title_left_image);
        title_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirCheckQualityFragment.this.finish();
            }
        });
        titlebar_name = (TextView)findViewById(R.id.titlebar_name);
        titlebar_name.setText(getResources().getString(R.string.label_recorder_check_air_quality));
    }

    @Override
    public void onResume() {
        // The refresh runs on every resume, so returning to this screen shows the latest cached
        // level.
        showAirLevelInCar();
        super.onResume();
    }

    private void showAirLevelInCar() {
        // A code outside "0" to "3" matches no case and leaves the views as they were. For
        // example, "2" gives air_quality_2, the bad icon and the "bad" text.
        switch (MyApplication.AirLevelNow) {
            case "0":
                IV_air_quality_level.setImageResource(R.mipmap.air_quality_4);
                IV_air_quality_state.setImageResource(R.mipmap.air_good);
                IV_air_quality_text.setText(getResources().getString(R.string.label_recorder_air_quality_awesome));
                break;
            case "1":
                IV_air_quality_level.setImageResource(R.mipmap.air_quality_3);
                IV_air_quality_state.setImageResource(R.mipmap.air_good);
                IV_air_quality_text.setText(getResources().getString(R.string.label_recorder_air_quality_good));
                break;
            case "2":
                IV_air_quality_level.setImageResource(R.mipmap.air_quality_2);
                IV_air_quality_state.setImageResource(R.mipmap.air_bad);
                IV_air_quality_text.setText(getResources().getString(R.string.label_recorder_air_quality_bad));
                break;
            case "3":
                IV_air_quality_level.setImageResource(R.mipmap.air_quality_1);
                IV_air_quality_state.setImageResource(R.mipmap.air_bad);
                IV_air_quality_text.setText(getResources().getString(R.string.label_recorder_air_quality_badly));
                break;
        }
    }

    /**
     * doInBackground runs off the main thread and only fetches the reply. onPostExecute runs on
     * the UI thread, where it is allowed to change the views.
     */
    private class checkAirLevelInCar extends AsyncTask<URL, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... params) {
            // The URL arguments passed to execute are ignored, and the request URL always comes
            // from CameraCommand.
            URL commandUrl = CameraCommand.commandGetAirLevelUrl();
            Log.e("air level url", String.valueOf(commandUrl));
            String commandResult;
            if (commandUrl != null) {
                commandResult = CameraCommand.sendRequest(commandUrl);
            } else {
                // With no URL there is no request, and the null result makes onPostExecute skip
                // its update.
                commandResult = null;
            }
            return commandResult;
        }

        @Override
        protected void onPostExecute(String s) {
            int NetLevelCurrent = 0;
            Activity curActivity = MyApplication.recorderActivityGlobal;
            Log.d("TAG", "checkAirLevelInCar: " + s);
            if (s != null) {
                Log.e("result", s);
                try {
                    // For example, a reply "…AirLevel=2…" splits into two parts, and the first
                    // character of the second part is "2". Without the marker, the split yields
                    // one element and indexing [1] throws. With nothing after the marker,
                    // substring throws. The catch below handles both cases.
                    String[] LevelCurrent = s.split("AirLevel=");
                    LevelCurrent[0] = LevelCurrent[1].substring(0, 1);
                    String level= LevelCurrent[0];
                    // This turns the digit into an int, with -1 for any character other than 0 to
                    // 3.
                    switch (level) {
                        case "0":
                            NetLevelCurrent = 0;
                            break;
                        case "1":
                            NetLevelCurrent = 1;
                            break;
                        case "2":
                            NetLevelCurrent = 2;
                            break;
                        case "3":
                            NetLevelCurrent = 3;
                            break;
                        default:
                            NetLevelCurrent = -1;
                            break;
                    }
                    switch (NetLevelCurrent) {
                        case 0:
                            IV_air_quality_level.setImageResource(R.mipmap.air_quality_4);
                            IV_air_quality_state.setImageResource(R.mipmap.air_good);
                            IV_air_quality_text.setText(getResources().getString(R.string.label_recorder_air_quality_awesome));
                            break;
                        case 1:
                            IV_air_quality_level.setImageResource(R.mipmap.air_quality_3);
                            IV_air_quality_state.setImageResource(R.mipmap.air_good);
                            IV_air_quality_text.setText(getResources().getString(R.string.label_recorder_air_quality_good));
                            break;
                        case 2:
                            IV_air_quality_level.setImageResource(R.mipmap.air_quality_2);
                            IV_air_quality_state.setImageResource(R.mipmap.air_bad);
                            IV_air_quality_text.setText(getResources().getString(R.string.label_recorder_air_quality_bad));
                            break;
                        case 3:
                            IV_air_quality_level.setImageResource(R.mipmap.air_quality_1);
                            IV_air_quality_state.setImageResource(R.mipmap.air_bad);
                            IV_air_quality_text.setText(getResources().getString(R.string.label_recorder_air_quality_badly));
                            break;
                        // An unknown level (-1) falls back to the best-quality display.
                        // showAirLevelInCar instead leaves the views unchanged in that case.
                        default:
                            IV_air_quality_level.setImageResource(R.mipmap.air_quality_4);
                            IV_air_quality_state.setImageResource(R.mipmap.air_good);
                            IV_air_quality_text.setText(getResources().getString(R.string.label_recorder_air_quality_awesome));
                            break;

                    }


                } catch (Exception mE) {
                }
            }
            super.onPostExecute(s);
        }
    }
}
