/*
 * Serializable bean pairing one Item with a list of recommended Items, plus two boolean flags and
 * a deductMoney string, all reached through plain getters and setters.
 */
package com.tormeria.activity.tbk.bean;

import java.io.Serializable;
import java.util.List;

public class ItemDetail implements Serializable {
    private boolean collect;
    private boolean converType;
    /**
     * Kept as a String, so nothing here parses or checks the amount.
     */
    private String deductMoney;
    private Item item;
    /**
     * Null until setRecommend is called; no default list is created.
     */
    private List<Item> recommend;

    public List<Item> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<Item> recommend) {
        this.recommend = recommend;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public boolean isConverType() {
        return converType;
    }

    public void setConverType(boolean converType) {
        this.converType = converType;
    }

    public String getDeductMoney() {
        return deductMoney;
    }

    public void setDeductMoney(String deductMoney) {
        this.deductMoney = deductMoney;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }
}
