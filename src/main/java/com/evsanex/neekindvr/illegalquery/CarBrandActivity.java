/*
 * Lets the user pick a car brand from a list loaded out of a bundled SQLite database, then hands
 * the chosen brand, series and year back to the caller. onCreate loads every brand, each with its
 * own series list, then sorts the list. onResume shows it in a sticky-header list, and a tap
 * records the brand index. The series and year picks arrive later as EventBus messages. A years
 * message ends the screen, so a series message must come first or series index 0 is used.
 */
package com.evsanex.neekindvr.illegalquery;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.Constant;
import com.evsanex.neekindvr.illegalquery.adapter.ListViewAdapter;
import com.evsanex.neekindvr.illegalquery.eventbus.MessageEvent;
import com.evsanex.neekindvr.illegalquery.model.CarBrandBean;
import com.evsanex.neekindvr.illegalquery.model.CarClassifyBean;
import com.evsanex.neekindvr.illegalquery.model.CarSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 用户选择车辆品牌
 */
public class CarBrandActivity extends AppCompatActivity {
    private StickyListHeadersListView stickyListView;
    /**
     * Holds every brand from the carBrand table. Reading and sorting it in onCreate is what makes
     * it ready before onResume builds the adapter from it.
     */
    private List<CarBrandBean> mCarBrandBeen =new ArrayList<>();
    /**
     * Index into mCarBrandBeen from the last list tap; it stays 0 if the user never taps.
     */
    private int brandPosition;
    private int serisePosition;
    private int yearsPosition;
    /**
     * Sentinel appended only while initClassify runs, so that the last real header always differs
     * from the next one.
     */
    private  CarBrandBean useLess=new CarBrandBean();
    private List<CarClassifyBean> mCarClassifyBean=new ArrayList<>();
    private CarClassifyBean mBean;
    private List<CarSeries> mCarSeries;
    private LinearLayout titlebarLeftIcon;

