// Stand-in server, movies area of {shop} (api.shop.example) and the movie sites on shop.example: the movies page
// (categories, banners, site grids), the play lines of a film, the membership top-up page, and the site, film and
// line player pages, all computed from "movies" (seed-movies.json).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class MoviesApi {

    static final String SITES = "http://shop.example/movies/site/";

    static void register(StandInServer s) {
        final State state = s.state;

        // MoviesPage: the categories, each module's site ids given as buttons that open the site
        s.route("/movies/main", r -> {
            JSONArray categories = movies(state).getJSONArray("categories");
            if (categories == null || categories.isEmpty()) {
                return fail(0, "暂无影视内容");
            }
            JSONArray list = new JSONArray();
            for (Object o : categories) {
                JSONObject c = (JSONObject) ((JSONObject) o).clone();
                JSONArray modules = new JSONArray();
                for (Object m : c.getJSONArray("modules") == null ? new JSONArray() : c.getJSONArray("modules")) {
                    JSONArray features = new JSONArray();
                    for (Object id : ((JSONObject) m).getJSONArray("sites")) {
                        JSONObject site = State.find(movies(state).getJSONArray("sites"), "id", (String) id);
                        features.add(new JSONObject().fluentPut("id", id).fluentPut("name", site.get("name"))
                                .fluentPut("pic", site.get("pic")).fluentPut("url", SITES + id));
                    }
                    modules.add(new JSONObject().fluentPut("title", ((JSONObject) m).get("title")).fluentPut("features", features));
                }
                c.put("modules", modules);
                c.put("banners", c.getJSONArray("banners") == null ? new JSONArray() : c.getJSONArray("banners"));
                list.add(c);
            }
            return ok(new JSONObject().fluentPut("title", movies(state).get("title")).fluentPut("categoryList", list));
        });

        // PlayLineNewBean of a film page url (its site: the button btnId, else the url's): the six line player urls,
        // the site's default line, and as config (a JSON text) the shared script config as "default" and each
        // line's own config as "lineN"
        s.route("/movies/playLine2", r -> {
            String url = r.param("url") == null ? "" : r.param("url");
            JSONObject site = State.find(movies(state).getJSONArray("sites"), "id", r.param("btnId"));
            site = site != null ? site : State.find(movies(state).getJSONArray("sites"), "id", siteId(url));
            if (site == null) {
                return fail(0, "暂不支持该网站");
            }
            if (film(state, url) == null) {
                return fail(0, "未找到该影片，请打开影片页面后播放");
            }
            JSONArray lines = movies(state).getJSONArray("lines");
            JSONObject data = new JSONObject();
            JSONObject config = new JSONObject();
            config.put("default", movies(state).getJSONObject("config").toJSONString());
            for (int i = 1; i <= lines.size(); i++) {
                data.put("line" + i, "http://shop.example/movies/line/" + i + "?url=" + url);
                JSONObject own = lines.getJSONObject(i - 1).getJSONObject("config");
                if (own != null) {
                    config.put("line" + i, own.toJSONString());
                }
            }
            data.put("default", data.get("line" + site.getIntValue("line")));
            data.put("config", config.toJSONString());
            return ok(data);
        });

        // the membership top-up page of ecallUser: no membership (paying is not taken here) and the products on offer
        s.route("/movies/product", r -> {
            if (state.userByPhone(r.param("ecallUser")) == null) {
                return MoneyApi.page("会员充值", "<p>账号不存在</p>");
            }
            StringBuilder body = new StringBuilder("<p>会员账号：" + r.param("ecallUser") + "</p><p>会员到期：未开通</p><ul>");
            for (Object o : movies(state).getJSONArray("products")) {
                JSONObject p = (JSONObject) o;
                body.append("<li>").append(p.getString("name")).append(" ").append(p.getString("days")).append("天 ")
                        .append(p.getString("price")).append("元</li>");
            }
            return MoneyApi.page("会员充值", body.append("</ul>").toString());
        });

        // a movie site: links to its films
        s.route("shop.example", "/movies/site/*", r -> {
            JSONObject site = State.find(movies(state).getJSONArray("sites"), "id", r.path.split("/")[3]);
            if (site == null) {
                return null;
            }
            StringBuilder body = new StringBuilder("<ul>");
            for (Object o : site.getJSONArray("films")) {
                JSONObject f = (JSONObject) o;
                body.append("<li><a href=\"").append(SITES).append(site.getString("id")).append('/').append(f.getString("id"))
                        .append("\">").append(f.getString("title")).append("</a></li>");
            }
            return MoneyApi.page(site.getString("name"), body.append("</ul>").toString());
        });

        // a film's page on its site
        s.route("shop.example", "/movies/site/*/*", r -> {
            JSONObject film = film(state, "http://shop.example" + r.path);
            return film == null ? null : MoneyApi.page(film.getString("title"), "<p>片长" + film.getIntValue("duration") / 60 + "分钟</p>");
        });

        // line n playing the film of ?url=: the video, with an ad the line's hideAd script removes
        s.route("shop.example", "/movies/line/*", r -> {
            JSONArray lines = movies(state).getJSONArray("lines");
            int n = r.path.matches("/movies/line/[1-9]") ? Integer.parseInt(r.path.substring(13)) : 0;
            if (n < 1 || n > lines.size()) {
                return null;
            }
            JSONObject film = film(state, r.param("url"));
            String line = lines.getJSONObject(n - 1).getString("name");
            return film == null ? MoneyApi.page(line, "<p>无法解析该地址</p>") : MoneyApi.page(film.getString("title"),
                    "<div id=\"ad\">广告</div><video src=\"http://shop.example/movies/video/" + film.getString("id")
                            + ".mp4\" data-duration=\"" + film.getIntValue("duration") + "\" controls></video><p>" + line + "</p>");
        });
    }

    static JSONObject movies(State state) {
        return state.area("movies");
    }

    /** The site id of a site or film url ("http://shop.example/movies/site/s1/f1" -> "s1"), or null. */
    static String siteId(String url) {
        return url != null && url.startsWith(SITES) ? url.substring(SITES.length()).split("[/?#]")[0] : null;
    }

    /** The film a film page url names, or null. */
    static JSONObject film(State state, String url) {
        JSONObject site = State.find(movies(state).getJSONArray("sites"), "id", siteId(url));
        String rest = site == null ? "" : url.substring(SITES.length() + site.getString("id").length());
        return site == null || !rest.startsWith("/") ? null : State.find(site.getJSONArray("films"), "id", rest.substring(1).split("[/?#]")[0]);
    }
}
