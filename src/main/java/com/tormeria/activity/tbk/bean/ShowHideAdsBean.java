/*
 * Holds one floating-ad entry: the picture address and the two ids, all kept as strings as they
 * arrive.
 */
package com.tormeria.activity.tbk.bean;

/**
 * One entry of the floating ad. The ids are text because they travel as String extras.
 */
public class ShowHideAdsBean {

    private String picUrl;
    private String numIid;
    private String id;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getNumIid() {
        return numIid;
    }

    public void setNumIid(String numIid) {
        this.numIid = numIid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
