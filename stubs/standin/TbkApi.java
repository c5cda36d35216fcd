// Stand-in server, Taobao-affiliate area of {shop} (api.shop.example): the taoke ids the start asks for.
package standin;

import com.alibaba.fastjson.JSONObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class TbkApi {

    static void register(StandInServer s) {
        final State state = s.state;

        // taokeAppKey, pid and adzoneid of the oem asked for
        s.route("/tbk/param", r -> {
            JSONObject oem = state.oem(r.param("oemId"));
            if (oem == null || oem.getJSONObject("taoke") == null) {
                return fail(0, "机构未设置淘客参数");
            }
            return ok(oem.getJSONObject("taoke"));
        });
    }
}
