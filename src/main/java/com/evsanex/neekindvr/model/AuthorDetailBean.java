/*
 * Read-only holder of an author's profile strings and a list of post thumbnails, exposed through
 * getters with no setters or logic.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post author's profile with the thumbnails of their posts.
 */
public class AuthorDetailBean implements Serializable {
    private String avatar;
    private String cover;
    private String name;
    private String region;
    private String gender;
    private String groups;
    /**
     * Kept as the string received; turning it into a date is left to callers.
     */
    private String dateline;
    private String signature;
    /**
     * Elements use the type authorPostLinks; the list is null unless it was set.
     */
    private List<authorPostLinks> postpic;

    public String getAvatar() {
        return avatar;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public String getGender() {
        return gender;
    }

    public String getGroups() {
        return groups;
    }

    public String getDateline() {
        return dateline;
    }

    public String getSignature() {
        return signature;
    }

    public List<authorPostLinks> getPostpic() {
        return postpic;
    }
}
