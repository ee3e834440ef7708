/*
 * Serializable holder that pairs a finished flag, a message String and a count with a list of
 * DataBean entries. Each entry holds detail and state Strings, a remark and a list of picture
 * Strings. Both classes declare fixed serialVersionUIDs, and there is no logic beyond getters and
 * setters.
 */
package com.smart.mdcardealer.data;

import java.io.Serializable;
import java.util.List;

public class DetectionMsgData implements Serializable{

    /**
     * Changing this id makes earlier serialized instances fail to read with InvalidClassException.
     */
    private static final long serialVersionUID = 4709122738722821932L;
    /**
     * finished defaults to false and is not linked to data or to the count.
     */
    private boolean finished;
    private String detectionMsg;
    private List<DataBean> data;
    /**
     * detectionMsgCount is set independently and never recomputed from data, so after setData with
     * 3 entries it still returns whatever was last set, or 0 if never set.
     */
    private int detectionMsgCount;

    public boolean isFinished() {
        return finished;
    }

    public String getDetectionMsg() {
        return detectionMsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setDetectionMsg(String detectionMsg) {
        this.detectionMsg = detectionMsg;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public int getDetectionMsgCount() {
        return detectionMsgCount;
    }

    public void setDetectionMsgCount(int detectionMsgCount) {
        this.detectionMsgCount = detectionMsgCount;
    }

    public static class DataBean implements Serializable{

        private static final long serialVersionUID = -645559628626827210L;
        private String detectionDetail;
        private String detectionDetailState;
        private String detectionDetailStateDetail;
        private String detectionRemark;
        /**
         * pics is null until set; it must be a serializable List such as ArrayList for the
         * enclosing object to serialize.
         */
        private List<String> pics;

        public String getDetectionDetail() {
            return detectionDetail;
        }

        public String getDetectionDetailState() {
            return detectionDetailState;
        }

        public String getDetectionDetailStateDetail() {
            return detectionDetailStateDetail;
        }

        public String getDetectionRemark() {
            return detectionRemark;
        }

        public List<String> getPics() {
            return pics;
        }

        public void setDetectionDetail(String detectionDetail) {
            this.detectionDetail = detectionDetail;
        }

        public void setDetectionDetailState(String detectionDetailState) {
            this.detectionDetailState = detectionDetailState;
        }

        public void setDetectionDetailStateDetail(String detectionDetailStateDetail) {
            this.detectionDetailStateDetail = detectionDetailStateDetail;
        }

        public void setDetectionRemark(String detectionRemark) {
            this.detectionRemark = detectionRemark;
        }

        public void setPics(List<String> pics) {
            this.pics = pics;
        }
    }
}
