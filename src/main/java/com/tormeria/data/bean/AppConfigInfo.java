/*
 * Plain serializable holder for the app configuration, filled by fastjson in
 * AppCache.getAppConfigInfo from the JSON string that AppCache stores. The nested types group
 * advertising images, the discover page (a title, images, and modules made of features), and share
 * text. Public fields are read and written directly. Field initializers supply the values used
 * when the object is created with new or when the parsed JSON omits a key.
 */
package com.tormeria.data.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppConfigInfo implements Serializable {
    public String msgId;
    /**
     * Defaults to true, so a config parsed without this key, or the empty fallback config, keeps
     * it enabled.
     */
    public boolean regAble=true;
    public String oemId;
    public String ringback;
    public String checkType;
    /**
     * UserDataCache.refreshData sends this as the "ver" request parameter in decimal form; it is 0
     * when no config has been cached yet.
     */
    public long ver;
    public String service_phone = "10000000000";
    public String tkConversion = "1";
    public String website = "http://www.service.example/";
    public String displayDial;
    public UserLoginInfo.SipInfo sip;
    /**
     * Nested objects are created up front, so the fresh fallback instance built by AppCache has
     * non-null ad_config, find_config and share to dereference.
     */
    public FindConfigInfo find_config = new FindConfigInfo();
    public ShareInfo share = new ShareInfo();
    public String withdrawalDes;
    public String up_contacts;
    public AdConfigInfo ad_config = new AdConfigInfo();

    public String baiduPushKey;

    public static class AdConfigInfo implements Serializable {
        /**
         * When this list is non-empty, AppCache.setAppConfigInfo copies it as JSON into the
         * "call_img_list" preference.
         */
        public List<AdImg> call = new ArrayList<>();
        public List<AdImg> dial = new ArrayList<>();
        public List<AdImg> welcome = new ArrayList<>();
        public String led;
    }

    public static class AdImg implements Serializable {
        public String img;
        public String url;
    }

    public static class FindConfigInfo implements Serializable {
        public String title = "发现";
        public List<AdImg> find_imgs = new ArrayList<>();
        public List<Module> modules = new ArrayList<>();
        public String led="";
    }

    public static class Module implements Serializable {
        public String title;

        public List<Feature> features = new ArrayList<>();
    }

    public static class Feature implements Serializable {
        public String img;
        public String url;
        public String text;
        public String type;
    }

    public static class ShareInfo implements Serializable {
        public String title;
        public String content;
        public String img;
        public String url;
    }

    public String getDisplayDial() {
        return displayDial;
    }

    public void setDisplayDial(String displayDial) {
        this.displayDial = displayDial;
    }

    public String getOemId() {
        return oemId;
    }

    public void setOemId(String oemId) {
        this.oemId = oemId;
    }
}
