package com.tormeria.http;

import com.tormeria.ServerTest;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.util.PrefersUtil;

import org.junit.Test;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The HTTP layer (HttpRequest, HttpBaseParams, HttpCallBackListener) and the host setting. */
public class HttpRequestTest extends ServerTest {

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
    public void aPageThatIsNotJsonReachesTheCallerAsText() {
        HttpResult<AppConfigInfo> page = post("/app/1/help");
        assertEquals(0, page.code);
        assertTrue(page.text.contains("使用帮助"));
    }

    @Test
    public void aPathTheServerDoesNotKnowGivesItsError() {
        HttpResult<AppConfigInfo> missing = post("/api/no-such-path");
        assertEquals(10011, missing.code);
        assertEquals("访问接口不存在.", missing.msg);
    }

    @Test
    public void hostPrefOverridesTheResource() {
        PrefersUtil.getSingle().setValue("host", "http://nowhere.example/");
        assertEquals(10010, post("/api/init").code);
    }

    @Test
    public void aServerThatIsDownGivesANetworkError() {
        PrefersUtil.getSingle().setValue("host", "http://home.example:9/");
        assertEquals(10007, post("/api/init").code);
    }
}
