/*
 * Holds one sort option. checked marks the option in use, and direction only has meaning when
 * haveDirection is set.
 */
package com.tormeria.activity.tbk.bean;

/**
 * One sort option of an item page. direction is 1 or 2 when haveDirection is set.
 */
public class PageRank {

    private String title;
    private String key;
    /**
     * false by default, so a reply that sends no checked flags leaves every option unmarked.
     */
    private boolean checked;
    private boolean haveDirection;
    /**
     * Defaults to 0, which is neither 1 nor 2, until a direction is set.
     */
    private int direction;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isHaveDirection() {
        return haveDirection;
    }

    public void setHaveDirection(boolean haveDirection) {
        this.haveDirection = haveDirection;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
