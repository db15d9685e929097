/*
 * Lets a logged-in user enter a vehicle's plate, frame and engine numbers and query its traffic
 * violations. When a login cookie is stored, onCreate first prefills the form from the server. A
 * bottom dialog with two grids, one of province short names and one of characters, builds the
 * plate, and a watcher on the plate text checks its first two characters against DbUtils to set
 * canPostMsg. The save button validates the form, turns it into a one-entry QueryDataBean as JSON,
 * and posts it in illegalQuery. OkHttp callbacks run off the UI thread, so each hands its result
 * to mHandler, which updates views, reports the car through postCarMsg and opens
 * IllegalResultActivity.
 */
package com.evsanex.neekindvr.illegalquery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.Constant;
import com.evsanex.neekindvr.http.Http_URLs;
import com.evsanex.neekindvr.illegalquery.adapter.CodeAdapter;
import com.evsanex.neekindvr.illegalquery.adapter.ProvinceAdapter;
import com.evsanex.neekindvr.illegalquery.model.GetCarMsgBean;
import com.evsanex.neekindvr.illegalquery.model.QueryCBean;
import com.evsanex.neekindvr.illegalquery.model.QueryDataBean;
import com.evsanex.neekindvr.illegalquery.utils.DbUtils;
import com.evsanex.neekindvr.illegalquery.utils.UnicodeUntil;
import com.evsanex.neekindvr.utils.LogUtils;
import com.evsanex.neekindvr.utils.SharedPreUtils;
import com.evsanex.neekindvr.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IllegalQueryActivity extends AppCompatActivity {

    private static final String TAG = "IllegalQueryActivity";
    private ImageView titleLeftImage;
    private LinearLayout llCarChoose, llCarNumber, llCarFrame, llCarEngine;
    private ImageView ivHint1, ivHint2;
    private TextView tvXieyi, tvSave, tvCarNumer, tvCarBrand;
    private EditText etCarFrame, etCarEngine;
    private List<String> carCode, province;
    private GridView gvProvince, gvCode;
    private EditText etResult;
    private ImageView ivDelect;
    private CodeAdapter mCodeAdapter;
    private ProvinceAdapter mProvinceAdapter;
    /**
     * Province short names shown in the province grid. A grid position indexes this array
     * directly, and province is a list copy of it with the same order, so both must stay aligned.
     */
    private String[] shortName = new String[]{"粤", "京", "津", "沪", "渝", "蒙", "新", "桂", "宁", "藏", "青", "冀", "晋",
            "辽", "吉", "黑", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "琼", "陕", "甘", "贵", "云"};
    private String[] code = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    /**
     * Holds the province character last chosen in the dialog, so the next choice can find and
     * replace it in the plate buffer. It starts as a character that is not in shortName, so on the
     * first choice indexOf returns -1 and the province is appended. The field outlives each
     * dialog, while the buffer is created anew every time the dialog opens.
     */
    private String mPre = "哎";
    private String mPro;
    private String mCo;
    private Dialog mDialog;
    private View mInflate;
    private LinearLayout iconTips;
    private int DATA_MISSING = 1;
    private int DATA_NOT_SUPPORT = 2;
    /**
     * Set to DATA_NOT_SUPPORT by the plate watcher when the plate's province or city has no code.
     * The save button shows the "not supported" toast only in that state.
     */
    private int DATA_STATE;
    /**
     * Gate for the save button, written only by the plate watcher once the plate has at least 3
     * characters. It starts false, so a shorter plate makes save return silently.
     */
    private boolean canPostMsg;
    private KProgressHUD hud;
    private DbManager mManager;
    private PackageInfo packInfo;

    private RelativeLayout root;
    private LinearLayout titlebarLeftIcon;
    private InputMethodManager imm;
    /**
     * Message.what values shared by the network callbacks and mHandler.
     */
    private static final int GET_CAR_SUCCESS = 1;
    private static final int POST_CAR_MSG = 2;
    private static final int POST_ERROR_TIPS = 3;
    private String mCarFrame;
    private String mCarEngine;
    private String mCarNum;
    private String mCarSeries;
    private String mCarYears;
    private String mCarBrand;
    private String mShortname;
    private String mCitySecondChart;
    private String mCityCode;

    /**
     * Value of getErrCode() that mHandler accepts as a successful car-info response.
     */
    private static final String OK = "1001";
    private static final String NotOK = "4001";
    //车牌号错误
    private static final String CAR_INFO_ERROR = "203606";

    //城市没有
    private static final String NO_CITY = "203605";

    //网络错误
    private static final String NETWORK_ERROR = "203603";

    //没有信息
    private static final String DONNOT_EXIST = "203602";

    //参数错误
    private static final String PARAMERTER_ERROR = "203604";
    //地区未开放
    private static final String NOT_OPEN = "203608";

    /**
     * Request code for CarBrandActivity. onActivityResult also requires the result code to equal
     * this value.
     */
    private int CAR_BRAND = 100;


    /**
     * Created while the activity is constructed, so it binds to that thread's looper. The OkHttp
     * callbacks post here so views and the HUD are touched only on that thread. The HUD is
     * assigned in onCreate before any message can be handled, because handling waits until
     * onCreate has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == GET_CAR_SUCCESS) {
                hud.dismiss();
                GetCarMsgBean getCarMsgBean = (GetCarMsgBean) msg.obj;
                // A response that parsed but has any other error code leaves the form untouched;
                // the HUD is still dismissed.
                if (getCarMsgBean.getErrCode().equals(OK)) {
                    GetCarMsgBean.MsgBean msg1 = getCarMsgBean.getMsg();
                    mCarNum = msg1.getNumber();
                    mCarBrand = msg1.getBrand();
                    // The series text passes through UnicodeUntil.decode before it is kept and
                    // shown.
                    mCarSeries = UnicodeUntil.decode(msg1.getSeries());
                    mCarYears = msg1.getYear();
                    mCarFrame = msg1.getFrame();
                    mCarEngine = msg1.getEngine();
                    tvCarBrand.setText(mCarSeries);
                    tvCarNumer.setText(mCarNum);
                    etCarFrame.setText(mCarFrame);
                    etCarEngine.setText(mCarEngine);
                }

            } else if (what == POST_CAR_MSG) {
                hud.dismiss();
                // Tokens of the space-separated violation record from illegalQuery; it has at
                // least 7 entries here, so indexes 1 to 6 exist. Index 1 is the place, 2 and 3
                // together the time, 4 the behaviour, 5 the score, and 6 the fine.
                String[] mSplit = (String[]) msg.obj;
                Intent intent = new Intent(IllegalQueryActivity.this, IllegalResultActivity.class);
                intent.putExtra(Constant.TIME, mSplit[2] + " " + mSplit[3]);
                intent.putExtra(Constant.POSITION, mSplit[1]);
                intent.putExtra(Constant.BEHAVIOR, mSplit[4]);
                // The fine keeps only the text before the last "<br/>" in token 6, followed by the
                // yuan unit.
                intent.putExtra(Constant.MONEY, mSplit[6].substring(0, mSplit[6].lastIndexOf("<br/>")) + "元");
                intent.putExtra(Constant.SCORE, mSplit[5] + "分");
                intent.putExtra(Constant.DEAL, "未处理");
                // The city is looked up from the plate's first two characters, which the save
                // button stored in mShortname and mCitySecondChart.
                String cityName = DbUtils.getCityName(DbUtils.getProvinceId(mShortname), mCitySecondChart);
                if (!TextUtils.isEmpty(cityName)) {
                    SharedPreUtils.savebooleanData(IllegalQueryActivity.this, Constant.Post_Car_Msg, true);
                    postCarMsg(cityName, mCarBrand, mCarSeries, mCarYears, mCarEngine, mCarFrame, mCarNum);
                    startActivity(intent);
                } else if (mShortname.equals("京") || mShortname.equals("津") || mShortname.equals("渝") || mShortname.equals("沪")) {
                    SharedPreUtils.savebooleanData(IllegalQueryActivity.this, Constant.Post_Car_Msg, true);
                    postCarMsg(shortNameToProvinceName(mShortname), mCarBrand, mCarSeries, mCarYears, mCarEngine, mCarFrame, mCarNum);
                    startActivity(intent);
                } else {
                    ToastUtil.showShort(IllegalQueryActivity.this, "请输入正确的车牌号码");
                }

            } else if (what == POST_ERROR_TIPS) {
                hud.dismiss();
                String tips = (String) msg.obj;
                ToastUtil.showShort(IllegalQueryActivity.this, tips);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_query);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //如果已经登录，自动查询车辆信息
        if (!TextUtils.isEmpty(SharedPreUtils.getStringData(this, "cookie", ""))) {
            // This runs before hud is created, which is fine because the response is only handled
            // through mHandler after onCreate returns.
            getCarMsg();
        }

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在查询")
                .setCancellable(true);
        // initView must run before initClickEvent, which attaches listeners to the views it looks
        // up. initData fills the lists the plate dialog's adapters need.
        initView();
        initData();
        initClickEvent();
    }

    private void initData() {
        province = new ArrayList<>();
        for (int i = 0; i < shortName.length; i++) {
            province.add(shortName[i]);
        }
        carCode = new ArrayList<>();
        for (int i = 0; i < code.length; i++) {
            carCode.add(code[i]);
        }

    }

    private void initView() {
        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        llCarChoose = (LinearLayout) findViewById(R.id.ll_car_choose);
        llCarNumber = (LinearLayout) findViewById(R.id.ll_car_number);
        llCarFrame = (LinearLayout) findViewById(R.id.ll_car_frame);
        ivHint1 = (ImageView) findViewById(R.id.iv_hint1);
        llCarEngine = (LinearLayout) findViewById(R.id.ll_car_engine);
        ivHint2 = (ImageView) findViewById(R.id.iv_hint2);
        tvXieyi = (TextView) findViewById(R.id.tv_xieyi);
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvCarNumer = (TextView) findViewById(R.id.tv_carNumer);
        etCarFrame = (EditText) findViewById(R.id.et_carFrame);
        etCarEngine = (EditText) findViewById(R.id.et_carEngine);
        tvCarBrand = (TextView) findViewById(R.id.tv_carBrand);
        iconTips = (LinearLayout) findViewById(R.id.icon_tips);//提示该城市不支持查询
    }

    private void initClickEvent() {

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The four fields are read from the views, not from the values prefilled by
                // getCarMsg, so manual edits win.
                mCarSeries = tvCarBrand.getText().toString().trim();
                mCarEngine = etCarEngine.getText().toString().trim();
                mCarNum = tvCarNumer.getText().toString().trim();
                mCarFrame = etCarFrame.getText().toString().trim();

                //数据不能为空
                if (TextUtils.isEmpty(mCarSeries)
                        || TextUtils.isEmpty(mCarEngine)
                        || TextUtils.isEmpty(mCarNum)
                        || TextUtils.isEmpty(mCarFrame)) {
                    ToastUtil.showShort(IllegalQueryActivity.this, "数据不完整");
                    return;
                }

                //没有登录不能查询
                if (TextUtils.isEmpty(SharedPreUtils.getStringData(IllegalQueryActivity.this, "cookie", ""))) {
                    ToastUtil.showShort(IllegalQueryActivity.this, "请登录");
                    return;
                }
                //该城市不能查询
                if (!canPostMsg) {
                    if (DATA_STATE == DATA_NOT_SUPPORT) {
                        ToastUtil.showShort(IllegalQueryActivity.this, "目前该城市不支持查询");
                    }
                    return;
                }
                //车牌号、车架号、引擎号长度有要求
                if (mCarEngine.length() < 6 || mCarNum.length() < 7 || mCarFrame.length() < 6) {
                    ToastUtil.showShort(IllegalQueryActivity.this, "部分数据长度不正确");
                    return;
                }

                if (mManager == null) {
                    mManager = new DbManager(IllegalQueryActivity.this);
                }
                // The plate's first character is taken as the province short name and the second
                // as the city letter. For example, 粤B12345 gives 粤 and B. The length check above
                // ensures both exist.
                String substring = mCarNum.substring(0, 2);
                char[] chars = substring.toCharArray();
                mShortname = chars[0] + "";
                mCitySecondChart = chars[1] + "";
                mCityCode = DbUtils.getCityCode(DbUtils.getProvinceId(mShortname), mCitySecondChart);

                List<QueryCBean> list = new ArrayList<>();
                QueryCBean cBean = new QueryCBean();
                cBean.setNumber(mCarNum);
                cBean.setEngine(mCarEngine);
                cBean.setFrame(mCarFrame);

                // Municipality plates send the province code as city_code, because per-city lookup
                // does not apply to them.
                if (mShortname.equals("京") || mShortname.equals("津") || mShortname.equals("渝") || mShortname.equals("沪")) {
                    cBean.setCity_code(DbUtils.getProvinceCode(mShortname));
                } else {
                    cBean.setCity_code(mCityCode);
                }

                list.add(cBean);
                Gson gson = new Gson();
                QueryDataBean dataBean = new QueryDataBean();
                dataBean.setData(list);

                // The body is a QueryDataBean wrapping a list with this one QueryCBean, serialised
                // by Gson.
                String json = gson.toJson(dataBean);
                illegalQuery(json);
            }
        });

        tvCarBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IllegalQueryActivity.this,
                        CarBrandActivity.class);
                startActivityForResult(intent, CAR_BRAND);
            }
        });

        tvCarNumer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Holds the plate being built in this dialog. It is recreated on each opening,
                // while tvCarNumer keeps the last result.
                final StringBuffer stringBuffer = new StringBuffer();
                mDialog = new Dialog(IllegalQueryActivity.this, R.style.BottomDialog);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mInflate = LayoutInflater.from(IllegalQueryActivity.this).inflate(R.layout.car_code, null);
                etResult = (EditText) mInflate.findViewById(R.id.etResult);
                //禁止软键盘输入，只能通过下面的按键输入
                etResult.setInputType(InputType.TYPE_NULL);
                gvProvince = (GridView) mInflate.findViewById(R.id.gv_province);
                gvCode = (GridView) mInflate.findViewById(R.id.gv_code);
                ivDelect = (ImageView) mInflate.findViewById(R.id.iv_delectText);
                //用来占位的，没有任何作用；
                EditText wuyong = (EditText) mInflate.findViewById(R.id.wuyong);
                wuyong.setInputType(InputType.TYPE_NULL);

                mProvinceAdapter = new ProvinceAdapter(province, IllegalQueryActivity.this);
                mCodeAdapter = new CodeAdapter(carCode, IllegalQueryActivity.this);

                gvProvince.setAdapter(mProvinceAdapter);
                gvCode.setAdapter(mCodeAdapter);


                gvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing a province replaces any earlier province in the buffer, then
                        // moves the first Chinese character to the front. For example, with "A1"
                        // already typed, choosing 粤 appends it to give "A1粤". Its position 2 is
                        // the last index, so s = "粤" + "A1". Choosing 京 next finds 粤 at 0, sets it
                        // to 京, and s = "京" + "" + "A1".
                        mProvinceAdapter.changeState(position);
                        mPro = shortName[position];
                        int i = stringBuffer.indexOf(mPre);
                        if (i == -1) {
                            stringBuffer.append(mPro);
                        } else {
                            stringBuffer.setCharAt(i, mPro.toCharArray()[0]);
                        }
                        mPre = mPro;
                        String s;
                        int chinesePosition = getChinesePosition(stringBuffer.toString());
                        if (chinesePosition != stringBuffer.length() - 1) {
                            s = mPro +
                                    stringBuffer.toString().substring(0, chinesePosition)
                                    + stringBuffer.toString().substring(chinesePosition + 1, stringBuffer.length());
                        } else {
                            s = mPro + stringBuffer.substring(0, chinesePosition);
                        }

                        // The buffer is rewritten so the next code append continues after the
                        // reordered plate.
                        stringBuffer.replace(0, stringBuffer.length(), s);

                        etResult.setText(s);
                        etResult.setSelection(etResult.getText().toString().length());
                        tvCarNumer.setText(s);
                    }
                });

                gvCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String str = etResult.getText().toString().trim();
                        // Character input stops once the field holds 7 characters. Province
                        // changes are not limited this way because they replace a character.
                        if (str.length() == 7) {
                            return;
                        } else {
                            mCodeAdapter.changeState(position);
                            mCo = code[position];
                            // The code is appended to both the buffer and the field, so both keep
                            // the same text.
                            stringBuffer.append(mCo);
                            etResult.append(mCo);
                            etResult.setSelection(etResult.getText().toString().length());
                            tvCarNumer.setText(stringBuffer.toString());
                        }
                    }
                });

                ivDelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Deletes the last character, then resyncs the buffer from the field. This
                        // also clears the province if it was the only character left.
                        String str = etResult.getText().toString().trim();
                        if (str.length() > 0) {
                            etResult.setText(str.substring(0, str.length() - 1));
                        } else {
                            etResult.setText("");
                        }
                        stringBuffer.replace(0, stringBuffer.length(), etResult.getText().toString());
                        tvCarNumer.setText(stringBuffer.toString());
                    }
                });


                mDialog.setContentView(mInflate);
                mDialog.getWindow().setGravity(Gravity.BOTTOM);
                mInflate.measure(0, 0);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mInflate.getLayoutParams();
                // The dialog spans the full screen width and wraps its height, and it is anchored
                // to the bottom by the gravity set above.
                params.width = getResources().getDisplayMetrics().widthPixels;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mInflate.setLayoutParams(params);
                mDialog.show();
                // Called after show so a soft keyboard left open by a focused field does not cover
                // the grids.
                IllegalQueryActivity.this.hideInput();
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
            }
        });

        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivHint1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog();
            }
        });

        ivHint2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog();
            }
        });

        tvXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IllegalQueryActivity.this, XieYiActivity.class);
                startActivity(intent);
            }
        });

        // Runs on every plate change, including those from the dialog and from getCarMsg. It only
        // re-evaluates once the plate has at least 3 characters, so canPostMsg keeps its last
        // value for shorter text.
        tvCarNumer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 3) {
                    //判断车牌号的前两位所对应的城市查询，是否存在，不存在客户不可以进行输入
                    String s1 = s.toString();
                    String shortName = s1.substring(0, 1);
                    String cityNum = s1.substring(1, 2);
                    String provinceId = DbUtils.getProvinceId(shortName);//通过简称获得省份id
                    String provinceCode = DbUtils.getProvinceCode(shortName);//通过简称获得省的编号
                    String cityCode;
                    // An empty province code means the short name is unknown, so the region is
                    // marked unsupported and city lookup is skipped.
                    if (!TextUtils.isEmpty(provinceCode)) {
                        cityCode = DbUtils.getCityCode(provinceId, cityNum);
                    } else {
                        iconTips.setVisibility(View.VISIBLE);
                        canPostMsg = false;
                        DATA_STATE = DATA_NOT_SUPPORT;
                        return;
                    }
                    if (TextUtils.isEmpty(cityCode)) {
                        // No city code is acceptable only for the four municipality province
                        // codes. Any other province without a matching city disables saving and
                        // shows the tips banner.
                        if (!provinceCode.equals("BJ") && !provinceCode.equals("CQ") && !provinceCode.equals("SH") && !provinceCode.equals("TJ")) {
                            iconTips.setVisibility(View.VISIBLE);
                            canPostMsg = false;
                            DATA_STATE = DATA_NOT_SUPPORT;
                        } else {
                            canPostMsg = true;
                            iconTips.setVisibility(View.GONE);
                        }
                    } else {
                        canPostMsg = true;
                        iconTips.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCarFrame.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Keeps the cursor at the end after each change, including text set by
                    // getCarMsg.
                    etCarFrame.setSelection(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Opens a non-fullscreen help dialog sized from the screen width.
     */
    private void hintDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_hint, null);
        dialog.setContentView(inflate);


        // The params are read after setContentView, once the inflated view sits in the dialog. The
        // width is 80% of the screen and the height 68% of that width: on a 1080 px screen that
        // gives 864 by 587 px.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) inflate.getLayoutParams();
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        params.height = (int) (params.width * 0.68);
        inflate.setLayoutParams(params);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    /**
     * True for characters in the CJK Unified Ideographs range U+4E00 to U+9FA5, which covers the
     * province names in shortName but no letter or digit in code.
     */
    public boolean isChinese(char a) {
        return a >= '\u4e00' && a <= '\u9fa5';
    }

    /**
     * Returns the index of the first character isChinese accepts, or -1 for null or when there is
     * none. The province click handler uses it to move the province to the front.
     */
    public int getChinesePosition(String s) {
        if (s != null) {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (isChinese(chars[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    //隐藏虚拟键盘
    public void hideInput() {
        // Without a focused view there is no window token to hide the keyboard from.
        if (this.getCurrentFocus() == null) {
            return;
        }
        // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from CarBrandActivity whose result code is also CAR_BRAND is used. Its
        // extras set brand, series and year, and the series is shown.
        if (requestCode == CAR_BRAND && resultCode == CAR_BRAND) {
            mCarBrand = data.getStringExtra("carBrand");
            mCarSeries = data.getStringExtra("carSeries");
            mCarYears = data.getStringExtra("carYears");
            tvCarBrand.setText(mCarSeries);
        }
    }

    /**
     * Asks the server for the saved car of the logged-in user, keyed by the stored cookie. Network
     * failures are ignored, as are parse errors, which are caught and printed. A parsed response
     * reaches mHandler only when it has a non-null msg.
     */
    public void getCarMsg() {
        RequestBody body = new FormBody.Builder()
                .add("key", SharedPreUtils.getStringData(this, "cookie", ""))
                .build();
        Request request = new Request.Builder()
                .url(Http_URLs.getCar)
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    String result = response.body().string();
                    LogUtils.d(TAG, result);

                    // GetCarMsgBean's own deserializer is registered so Gson parses the response
                    // with it instead of the default mapping.
                    Gson gson = new GsonBuilder().registerTypeAdapter(GetCarMsgBean.class, new GetCarMsgBean.GetCarMsgBeanDeserializer()).create();
                    GetCarMsgBean getCarMsgBean = gson.fromJson(result, GetCarMsgBean.class);

                    if (getCarMsgBean.getMsg() != null) {
                        Message message = Message.obtain();
                        message.obj = getCarMsgBean;
                        message.what = GET_CAR_SUCCESS;

                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports the car details to the server as form fields, without waiting for an answer.
     * Failures are ignored, and the response body is closed unread.
     */
    public void postCarMsg(String carCity, String carBrand, String carSeries, String carYears,
                           String carEngine, String carFrame, String carNumber) {
        RequestBody body = new FormBody.Builder()
                .add("key", SharedPreUtils.getStringData(this, "cookie", ""))
                .add("city", carCity)
                .add("brand", carBrand)
                .add("series", carSeries)
                .add("year", carYears)
                .add("engine", carEngine)
                .add("frame", carFrame)
                .add("number", carNumber)
                .build();
        Request request = new Request.Builder()
                .url(Http_URLs.postCar)
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient.Builder().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().close();
            }
        });
    }


    /**
     * Client of the latest illegalQuery, kept so onDestroy can cancel its calls. getCarMsg and
     * postCarMsg use their own clients, which onDestroy does not reach.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Posts the JSON as the form field data with a "key=" cookie header and shows the HUD until
     * mHandler handles the reply. With no stored cookie it shows a login toast and sends nothing.
     */
    public void illegalQuery(String json) {
        RequestBody body = new FormBody.Builder()
                .add("data", json)
                .build();

        Log.d(TAG, "data参数：" + json);

        String cookie = "key=" + SharedPreUtils.getStringData(this, "cookie", "");
        if (TextUtils.isEmpty(SharedPreUtils.getStringData(this, "cookie", ""))) {
            ToastUtil.showShort(this, "请登录");
            return;
        }
        hud.show();
        Request request = new Request.Builder()
                .url(Http_URLs.QUERY_HOST)
                .post(body)
                .addHeader("Cookie", cookie)
                .build();

        mOkHttpClient = new OkHttpClient.Builder().build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: ");
                e.printStackTrace();
                // A network failure reaches the user as the label_no_networks string through
                // POST_ERROR_TIPS, which also dismisses the HUD.
                Message message = Message.obtain();
                message.what = POST_ERROR_TIPS;
                message.obj = getString(R.string.label_no_networks);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, result);
                //违章记录的各项以空格分隔
                if (result.split(" ").length > 6) {
                    String[] mSplit = result.split(" ");
                    Message message = Message.obtain();
                    message.what = POST_CAR_MSG;
                    message.obj = mSplit;
                    mHandler.sendMessage(message);
                } else {
                    String tips;
                    // The raw body becomes the toast text. The fixed no-record message is used
                    // only when splitting on ':' yields no parts.
                    if (result.split(":").length > 0) {
                        tips = result;
                    } else {
                        tips = "该车无违章记录";
                    }
                    Message message = Message.obtain();
                    message.what = POST_ERROR_TIPS;
                    message.obj = tips;
                    mHandler.sendMessage(message);

                }

            }
        });
    }

    /**
     * Maps the four municipality short names to their full names; any other input gives null.
     * mHandler calls it only after checking for these four.
     */
    public static String shortNameToProvinceName(String shortName) {
        if (shortName.equals("京")) {
            return "北京";
        } else if (shortName.equals("渝")) {
            return "重庆";
        } else if (shortName.equals("津")) {
            return "天津";
        } else if (shortName.equals("沪")) {
            return "上海";
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both waiting and running calls so their callbacks do not post to mHandler after
        // the activity is gone.
        if (mOkHttpClient != null) {
            Dispatcher dispatcher = mOkHttpClient.dispatcher();
            if (dispatcher != null) {
                for (Call call : dispatcher.queuedCalls()) {
                    call.cancel();
                }
                for (Call call : dispatcher.runningCalls()) {
                    call.cancel();
                }
            }
        }
    }
}
