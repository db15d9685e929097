/*
 * Parsed by Gson in VideoListLayout into a list of records, each with a title, poster and link.
 */
package com.evsanex.neekindvr.illegalquery.model;

import java.util.List;

/**
 * getVideo.php 的返回：视频列表
 */
public class VideoBean {
    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public static class RecordsBean {
        private String title;
        private String poster;
        private String link;

        public String getTitle() {
            return title;
        }

        public String getPoster() {
            return poster;
        }

        /**
         * This is the URL that VideoListLayout hands to the row's player.
         */
        public String getLink() {
            return link;
        }
    }
}
