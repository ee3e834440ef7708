/*
 * Holds a message list response that, unlike the other beans, keeps errcode and errmsg beside
 * data. Each DataBean pairs an int msg_type with a MsgBean holding the content, time and read
 * flag. is_read has a setter, so a message can be marked read in place.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class MessageData {

    private int errcode;
    private String errmsg;
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A bare int, so a missing key reads as 0.
         */
        private int msg_type;
        private MsgBean msg;

        public int getMsg_type() {
            return msg_type;
        }

        public MsgBean getMsg() {
            return msg;
        }

        public static class MsgBean {

            private String content;
            private String create_time;
            private boolean is_read;

            public String getContent() {
                return content;
            }

            public String getCreate_time() {
                return create_time;
            }

            public boolean isIs_read() {
                return is_read;
            }

            public void setIs_read(boolean is_read) {
                this.is_read = is_read;
            }
        }
    }
}
