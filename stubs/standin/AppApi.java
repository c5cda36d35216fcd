// Stand-in server, app area of {host} (home_url): the app config and the version check that the start asks for.
package standin;

import com.alibaba.fastjson.JSONObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class AppApi {

    static void register(StandInServer s) {
        final State state = s.state;

        // AppConfigInfo of the oem asked for
        s.route("/api/init", r -> {
            JSONObject oem = state.oem(r.param("oemId"));
            if (oem == null) {
                return fail(0, "机构不存在");
            }
            JSONObject config = (JSONObject) oem.getJSONObject("config").clone();
            config.put("oemId", r.param("oemId"));
            return ok(config);
        });

        // VersionInfo: the oem's current version, with the download only when it is newer than appver
        s.route("/api/version/info", r -> {
            JSONObject oem = state.oem(r.param("oemId"));
            if (oem == null) {
                return fail(0, "机构不存在");
            }
            JSONObject current = oem.getJSONObject("version");
            int appver = r.intParam("appver", 0);
            boolean newer = appver < current.getIntValue("version");
            JSONObject info = new JSONObject();
            info.put("version", current.getIntValue("version"));
            info.put("description", newer ? current.getString("description") : "已是最新版本");
            info.put("downloadUrl", newer ? current.getString("downloadUrl") : "");
            info.put("forced", newer && appver < current.getIntValue("minVersion") ? "1" : "0");
            return ok(info);
        });
    }
}
