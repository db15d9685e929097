/*
 * Parsed form of the system-message list reply. errCode tells whether data holds messages. Every
 * field except choose comes only from parsing, while choose is set on each DataBean by the list
 * that shows them.
 */
package com.evsanex.neekindvr.model;

import java.util.List;

/**
 * The system messages: the code ("1001" listed, "1002" none), a message and the messages; choose is
 * the list's own selection state.
 */
public class SystemContBean {
    private String errCode;
    private String msg;
    /**
     * Null when the reply has no data field, so check errCode or null before iterating.
     */
    private List<DataBean> data;

    public String getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String toppic;
        private String link;
        private String message;
        private String sendavatar;
        private String dateline;
        /**
         * Starts false for every parsed message, because a boolean the JSON lacks keeps Java's
         * default. setChoose is the only setter in this class, so this is the one value changed
         * after parsing.
         */
        private boolean choose;

        public String getId() {
            return id;
        }

        public String getToppic() {
            return toppic;
        }

        public String getLink() {
            return link;
        }

        public String getMessage() {
            return message;
        }

        public String getSendavatar() {
            return sendavatar;
        }

        public String getDateline() {
            return dateline;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }
    }
}
