/*
 * Holds the same six line keys and the "default" key as ConfigBean, plus one more string, config,
 * as a fastjson-mapped Serializable bean. All accessors only store or return the value, with no
 * validation, so absent keys leave their fields null.
 */
package com.tormeria.activity.movies.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PlayLineNewBean implements Serializable {


    /**
     * config is kept as a single string. Nothing in this class parses it, so any structure inside
     * it reaches callers as raw text.
     */
    private String config;

    /**
     * The JSON key "default" cannot be a Java field name, so this annotation maps it onto default0
     * for both reading and writing.
     */
    @JSONField(name="default")
    private String default0;

    private String line1;
    private String line5;
    private String line2;
    private String line4;


    private String line6;

    public String getLine6() {
        return line6;
    }

    public void setLine6(String line6) {
        this.line6 = line6;
    }

    private String line3;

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

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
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
