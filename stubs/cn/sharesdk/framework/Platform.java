// Stand-in for a ShareSDK platform: with no platform config shipped, each developer value (AppId, AppSecret...) is read
// from the system property "sharesdk.<platform>.<key>" (e.g. sharesdk.Wechat.AppId) and reads "0", not registered, while unset.
package cn.sharesdk.framework;

public class Platform {
    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getDevinfo(String key) {
        return System.getProperty("sharesdk." + name + "." + key, "0");
    }
}
