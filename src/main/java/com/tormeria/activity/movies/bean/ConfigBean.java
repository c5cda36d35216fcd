/*
 * Holds seven string values mapped to and from JSON by fastjson: keys line1 through line6 plus a
 * key named "default". Each field has a plain getter and setter with no checks, so a field stays
 * null when its key is missing from the parsed JSON.
 */
package com.tormeria.activity.movies.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ConfigBean implements Serializable {


    private String line6;
    private String line3;

    /**
     * "default" is a Java keyword and cannot name a field, so this annotation maps the JSON key
     * "default" onto default0 when parsing and when serializing.
     */
    @JSONField(name = "default")
    private String default0;

    private String line1;
    private String line5;
    private String line2;
    private String line4;

    public String getLine6() {
        return line6;
    }

    public void setLine6(String line6) {
        this.line6 = line6;
    }

    public String getLine3() {
        return line3;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    public String getDefault0() {
        return default0;
    }

    public void setDefault0(String default0) {
        this.default0 = default0;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine5() {
        return line5;
    }

    public void setLine5(String line5) {
        this.line5 = line5;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getLine4() {
        return line4;
    }

    public void setLine4(String line4) {
        this.line4 = line4;
    }
}
