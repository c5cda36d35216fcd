/*
 * Holds one page of items together with the sort options shown above them; either list stays null
 * when the reply leaves it out.
 */
package com.tormeria.activity.tbk.bean;

import java.util.List;

/**
 * One page of /tbk/v2/items: the items and the sort options shown above them.
 */
public class ItemPage {

    private List<Item> list;
    private List<PageRank> order;

    public List<Item> getList() {
        return list;
    }

    public void setList(List<Item> list) {
        this.list = list;
    }

    public List<PageRank> getOrder() {
        return order;
    }

    public void setOrder(List<PageRank> order) {
        this.order = order;
    }
}