    /**
     * Result code that onShowMessageEvent passes to setResult.
     */
    private int CAR_BRAND=100;
    private LinearLayout mBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand);
        initView();
        initData();
        // Sorting runs after initData because it reorders the full list. The positions later used
        // as brandPosition refer to this sorted order.
        initSort();
    }

    /**
     * Groups brands whose headers sit next to each other. A group is flushed whenever the next
     * header differs. For example, headers A, A, B plus the sentinel: i=0 keeps A; i=1 sees A≠B
     * and flushes [A, A]; i=2 sees B≠sentinel and flushes [B]. Equal headers that are not adjacent
     * end up in separate groups.
     */
    private void initClassify() {
        mBean=new CarClassifyBean();
        mCarBrandBeen.add(useLess);//加上一个空的数据，保证最后一组也能被加入
        List<CarBrandBean> bean1=new ArrayList<CarBrandBean>();
        for (int i = 0; i < mCarBrandBeen.size()-1; i++) {
            String header1 = mCarBrandBeen.get(i).getHeader();
            String header2= mCarBrandBeen.get(i + 1).getHeader();
            if(header1.equals(header2)){
                bean1.add(mCarBrandBeen.get(i));
            }else{
                bean1.add(mCarBrandBeen.get(i));
                mBean.add(bean1);//种类分类
                bean1=new ArrayList<CarBrandBean>();
            }
        }
        // Drops the sentinel again so that mCarBrandBeen only holds real brands.
        mCarBrandBeen.remove(mCarBrandBeen.size()-1);

    }

    private void initView() {

        stickyListView = (StickyListHeadersListView) findViewById(R.id.stickyListView);
        titlebarLeftIcon = (LinearLayout) findViewById(R.id.titlebar_left_icon);
        titlebarLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarBrandActivity.this.finish();
            }
        });
    }

    private void initSort() {
        MyComparator comparator = new MyComparator();//指定按什么字段排序
        Collections.sort(mCarBrandBeen, comparator);
    }

    private void initData() {
        //从数据库拿到汽车品牌及对应的系列
        useLess.setHeader("没用的");
        DbManager manager = new DbManager(this);
        manager.openDataBase("nkcar.db", R.raw.nkcar1);
        SQLiteDatabase db = manager.getDb();
        // Reads every row of carBrand with no filter or ordering; order comes from initSort.
        Cursor query = db.query("carBrand", null, null, null, null, null, null);
        while (query.moveToNext()) {
            int nameIndex = query.getColumnIndex("name");
            int idIndex = query.getColumnIndex("id");
            int brandIdIndex = query.getColumnIndex("brand_id");
            int letterIndex = query.getColumnIndex("letter");
            int icon = query.getColumnIndex("icon");
            String s = query.getString(nameIndex);
            int id = query.getInt(idIndex);
            int brand = query.getInt(brandIdIndex);
            String letter = query.getString(letterIndex);
            String string = query.getString(icon);
            CarBrandBean carBrandBean = new CarBrandBean();
            carBrandBean.setBrandID(brand);
            carBrandBean.setIcon(string);
            carBrandBean.setID(id);
            carBrandBean.setLetter(letter);
            carBrandBean.setName(s);
            carBrandBean.setHeader(carBrandBean.getFirstChar(s));
            // Runs one series query per brand, keyed by the brand_id column, so N brands cost N+1
            // queries.
            Cursor evsanex_carSeries = db.query("evsanex_carSeries", null, "brand_id=?", new String[]{brand + ""}, null, null, null);
            // A fresh list for each brand, so that every CarBrandBean keeps its own series rather
            // than sharing one list.
            mCarSeries=new ArrayList<>();
            while (evsanex_carSeries.moveToNext()) {
                int id1 = evsanex_carSeries.getColumnIndex("id");
                int name = evsanex_carSeries.getColumnIndex("name");
                int brand_id = evsanex_carSeries.getColumnIndex("brand_id");
                int s_id = evsanex_carSeries.getColumnIndex("s_id");
                int index1 = evsanex_carSeries.getInt(id1);
                String index2 = evsanex_carSeries.getString(name);
                int index3 = evsanex_carSeries.getInt(brand_id);
                int index4 = evsanex_carSeries.getInt(s_id);
                CarSeries carSeries=new CarSeries();
                carSeries.setName(index2);
                carSeries.setID(index1);
                carSeries.setBrandID(index3);
                carSeries.setsID(index4);
                if (carSeries!=null) {
                    mCarSeries.add(carSeries);
                }
            }
            evsanex_carSeries.close();
            carBrandBean.setCarSeries(mCarSeries);
            mCarBrandBeen.add(carBrandBean);
        }
        query.close();
        // The database is closed once all rows are in beans; nothing here reads it again.
        manager.closeDataBase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run many times, so it registers only when not yet registered, which avoids
        // a double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A new adapter is built on every resume from the same list, so a returning user sees a
        // fresh list state.
        final ListViewAdapter adapter = new ListViewAdapter(this, mCarBrandBeen);
        stickyListView.setAdapter(adapter);
        stickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is passed to adapter.change and is also scrolled into view,
                // and it is kept so the later years event can look up the brand.
                adapter.change(position);
                stickyListView.setSelection(position);
                brandPosition=position;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy, which pairs with the registration in onResume.
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        int message = messageEvent.getPosition();
        String type=messageEvent.getType();
            if (type.equals(Constant.EVENT_SERIES)) {
                serisePosition=message;
            }
        if (type.equals(Constant.EVENT_YEARS)) {
            yearsPosition=message;
            // Chains the three stored indexes: brand → its series list → that series' years. An
            // index that is out of range for the chosen brand throws here.
            CarBrandBean carBrandBean = mCarBrandBeen.get(brandPosition);
            Intent intent = new Intent(this, IllegalQueryActivity.class);
            intent.putExtra("carBrand",carBrandBean.getName());
            intent.putExtra("carSeries",carBrandBean.getCarSeries().get(serisePosition).getName());
            intent.putExtra("carYears",carBrandBean.getCarSeries().get(serisePosition).getYears().get(yearsPosition)+"");
            // The caller gets the brand name, series name and year as string extras under result
            // code 100.
            setResult(CAR_BRAND,intent);
            finish();
        }
    }
}
