/*
 * Holds two Strings, a detail text and a state for it, with getters and setters and no other
 * logic; both stay null until set.
 */
package com.smart.mdcardealer.data;

public class DetectionDetailData {
    private String detectionDetail;
    private String detectionDetailState;

    public String getDetectionDetail() {
        return detectionDetail;
    }

    public void setDetectionDetail(String detectionDetail) {
        this.detectionDetail = detectionDetail;
    }

    public String getDetectionDetailState() {
        return detectionDetailState;
    }

    public void setDetectionDetailState(String detectionDetailState) {
        this.detectionDetailState = detectionDetailState;
    }
}
