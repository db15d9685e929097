/*
 * Provides static lookups in two bundled SQLite databases: plate-region data in nkcity.db and
 * country and province data in region_country.db. Each method takes the application context and
 * asks DbManager to open the named database with its matching raw resource. It runs a
 * parameterised query, copies values out of the cursor, then closes the cursor and the database
 * before returning. getProvinceId turns a plate short name into the id that getCityCode and
 * getCityName take together with a city number. getCountryList builds the country list, and
 * getCountryComplete fills provinces into a list of that kind.
 */
package com.evsanex.neekindvr.illegalquery.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evsanex.neekindvr.R;
import com.evsanex.neekindvr.base.MyApplication;
import com.evsanex.neekindvr.illegalquery.DbManager;
import com.evsanex.neekindvr.model.RegionCountryMember;
import com.evsanex.neekindvr.model.RegionProvinceMemberBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 sqlLite操作
 */

public class DbUtils {
    /**
     * 通过简称来判断
     */


    public static String getProvinceCode(String shortname) {
        String  code =null;
        Context mContext = MyApplication.getAppContext();
        String dbName = "nkcity.db";
        DbManager mManager = new DbManager(mContext);
        mManager.openDataBase(dbName, R.raw.nkcity);
        SQLiteDatabase mSQLiteDatabase = mManager.getDb();
        // Selects only province_code from carnumber_province. The short name is bound as an
        // argument rather than concatenated into the SQL.
        Cursor mCursor = mSQLiteDatabase.query("carnumber_province", new String[]{"province_code"}
                , "shortname=?", new String[]{shortname},null,null, null);

        // When several rows match, each non-empty value overwrites the previous one, so the last
        // non-empty row wins; null or empty values are skipped and leave the result null.
        while (mCursor.moveToNext()){
            int shortcode=    mCursor.getColumnIndex("province_code");
            String tempcode = mCursor.getString(shortcode);
            if(!TextUtils.isEmpty(tempcode)){
                code= tempcode;
            }
        }
        mCursor.close();
        // The database is opened and closed on every call, so repeated lookups reopen it each time
        // and nothing is cached between calls.
        mSQLiteDatabase.close();
        if(TextUtils.isEmpty(code)){
            code= null;
        }
        return code;
    }
    /**
     * The id is the province id returned by getProvinceId, and both it and cityNo must match a
     * carnumber_city row. For example, getProvinceId(shortname) supplies id, and then
     * getCityCode(id, cityNo) returns that row's city_code or null.
     */
    public static String getCityCode(String id,String cityNo){
        String  code =null;
        Context mContext = MyApplication.getAppContext();
        String dbName = "nkcity.db";
        DbManager mManager = new DbManager(mContext);
        mManager.openDataBase(dbName, R.raw.nkcity);
        SQLiteDatabase mSQLiteDatabase = mManager.getDb();
        Cursor mCursor = mSQLiteDatabase.query("carnumber_city", new String[]{"city_code"}
                , "id=? and city_NO=?", new String[]{id,cityNo},null,null, null);

        while (mCursor.moveToNext()){
            int shortcode=    mCursor.getColumnIndex("city_code");
            String tempcode = mCursor.getString(shortcode);
            if(!TextUtils.isEmpty(tempcode)){
                code= tempcode;
            }
        }
        mCursor.close();
        mSQLiteDatabase.close();
        if(TextUtils.isEmpty(code)){
            code= null;
        }
        return code;
    }

    /**
     * The id column is read as a string so it can be passed straight back as a selection argument
     * to getCityCode or getCityName.
     */
    public static String getProvinceId(String shortname) {
        String id =null;
        Context mContext = MyApplication.getAppContext();
        String dbName = "nkcity.db";
        DbManager mManager = new DbManager(mContext);
        mManager.openDataBase(dbName, R.raw.nkcity);
        SQLiteDatabase mSQLiteDatabase = mManager.getDb();
        Cursor mCursor = mSQLiteDatabase.query("carnumber_province", new String[]{"id"}
                , "shortname=?", new String[]{shortname},null,null, null);

        while (mCursor.moveToNext()){
            int shortId=    mCursor.getColumnIndex("id");
            String temporaryId = mCursor.getString(shortId);
            if(!TextUtils.isEmpty(temporaryId)){
                id= temporaryId;
            }
        }
        if(TextUtils.isEmpty(id)){
            id= null;
        }
        mCursor.close();
        mSQLiteDatabase.close();
        return id;
    }

    /**
     * Uses the same id and city_NO key as getCityCode but reads the city column, so both calls
     * resolve the same row when the key is unique.
     */
    public static String getCityName(String id,String cityNo){
        String  cityname =null;
        Context mContext = MyApplication.getAppContext();
        String dbName = "nkcity.db";
        DbManager mManager = new DbManager(mContext);
        mManager.openDataBase(dbName, R.raw.nkcity);
        SQLiteDatabase mSQLiteDatabase = mManager.getDb();
        Cursor mCursor = mSQLiteDatabase.query("carnumber_city", new String[]{"city"}
                , "id=? and city_NO=?", new String[]{id,cityNo},null,null, null);

        while (mCursor.moveToNext()){
            int shortcode=    mCursor.getColumnIndex("city");
            String tempcode = mCursor.getString(shortcode);
            if(!TextUtils.isEmpty(tempcode)){
                cityname= tempcode;
            }
        }
        mCursor.close();
        mSQLiteDatabase.close();
        if(TextUtils.isEmpty(cityname)){
            cityname= null;
        }
        return cityname;
    }


