// Stand-in server, merchant area: agent (manager) login with a session cookie and its oem admin pages on {host},
// shop owners, shops, uploaded photos, the coupons a shop issues and the redeeming of its users' coupon cards.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import static standin.MoneyApi.nextId;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class MerchantApi {

    static final String UPLOADS = "http://api.shop.example:7979/api/system/comm/image?name=";
    static final String[] SHOP_FIELDS = {"shopName", "shopPic", "shopType", "shopPhone", "shopLoginName", "shopLoginPwd",
            "shopTime", "shopAddress", "shopIntro", "shopDetailsStr", "shopRecommend"};

    static void register(StandInServer s) {
        final State state = s.state;

        // manager + password -> the session cookie the app keeps and sends back as its Cookie header
        s.route("/login", r -> {
            JSONObject m = State.find(state.list("managers"), "name", r.param("manager"));
            if (m == null || !m.getString("password").equals(r.param("password"))) {
                return fail(0, "用户名或密码错误");
            }
            String session = StandInServer.md5(m.getString("name") + System.nanoTime()).substring(0, 16);
            state.area("sessions").put(session, m.getString("name"));
            return ok("JSESSIONID=" + session);
        });

        // SellerCenterInfoBean of the manager signed in with the cookie
        s.route("/findManagerByNameToApp", r -> {
            JSONObject m = manager(state, r);
            if (m == null || !m.getString("name").equals(r.param("manager"))) {
                return fail(401, "登录已失效，请重新登录");
            }
            JSONObject info = new JSONObject();
            for (String k : new String[]{"id", "nickName", "balance", "agentId"}) {
                info.put(k, m.get(k));
            }
            return ok(info);
        });

        // the oem admin pages; the hash (#/AD, #/customization, #/payCard, #/pay, #/refer) picks the section
        s.route("/static/oem/index.html", r -> {
            JSONObject m = manager(state, r);
            if (m == null) {
                return "<html><body><p>请先登录</p></body></html>";
            }
            return MoneyApi.page(m.getString("nickName"), "<p>余额：" + m.getString("balance") + "元</p>"
                    + "<div id=\"AD\">广告设置</div><div id=\"customization\">主页设置</div><div id=\"payCard\">充值卡管理</div>"
                    + "<div id=\"pay\">充值</div><div id=\"refer\">充值记录</div><script>var s=location.hash.split('?')[0]"
                    + ".substring(2);for(var d of document.querySelectorAll('div'))d.hidden=d.id!=s;</script>");
        });

        // shop owner login: loginName + pwd -> its shop (MyShopBean)
        s.route("/nearShop/shopLogin", r -> {
            JSONObject shop = State.find(state.list("shops"), "shopLoginName", r.param("loginName"));
            if (shop == null || !shop.getString("shopLoginPwd").equals(r.param("pwd"))) {
                return fail(0, "账号或密码错误");
            }
            return ok(myShop(state, shop));
        });

        // the oem's shops, paged (MyShopBean list)
        s.route("/nearShop/getShopByOemId", r -> {
            JSONArray all = new JSONArray();
            for (Object o : state.list("shops")) {
                JSONObject shop = myShop(state, (JSONObject) o);
                if (shop.getString("oemId").equals(r.param("ecallOemid"))) {
                    all.add(shop);
                }
            }
            return ok(TbkApi.page(all, r));
        });

        // removes a shop and the coupons it issued
        s.route("/nearShop/deleteShopByShopId", r -> {
            JSONObject shop = State.find(state.list("shops"), "id", r.param("shopId"));
            if (shop == null) {
                return fail(0, "店铺不存在");
            }
            state.list("shops").remove(shop);
            state.list("coupons").removeIf(c -> shop.getString("id").equals(((JSONObject) c).getString("shopId")));
            return ok(null).fluentPut("msg", "删除成功");
        });

        // a new shop of the oem
        s.route("/nearShop/saveNearShop", r -> {
            if (State.find(state.list("shops"), "shopLoginName", r.param("shopLoginName")) != null) {
                return fail(0, "店铺登录名已存在");
            }
            JSONObject shop = new JSONObject();
            shop.put("id", nextId(state.list("shops")));
            shop.put("oemId", r.intParam("ecallOemId", 0));
            shop.put("views", 0);
            fillShop(state, shop, r);
            state.list("shops").add(shop);
            return ok(null).fluentPut("msg", "添加成功");
        });

        s.route("/nearShop/updateShopById", r -> {
            JSONObject shop = State.find(state.list("shops"), "id", r.param("id"));
            if (shop == null) {
                return fail(0, "店铺不存在");
            }
            JSONObject other = State.find(state.list("shops"), "shopLoginName", r.param("shopLoginName"));
            if (other != null && other != shop) {
                return fail(0, "店铺登录名已存在");
            }
            fillShop(state, shop, r);
            return ok(null).fluentPut("msg", "修改成功");
        });

        // a photo upload (multipart "file"): kept, and served back at its ossUrl
        s.route("/api/system/comm/imageFromApp", r -> {
            if (r.files.isEmpty() || r.files.get(0).bytes.length == 0) {
                return fail(0, "请选择图片");
            }
            JSONObject images = state.area("images");
            String name = (images.size() + 1) + "_" + r.files.get(0).filename;
            images.put(name, r.files.get(0).bytes);
            JSONObject info = new JSONObject();
            info.put("ossUri", name);
            info.put("ossUrl", UPLOADS + name);
            return ok(info);
        });
        s.route("/api/system/comm/image", r -> (byte[]) state.area("images").get(r.param("name")));

        // a coupon of the shop; the dates come as yyyy-MM-dd and are kept as epoch ms (the end at the day's end)
        s.route("/nearShop/saveNearShopCoupon", r -> {
            if (State.find(state.list("shops"), "id", r.param("shopId")) == null) {
                return fail(0, "店铺不存在");
            }
            long start, end;
            try {
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                start = day.parse(r.param("startTime")).getTime();
                end = day.parse(r.param("endTime")).getTime() + 24 * 3600 * 1000L - 1;
            } catch (ParseException | NullPointerException e) {
                return fail(0, "日期格式错误");
            }
            if (end < start) {
                return fail(0, "结束日期不能早于开始日期");
            }
            int money = r.intParam("couponMoney", 0), count = r.intParam("allNum", 0);
            if (money <= 0 || count <= 0) {
                return fail(0, "金额和数量须为正整数");
            }
            JSONObject c = new JSONObject();
            c.put("id", nextId(state.list("coupons")));
            c.put("shopId", r.intParam("shopId", 0));
            for (String k : new String[]{"couponTitle", "couponExplain", "useRule"}) {
                c.put(k, r.param(k));
            }
            c.put("couponMoney", money);
            c.put("allNum", count);
            c.put("getNum", 0);
            c.put("naamMoney", 0);
            c.put("startTime", start);
            c.put("endTime", end);
            state.list("coupons").add(c);
            return ok(null).fluentPut("msg", "添加成功");
        });

        // the shop's coupon cards held by users (SellerCouponHistoryBean): isUseStatus 0 claimed, 1 redeemed
        s.route("/nearShop/getCouponByShopId", r -> {
            JSONArray rows = new JSONArray();
            boolean redeemed = "1".equals(r.param("isUseStatus"));
            for (Object o : state.list("userCoupons")) {
                JSONObject card = (JSONObject) o;
                JSONObject c = State.find(state.list("coupons"), "id", card.getString("couponId"));
                if (c != null && c.getString("shopId").equals(r.param("shopId")) && (card.getIntValue("isUseStatus") != 0) == redeemed) {
                    JSONObject row = (JSONObject) c.clone();
                    row.putAll(card);
                    rows.add(row);
                }
            }
            return ok(rows);
        });

        // redeems a user's coupon card at its shop, once
        s.route("/nearShop/useCoupon", r -> {
            JSONObject card = State.find(state.list("userCoupons"), "shopCouponCard", r.param("shopCouponCard"));
            JSONObject c = card == null ? null : State.find(state.list("coupons"), "id", card.getString("couponId"));
            if (c == null) {
                return fail(0, "券码不存在");
            }
            if (!c.getString("shopId").equals(r.param("shopId"))) {
                return fail(0, "该券不是本店的优惠券");
            }
            if (card.getIntValue("isUseStatus") != 0) {
                return fail(0, "该券已使用");
            }
            if (c.getLongValue("endTime") < System.currentTimeMillis()) {
                return fail(0, "该券已过期");
            }
            card.put("isUseStatus", 2);
            card.put("useTime", System.currentTimeMillis());
            return ok(null).fluentPut("msg", "核销成功，抵扣" + c.getString("couponMoney") + "元");
        });
    }

    /** The manager whose session the request's JSESSIONID cookie names, or null. */
    static JSONObject manager(State state, Request r) {
        String session = r.cookie("JSESSIONID");
        String name = session == null ? null : state.area("sessions").getString(session);
        return State.find(state.list("managers"), "name", name);
    }

    /** A shop as the merchant screens read it (MyShopBean): its coupon count added. */
    static JSONObject myShop(State state, JSONObject shop) {
        JSONObject s = (JSONObject) shop.clone();
        int n = 0;
        for (Object c : state.list("coupons")) {
            n += shop.getString("id").equals(((JSONObject) c).getString("shopId")) ? 1 : 0;
        }
        s.put("couponNum", n);
        return s;
    }

    static void fillShop(State state, JSONObject shop, Request r) {
        for (String k : SHOP_FIELDS) {
            shop.put(k, r.param(k));
        }
        shop.put("shopNum", r.param("shopPhone"));
        shop.put("addressLongitude", Double.valueOf(r.param("addressLongitude")));
        shop.put("addressLatitude", Double.valueOf(r.param("addressLatitude")));
        shop.put("updateTime", System.currentTimeMillis());
    }
}
