// Stand-in server: its in-memory state, one JSON object per area ("oems", "users", ...), seeded from
// stubs/standin/seed.json (or the file named by -Dstandin.seed) and the seed-*.json files beside it.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class State {

    private JSONObject data;

    State() {
        reset();
    }

    /** Throws away every change and reads the seed again. */
    public synchronized void reset() {
        try {
            Path seed = Paths.get(System.getProperty("standin.seed", "stubs/standin/seed.json"));
            data = read(seed);
            // each area's own seed file (seed-*.json beside it) adds its keys; lists of the same key are joined
            try (DirectoryStream<Path> areas = Files.newDirectoryStream(seed.toAbsolutePath().getParent(), "seed-*.json")) {
                for (Path area : areas) {
                    for (Map.Entry<String, Object> e : read(area).entrySet()) {
                        Object mine = data.get(e.getKey());
                        if (mine instanceof JSONArray) {
                            ((JSONArray) mine).addAll((JSONArray) e.getValue());
                        } else if (mine instanceof JSONObject) {
                            ((JSONObject) mine).putAll((JSONObject) e.getValue());
                        } else {
                            data.put(e.getKey(), e.getValue());
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stand-in seed not readable: " + e, e);
        }
    }

    private static JSONObject read(Path file) throws java.io.IOException {
        return JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** One area's data, created empty on first use; handlers read and change it. */
    public synchronized JSONObject area(String name) {
        JSONObject a = data.getJSONObject(name);
        if (a == null) {
            a = new JSONObject();
            data.put(name, a);
        }
        return a;
    }

    /** The oem (agency) with this id, or null. */
    public synchronized JSONObject oem(String oemId) {
        return oemId == null ? null : area("oems").getJSONObject(oemId);
    }

    public synchronized JSONArray users() {
        return list("users");
    }

    /** One list of the data ("shops", "coupons", ...), created empty on first use. */
    public synchronized JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    public synchronized JSONObject userByPhone(String phone) {
        return find(users(), "phone", phone);
    }

    public synchronized JSONObject userById(String id) {
        return find(users(), "id", id);
    }

    /** The first object of the list whose field equals value (compared as text), or null. */
    public static JSONObject find(JSONArray list, String field, String value) {
        for (int i = 0; value != null && i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (value.equals(o.getString(field))) {
                return o;
            }
        }
        return null;
    }
}
