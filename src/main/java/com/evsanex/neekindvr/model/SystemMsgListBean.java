/*
 * Parsed form of the system-message summary reply. errCode says whether data is worth reading.
 * DataBean holds the sender, the receiver, the newest message and the unread count, all as
 * Strings. Only unread can be changed after parsing.
 */
package com.evsanex.neekindvr.model;

/**
 * The system-message summary: the code ("1001" shown, "1002" none), a message and the newest
 * message of the system sender with the count of unread ones.
 */
public class SystemMsgListBean {
    private String errCode;
    private String msg;
    /**
     * Null when the reply has no data object, so check errCode or null before reading it.
     */
    private DataBean data;

    public String getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String recuid;
        private String senduid;
        /**
         * Kept as the String that was sent, so parse it before any numeric comparison. It is the
         * one DataBean field with a setter, so it can be overwritten in place while the other
         * fields stay as parsed.
         */
        private String unread;
        private String sendavatar;
        private String sendname;
        private String message;
        private String dateline;

        public String getRecuid() {
            return recuid;
        }

        public String getSenduid() {
            return senduid;
        }

        public String getUnread() {
            return unread;
        }

        public void setUnread(String unread) {
            this.unread = unread;
        }

        public String getSendavatar() {
            return sendavatar;
        }

        public String getSendname() {
            return sendname;
        }

        public String getMessage() {
            return message;
        }

        public String getDateline() {
            return dateline;
        }
    }
}
