/*
 * Describes one shop tab, in a form that is either parsed from JSON or built in code. Each of the
 * three convenience constructors fixes displayType and fills only the field that this kind of tab
 * uses: modules for "main", nothing extra for "page", and url for "url". All other fields stay
 * null. It is Serializable, so its modules, items and buttons must be serializable too.
 */
package com.tormeria.activity.tbk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One tab of the shop page. displayType is "main", "page", "page1" or "url". Serializable
 * because it goes into a fragment's arguments.
 */
public class Channel implements Serializable {

    /**
     * Read directly by the channel pages; a "main" channel must carry it.
     */
    public List<ModuleInfo> modules;

    private String id;
    private String text;
    private String displayType;
    private String url;
    private String led;
    private List<Btn> banners;

    /**
     * For parsers; a channel built this way has a null displayType until the parsed value is set.
     */
    public Channel() {
    }

    /**
     * A "main" channel built from its modules.
     */
    public Channel(String text, List<ModuleInfo> modules) {
        // id, url and banners stay null here; only the label and the modules are set.
        this.text = text;
        this.displayType = "main";
        this.modules = modules;
    }

    /**
     * An item-list ("page") channel.
     */
    public Channel(String text) {
        // Carries only the label, so whatever loads the list has to work without an id or url.
        this.text = text;
        this.displayType = "page";
    }

    /**
     * A web ("url") channel.
     */
    public Channel(String text, String url) {
        // The address is loaded as it is; modules stay null, so a web channel must not be treated
        // as "main".
        this.text = text;
        this.displayType = "url";
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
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

    public List<Btn> getBanners() {
        return banners;
    }

    public void setBanners(List<Btn> banners) {
        this.banners = banners;
    }
}
