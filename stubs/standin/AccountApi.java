// Stand-in server, account area of {host}: users kept as the app sends them (plain passwords), login.
package standin;

import com.alibaba.fastjson.JSONObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.md5;
import static standin.StandInServer.ok;

class AccountApi {

    static void register(StandInServer s) {
        final State state = s.state;

        // UserLoginInfo for user + md5(md5(pwd)); code 2 (with the same data) while the phone is not bound
        s.route("/api/login", r -> {
            JSONObject user = state.userByPhone(r.param("user"));
            if (user == null || !md5(md5(user.getString("pwd"))).equals(r.param("pwd"))) {
                return fail(0, "账号或密码错误");
            }
            JSONObject answer = ok(loginInfo(state, user));
            if (!user.getBooleanValue("isBinded")) {
                answer.put("code", 2);
                answer.put("msg", "请先绑定手机");
            }
            return answer;
        });
    }

    /** What the app keeps of a signed-in user: the user, its SIP account on the oem's SIP server, its config. */
    static JSONObject loginInfo(State state, JSONObject user) {
        JSONObject u = new JSONObject();
        for (String k : new String[]{"id", "name", "nick", "gender", "avatar", "birthday", "area", "phone", "isBinded",
                "oemId", "expired"}) {
            u.put(k, user.get(k));
        }
        u.put("agentId", user.getString("oemId"));
        JSONObject sip = (JSONObject) state.oem(user.getString("oemId")).getJSONObject("config").getJSONObject("sip").clone();
        sip.put("userId", user.getString("phone"));
        sip.put("pwd", md5(user.getString("id") + user.getString("pwd")).substring(0, 8));
        JSONObject config = new JSONObject();
        config.put("call_type", user.getString("call_type"));
        JSONObject info = new JSONObject();
        info.put("user", u);
        info.put("sip", sip);
        info.put("config", config);
        return info;
    }
}
