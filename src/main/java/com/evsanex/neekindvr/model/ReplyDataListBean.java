/*
 * A read-only record: there are no setters, so its fields are filled only by parsing. Each getter
 * returns its String as stored, and null where the source left it out.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * A reply to a post; mid is "0" unless it answers another reply (byname).
 */
public class ReplyDataListBean implements Serializable {
    private String avatar;
    private String dateline;
    private String name;
    /**
     * This is compared as text, not parsed as a number.
     */
    private String mid;
    private String content;
    private String byname;

    public String getAvatar() {
        return avatar;
    }

    public String getDateline() {
        return dateline;
    }

    public String getName() {
        return name;
    }

    public String getMid() {
        return mid;
    }

    public String getContent() {
        return content;
    }

    public String getByname() {
        return byname;
    }
}
