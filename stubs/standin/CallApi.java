// Stand-in server, call area of {host}: the server callback (it rings the user, then the callee, while the user's
// wallet holds call credit) and the address-book upload that the app config names as up_contacts.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


import static standin.StandInServer.fail;
import static standin.StandInServer.md5;
import static standin.StandInServer.ok;

class CallApi {

    static void register(StandInServer s) {
        final State state = s.state;

        // CallBackActivity: {to, pwd = md5(md5(password)), userId}; the call is set up while the user has credit
        s.route("/api/callback", r -> {
            JSONObject user = state.userById(r.param("userId"));
            if (user == null || !md5(md5(user.getString("pwd"))).equals(r.param("pwd"))) {
                return fail(0, "账号或密码错误");
            }
            String to = r.param("to");
            if (to == null || !to.replace("%23", "#").matches("[0-9#]+")) {
                return fail(0, "号码不正确");
            }
            if (MoneyApi.balance(state, user.getString("id")).signum() <= 0) {
                return fail(3, "余额不足，请先充值");
            }
            // Where a real callback service rings both phones, this only appends the call to the
            // user's list in the callbacks area, and the balance is checked but never lowered.
            JSONArray calls = (JSONArray) state.area("callbacks").computeIfAbsent(user.getString("id"), k -> new JSONArray());
            JSONObject call = new JSONObject();
            call.put("caller", user.getString("phone"));
            call.put("callee", to);
            call.put("time", System.currentTimeMillis());
            calls.add(call);
            return ok(user.getString("phone"));
        });

        // T9Service.uploadContact: {userId, contacts = [{name, phone}]} becomes the user's stored address book
        s.route("/api/contact/upload", r -> {
            JSONObject user = state.userById(r.param("userId"));
            if (user == null) {
                return fail(0, "用户不存在");
            }
            JSONArray contacts;
            try {
                contacts = JSON.parseArray(r.param("contacts"));
            } catch (RuntimeException e) {
                contacts = null;
            }
            if (contacts == null) {
                return fail(0, "通讯录格式错误");
            }
            state.area("addressBooks").put(user.getString("id"), contacts);
            return ok(null).fluentPut("msg", "通讯录已同步，共" + contacts.size() + "个号码");
        });
    }
}
