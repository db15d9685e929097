/*
 * A read-only reply record. It pairs its own id with tid, the post it answers, and adds the
 * replier's name, the text and the dateline. All fields are Strings and are null where the source
 * left them out.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * A reply to one of the user's posts.
 */
public class msgListBean implements Serializable {
    private String id;
    private String tid;
    private String name;
    private String content;
    private String dateline;

    public String getId() {
        return id;
    }

    public String getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getDateline() {
        return dateline;
    }
}
