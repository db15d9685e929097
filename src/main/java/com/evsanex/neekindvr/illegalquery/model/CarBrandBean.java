/*
 * Holds one car brand's ids, icon, letter, name, section header and list of series, and derives an
 * uppercase index letter from its name. getNameFirstChar passes the stored name to getFirstChar,
 * which asks pinyin4j for the readings of the first character. A Chinese character yields the
 * first letter of one reading, uppercased. A Latin letter is uppercased directly, and any other
 * character maps to "#".
 */
package com.evsanex.neekindvr.illegalquery.model;

import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CarBrandBean {
    private int brandID;

    private String icon;

    private String letter;

    private String name;

    private String header;

    private int ID;

    private List<CarSeries> mCarSeries;

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }

    public void addCarSeries(CarSeries bean) {
    }

    public void setCarSeries(List<CarSeries> carSeries) {
        this.mCarSeries = carSeries;
    }

    public List<CarSeries> getCarSeries() {
        return this.mCarSeries;
    }

    public String getName() {
        return this.name;
    }

    public int getBrandID() {
        return this.brandID;
    }

    public String getLetter() {
        return this.letter;
    }

    public int getID() {
        return this.ID;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBrandID(int brandID) {
        this.brandID = brandID;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNameFirstChar() {
        return getFirstChar(name);
    }

    // 返回首字符对应的大写字母，汉字取拼音首字母，其他字符返回 "#"
    public String getFirstChar(String name) {
        // The name must be non-null and non-empty: charAt(0) throws on an empty string, and a null
        // name throws before any lookup.
        char first = name.charAt(0);
        // pinyin4j returns null for a character that is not Chinese, which sends Latin letters,
        // digits and symbols into the first branch.
        String[] strings = PinyinHelper.toHanyuPinyinStringArray(first);
        String firstChar;
        if (strings == null) {
            if (first >= 'a' && first <= 'z') {
                // Subtracting 32 turns an ASCII lowercase letter into its uppercase form, e.g. 'b'
                // (98) becomes 'B' (66), so both cases reach the A–Z check below.
                first -= 32;
            }
            if (first >= 'A' && first <= 'Z') {
                firstChar = String.valueOf(first);
            } else {
                firstChar = "#";
            }
        } else {
            // 这里对多音字情况进行了处理
            if (("" + first).equals("长")) {
                // For this character the second reading is used instead of the first, so the brand
                // is filed under that reading's initial letter.
                char c = strings[1].charAt(0);
                // Pinyin readings begin with a lowercase ASCII letter, so subtracting 32
                // uppercases it, e.g. 'c' (99) becomes 'C' (67).
                c -= 32;
                firstChar = String.valueOf(c);
            } else {
                char c = strings[0].charAt(0);
                c -= 32;
                firstChar = String.valueOf(c);
            }
        }
        if (firstChar == null) {
            firstChar = "?";
        }
        return firstChar;
    }
}
