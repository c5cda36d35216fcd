// Stand-in server, Taobao-affiliate area of {shop} (api.shop.example): the taoke ids the start asks for, and the
// shop's browsing (channels, item lists, categories, flash-sale slots, hot words) computed from the catalogue
// "tbkItems" (seed-tbk.json) and the "shop" data (seed-shop.json).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class TbkApi {

    /** The catalogue's platform (tb, jd, pdd, tm) by cateId prefix ("tbk_cate_1") and by search number 1-4. */
    static final Map<String, String> PREFIXES = new HashMap<>();
    static final String[] NUMBERS = {null, "tb", "jd", "pdd", "tm"};

    static {
        PREFIXES.put("tbk", "tb");
        PREFIXES.put("jdk", "jd");
        PREFIXES.put("pdd", "pdd");
        PREFIXES.put("tm", "tm");
    }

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

        // ShopPage: every channel
        s.route("/tbk/v3/main", r -> ok(shopPage(state, shop(state).getJSONArray("channels"))));

        // ShopPage holding the one main page of that id: a channel or a platform group's page
        s.route("/tbk/v3/mainData", r -> {
            JSONObject channel = State.find(shop(state).getJSONArray("channels"), "id", r.param("id"));
            channel = channel != null ? channel : State.find(shop(state).getJSONArray("pages"), "id", r.param("id"));
            return channel == null ? fail(0, "页面不存在") : ok(shopPage(state, new JSONArray().fluentAdd(channel)));
        });

        // ItemPage of a category ("tbk_cate_1": Taobao items of cid 1; "tbk_hot": all Taobao items), with the sort bar
        s.route("/tbk/v2/items", r -> {
            List<JSONObject> items = category(state, r.param("cateId"));
            return items == null ? fail(0, "分类不存在") : ok(itemPage(state, items, r));
        });

        // ItemPage of a keyword on platform 1-4: type 1 the whole net, 2 this site; counts the keyword
        s.route("/tbk/v2/search/items", r -> {
            int platform = r.intParam("platform", 0);
            if (platform < 1 || platform >= NUMBERS.length) {
                return fail(0, "平台不存在");
            }
            String q = r.param("q") == null ? "" : r.param("q").trim();
            if (!q.isEmpty()) {
                JSONObject words = shop(state).getJSONObject("hotWords");
                words.put(q, words.getIntValue(q) + 1);
            }
            return ok(itemPage(state, items(state, NUMBERS[platform], null, q, "2".equals(r.param("type"))), r));
        });

        // the categories (NewCate key, name) of a platform group
        s.route("/tbk/v3/cats", r -> {
            JSONArray cats = shop(state).getJSONObject("cats").getJSONArray(r.param("platform"));
            return cats == null ? fail(0, "分类不存在") : ok(cats);
        });

        // SecTimeBean slots of the day by the clock: type 0 over, 1 the last one started, 2 not started
        s.route("/tbk/v2/tqgTime", r -> {
            JSONArray slots = shop(state).getJSONArray("tqg");
            String now = LocalTime.now().toString().substring(0, 5);
            int running = -1;
            for (int i = 0; i < slots.size(); i++) {
                running = slots.getJSONObject(i).getString("time").compareTo(now) <= 0 ? i : running;
            }
            JSONArray out = new JSONArray();
            for (int i = 0; i < slots.size(); i++) {
                out.add(new JSONObject().fluentPut("time", slots.getJSONObject(i).getString("time"))
                        .fluentPut("type", i < running ? 0 : i == running ? 1 : 2));
            }
            return ok(out);
        });

        // SecDetailBean items of the slot starting at startTime, paged
        s.route("/tbk/v2/tqg", r -> {
            JSONObject slot = State.find(shop(state).getJSONArray("tqg"), "time", r.param("startTime"));
            if (slot == null) {
                return fail(0, "该场次不存在");
            }
            List<JSONObject> items = new ArrayList<>();
            for (Object o : slot.getJSONArray("items")) {
                JSONObject sale = (JSONObject) o;
                items.add(item(State.find(state.list("tbkItems"), "numIid", sale.getString("numIid")))
                        .fluentPut("quanReceive", sale.getString("quanReceive")));
            }
            return ok(page(items, r));
        });

        // the ten most searched keywords
        s.route("/tbk/hotSearchWord", r -> {
            JSONObject words = shop(state).getJSONObject("hotWords");
            List<String> list = new ArrayList<>(words.keySet());
            list.sort(Comparator.comparingInt(w -> -words.getIntValue(w)));
            return ok(list.subList(0, Math.min(10, list.size())));
        });

        // TbkPageBean of the old shop home: the first main channel's led and banners, and as categories (Cls)
        // its grid buttons that open a platform's categories
        s.route("/tbk/banner", r -> {
            JSONObject main = State.find(shop(state).getJSONArray("channels"), "displayType", "main");
            JSONArray banner = new JSONArray(), cls = new JSONArray();
            for (Object b : main.getJSONArray("banners")) {
                JSONObject btn = (JSONObject) b;
                banner.add(new JSONObject().fluentPut("id", btn.get("id")).fluentPut("pic", btn.get("pic"))
                        .fluentPut("url", btn.get("url")));
            }
            for (Object m : main.getJSONArray("modules")) {
                for (Object b : ((JSONObject) m).getJSONArray("btns") == null ? new JSONArray()
                        : ((JSONObject) m).getJSONArray("btns")) {
                    JSONObject btn = (JSONObject) b;
                    if ("main".equals(btn.getString("toJump"))) {
                        cls.add(new JSONObject().fluentPut("cid", btn.get("id")).fluentPut("name", btn.get("name"))
                                .fluentPut("pic", btn.get("pic")));
                    }
                }
            }
            return ok(new JSONObject().fluentPut("led", main.get("led")).fluentPut("banner", banner).fluentPut("cls", cls));
        });

        // the old lists, List<Item> of this site: best sellers; a keyword; a category (cid)
        s.route("/tbk/recommend/items", r -> ok(page(sort(items(state, null, null, null, true), "volume", "1"), r)));
        s.route("/tbk/search/items", r -> ok(page(sort(items(state, null, null, r.param("q"), true),
                r.param("sortKey"), r.param("sortDirection")), r)));
        s.route("/tbk/items", r -> ok(page(sort(items(state, null, r.param("cid"), null, true),
                r.param("sortKey"), r.param("sortDirection")), r)));
    }

    static JSONObject shop(State state) {
        return state.area("shop");
    }

    /** The channels as a ShopPage; a list_horizontal module carries the first ten items of its category. */
    static JSONObject shopPage(State state, JSONArray channels) {
        JSONArray list = JSON.parseArray(channels.toJSONString());
        for (Object c : list) {
            JSONObject channel = (JSONObject) c;
            if ("main".equals(channel.getString("displayType"))) {
                for (Object m : channel.getJSONArray("modules")) {
                    JSONObject module = (JSONObject) m;
                    List<JSONObject> items = "list_horizontal".equals(module.getString("displayType"))
                            ? category(state, module.getString("id")) : null;
                    if (items != null) {
                        module.put("items", items.subList(0, Math.min(10, items.size())));
                    }
                }
            }
        }
        return new JSONObject().fluentPut("title", shop(state).getString("title")).fluentPut("list", list);
    }

    /** This site's items of a cateId ("tbk_cate_1", "tm_hot"; empty: all), or null for an unknown platform prefix. */
    static List<JSONObject> category(State state, String cateId) {
        if (cateId == null || cateId.isEmpty()) {
            return items(state, null, null, null, true);
        }
        String[] parts = cateId.split("_", 2);
        String platform = PREFIXES.get(parts[0]);
        String cid = parts.length > 1 && parts[1].startsWith("cate_") ? parts[1].substring(5) : null;
        return platform == null ? null : items(state, platform, cid, null, true);
    }

    /**
     * The catalogue's items of a platform, a category and a keyword (null: any) as the app reads them; site: only
     * this site's items, else also those found on the whole net ("net").
     */
    static List<JSONObject> items(State state, String platform, String cid, String q, boolean site) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : state.list("tbkItems")) {
            JSONObject i = (JSONObject) o;
            if ((platform == null || platform.equals(i.getString("platform"))) && (cid == null || cid.equals(i.getString("cid")))
                    && (q == null || i.getString("title").contains(q)) && !(site && i.getBooleanValue("net"))) {
                out.add(item(i));
            }
        }
        return out;
    }

    /** A catalogue item as the app reads it: platform "1" Taobao and Tmall (shopType B), "2" JD, "3" PDD. */
    static JSONObject item(JSONObject seed) {
        JSONObject item = (JSONObject) seed.clone();
        String p = seed.getString("platform");
        item.put("platform", "jd".equals(p) ? "2" : "pdd".equals(p) ? "3" : "1");
        return item;
    }

    /** Sorted by a number field (none for no key or "0"): direction "2" ascending, otherwise descending. */
    static List<JSONObject> sort(List<JSONObject> items, String key, String direction) {
        if (key != null && !key.isEmpty() && !"0".equals(key)) {
            Comparator<JSONObject> byKey = Comparator.comparingDouble(i -> i.getDoubleValue(key));
            items.sort("2".equals(direction) ? byKey : byKey.reversed());
        }
        return items;
    }

    /** ItemPage: one sorted page of the items and the sort bar (PageRank) marking the key and direction used. */
    static JSONObject itemPage(State state, List<JSONObject> items, Request r) {
        String key = r.param("sortKey") == null ? "0" : r.param("sortKey");
        int direction = "2".equals(r.param("sortDirection")) ? 2 : 1;
        JSONArray order = new JSONArray();
        for (Object o : shop(state).getJSONArray("ranks")) {
            JSONObject rank = (JSONObject) ((JSONObject) o).clone();
            boolean checked = key.equals(rank.getString("key"));
            order.add(rank.fluentPut("checked", checked)
                    .fluentPut("direction", checked && rank.getBooleanValue("haveDirection") ? direction : 0));
        }
        List<JSONObject> list = page(sort(items, key, String.valueOf(direction)), r);
        return new JSONObject().fluentPut("list", list).fluentPut("order", order);
    }

    /** Page pageNo (from 1) of pageSize (20) items. */
    static <T> List<T> page(List<T> all, Request r) {
        int size = Math.max(1, r.intParam("pageSize", 20));
        int from = Math.min(all.size(), (Math.max(1, r.intParam("pageNo", 1)) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
