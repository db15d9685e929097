package com.evsanex.neekindvr.model;

/**
 * One user's profile as getUserInfo sends it.
 */
public class UserInfoListBean {
    private String uid;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getKcoin() {
        return kcoin;
    }

    public void setKcoin(String kcoin) {
        this.kcoin = kcoin;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getSysteminfor() {
        return systeminfor;
    }

    public void setSysteminfor(String systeminfor) {
        this.systeminfor = systeminfor;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
