// Stand-in server, account area of {host}: users kept as the app sends them (plain passwords), login, register,
// phone binding, password reset and change, the agent directory (agent.server.example) and the agreement pages.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

import static standin.StandInServer.fail;
import static standin.StandInServer.md5;
import static standin.StandInServer.ok;

class AccountApi {

    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        final State state = s.state;

        // UserLoginInfo for user + md5(md5(pwd)), or user + SMS code from /api/login_code (the pwd sent then,
        // md5(md5(device sign)), is kept as the device password)
        s.route("/api/login", r -> {
            JSONObject user = state.userByPhone(r.param("user"));
            String pwd = r.param("pwd");
            if (user != null && r.param("code") != null) {
                if (!takeCode(state, user.getString("phone"), r.param("code"))) {
                    return fail(0, "验证码错误");
                }
                user.put("devicePwd", pwd);
            } else if (user == null || pwd == null || !pwd.equals(md5(md5(user.getString("pwd"))))
                    && !pwd.equals(user.getString("devicePwd"))) {
                return fail(0, "账号或密码错误");
            }
            return loginAnswer(state, user);
        });

        // the same login from UserDataCache.refreshData: username + plain password on the host root
        s.route("/", r -> {
            JSONObject user = state.userByPhone(r.param("username"));
            String pwd = r.param("password");
            if (user == null || pwd == null || !pwd.equals(user.getString("pwd"))
                    && !md5(md5(pwd)).equals(user.getString("devicePwd"))) {
                return fail(0, "账号或密码错误");
            }
            return loginAnswer(state, user);
        });

        // sends a login code to a registered phone
        s.route("/api/login_code", r -> {
            JSONObject user = state.userByPhone(r.param("user"));
            return user == null ? fail(0, "该手机号未注册") : sendCode(state, user.getString("phone"));
        });

        // a new phone becomes an unbound user (code 1); an unbound one takes the new password and is sent
        // to binding (code 2, with its UserLoginInfo); a bound one is taken
        s.route("/api/register", r -> {
            JSONObject user = state.userByPhone(r.param("phone"));
            if (user != null && user.getBooleanValue("isBinded")) {
                return fail(0, "该手机号已注册");
            }
            if (state.oem(r.param("oemId")) == null) {
                return fail(0, "机构不存在");
            }
            if (user != null) {
                user.put("pwd", r.param("pwd"));
                return loginAnswer(state, user);
            }
            newUser(state, r, false);
            return ok(null);
        });

        // sends a bind code to the phone asked for, unless another user holds it
        s.route("/api/bind", r -> {
            JSONObject user = state.userById(r.param("userId"));
            JSONObject holder = state.userByPhone(r.param("phone"));
            if (user == null) {
                return fail(0, "用户不存在");
            }
            if (holder != null && holder != user) {
                return fail(0, "该手机号已被绑定");
            }
            return sendCode(state, r.param("phone"));
        });

        // the right code binds the phone to the user
        s.route("/api/submitBind", r -> {
            JSONObject user = state.userById(r.param("userId"));
            if (user == null || !takeCode(state, r.param("phone"), r.param("code"))) {
                return fail(0, "验证码错误");
            }
            user.put("phone", r.param("phone"));
            user.put("isBinded", true);
            return ok(null);
        });

        // a bound phone gets a reset code (code 2: enter it); an unbound one resets without (code 1)
        s.route("/api/forgetPwd", r -> {
            JSONObject user = state.userByPhone(r.param("phone"));
            if (user == null) {
                return fail(0, "该手机号未注册");
            }
            if (!user.getBooleanValue("isBinded")) {
                return ok(null);
            }
            return sendCode(state, user.getString("phone")).fluentPut("code", 2);
        });

        s.route("/api/forgetPwdSubmit", r -> {
            JSONObject user = state.userByPhone(r.param("phone"));
            if (user == null) {
                return fail(0, "该手机号未注册");
            }
            if (user.getBooleanValue("isBinded") && !takeCode(state, user.getString("phone"), r.param("code"))) {
                return fail(0, "验证码错误");
            }
            user.put("pwd", r.param("pwd"));
            return ok(null);
        });

        s.route("/api/modifyPwd", r -> {
            JSONObject user = state.userById(r.param("userId"));
            if (user == null || !user.getString("pwd").equals(r.param("pwd"))) {
                return fail(0, "原密码错误");
            }
            user.put("pwd", r.param("new_pwd"));
            return ok(null);
        });

        // the agent directory: where an agent's app is served and the key it signs with
        s.route("agent.server.example", "/ecall/comm/agent/*", r -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1);
            JSONObject agent = state.area("agents").getJSONObject(id);
            if (agent == null) {
                return fail(0, "认证ID不存在");
            }
            JSONObject data = (JSONObject) agent.clone();
            data.put("agentId", id);
            return ok(data);
        });

        s.route("/app/*/registerAgreement", r -> page(state, r, "用户注册协议",
                "注册即表示您同意遵守本协议，并对账号下的全部行为负责。"));
        s.route("/app/*/privacyPolicy", r -> page(state, r, "隐私政策",
                "我们仅为提供通话与账户服务收集您的手机号码和通讯录，不会向第三方出售。"));
    }

    /** The oem's agreement page named in the path, or null (404) for an unknown oem. */
    private static String page(State state, Request r, String title, String text) {
        JSONObject oem = state.oem(r.path.split("/")[2]);
        return oem == null ? null : MoneyApi.page(oem.getString("name") + title, "<p>" + text + "</p>");
    }

    /** A new 6-digit code for the phone, kept in state "sms" (phone -> code) as the phone would receive it. */
    private static JSONObject sendCode(State state, String phone) {
        // The code is only stored under the phone in the sms area, where takeCode matches it;
        // unlike a real code service, nothing is sent to the phone.
        state.area("sms").put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        return ok(null).fluentPut("msg", "验证码已发送至" + phone);
    }

    /** Whether code is the one sent to phone; a right code is used up. */
    private static boolean takeCode(State state, String phone, String code) {
        boolean right = code != null && code.equals(state.area("sms").getString(phone));
        if (right) {
            state.area("sms").remove(phone);
        }
        return right;
    }

    /** code 1 with the UserLoginInfo; code 2 (with the same data) while the phone is not bound. */
    static JSONObject loginAnswer(State state, JSONObject user) {
        JSONObject answer = ok(loginInfo(state, user));
        if (!user.getBooleanValue("isBinded")) {
            answer.put("code", 2);
            answer.put("msg", "请先绑定手机");
        }
        return answer;
    }

    /** A new user of the oem with the phone and password sent (nick: the phone), added to the users. */
    static JSONObject newUser(State state, Request r, boolean bound) {
        JSONObject user = new JSONObject().fluentPut("id", String.valueOf(MoneyApi.nextId(state.users())))
                .fluentPut("phone", r.param("phone")).fluentPut("pwd", r.param("pwd")).fluentPut("oemId", r.param("oemId"))
                .fluentPut("nick", r.param("phone")).fluentPut("isBinded", bound).fluentPut("call_type", "3");
        state.users().add(user);
        return user;
    }

    /** What the app keeps of a signed-in user: the user, its SIP account on the oem's SIP server, its config. */
    static JSONObject loginInfo(State state, JSONObject user) {
        JSONObject u = new JSONObject();
        for (String k : new String[]{"id", "name", "nick", "gender", "avatar", "birthday", "area", "phone", "isBinded",
                "oemId", "expired", "userSign"}) {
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
