package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * One of an author's posts: its id and thumbnail.
 */
public class authorPostLinks implements Serializable {
    private String id;
    private String pic;

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }
}
