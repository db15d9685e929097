package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * One banner picture and the page it links to.
 */
public class FocusListBean implements Serializable {
    private String sequence;
    private String pic;
    private String link;

    public String getSequence() {
        return sequence;
    }

    public String getPic() {
        return pic;
    }

    public String getLink() {
        return link;
    }
}
