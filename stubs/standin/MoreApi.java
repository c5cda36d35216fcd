// Stand-in server, More-tab area of {host}: daily sign-in, server notices, each user's message list, and the
// update download named by an oem's version.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class MoreApi {

    static void register(StandInServer s) {
        final State state = s.state;

        // one sign-in a day per phone
        s.route("/api/taobao/sign", r -> {
            String phone = r.param("phone");
            if (state.userByPhone(phone) == null) {
                return fail(0, "用户不存在");
            }
            String today = LocalDate.now().toString();
            if (today.equals(state.area("signs").getString(phone))) {
                return fail(0, "今天已经签到过了，明天再来吧");
            }
            state.area("signs").put(phone, today);
            return ok(null).fluentPut("msg", "签到成功");
        });

        // PushMsgInfo of a notice
        s.route("/api/notify/queryById", r -> {
            JSONObject notice = state.area("notices").getJSONObject(r.param("msgId"));
            if (notice == null) {
                return fail(0, "消息不存在");
            }
            JSONObject info = (JSONObject) notice.clone();
            info.put("serverMsgId", r.param("msgId"));
            return ok(info);
        });

        // MessageInfo list of the user, newest first: maxid "0" gives the newest page, another id the page
        // of older messages below it
        s.route("/api/getmsg", r -> {
            long maxid = Long.parseLong(r.param("maxid"));
            JSONArray page = new JSONArray();
            for (Object o : messages(state, r.param("username"))) {
                long id = ((JSONObject) o).getLongValue("id");
                if ((maxid == 0 || id < maxid) && page.size() < r.intParam("pagesize", 20)) {
                    page.add(o);
                }
            }
            return ok(page);
        });

        // deletes the listed ids, or every message with ids=-1
        s.route("/api/cleanmsg", r -> {
            List<String> ids = Arrays.asList(r.param("ids").split(","));
            messages(state, r.param("username")).removeIf(o -> ids.contains("-1")
                    || ids.contains(((JSONObject) o).getString("id")));
            return ok("");
        });

        // the apk of the oem whose version names this download
        s.route("/download/*", r -> {
            for (Object o : state.area("oems").values()) {
                JSONObject version = ((JSONObject) o).getJSONObject("version");
                if (version != null && version.getString("downloadUrl").endsWith(r.path)) {
                    return ("apk " + ((JSONObject) o).getString("name") + " " + version.getIntValue("version"))
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            return null;
        });
    }

    /** The user's messages, newest (highest id) first. */
    static JSONArray messages(State state, String phone) {
        JSONArray list = (JSONArray) state.area("messages").computeIfAbsent(phone, k -> new JSONArray());
        list.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("id"), ((JSONObject) a).getLongValue("id")));
        return list;
    }
}
