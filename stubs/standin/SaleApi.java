// Stand-in server, sales (distribution) area of {host}: each user's team (users with an upperId), earnings log,
// payout cards and withdrawals, from which income and balance are summed; the promo link; the plan and recharge pages.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import static standin.MoneyApi.nextId;
import static standin.StandInServer.fail;
import static standin.StandInServer.md5;
import static standin.StandInServer.ok;

class SaleApi {

    static final String[][] CARD_TYPES = {{"ALIPAY", "支付宝"}, {"WEIXIN", "微信"}, {"BANK", "银行卡"}};
    static final String PENDING = "审核中", PAID = "已到账";

    static void register(StandInServer s) {
        final State state = s.state;

        // SaleUser / FxData of the user: rank, team counts by level, and the sums of its earnings and withdrawals
        s.route("/api/sale/info", r -> {
            JSONObject user = auth(state, r);
            return user == null ? denied() : ok(saleUser(state, user));
        });

        // the promo link (with ${id}/${phone} for the app to fill), title and message of the user's oem
        s.route("/api/sale/share", r -> {
            JSONObject user = auth(state, r);
            if (user == null) {
                return denied();
            }
            JSONObject share = state.area("sale").getJSONObject("share").getJSONObject(user.getString("oemId"));
            return share == null ? fail(0, "暂无推广信息") : ok(share);
        });

        // the team one level below userId, for the signed-in user (userId itself or one of its uppers)
        s.route("/api/sale/upper", r -> {
            JSONObject member = state.userById(r.param("userId"));
            boolean allowed = false;
            for (JSONObject u = member; u != null && !allowed; u = state.userById(u.getString("upperId"))) {
                allowed = passwordFits(u, r.param("userPassword"));
            }
            if (!allowed) {
                return denied();
            }
            JSONArray team = new JSONArray();
            for (Object o : lowers(state, member.getString("id"))) {
                JSONObject lower = (JSONObject) o, row = saleUser(state, lower);
                row.put("upperId", lower.getString("upperId"));
                row.put("activeTime", lower.getString("activeTime"));
                row.put("joinSaleTime", lower.getString("joinSaleTime"));
                team.add(row);
            }
            return ok(page(team, r));
        });

        // SalesLogInfo rows of the user's earnings, newest first, with the nick and avatar of the member who paid
        s.route("/api/saleBook", r -> {
            JSONObject user = auth(state, r);
            if (user == null) {
                return denied();
            }
            JSONArray rows = new JSONArray();
            for (Object o : mine(state, "saleBooks", user)) {
                JSONObject row = (JSONObject) ((JSONObject) o).clone();
                JSONObject buyer = state.userById(row.getString("resellerId"));
                row.put("resellerUserNick", buyer.getString("nick"));
                row.put("avatar", buyer.getString("avatar"));
                row.put("imId", buyer.getString("phone"));
                rows.add(row);
            }
            return ok(page(rows, r));
        });

        // FxBankInfo rows of the user (cardType as its label)
        s.route("/api/card", r -> {
            JSONObject user = auth(state, r);
            return user == null ? denied() : ok(page(mine(state, "cards", user), r));
        });

        // one account of each type per user
        s.route("/api/card/add", r -> {
            JSONObject user = auth(state, r);
            if (user == null) {
                return denied();
            }
            String label = label(r.param("cardType"));
            if (label == null || empty(r.param("cardNo")) || empty(r.param("cardPossessor"))) {
                return fail(0, "账户信息不完整");
            }
            if (State.find(mine(state, "cards", user), "cardType", label) != null) {
                return fail(0, "已添加过" + label + "账户");
            }
            JSONObject card = new JSONObject();
            card.put("id", String.valueOf(nextId(state.area("sale").getJSONArray("cards"))));
            card.put("userId", user.getString("id"));
            card.put("cardType", label);
            card.put("created", MoneyApi.time(System.currentTimeMillis()));
            fill(card, r);
            state.area("sale").getJSONArray("cards").add(card);
            return ok("");
        });

        s.route("/api/card/update", r -> {
            JSONObject user = auth(state, r);
            if (user == null) {
                return denied();
            }
            JSONObject card = State.find(mine(state, "cards", user), "id", r.param("cardId"));
            if (card == null || !card.getString("cardType").equals(label(r.param("cardType")))) {
                return fail(0, "账户不存在");
            }
            fill(card, r);
            return ok("");
        });

        // WithdrawallogInfo rows of the user, newest first
        s.route("/api/withdrawe", r -> {
            JSONObject user = auth(state, r);
            return user == null ? denied() : ok(page(mine(state, "withdrawals", user), r));
        });

        // a withdrawal to one of the user's cards, up to the balance; it waits for review
        s.route("/api/withdrawe/apply", r -> {
            JSONObject user = auth(state, r);
            if (user == null) {
                return denied();
            }
            JSONObject card = State.find(mine(state, "cards", user), "id", r.param("bankCardId"));
            BigDecimal money;
            try {
                money = new BigDecimal(r.param("money")).setScale(2, BigDecimal.ROUND_DOWN);
            } catch (RuntimeException e) {
                money = BigDecimal.ZERO;
            }
            if (card == null) {
                return fail(0, "提现账户不存在");
            }
            if (money.signum() <= 0 || money.compareTo(saleUser(state, user).getBigDecimal("balance")) > 0) {
                return fail(0, "提现金额超出可提现余额");
            }
            JSONObject w = new JSONObject();
            w.put("id", nextId(state.area("sale").getJSONArray("withdrawals")));
            w.put("userId", user.getString("id"));
            w.put("applyTime", MoneyApi.time(System.currentTimeMillis()));
            w.put("cardType", card.getString("cardType"));
            w.put("withdrawe", money);
            w.put("withdraweStatus", PENDING);
            w.put("msg", "提现至" + card.getString("cardType") + " " + card.getString("cardNo") + "，等待审核");
            state.area("sale").getJSONArray("withdrawals").add(w);
            return ok("").fluentPut("msg", "提现申请已提交，等待审核");
        });

        // the oem's reward plan, with the user's own rank
        s.route("/app/*/sales/*", r -> {
            String[] p = r.path.split("/");
            JSONObject agent = state.area("agents").getJSONObject(p[2]);
            JSONObject user = state.userById(p[4]);
            if (agent == null || user == null) {
                return null;
            }
            StringBuilder rates = new StringBuilder();
            JSONArray plan = state.area("sale").getJSONObject("plan").getJSONArray(agent.getString("oemId"));
            for (int i = 0; plan != null && i < plan.size(); i++) {
                rates.append("<li>").append(i + 1).append("级下级充值，获得").append(plan.get(i)).append("%收益</li>");
            }
            return MoneyApi.page(agent.getString("agentName") + "奖励方案", "<p>您当前的等级：" + rank(state, user)[1]
                    + "</p><ul>" + rates + "</ul>");
        });

        // the distribution recharge page of the phone's user
        s.route("/app/sale/recharge/*/*", r -> {
            String[] p = r.path.split("/");
            JSONObject agent = state.area("agents").getJSONObject(p[4]);
            JSONObject user = state.userByPhone(p[5]);
            if (agent == null || user == null) {
                return null;
            }
            return MoneyApi.page("分销充值", "<p>" + agent.getString("agentName") + "账户：" + user.getString("phone")
                    + "</p><p>可提现余额：" + saleUser(state, user).getBigDecimal("balance") + "元</p>");
        });
    }

