// Stand-in server, item area of {shop} (api.shop.example): item detail, favourites, coupon exchange paid with the
// user's call credit, orders, sharing, feedback and the recent-purchase ads; items from "tbkItems" (seed-tbk.json),
// the rest per user in the area "tbkItem" (seed-tbkitem.json).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.TbkApi.item;

class TbkItemApi {

    static void register(StandInServer s) {
        final State state = s.state;

        // ItemDetail: the item, others of its platform (the detail badges them with the item's), whether the user
        // holds an unused coupon of it, the call credit its coupon costs and whether the user collected it
        s.route("/tbk/v2/itemDetail", r -> {
            JSONObject seed = seedItem(state, r.param("numIid"));
            if (seed == null) {
                return fail(0, "商品不存在");
            }
            JSONArray recommend = new JSONArray();
            for (Object o : state.list("tbkItems")) {
                JSONObject other = (JSONObject) o;
                if (other != seed && item(other).getString("platform").equals(item(seed).getString("platform"))) {
                    recommend.add(item(other));
                }
            }
            JSONObject detail = new JSONObject();
            detail.put("item", item(seed));
            detail.put("recommend", recommend);
            detail.put("converType", openOrder(state, r.param("ecallUser"), seed.getString("numIid")) != null);
            detail.put("deductMoney", cost(seed));
            detail.put("collect", collects(state, r.param("ecallUser")).contains(seed.getString("numIid")));
            return ok(detail);
        });
        s.route("/tbk/itemDetail", r -> {
            JSONObject seed = seedItem(state, r.param("numIid"));
            return seed == null ? fail(0, "商品不存在") : ok(item(seed));
        });

        s.route("/tbk/v3/collect", r -> {
            JSONObject seed = seedItem(state, r.param("numIid"));
            if (user(state, r) == null || seed == null) {
                return fail(0, seed == null ? "商品不存在" : "请先登录");
            }
            JSONArray mine = collects(state, r.param("ecallUser"));
            mine.remove(seed.getString("numIid"));
            mine.add(0, seed.getString("numIid"));
            return ok(null).fluentPut("msg", "收藏成功");
        });
        s.route("/tbk/v3/cancelCollect", r -> collects(state, r.param("ecallUser")).remove(r.param("numIid"))
                ? ok(null).fluentPut("msg", "已取消收藏") : fail(0, "未收藏该商品"));
        // CollectBean list, newest first
        s.route("/tbk/v3/findCollect", r -> {
            if (user(state, r) == null) {
                return fail(0, "请先登录");
            }
            JSONArray list = new JSONArray();
            for (Object numIid : collects(state, r.param("ecallUser"))) {
                JSONObject seed = seedItem(state, (String) numIid);
                if (seed != null) {
                    list.add(pick(item(seed), "numIid", "title", "platform", "shopType", "price", "volume", "quan",
                            "couponPrice", "picUrl"));
                }
            }
            return ok(list);
        });

        // AlimamaItemLink of the item's coupon, charged at its value (the detail's deductMoney) unless the user holds it unused
        s.route("/tbk/v2/conversion", r -> convert(state, r, seedItem(state, r.param("numIid"))));
        s.route("/tbk/conversion", r -> convert(state, r, seedItem(state, r.param("numIid"))));

        // EcallOrder list of the user, newest first
        s.route("/tbk/order", r -> {
            if (user(state, r) == null) {
                return fail(0, "请先登录");
            }
            JSONArray list = new JSONArray();
            for (JSONObject o : orders(state, r.param("ecallUser"))) {
                JSONObject order = pick(item(seedItem(state, o.getString("numIid"))), "title", "platform", "price",
                        "quan", "couponPrice", "picUrl");
                list.add(order.fluentPut("id", o.get("id")).fluentPut("ecallEduction", o.get("ecallEduction"))
                        .fluentPut("status", o.get("status")));
            }
            return ok(list);
        });
        // status "1": bought, "2": deleted
        s.route("/tbk/order/updateStatus", r -> {
            JSONObject order = order(state, r.param("ecallUser"), r.param("orderId"));
            if (order == null || !"1".equals(r.param("status")) && !"2".equals(r.param("status"))) {
                return fail(0, order == null ? "订单不存在" : "订单状态错误");
            }
            if ("2".equals(r.param("status"))) {
                area(state).getJSONArray("orders").remove(order);
            } else {
                order.put("status", "1");
            }
            return ok(null);
        });
        // the order's coupon link again; once bought, a new coupon costs the order's call credit again
        s.route("/tbk/order/conversion", r -> {
            JSONObject order = order(state, r.param("ecallUser"), r.param("id"));
            if (order == null) {
                return fail(0, "订单不存在");
            }
            if ("1".equals(order.getString("status"))) {
                if (!pay(state, r.param("ecallUser"), order.getString("ecallEduction"))) {
                    return fail(0, "话费余额不足");
                }
                order.put("status", "0");
            }
            return ok(link(state, r, seedItem(state, order.getString("numIid"))));
        });

        // ShowHideAdsBean list: the last ten purchases, the asked item's first
        s.route("/tbk/v2/getOrderListTop10", r -> ok(ads(state, null)));
        s.route("/tbk/v2/getOrderListTop10ByNumId", r -> ok(ads(state, r.param("numIid"))));

        // ShareGoodsBean: the text handed to QQ, WeChat or the clipboard
        s.route("/tbk/v2/goodsShare", r -> {
            JSONObject seed = seedItem(state, r.param("numIid"));
            if (seed == null) {
                return fail(0, "商品不存在");
            }
            return ok(new JSONObject().fluentPut("str", seed.getString("title") + "\n原价：" + seed.getString("price")
                    + "元，券后价：" + seed.getString("couponPrice") + "元\n领券购买：" + seed.getString("clickUrl")));
        });

        s.route("/tbk/feedback/category", r -> seedItem(state, r.param("numIid")) == null ? fail(0, "商品不存在")
                : ok(area(state).getJSONArray("feedbackCategories")));
        s.route("/tbk/feedback", r -> {
            if (!area(state).getJSONArray("feedbackCategories").contains(r.param("category"))) {
                return fail(0, "请选择问题类别");
            }
            if (r.param("content") == null || r.param("content").trim().isEmpty()) {
                return fail(0, "请填写问题描述");
            }
            area(state).getJSONArray("feedback").add(new JSONObject().fluentPut("user", r.param("ecallUser"))
                    .fluentPut("numIid", r.param("numIid")).fluentPut("category", r.param("category"))
                    .fluentPut("content", r.param("content")));
            return ok(null);
        });

        // 领话费: the user's call credit and the bought orders it came with
        s.route("tk.shop.example", "/static/assets/convert-cost.html", r -> {
            StringBuilder page = new StringBuilder("<p>话费余额：").append(credit(state, r.param("ecallUser"))).append("元</p><ul>");
            for (JSONObject o : orders(state, r.param("ecallUser"))) {
                if ("1".equals(o.getString("status"))) {
                    page.append("<li>").append(seedItem(state, o.getString("numIid")).getString("title"))
                            .append("：").append(o.getString("ecallEduction")).append("元</li>");
                }
            }
            return MoneyApi.page("领话费", page.append("</ul>").toString());
        });
    }

