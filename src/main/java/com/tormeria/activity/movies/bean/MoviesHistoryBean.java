/*
 * Carries one watch-history entry as plain strings: the title, icon, where and at what position
 * watching stopped, the movie address and the btn_id the player was opened with. The position is
 * also stored as text, so it has to be parsed before it can be used as a number. btn_id keeps the
 * same spelling as the "btn_id" extra, including in its getter and setter names.
 */
package com.tormeria.activity.movies.bean;

/**
 * One entry of the local watch history.
 */
public class MoviesHistoryBean {

    private String historyTitle;
    private String historyIcon;
    private String historyLookWhere;
    private String historyLookPosition;
    private String movieUrl;
    /**
     * Same value that XWebViewActivity passes to the player as the "btn_id" extra.
     */
    private String btn_id;

    public String getHistoryTitle() {
        return historyTitle;
    }

    public void setHistoryTitle(String historyTitle) {
        this.historyTitle = historyTitle;
    }

    public String getHistoryIcon() {
        return historyIcon;
    }

    public void setHistoryIcon(String historyIcon) {
        this.historyIcon = historyIcon;
    }

    public String getHistoryLookWhere() {
        return historyLookWhere;
    }

    public void setHistoryLookWhere(String historyLookWhere) {
        this.historyLookWhere = historyLookWhere;
    }

    public String getHistoryLookPosition() {
        return historyLookPosition;
    }

    public void setHistoryLookPosition(String historyLookPosition) {
        this.historyLookPosition = historyLookPosition;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public void setMovieUrl(String movieUrl) {
        this.movieUrl = movieUrl;
    }

    public String getBtn_id() {
        return btn_id;
    }

    public void setBtn_id(String btn_id) {
        this.btn_id = btn_id;
    }
}
