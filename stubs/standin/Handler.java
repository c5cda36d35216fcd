// Stand-in server: one route's answer (JSONObject/JSONArray -> JSON, String -> HTML page, byte[] -> file,
// null -> 404).
package standin;

public interface Handler {
    Object handle(Request r) throws Exception;
}
