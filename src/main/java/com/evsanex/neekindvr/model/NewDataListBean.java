/*
 * Holds one feed post's fields as strings, from id and thumbnail to counters, type, time,
 * resolution and the reader's like and favourite state. It is Serializable and carries no logic.
 */
package com.evsanex.neekindvr.model;

import java.io.Serializable;

/**
 * One post of a feed.
 */
public class NewDataListBean implements Serializable {
    private String id;
    private String pic_small;
    private String author;
    private String dateline;
    private String likes;
    private String views;
    private String favorite;
    private String replies;
    private String type;
    /**
     * type, time and resolution are kept as raw text, and their formats are not checked here.
     */
    private String time;
    private String resolution;
    private String position;
    private String avatar;
    private String subject;
    private String favorite_status;
    private String like_status;

    public String getId() {
        return id;
    }

    public String getPic_small() {
        return pic_small;
    }

    public String getAuthor() {
        return author;
    }

    public String getDateline() {
        return dateline;
    }

    public String getLikes() {
        return likes;
    }

    /**
     * The likes and favorite counts can be overwritten in place; since they are strings, a value
     * like "12" must be parsed to add one and written back as "13".
     */
    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getViews() {
        return views;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getReplies() {
        return replies;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getResolution() {
        return resolution;
    }

    public String getPosition() {
        return position;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSubject() {
        return subject;
    }

    public String getFavorite_status() {
        return favorite_status;
    }

    /**
     * Both states have setters here, unlike DetailDataListBean, where only like_status has one.
     */
    public void setFavorite_status(String favorite_status) {
        this.favorite_status = favorite_status;
    }

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }
}