    private static JSONObject area(State state) {
        return state.area("tbkItem");
    }

    /** The signed-in user sending ecallUser, or null. */
    private static JSONObject user(State state, Request r) {
        return state.userByPhone(r.param("ecallUser"));
    }

    private static JSONObject seedItem(State state, String numIid) {
        return State.find(state.list("tbkItems"), "numIid", numIid);
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, from.get(k));
        }
        return o;
    }

    /** The call credit a coupon costs: its value. */
    private static String cost(JSONObject seed) {
        String quan = seed.getString("quan");
        return new BigDecimal(quan == null || quan.isEmpty() ? "0" : quan).setScale(2).toPlainString();
    }

    private static JSONArray collects(State state, String phone) {
        return (JSONArray) area(state).getJSONObject("collects").computeIfAbsent(String.valueOf(phone), k -> new JSONArray());
    }

    /** The phone's call credit: its wallet (MoneyApi). */
    private static BigDecimal credit(State state, String phone) {
        JSONObject user = state.userByPhone(phone);
        return user == null ? BigDecimal.ZERO : MoneyApi.balance(state, user.getString("id"));
    }

    /** Takes money from the phone's call credit; false when it is not enough. */
    private static boolean pay(State state, String phone, String money) {
        JSONObject user = state.userByPhone(phone);
        return user != null && MoneyApi.spend(state, user.getString("id"), new BigDecimal(money));
    }

    /** The user's orders, newest first. */
    private static java.util.List<JSONObject> orders(State state, String phone) {
        java.util.List<JSONObject> mine = new java.util.ArrayList<>();
        for (Object o : area(state).getJSONArray("orders")) {
            if (((JSONObject) o).getString("user").equals(phone)) {
                mine.add(0, (JSONObject) o);
            }
        }
        return mine;
    }

    private static JSONObject order(State state, String phone, String id) {
        for (JSONObject o : orders(state, phone)) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The user's order of the item whose coupon is not used yet, or null. */
    private static JSONObject openOrder(State state, String phone, String numIid) {
        for (JSONObject o : orders(state, phone)) {
            if (o.getString("numIid").equals(numIid) && "0".equals(o.getString("status"))) {
                return o;
            }
        }
        return null;
    }

    /** The coupon link of an unused order of the item, or a new order paid with the coupon's cost. */
    private static Object convert(State state, Request r, JSONObject seed) {
        String phone = r.param("ecallUser");
        if (user(state, r) == null || seed == null) {
            return fail(0, seed == null ? "商品不存在" : "请先登录");
        }
        if (openOrder(state, phone, seed.getString("numIid")) == null) {
            if (!pay(state, phone, cost(seed))) {
                return fail(0, "话费余额不足");
            }
            JSONArray orders = area(state).getJSONArray("orders");
            orders.add(new JSONObject().fluentPut("id", MoneyApi.nextId(orders)).fluentPut("user", phone)
                    .fluentPut("numIid", seed.get("numIid")).fluentPut("ecallEduction", cost(seed)).fluentPut("status", "0"));
        }
        return ok(link(state, r, seed));
    }

    /** AlimamaItemLink: the coupon link and the oem's adzone for the taoke params. */
    private static JSONObject link(State state, Request r, JSONObject seed) {
        JSONObject taoke = state.oem(user(state, r).getString("oemId")).getJSONObject("taoke");
        return new JSONObject().fluentPut("couponLink", seed.getString("clickUrl")).fluentPut("pid", taoke.getString("adzoneid"));
    }

    private static JSONArray ads(State state, String numIid) {
        JSONArray orders = area(state).getJSONArray("orders");
        JSONArray ads = new JSONArray();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = orders.size() - 1; i >= 0 && ads.size() < 10; i--) {
                String of = orders.getJSONObject(i).getString("numIid");
                if (numIid == null ? pass == 0 : of.equals(numIid) == (pass == 0)) {
                    JSONObject seed = seedItem(state, of);
                    ads.add(new JSONObject().fluentPut("picUrl", seed.getString("picUrl")).fluentPut("numIid", of));
                }
            }
        }
        return ads;
    }
}
