// Stand-in server, money area of {host}: the call-credit wallet (items per user id; the balance is what the
// unexpired items hold), prepaid recharge cards, and the recharge and help pages the app opens in a web view.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class MoneyApi {

    static void register(StandInServer s) {
        final State state = s.state;

        // WalletInfo list: the user's unexpired items
        s.route("/api/wallet", r -> state.userById(r.param("userId")) == null ? fail(0, "用户不存在")
                : ok(items(state, r.param("userId"))));

        // {balance}
        s.route("/api/wallet/balance", r -> {
            if (state.userById(r.param("userId")) == null) {
                return fail(0, "用户不存在");
            }
            JSONObject data = new JSONObject();
            data.put("balance", balance(state, r.param("userId")));
            return ok(data);
        });

        // card + pwd credit the phone's wallet: code 1; an unknown phone gets an account (the card password
        // is its password): code 3; a phone not bound yet must bind first: code 2 with its login data
        s.route("/api/recharge/card", r -> {
            JSONObject card = state.area("cards").getJSONObject(r.param("card"));
            if (card == null || !card.getString("pwd").equals(r.param("pwd"))) {
                return fail(0, "充值卡卡号或密码错误");
            }
            if (card.getBooleanValue("used")) {
                return fail(0, "该充值卡已被使用");
            }
            JSONObject user = state.userByPhone(r.param("phone"));
            if (user != null && !user.getBooleanValue("isBinded")) {
                return AccountApi.loginAnswer(state, user);
            }
            boolean opened = user == null;
            user = opened ? AccountApi.newUser(state, r, true) : user;
            card.put("used", true);
            long now = System.currentTimeMillis();
            JSONArray wallet = wallet(state, user.getString("id"));
            JSONObject item = new JSONObject();
            item.put("id", nextId(wallet));
            item.put("userId", user.getString("id"));
            item.put("smType", "充值金额");
            item.put("title", "充值卡" + r.param("card"));
            item.put("smRate", card.get("smRate"));
            item.put("balance", card.getBigDecimal("amount"));
            item.put("createTime", time(now));
            item.put("expireTime", time(now + card.getLongValue("days") * 86400000L));
            wallet.add(item);
            return ok(null).fluentPut("code", opened ? 3 : 1).fluentPut("msg", "充值成功，" + card.getBigDecimal("amount")
                    + "元已到账" + (opened ? "，登录密码为充值卡密码" : ""));
        });

        // /app/recharge/{appId}/{phone}: the account's balance (online payment is not taken here)
        s.route("/app/recharge/*/*", r -> {
            String[] p = r.path.split("/");
            JSONObject user = state.userByPhone(p[4]);
            if (state.area("agents").getJSONObject(p[3]) == null || user == null) {
                return page("账户充值", "<p>账号不存在</p>");
            }
            return page("账户充值", "<p>充值账号：" + p[4] + "</p><p>当前余额：" + balance(state, user.getString("id")) + "元</p>");
        });

        // /app/{oemId}/help
        s.route("/app/*/help", r -> {
            JSONObject oem = state.oem(r.path.split("/")[2]);
            return oem == null ? null : page("使用帮助", "<p>" + oem.getString("name") + "：拨号、查余额、充值卡充值。</p>"
                    + "<p>客服热线：" + oem.getJSONObject("config").getString("service_phone") + "</p>");
        });
    }

    static JSONArray wallet(State state, String userId) {
        return (JSONArray) state.area("wallets").computeIfAbsent(userId, k -> new JSONArray());
    }

    /** The user's items that have not expired, newest first. */
    static JSONArray items(State state, String userId) {
        JSONArray items = new JSONArray();
        String now = time(System.currentTimeMillis());
        for (Object o : wallet(state, userId)) {
            if (((JSONObject) o).getString("expireTime").compareTo(now) > 0) {
                items.add(0, o);
            }
        }
        return items;
    }

    static BigDecimal balance(State state, String userId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object o : items(state, userId)) {
            sum = sum.add(((JSONObject) o).getBigDecimal("balance"));
        }
        return sum;
    }

    /** Takes cost from the user's unexpired items, soonest to expire first; false (nothing taken) when short. */
    static boolean spend(State state, String userId, BigDecimal cost) {
        if (balance(state, userId).compareTo(cost) < 0) {
            return false;
        }
        JSONArray items = items(state, userId);
        items.sort(Comparator.comparing(o -> ((JSONObject) o).getString("expireTime")));
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            BigDecimal take = cost.min(item.getBigDecimal("balance"));
            item.put("balance", item.getBigDecimal("balance").subtract(take));
            cost = cost.subtract(take);
        }
        return true;
    }

    static int nextId(JSONArray list) {
        int max = 0;
        for (Object o : list) {
            max = Math.max(max, ((JSONObject) o).getIntValue("id"));
        }
        return max + 1;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }
}
