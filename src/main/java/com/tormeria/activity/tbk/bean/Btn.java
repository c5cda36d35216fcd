/*
 * Carries one button or banner of a channel: an id, a name, a picture, the jump kind and an
 * address. It is Serializable so that channels and module grids holding buttons can be stored in a
 * Bundle, and the movies page's Btn extends it. The empty constructor is for parsers, and the full
 * constructor is for building buttons in code.
 */
package com.tormeria.activity.tbk.bean;

import java.io.Serializable;

/**
 * One button or banner of a channel. toJump is "url", "page", "page1", "main" or "sec".
 */
public class Btn implements Serializable {

    private String id;
    private String name;
    private String pic;
    private String toJump;
    private String url;

    /**
     * Needed by parsers that create the object first and fill it through the setters.
     */
    public Btn() {
    }

    /**
     * Takes the values in the order id, name, pic, toJump, url; because every parameter is a
     * String, arguments swapped by mistake still compile.
     */
    public Btn(String id, String name, String pic, String toJump, String url) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.toJump = toJump;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getToJump() {
        return toJump;
    }

    public void setToJump(String toJump) {
        this.toJump = toJump;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
