/*
 * Plain mutable holder of two strings, url and content, with getters and setters; it is
 * Serializable for Java serialization.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * A banner picture and the page it opens.
 */
public class ADInfoBean implements Serializable {
    private String url;
    private String content;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
