/*
 * Read-only holder of a favourite's tid, picture, subject, author and dateline, all as strings; it
 * is Serializable for Java serialization.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * One favourite post.
 */
public class CollectListBean implements Serializable {
    private String tid;
    private String pic;
    private String subject;
    private String author;
    private String dateline;

    public String getTid() {
        return tid;
    }

    public String getPic() {
        return pic;
    }

    public String getSubject() {
        return subject;
    }

    public String getAuthor() {
        return author;
    }

    public String getDateline() {
        return dateline;
    }
}
