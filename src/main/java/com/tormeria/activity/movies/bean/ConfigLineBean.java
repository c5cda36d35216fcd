/*
 * Carries four string settings of a line as a plain bean with getters and setters. Every value
 * stays text, so any caller that needs a flag or a number must parse it itself. A setting that is
 * missing from the parsed text stays null rather than taking a default.
 */
package com.tormeria.activity.movies.bean;

/**
 * Player settings of one line, parsed from the line's config text.
 */
public class ConfigLineBean {

    private String huaqiPlay;
    private String huaqiTitle;
    private String huaqiSetTitle;
    private String hideAd;

    public String getHuaqiPlay() {
        return huaqiPlay;
    }

    public void setHuaqiPlay(String huaqiPlay) {
        this.huaqiPlay = huaqiPlay;
    }

    public String getHuaqiTitle() {
        return huaqiTitle;
    }

    public void setHuaqiTitle(String huaqiTitle) {
        this.huaqiTitle = huaqiTitle;
    }

    public String getHuaqiSetTitle() {
        return huaqiSetTitle;
    }

    public void setHuaqiSetTitle(String huaqiSetTitle) {
        this.huaqiSetTitle = huaqiSetTitle;
    }

    public String getHideAd() {
        return hideAd;
    }

    public void setHideAd(String hideAd) {
        this.hideAd = hideAd;
    }
}
