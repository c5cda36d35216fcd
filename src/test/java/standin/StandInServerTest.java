package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.ServerTest;

import org.junit.Test;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/** The app's HTTP client reaches the stand-in server by the hosts file and trusts it by the trust store. */
public class StandInServerTest extends ServerTest {

    private final OkHttpClient client = new OkHttpClient();

    @Test
    public void okHttpReachesHomeAndShopHosts() {
        JSONObject init = post("http://home.example/api/init");
        assertEquals(1, init.getIntValue("code"));
        assertEquals("1", init.getJSONObject("data").getString("oemId"));

        JSONObject ids = post("https://api.shop.example//tbk/param");
        assertEquals("mm_100_200_300", ids.getJSONObject("data").getString("pid"));
    }

    private JSONObject post(String url) {
        final AtomicReference<Object> answer = new AtomicReference<>();
        client.newCall(new okhttp3.Request.Builder().url(url)
                .post(new FormBody.Builder().add("oemId", "1").build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.set(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answer.set(response.body().string());
            }
        });
        waitFor(() -> answer.get() != null);
        if (answer.get() instanceof IOException) {
            throw new AssertionError(answer.get());
        }
        return JSON.parseObject((String) answer.get());
    }
}
