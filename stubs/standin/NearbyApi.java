// Stand-in server, nearby shops and coupons of {shop} (user side): shop types and sorts, shops by distance
// from the sent location, a shop and its coupons, claiming a coupon for call credit, the user's coupons.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;
import java.util.Random;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class NearbyApi {

    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        final State state = s.state;

        // the type names: tabs of the find tab (sent back as "type") and the shop forms' spinner
        s.route("/nearShop/getType", r -> ok(state.list("shopTypes")));
        s.route("/nearShop/getType2", r -> ok(state.list("shopTypes")));

        // SortBean {key, name}; the key comes back as "sort"
        s.route("/nearShop/getSort", r -> ok(state.list("shopSorts")));

        // NearbySellerBean rows of the shops of a type (all without one), nearest first or by the sort,
        // paged; haveCoupon=true keeps the shops with a coupon to claim
        s.route("/nearShop/getShop", r -> {
            double lng = number(r.param("addressLongitude")), lat = number(r.param("addressLatitude"));
            String type = r.param("type");
            boolean couponOnly = "true".equals(r.param("haveCoupon"));
            JSONArray rows = new JSONArray();
            for (Object o : state.list("shops")) {
                JSONObject shop = (JSONObject) o;
                boolean haveCoupon = !openCoupons(state, shop.getString("id")).isEmpty();
                if ((type == null || type.equals(shop.getString("shopType"))) && (haveCoupon || !couponOnly)) {
                    JSONObject row = new JSONObject();
                    for (String k : new String[]{"id", "shopPic", "shopName", "shopIntro", "updateTime"}) {
                        row.put(k, shop.get(k));
                    }
                    row.put("km", km(lat, lng, shop.getDoubleValue("addressLatitude"), shop.getDoubleValue("addressLongitude")));
                    row.put("distance", String.format("%.2f", row.getDoubleValue("km")));
                    row.put("shopNum", shop.getIntValue("views"));
                    row.put("haveCoupon", haveCoupon);
                    rows.add(row);
                }
            }
            String sort = r.param("sort");
            Comparator<Object> order = Comparator.comparingDouble(o -> ((JSONObject) o).getDoubleValue("km"));
            if ("views".equals(sort) || "new".equals(sort)) {
                String by = "views".equals(sort) ? "shopNum" : "updateTime";
                order = Comparator.comparingLong(o -> -((JSONObject) o).getLongValue(by));
            }
            rows.sort(order);
            return ok(TbkApi.page(rows, r));
        });

        // the shop page (MyShopBean without the login); each visit counts towards its popularity
        s.route("/nearShop/getShopByShopId", r -> {
            JSONObject shop = State.find(state.list("shops"), "id", r.param("shopId"));
            if (shop == null) {
                return fail(0, "商家不存在");
            }
            shop.put("views", shop.getIntValue("views") + 1);
            JSONObject page = (JSONObject) shop.clone();
            page.remove("shopLoginName");
            page.remove("shopLoginPwd");
            page.put("haveCoupon", !openCoupons(state, shop.getString("id")).isEmpty());
            return ok(page);
        });

        // CouponListBean rows: the coupons of the shop still to be claimed
        s.route("/nearShop/getCouponListByShopId", r -> ok(openCoupons(state, r.param("shopId"))));

        // CouponDetailBean
        s.route("/nearShop/getCouponListByCouponId", r -> {
            JSONObject coupon = State.find(state.list("coupons"), "id", r.param("couponId"));
            return coupon == null ? fail(0, "优惠券不存在") : ok(coupon);
        });

        // claims the coupon for its naamMoney yuan of the user's call credit and gives the user a coupon card
        s.route("/nearShop/getCoupon", r -> {
            JSONObject user = state.userByPhone(r.param("userPhone"));
            JSONObject coupon = State.find(state.list("coupons"), "id", r.param("couponId"));
            if (user == null || coupon == null) {
                return fail(0, user == null ? "请先登录" : "优惠券不存在");
            }
            if (coupon.getLongValue("endTime") < System.currentTimeMillis()) {
                return fail(0, "优惠券已过期");
            }
            if (coupon.getIntValue("getNum") >= coupon.getIntValue("allNum")) {
                return fail(0, "优惠券已领完");
            }
            if (!MoneyApi.spend(state, user.getString("id"), coupon.getBigDecimal("naamMoney"))) {
                return fail(0, "话费余额不足");
            }
            coupon.put("getNum", coupon.getIntValue("getNum") + 1);
            JSONArray mine = state.list("userCoupons");
            String card;
            do {
                card = String.format("%06d%06d", RANDOM.nextInt(1000000), RANDOM.nextInt(1000000));
            } while (State.find(mine, "shopCouponCard", card) != null);
            JSONObject uc = new JSONObject();
            uc.put("id", MoneyApi.nextId(mine));
            uc.put("couponId", coupon.get("id"));
            uc.put("shopId", coupon.get("shopId"));
            uc.put("userPhone", user.getString("phone"));
            uc.put("shopCouponCard", card);
            uc.put("isUseStatus", 0);
            uc.put("getTime", System.currentTimeMillis());
            mine.add(uc);
            return ok(null).fluentPut("msg", "领取成功");
        });

        // MyCouponBean rows of the user in one status: 0 unused, 1 expired (unused past its end), 2 used
        s.route("/nearShop/getCouponByUserPhone", r -> {
            JSONArray rows = new JSONArray();
            for (Object o : state.list("userCoupons")) {
                JSONObject uc = (JSONObject) o;
                if (uc.getString("userPhone").equals(r.param("userPhone"))) {
                    JSONObject row = userCoupon(state, uc);
                    if (row.getString("isUseStatus").equals(r.param("isUseStatus"))) {
                        rows.add(0, row);
                    }
                }
            }
            return ok(rows);
        });

        // UnuserCouponBean: one coupon of the user with its card
        s.route("/nearShop/getUserCoupon", r -> {
            JSONObject uc = State.find(state.list("userCoupons"), "id", r.param("id"));
            return uc == null ? fail(0, "优惠券不存在") : ok(userCoupon(state, uc));
        });
    }

    /** The user's coupon with its coupon's amount, rules and dates; used (any mark) before expired. */
    private static JSONObject userCoupon(State state, JSONObject uc) {
        JSONObject coupon = State.find(state.list("coupons"), "id", uc.getString("couponId"));
        JSONObject row = coupon == null ? new JSONObject() : (JSONObject) coupon.clone();
        row.putAll(uc);
        boolean expired = row.getLongValue("endTime") < System.currentTimeMillis();
        row.put("isUseStatus", uc.getIntValue("isUseStatus") != 0 ? 2 : expired ? 1 : 0);
        return row;
    }

    /** The coupons of the shop (of every shop when null) that are neither over nor all claimed. */
    private static JSONArray openCoupons(State state, String shopId) {
        JSONArray open = new JSONArray();
        for (Object o : state.list("coupons")) {
            JSONObject c = (JSONObject) o;
            if ((shopId == null || shopId.equals(c.getString("shopId"))) && c.getIntValue("getNum") < c.getIntValue("allNum")
                    && c.getLongValue("endTime") >= System.currentTimeMillis()) {
                open.add(c);
            }
        }
        return open;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
