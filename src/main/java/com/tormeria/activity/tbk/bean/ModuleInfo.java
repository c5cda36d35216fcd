/*
 * Describes one block of a channel page. displayType chooses the layout, id names the category the
 * items come from, btns holds its buttons, and items is read directly. The four-argument
 * constructor builds blocks in code, leaving items null.
 */
package com.tormeria.activity.tbk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One block of a channel page. displayType picks the layout ("grid", "list_horizontal", "s1",
 * "s2", "s3", "s12", "s21", "list_grid"); id is the category the block's items come from.
 */
public class ModuleInfo implements Serializable {

    /**
     * Items of a "list_horizontal" module, read directly by the channel pages.
     */
    public List<Item> items;

    private String id;
    private String title;
    private String displayType;
    /**
     * Buttons of grid-style blocks; whether a block uses btns or items depends on its displayType.
     */
    private List<Btn> btns;

    public ModuleInfo() {
    }

    /**
     * items is left null, so a "list_horizontal" block built here has to be given its items
     * afterwards.
     */
    public ModuleInfo(String id, String title, String displayType, List<Btn> btns) {
        this.id = id;
        this.title = title;
        this.displayType = displayType;
        this.btns = btns;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public List<Btn> getBtns() {
        return btns;
    }

    public void setBtns(List<Btn> btns) {
        this.btns = btns;
    }
}
