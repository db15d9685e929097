/*
 * Holds shared string keys for event names and for extras passed between screens. It also has a
 * few static fields for lists and the title-bar height, which any class can read and write.
 */
package com.evsanex.neekindvr.base;

import java.util.List;

public class Constant {

    public static final String path = "/neekindvr";
    public static String EVENT_BRAND = "carBrand";
    public static String EVENT_SERIES = "carSeries";
    public static String EVENT_YEARS = "carYears";

    /**首页各个item传参。**/
    public static String Intent_Car_Brand="Brand";
    public static String Intent_Car_Series="Series";
    public static String Intent_Car_Years="Years";
    public static String Intent_Car_Frame="Frame";
    public static String Intent_Car_Engine="Engine";
    public static String Intent_Car_Num="Num";

    public static String POSITION = "position";
    public static String BEHAVIOR = "behavior";
    public static String MONEY = "money";
    public static String SCORE = "socre";
    public static String DEAL = "deal";
    public static String TIME = "time";
    public static String Post_Car_Msg="PostCarMsg";
    /**
     * The list fields have no initial value, so they are null until some code assigns them.
     */
    public static List<String> data;

    public static List<String> TypeList;
    public static List<String> locationGroup;
    public static int titleBarHeight;
}
