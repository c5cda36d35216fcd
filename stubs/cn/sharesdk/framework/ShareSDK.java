// Stand-in for the ShareSDK entry point: no share platform is registered here; each platform reads its developer values from settings (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** Nothing to load: no platform config ships with the app. */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
