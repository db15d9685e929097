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
    private List<ListsBean> lists;

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getExplain() {
        return explain;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    /** One post of the section: its thumbnail and post id. */
    public static class ListsBean implements Serializable {
        private String pic;
        private String tid;

        public String getPic() {
            return pic;
        }

        public String getTid() {
            return tid;
        }
    }
}