    public static String getProvinceName(String shortname) {
        String  province =null;
        Context mContext = MyApplication.getAppContext();
        String dbName = "nkcity.db";
        DbManager mManager = new DbManager(mContext);
        mManager.openDataBase(dbName, R.raw.nkcity);
        SQLiteDatabase mSQLiteDatabase = mManager.getDb();
        // The where clause spells the column shortName. SQLite compares column names without
        // regard to case, so it matches the same shortname column the other lookups use.
        Cursor mCursor = mSQLiteDatabase.query("carnumber_province", new String[]{"province"}
                , "shortName=?", new String[]{shortname},null,null, null);

        while (mCursor.moveToNext()){
            int code=    mCursor.getColumnIndex("province");
            String tempProvince = mCursor.getString(code);
            if(!TextUtils.isEmpty(tempProvince)){
                province= tempProvince;
            }
        }
        mCursor.close();
        mSQLiteDatabase.close();
        if(TextUtils.isEmpty(province)){
            province= null;
        }
        return province;
    }


    public static List<RegionCountryMember> getCountryList() {
        List<RegionCountryMember> countryList=new ArrayList<>();
        Context mContext = MyApplication.getAppContext();
        String dbName = "region_country.db";
        DbManager mManager = new DbManager(mContext);
        mManager.openDataBase(dbName, R.raw.region_country);
        SQLiteDatabase mSQLiteDatabase = mManager.getDb();
        // A null column array selects every column, and the null selection and order return all
        // rows in the table's natural order.
        Cursor mCursor = mSQLiteDatabase.query("region_country", null
                , null, null,null,null, null);
        while (mCursor.moveToNext()){
            int idIndex=    mCursor.getColumnIndex("id");
            int countryIndex=    mCursor.getColumnIndex("country");
            int country_en_Index=    mCursor.getColumnIndex("country_en");
            int country_code_Index=    mCursor.getColumnIndex("country_code");
            String id = mCursor.getString(idIndex);
            String countryName = mCursor.getString(countryIndex);
            String countryEn = mCursor.getString(country_en_Index);
            String countryCode = mCursor.getString(country_code_Index);
            // Rows with an empty id are skipped. The other three fields are copied as read and may
            // be null.
            if(!TextUtils.isEmpty(id)){
                RegionCountryMember country=new RegionCountryMember();
                country.setId(id);
                country.setCountry(countryName);
                country.setCountry_en(countryEn);
                country.setCountry_code(countryCode);
                countryList.add(country);
            }
        }
        mCursor.close();
        mSQLiteDatabase.close();
        // When the table has no usable rows, the result is null instead of an empty list, so
        // callers must check for null before iterating or passing it to getCountryComplete.
        if (countryList.size()==0){
            countryList=null;
        }
        return countryList;
    }

    /**
     * Changes the given list in place and returns the same reference. The list must be non-null,
     * because its size is read at once. The database is opened once, with one province query per
     * country.
     */
    public static List<RegionCountryMember> getCountryComplete(List<RegionCountryMember> countryList) {
        Context mContext = MyApplication.getAppContext();
        String dbName = "region_country.db";
        DbManager mManager = new DbManager(mContext);
        mManager.openDataBase(dbName, R.raw.region_country);
        SQLiteDatabase mSQLiteDatabase = mManager.getDb();
        for (int i = 0; i <countryList.size() ; i++) {
            // Each country gets a fresh province list, replacing any earlier one, so calling this
            // again on the same list does not duplicate provinces.
            List<RegionProvinceMemberBean> provinceList =new ArrayList<>();
            countryList.get(i).setProvinceBeen(provinceList);
            /*获取每个国家下所有的城市信息*/
            String tempId = countryList.get(i).getId();
            // Provinces are matched by country_id equal to the country's id. A country with no
            // matching rows keeps an empty list rather than null.
            Cursor mCursor = mSQLiteDatabase.query("region_province", null
                    , "country_id=?", new String[]{tempId},null,null, null);
            while (mCursor.moveToNext()){
                int pidIndex=    mCursor.getColumnIndex("pid");
                int provinceIndex=    mCursor.getColumnIndex("province");
                int province_EnIndex=    mCursor.getColumnIndex("province_en");
                int provinceshortNameIndex=    mCursor.getColumnIndex("province_shortname");
                int provinceCodeIndex=    mCursor.getColumnIndex("province_code");
                mCursor.getColumnIndex("country_id");
                String pid = mCursor.getString(pidIndex);
                String provinceName = mCursor.getString(provinceIndex);
                String provinceEnName = mCursor.getString(province_EnIndex);
                String provinceShortName = mCursor.getString(provinceshortNameIndex);
                String provinceCode = mCursor.getString(provinceCodeIndex);
                // Province rows with an empty pid are skipped, and the remaining fields are copied
                // as read.
                if(!TextUtils.isEmpty(pid)){
                    RegionProvinceMemberBean provinceMemberBean=new RegionProvinceMemberBean();
                    provinceMemberBean.setPid(pid);
                    provinceMemberBean.setProvince(provinceName);
                    provinceMemberBean.setProvince_en(provinceEnName);
                    provinceMemberBean.setProvince_shortname(provinceShortName);
                    provinceMemberBean.setProvince_code(provinceCode);
                    countryList.get(i).getProvinceBeen().add(provinceMemberBean);
                }
            }
            // Each per-country cursor is closed inside the loop, while the shared database stays
            // open until every country has been processed.
            mCursor.close();
        }
        mSQLiteDatabase.close();
        return countryList;
    }
}
