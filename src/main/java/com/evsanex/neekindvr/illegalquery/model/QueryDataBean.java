/*
 * Wraps a list of QueryCBean query records, settable only.
 */
package com.evsanex.neekindvr.illegalquery.model;

import java.util.List;

public class QueryDataBean {


    private List<QueryCBean> data;

    public void setData(List<QueryCBean> data) {
        this.data = data;
    }
}
