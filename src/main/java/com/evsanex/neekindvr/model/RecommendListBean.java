package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

/**
 * A recommended section with the thumbnails of its newest posts.
 */
public class RecommendListBean implements Serializable {
    private String fid;
    private String name;
    private String explain;
    private List<authorPostLinks> lists;

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getExplain() {
        return explain;
    }

    public List<authorPostLinks> getLists() {
        return lists;
    }
}
