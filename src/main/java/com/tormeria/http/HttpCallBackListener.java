/*
 * Turns an OkHttpUtils response into an HttpResult and hands every outcome, success or failure, to
 * the subclass's onBack. parseNetworkResponse reads the body and parses the JSON into an
 * HttpResult. When code is 1, it converts data to the type argument that getGenericType finds, and
 * it turns exceptions into result codes. onError builds a result with its own codes and routes it
 * through onResponse, so onBack sees network errors in the same shape as server replies.
 */
package com.tormeria.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.BaseApplication;
import com.tormeria.util.Log;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class HttpCallBackListener<T> extends Callback<HttpResult<T>> {


    /**
     * 进度返回
     */
    @Override
    public void inProgress(float progress, long total, int id) {
        Log.d(progress + "  " + total + " " + id);
        super.inProgress(progress, total, id);
    }

    /**
     * 返回具体的泛型类型
     *
     * @param index
     * @return
     */
    public Class getGenericType(int index) {
        // Reads the type argument from the runtime class's direct superclass, so it resolves only
        // when a subclass names it. For new HttpCallBackListener<PushMsgInfo>() { ... }, index 0
        // gives PushMsgInfo.class. A type argument that is itself generic, such as List<Foo>, is
        // not a Class and yields Object.class.
        Type type = getClass().getGenericSuperclass();
        //判断 是否泛型
        if (!(type instanceof ParameterizedType)) {
            return Object.class;
        }
        // 返回表示此类型实际类型参数的Type对象的数组.
        Type[] params = ((ParameterizedType) type).getActualTypeArguments();
        if (index >= params.length || index < 0) {
            throw new RuntimeException("Index outof bounds");
        }
        if (!(params[index] instanceof Class)) {
            return Object.class;
        }
        return (Class) params[index];
    }

    @Override
    public HttpResult<T> parseNetworkResponse(Response response, int id) throws Exception {
        HttpResult result = new HttpResult<>();
        String res;
        try {
            // The body can be read only once, so the raw text is kept in result.text for callers
            // even when it is not JSON.
            res = response.body().string();
            result.text = res;
            Log.i("http", response.request().url() + "\n result = " + res);
            // Bodies that do not start with { or [ are returned as plain text, with neither code
            // nor msg set.
            if (res == null || !(res.startsWith("{") || res.startsWith("["))) {
                return result;
            }
            result = JSON.parseObject(res, HttpResult.class);
            if (result.data != null) {
                result.text = result.data.toString();
            }
            // Only successful replies (code 1) have data re-parsed from its JSON text: an object
            // becomes an instance of the type argument, and an array becomes a list of that class.
            if (result.code == 1) {
                if (result.data instanceof JSONObject) {
                    result.data = JSON.parseObject(result.text, getGenericType(0));
                } else if (result.data instanceof JSONArray) {
                    result.data = JSON.parseArray(result.text, getGenericType(0));
                }
            }

            Log.i("http", " errmsg = " + result.msg);
        } catch (UnknownHostException e) {
            result.code = 10013;
            result.msg = "不能连接到服务器,请检测网络.";
        } catch (SocketTimeoutException e) {
            result.code = 10010;
            result.msg = "请求超时,请检测网络.";
        } catch (Exception e) {
            Log.e("http_parseNetworkResponse", e);
            result.code = 10011;
            result.msg = e.getMessage();
        }
        return result;
    }

    @Override
    public void onResponse(HttpResult<T> response, int id) {
        try {
            onBack(response);
        } catch (Exception e) {
            Log.e("http_onResponse", e);
            if (!TextUtils.isEmpty(e.getMessage()))
                Toast.makeText(BaseApplication.appContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 错误
     *
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        e.fillInStackTrace();
        Log.e("http_onError", e, call.request().url().toString());
        HttpResult<T> result = new HttpResult<>();
        // Both exceptions are IOException subclasses, so this test must come before the
        // IOException branch, or they would get 10007.
        if (e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
            result.code = 10010;
            result.msg = "请求超时, 请检测网络.";
        } else if (e instanceof IOException) {
            result.code = 10007;
            result.msg = "网络请求异常, 请检测网络.";
        } else {
            result.code = 10011;
            if (e.getMessage() != null && e.getMessage().endsWith("500")) {
                result.msg = "服务端发生错误.";
            } else if (e.getMessage() != null && e.getMessage().endsWith("404")) {
                result.msg = "访问接口不存在.";
            } else
                result.msg = e.getMessage();
        }
        // Passing the built result through onResponse means exceptions thrown by onBack are still
        // caught and shown as a toast.
        onResponse(result, id);
    }

    /**
     * 返回数据
     *
     * @param result
     */

    public abstract void onBack(HttpResult<T> result);


}
