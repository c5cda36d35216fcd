/*
 * Wraps OkHttpUtils for the app: a single, lazily created instance installs a shared client with
 * 10-second connect and read timeouts, then sends GET, form POST and multipart file POST requests.
 * get, post and the file methods resolve relative paths against the host from AppInfoUtil. They
 * also pass headers and parameters through the IHttpParams hook before sending. The simplePost
 * overloads use the URL and maps exactly as given. Results reach the caller's
 * HttpCallBackListener, except postFileSync, which returns the raw Response.
 */
package com.tormeria.http;

import android.content.Context;

import com.tormeria.BaseApplication;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class HttpRequest {

    private static HttpRequest mBaseRequest;
    private static Context mContext;
    /**
     * Hook that adds fixed headers and parameters to each hooked request; the default passes maps
     * through unchanged.
     */
    IHttpParams requestParams = new EmptyHttpBaseParams();

    public static HttpRequest getInstance() {
        if (mBaseRequest == null) {
            mBaseRequest = new HttpRequest(BaseApplication.appContext);
        }
        return mBaseRequest;
    }

    private HttpRequest(Context cx) {
        // The client is installed globally in OkHttpUtils, so these timeouts apply to every
        // request sent through it, including the simplePost calls.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();//创建OkHttpClient对象。
        OkHttpUtils.initClient(client);
        this.mContext = cx;
    }

    /**
     * 服务器API地址
     *
     * @return
     */
    public String getApiDomain() {
        return AppInfoUtil.getInstance().getHostUrl();
    }

    /**
     * 设置固定参数
     */
    public void setHttpBaseParams(IHttpParams params) {
        // A null argument is ignored, so requestParams never becomes null.
        if (params != null)
            this.requestParams = params;
    }


    /**
     * 发送get请求
     *
     * @param url
     * @param params
     * @param listener
     */
    public void get(String url, Map<String, String> params, HttpCallBackListener<?> listener) {
        String absoluteUrl = getAbsoluteUrl(url);
        // Headers start from null, so any header on the request comes only from the hook.
        Map<String, String> headers = requestParams.getHeaders(null);
        Map<String, String> requestMap = requestParams.getParams(params);
        // Logs the caller's parameters, not the map after the hook has added to it.
        Log.d("http", url + "\n" + params);
        OkHttpUtils
                .get()
                .url(absoluteUrl)
                .headers(headers)
                .params(requestMap)
                .build()
                .execute(listener);
    }

    /**
     * 发送post请求
     *
     * @param url
     * @param params
     * @param listener
     */
    public void post(String url, Map<String, String> params, HttpCallBackListener<?> listener) {
        String absoluteUrl = getAbsoluteUrl(url);
        Map<String, String> headers = requestParams.getHeaders(null);
        Map<String, String> requestMap = requestParams.getParams(params);
        // validate args
        for (String key : requestMap.keySet()) {
            String value = requestMap.get(key);
            // Null values are replaced by empty strings, so every key still reaches the form body
            // with a value.
            if (value == null)
                requestMap.put(key, "");
        }
        Log.d("http", url + "\n" + params);
        OkHttpUtils.post()
                .url(absoluteUrl)
                .headers(headers)
                .params(requestMap)
                .build()
                .execute(listener);
    }

    /**
     * 发送post请求
     *
     * @param url
     * @param params
     * @param listener
     */
    public void simplePost(String url, Map<String, String> headers, Map<String, String> params, HttpCallBackListener<?> listener) {
        Log.d("http", url + "\n" + params);
        OkHttpUtils.post()
                .url(url)
                .headers(headers)
                .params(params)
                .build()
                .execute(listener);
    }

    /**
     * 发送post请求
     *
     * @param url
     * @param params
     */
    public void simplePost(String url, Map<String, String> headers, Map<String, String> params, Callback<?> callback) {
        Log.d("http", url + "\n" + params);
        OkHttpUtils.post()
                .url(url)
                .headers(headers)
                .params(params)
                .build()
                .execute(callback);
    }

    /**
     * 简单发送post请求
     *
     * @param url
     * @param params
     * @param listener
     */
    public void simplePost(String url, Map<String, String> params, HttpCallBackListener<?> listener) {
        Log.d("http", url + "\n" + params);
        // Resolves to the HttpCallBackListener overload with no headers; url and params are logged
        // here and again in the callee.
        simplePost(url, null, params, listener);
    }

    /**
     * 发送文件post请求
     *
     * @param url      请求地址
     * @param params   文件需要的参数
     * @param fileName 上传的文件，支持多文件上传
     * @param listener
     */
    public void postFile(String url, Map<String, String> params, Map<String, File> fileName, HttpCallBackListener<?> listener) {
        url = getAbsoluteUrl(url);
        Map<String, String> headers = requestParams.getHeaders(null);
        params = requestParams.getParams(params);
        // Each entry of fileName is sent as a multipart part under the form field "file".
        OkHttpUtils.post().files("file", fileName).url(url).headers(headers)
                .params(params)
                .build()
                .execute(listener);
    }

    /**
     * 发送文件post请求
     */
    public Response postFileSync(String url, Map<String, String> params, String fileName, File file)
            throws IOException {
        url = getAbsoluteUrl(url);
        Map<String, String> headers = requestParams.getHeaders(null);
        params = requestParams.getParams(params);
        // Blocks until the server answers, so it cannot run on Android's main thread; the caller
        // owns the returned Response and must close it.
        return OkHttpUtils.post()
                .addFile("file", fileName, file)
                .url(url).headers(headers)
                .params(params)
                .build()
                .execute();
    }

    public void cancelRequest(String requestTag) {

    }


    /**
     * An "http:" or "https:" url is absolute. Anything else is appended to getApiDomain()
     * unchanged, e.g. "/api/getmsg" becomes host + "/api/getmsg".
     */
    private String getAbsoluteUrl(String relativeUrl) {
        //HttpApi，路径设置为绝对路径，不使用baseurl
        if (relativeUrl.startsWith("http")) {
            // The test checks only the prefix "http", so any path starting with those four letters
            // is also returned unchanged.
            return relativeUrl;
        } else
            return getApiDomain() + relativeUrl;
    }


}
