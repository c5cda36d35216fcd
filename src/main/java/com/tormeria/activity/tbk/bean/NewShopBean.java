/*
 * Serializable bean holding a total record count and a list of ItemBean entries, each a flat set
 * of string fields for prices, coupon dates, image, title and sales. Every value, counts and
 * prices included, is kept as a String, so nothing here parses or validates it and callers convert
 * as needed. Getter and setter names keep the underscores, so JavaBeans-style property names match
 * the field names exactly.
 */
package com.tormeria.activity.tbk.bean;

import java.io.Serializable;
import java.util.List;

public class NewShopBean implements Serializable {

    /**
     * Total is a String and is never compared with the size of item.
     */
    private String record_total;
    /**
     * Null until setItem is called, so getItem can return null and callers should check before
     * iterating.
     */
    private List<ItemBean> item;

    public List<ItemBean> getItem() {
        return item;
    }

    public String getRecord_total() {
        return record_total;
    }

    public void setItem(List<ItemBean> item) {
        this.item = item;
    }

    public void setRecord_total(String record_total) {
        this.record_total = record_total;
    }

    /**
     * Static nested class, so entries can be built and serialized on their own without an
     * enclosing NewShopBean instance.
     */
    public static class ItemBean implements Serializable {

        /**
         * Coupon begin and end are plain strings; no date format is enforced here.
         */
        private String coupon_begin;
        private String coupon_end;
        /**
         * The three price fields are separate strings and are never computed from one another in
         * this class.
         */
        private String coupon_price;
        private String created;
        private String end_price;
        private String item_id;
        private String master_image;
        private String old_price;
        /**
         * Sales count is a String like every other field here.
         */
        private String sales;
        private String title;

        public String getCoupon_begin() {
            return coupon_begin;
        }

        public String getCoupon_end() {
            return coupon_end;
        }

        public String getCoupon_price() {
            return coupon_price;
        }

        public String getCreated() {
            return created;
        }

        public String getEnd_price() {
            return end_price;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getMaster_image() {
            return master_image;
        }

        public String getOld_price() {
            return old_price;
        }

        public String getSales() {
            return sales;
        }

        public String getTitle() {
            return title;
        }

        public void setCoupon_begin(String coupon_begin) {
            this.coupon_begin = coupon_begin;
        }

        public void setCoupon_end(String coupon_end) {
            this.coupon_end = coupon_end;
        }

        public void setCoupon_price(String coupon_price) {
            this.coupon_price = coupon_price;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public void setEnd_price(String end_price) {
            this.end_price = end_price;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public void setMaster_image(String master_image) {
            this.master_image = master_image;
        }

        public void setOld_price(String old_price) {
            this.old_price = old_price;
        }

        public void setSales(String sales) {
            this.sales = sales;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
