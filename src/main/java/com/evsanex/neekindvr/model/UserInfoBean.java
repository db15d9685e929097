package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

/**
 * getUserInfo.php reply: the profile in records[0].
 */
public class UserInfoBean implements Serializable {
    private int errCode;
    private String msg;
    private List<UserInfoListBean> records;

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public List<UserInfoListBean> getRecords() {
        return records;
    }
}
