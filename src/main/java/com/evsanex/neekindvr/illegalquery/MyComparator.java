/*
 * Orders car brands by an uppercased group letter and, within one letter, by name, so a sorted
 * list keeps each letter's brands together.
 */
package com.evsanex.neekindvr.illegalquery;

import com.evsanex.neekindvr.illegalquery.model.CarBrandBean;

import java.util.Comparator;

/**
 * 品牌排序：按字母分组（与吸顶标题的 id 一致），同组内按名称
 */
public class MyComparator implements Comparator<CarBrandBean> {

    @Override
    public int compare(CarBrandBean o1, CarBrandBean o2) {
        int byLetter = key(o1).compareTo(key(o2));
        if (byLetter != 0) {
            return byLetter;
        }
        // String.valueOf turns a null name into the text "null", so a missing name is compared as
        // that word instead of throwing.
        return String.valueOf(o1.getName()).compareTo(String.valueOf(o2.getName()));
    }

    // "#" sorts before the letters, as the header id does
    private static String key(CarBrandBean bean) {
        // The header stands in for a missing letter, and "#" for both; e.g. letter "b" becomes "B"
        // and sorts after "A".
        String letter = bean.getLetter();
        if (letter == null || letter.length() == 0) {
            letter = bean.getHeader();
        }
        return letter == null || letter.length() == 0 ? "#" : letter.toUpperCase();
    }
}
