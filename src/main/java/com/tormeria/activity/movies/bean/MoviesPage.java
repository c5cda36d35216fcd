/*
 * Mirrors the movies page JSON as nested beans. The page holds a title and its Category list; each
 * category holds banners and titled module grids, and each grid holds Btn entries that reuse every
 * field of the shop's Btn. All the nested types are Serializable, Btn through its parent class, so
 * a whole Category can be put into a Bundle. This only works when the lists themselves are
 * serializable implementations, as ArrayList is.
 */
package com.tormeria.activity.movies.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The movies page of /movies/main: its categories, each shown as one tab.
 */
public class MoviesPage {

    private String title;
    /**
     * Kept in the order the server sends, which is the order the tabs appear in; it stays null
     * when the reply has no list.
     */
    private List<Category> categoryList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * One tab. type "url" shows url in a web page; any other type shows the banners and modules.
     * Serializable because it goes into a fragment's arguments.
     */
    public static class Category implements Serializable {

        /**
         * Read directly by the native page.
         */
        public List<ModuleInfo> modules;

        /**
         * Label of the tab.
         */
        private String text;
        private String type;
        /**
         * Only meaningful when type is "url"; for other types the banners and modules are what
         * gets shown.
         */
        private String url;
        private String led;
        /**
         * Typed as this file's Banner, not the shop's Btn, so a banner carries only a picture,
         * text and a link.
         */
        private List<Banner> banners;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLed() {
            return led;
        }

        public void setLed(String led) {
            this.led = led;
        }

        public List<Banner> getBanners() {
            return banners;
        }

        public void setBanners(List<Banner> banners) {
            this.banners = banners;
        }
    }

    /**
     * One banner of a category.
     */
    public static class Banner implements Serializable {

        /**
         * Image address of the banner; text and url are optional and stay null when they are
         * absent.
         */
        private String pic;
        private String text;
        private String url;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One titled grid of a category.
     */
    public static class ModuleInfo implements Serializable {

        private String title;
        /**
         * Entries are this file's Btn, so each one also carries toJump, pic and url from the
         * shop's Btn, and its id is what the player receives.
         */
        private List<Btn> features;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Btn> getFeatures() {
            return features;
        }

        public void setFeatures(List<Btn> features) {
            this.features = features;
        }
    }

    /**
     * One entry of a module grid; id goes to the player as "btn_id".
     */
    public static class Btn extends com.tormeria.activity.tbk.bean.Btn {
    }
}
