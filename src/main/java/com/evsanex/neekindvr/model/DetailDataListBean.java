/*
 * Holds one post's author, text, counters and pictures as received, along with the reader's like
 * and favourite state as strings. Counts such as likes and views are strings too, so they must be
 * parsed before any arithmetic.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post with its counters, the reader's like/favourite state and its pictures.
 */
public class DetailDataListBean implements Serializable {
    private String avatar;
    private String author;
    private String subject;
    private String content;
    private String dateline;
    /**
     * The favourite state has only a getter, so it stays as received.
     */
    private String favorite_status;
    private String like_status;
    private String position;
    private String likes;
    private String views;
    private String replies;
    private String favorite;
    /**
     * The post's pictures, as NewPostPicListBean items.
     */
    private List<NewPostPicListBean> postpic;

    public String getAvatar() {
        return avatar;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getDateline() {
        return dateline;
    }

    public String getFavorite_status() {
        return favorite_status;
    }

    public String getLike_status() {
        return like_status;
    }

    /**
     * This is the only setter: the like state can change in place while the likes count keeps its
     * received value.
     */
    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public String getPosition() {
        return position;
    }

    public String getLikes() {
        return likes;
    }

    public String getViews() {
        return views;
    }

    public String getReplies() {
        return replies;
    }

    public String getFavorite() {
        return favorite;
    }

    public List<NewPostPicListBean> getPostpic() {
        return postpic;
    }
}