    /** The user named by userId when userPassword is its password, plain or as md5(md5()); else null. */
    static JSONObject auth(State state, Request r) {
        JSONObject user = state.userById(r.param("userId"));
        return user != null && passwordFits(user, r.param("userPassword")) ? user : null;
    }

    static boolean passwordFits(JSONObject user, String pwd) {
        String stored = user.getString("pwd");
        return pwd != null && stored != null && (pwd.equals(stored) || pwd.equals(md5(md5(stored))));
    }

    static JSONObject denied() {
        return fail(0, "用户名或密码错误");
    }

    /** What the sales screens show of a user: profile, rank, team counts by level and money sums. */
    static JSONObject saleUser(State state, JSONObject user) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "nick", "avatar", "gender", "phone", "oemId"}) {
            o.put(k, user.get(k));
        }
        o.put("agentId", user.getString("oemId"));
        String[] rank = rank(state, user);
        o.put("rank", rank[0]);
        o.put("rankName", rank[1]);
        JSONArray level = new JSONArray();
        level.add(user);
        for (int i = 1; i <= 3; i++) {
            JSONArray next = new JSONArray();
            for (Object u : level) {
                next.addAll(lowers(state, ((JSONObject) u).getString("id")));
            }
            o.put("levelRate" + i + "Number", next.size());
            level = next;
        }
        BigDecimal revenue = sum(mine(state, "saleBooks", user), "allotMoney", null);
        BigDecimal paid = sum(mine(state, "withdrawals", user), "withdrawe", PAID);
        BigDecimal pending = sum(mine(state, "withdrawals", user), "withdrawe", PENDING);
        o.put("totalRevenue", revenue);
        o.put("withdrawed", paid);
        o.put("withdrawing", pending);
        o.put("balance", revenue.subtract(paid).subtract(pending));
        return o;
    }

    /** {rank, rankName}: the user's rank in "ranks", else rank 1. */
    static String[] rank(State state, JSONObject user) {
        String rank = state.area("sale").getJSONObject("ranks").getString(user.getString("id"));
        rank = rank == null ? "1" : rank;
        return new String[]{rank, state.area("sale").getJSONObject("rankNames").getString(rank)};
    }

    /** Users whose upper is id. */
    static JSONArray lowers(State state, String id) {
        JSONArray list = new JSONArray();
        for (Object u : state.users()) {
            if (id.equals(((JSONObject) u).getString("upperId"))) {
                list.add(u);
            }
        }
        return list;
    }

    /** The user's rows of a sales list ("saleBooks", "cards", "withdrawals"), newest (highest id) first. */
    static JSONArray mine(State state, String list, JSONObject user) {
        JSONArray all = (JSONArray) state.area("sale").computeIfAbsent(list, k -> new JSONArray());
        JSONArray rows = new JSONArray();
        for (Object o : all) {
            if (user.getString("id").equals(((JSONObject) o).getString("userId"))) {
                rows.add(o);
            }
        }
        rows.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("id"), ((JSONObject) a).getLongValue("id")));
        return rows;
    }

    /** One page (page from 1, pageSize) of the rows; all rows when no page is asked for. */
    static JSONArray page(JSONArray rows, Request r) {
        int size = r.intParam("pageSize", rows.size());
        int from = (r.intParam("page", 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    static BigDecimal sum(JSONArray rows, String field, String status) {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            if (status == null || status.equals(row.getString("withdraweStatus"))) {
                total = total.add(row.getBigDecimal(field));
            }
        }
        return total;
    }

    static String label(String cardType) {
        for (String[] t : CARD_TYPES) {
            if (t[0].equals(cardType)) {
                return t[1];
            }
        }
        return null;
    }

    static void fill(JSONObject card, Request r) {
        for (String k : new String[]{"cardNo", "cardPossessor", "cardBank", "cardAddr"}) {
            card.put(k, r.param(k));
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
