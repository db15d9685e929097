/*
 * A read-only profile record whose twelve fields are all Strings, filled only by parsing because
 * there are no setters. Any field missing from the reply reads as null. Values that look numeric,
 * such as kcoin, stay as text, and the caller must parse them.
 */
package com.evsanex.neekindvr.model;

/**
 * One user's profile as getUserInfo sends it.
 */
public class UserInfoListBean {
    private String avatar;
    private String cover;
    private String name;
    private String signature;
    private String kcoin;
    private String favorite;
    private String share;
    private String systeminfor;
    private String tel;
    private String email;
    private String gender;
    private String region;

    public String getAvatar() {
        return avatar;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getSignature() {
        return signature;
    }

    public String getKcoin() {
        return kcoin;
    }

    public String getFavorite() {
        return favorite;
    }

    public String getShare() {
        return share;
    }

    public String getSysteminfor() {
        return systeminfor;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getRegion() {
        return region;
    }
}
