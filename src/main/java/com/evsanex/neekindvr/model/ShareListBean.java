/*
 * A read-only record of id, picture, subject and dateline Strings. With no setters or constructor,
 * only reflection-based parsing such as Gson can fill it.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * One of the user's own posts.
 */
public class ShareListBean implements Serializable {
    private String id;
    private String pic;
    private String subject;
    private String dateline;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getSubject() {
        return subject;
    }

    public String getDateline() {
        return dateline;
    }
}
