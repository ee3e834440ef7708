/*
 * A mutable bean for one photo slot. All three fields have setters, so the grid can move, replace
 * or mark a photo as uploaded in place.
 */
package com.smart.mdcardealer.data;

/**
 * One photo in a publish/upload grid: path is the local file, url the uploaded address (empty
 * until uploaded), rank its position in the grid.
 */
public class PublishPicData {

    private String path;
    private String url;
    /**
     * Reads 0 if never set, so a new item sits at the first position until its rank is assigned.
     */
    private int rank;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
