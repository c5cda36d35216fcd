// Stand-in for a ShareSDK platform: with no platform config shipped, each developer value (AppId, AppSecret...) reads "0", not registered.
package cn.sharesdk.framework;

public class Platform {

    Platform() {
    }

    public String getDevinfo(String key) {
        return "0";
    }
}
