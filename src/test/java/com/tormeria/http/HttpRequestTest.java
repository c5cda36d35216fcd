/*
 * Tests of the HTTP layer against the server ServerTest provides, plus the host setting and the
 * caches. The post helper sends an empty form to a path through HttpRequest's singleton and blocks
 * in waitFor until the callback has stored the HttpResult, so each test reads code, msg, data or
 * text in sequence. The tests expect 1 for a success, 0 for a refusal or a page that is not JSON,
 * and 10011, 10010 and 10007 for an unknown path and for the two unreachable hosts. Cache tests
 * clear the singletons by reflection and read the values back from fresh instances.
 */
package com.tormeria.http;

import com.tormeria.ServerTest;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.bean.MessageInfo;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.PrefersUtil;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The HTTP layer (HttpRequest, HttpBaseParams, HttpCallBackListener), the host settings and the caches. */
public class HttpRequestTest extends ServerTest {

    /**
     * The AtomicReference makes the callback's write visible to the waiting thread, whichever
     * thread onBack runs on.
     */
    private static HttpResult<AppConfigInfo> post(String url) {
        AtomicReference<HttpResult<AppConfigInfo>> answer = new AtomicReference<>();
        HttpRequest.getInstance().post(url, new HashMap<String, String>(), new HttpCallBackListener<AppConfigInfo>() {
            @Override
            public void onBack(HttpResult<AppConfigInfo> res) {
                answer.set(res);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void aListAnswerAndAPageThatIsNotJson() {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", PHONE);
        params.put("maxid", "0");
        AtomicReference<HttpResult<MessageInfo>> list = new AtomicReference<>();
        HttpRequest.getInstance().post("/api/getmsg", params, new HttpCallBackListener<MessageInfo>() {
            @Override
            public void onBack(HttpResult<MessageInfo> res) {
                list.set(res);
            }
        });
        waitFor(() -> list.get() != null);
        assertEquals(1, list.get().code);
        // A list answer puts a List of three messages into data, read through a cast via Object.
        assertEquals(3, ((List<MessageInfo>) (Object) list.get().data).size());

        HttpResult<AppConfigInfo> page = post("/app/1/help");
        assertEquals(0, page.code);
        assertTrue(page.text.contains("使用帮助"));
    }

    @Test
    public void serverCodesAndErrorsReachTheCaller() {
        // oemId 9 is expected to be refused by /api/init with code 0 and the server's message in
        // msg.
        PrefersUtil.getSingle().setValue("oemId", "9");
        HttpResult<AppConfigInfo> other = post("/api/init");
        assertEquals(0, other.code);
        assertEquals("机构不存在", other.msg);

        HttpResult<AppConfigInfo> missing = post("/api/no-such-path");
        assertEquals(10011, missing.code);
        assertEquals("访问接口不存在.", missing.msg);
    }

    @Test
    public void hostPrefOverridesTheResourceUntilReset() {
        PrefersUtil.getSingle().setValue("host", "http://nowhere.example/");
        assertEquals(10010, post("/api/init").code);
        AppInfoUtil.getInstance().resetServer();
        assertEquals("http://home.example", AppInfoUtil.getInstance().getHostUrl());
        assertEquals(1, post("/api/init").code);
    }

    @Test
    public void aServerThatIsDownGivesANetworkError() {
        // A host on port 9 gives 10007, distinct from the 10010 of the unknown host above.
        PrefersUtil.getSingle().setValue("host", "http://home.example:9/");
        assertEquals(10007, post("/api/init").code);
    }

    @Test
    public void cachesKeepWhatTheyAreGivenAcrossANewInstance() throws Exception {
        UserLoginInfo user = new UserLoginInfo();
        user.user.phone = "13800000001";
        UserDataCache.getInstance().setUserInfo(user, com.alibaba.fastjson.JSON.toJSONString(user));
        UserDataCache.getInstance().setAccount("13800000001");
        AppConfigInfo config = new AppConfigInfo();
        config.service_phone = "4001112222";
        AppCache.getInstance().setAppConfigInfo(config, com.alibaba.fastjson.JSON.toJSONString(config));
        // Clearing the static instance forces getInstance to build a new object, so the reads
        // below pass only if the values outlive the old instance.
        drop(UserDataCache.class);
        drop(AppCache.class);
        assertEquals("13800000001", UserDataCache.getInstance().getUserInfo().user.phone);
        assertEquals("13800000001", UserDataCache.getInstance().getAccount());
        assertEquals("4001112222", AppCache.getInstance().getAppConfigInfo().service_phone);
    }

    /**
     * setAccessible reaches the private static field, and set with a null target writes it; a
     * class without a field named instance makes this throw.
     */
    private static void drop(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
