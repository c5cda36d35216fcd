/*
 * Serializable record of one banner: an id, an image and a target URL.
 */
package com.tormeria.data.bean;

import java.io.Serializable;

public class Banner implements Serializable {

    public String id;
    public String pic;
    public String url;
}
