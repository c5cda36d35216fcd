/*
 * Posts form parameters to the shopping API. It resolves relative paths against a fixed base and
 * adds the app's common identification fields to every request before handing it to
 * HttpRequest.simplePost, which delivers the result to the listener.
 */
package com.tormeria.activity.tbk;

import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.util.AppInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    public static String domain = "https://api.shop.example/";

    public static void post(String url, Map<String, String> params,
                            HttpCallBackListener<?> listener) {

        // Any url that starts with "http" is used as it is; every other url is appended to domain.
        if(!url.startsWith("http")){
            url = domain + url;
        }
        if(params == null){
            params = new HashMap<String, String>();
        }

        // These fields are written into the caller's map and overwrite any keys with the same
        // names. A null map is first replaced by a fresh one.
        params.put("ecallDomain", AppInfoUtil.getInstance().getHostUrl());
        params.put("ecallAgentId", AppInfoUtil.getInstance().getAppId());
        params.put("ecallOemId", AppInfoUtil.getInstance().getOemId());
        params.put("ecallUser", UserDataCache.getInstance().getAccount());
        params.put("oldOemId", AppInfoUtil.getInstance().getOldOemId());
        params.put("os", "android");

        HttpRequest.getInstance().simplePost(url, params, listener);
    }
}
