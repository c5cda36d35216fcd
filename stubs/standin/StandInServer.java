// Stand-in for the app's backend servers ({host}, api.shop.example and the other shop hosts): one JDK
// HttpServer dispatcher on the addresses the hosts file gives those names, answering from State.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** Every name the app's code reaches; the hosts file points them at this machine. */
    static final String[] NAMES = {"home.example", "api.shop.example", "shop.example", "api.shop-host.example",
            "agent.server.example", "tk.shop.example", "www.service.example"};
    static final int HTTP = 80, HTTPS = 443, HTTP_ALT = 7979;

    private static StandInServer instance;

    public final State state = new State();
    private final Map<String, Handler> routes = new HashMap<>();

    /** Starts the servers once; later calls do nothing. */
    public static synchronized void start() {
        if (instance == null) {
            StandInServer s = new StandInServer();
            AppApi.register(s);
            TbkApi.register(s);
            TbkItemApi.register(s);
            AccountApi.register(s);
            CallApi.register(s);
            NearbyApi.register(s);
            MoneyApi.register(s);
            MoreApi.register(s);
            MerchantApi.register(s);
            SaleApi.register(s);
            MoviesApi.register(s);
            try {
                s.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start (hosts file and target/server.jks"
                        + " set? port 80/443 need root): " + e, e);
            }
            instance = s;
        }
    }

    /** The running server's state (the server is started first). */
    public static State state() {
        start();
        return instance.state;
    }

    /** Answers path on every host. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** Answers path on this host only, for paths that two hosts share. */
    public void route(String host, String path, Handler h) {
        routes.put(host + path, h);
    }

    /** The usual answer envelope read by HttpCallBackListener: code 1 and data. */
    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        o.put("code", 1);
        o.put("msg", "成功");
        o.put("data", data);
        return o;
    }

    public static JSONObject fail(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    private void listen() throws Exception {
        Set<InetAddress> addresses = new LinkedHashSet<>();
        for (String name : NAMES) {
            addresses.add(InetAddress.getByName(name));
        }
        SSLContext ssl = sslContext();
        for (InetAddress a : addresses) {
            HttpServer http = HttpServer.create(new InetSocketAddress(a, HTTP), 0);
            HttpServer alt = HttpServer.create(new InetSocketAddress(a, HTTP_ALT), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(a, HTTPS), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, alt, https}) {
                server.createContext("/", this::dispatch);
                server.start();
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/server.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void dispatch(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String raw = uri.getRawPath();
            // "//tbk/param" parses as authority "tbk" + path "/param"; put it back and fold the slashes.
            if (uri.getScheme() == null && uri.getRawAuthority() != null) {
                raw = "/" + uri.getRawAuthority() + raw;
            }
            String path = raw.replaceAll("/{2,}", "/");
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            Handler h = routes.get(host + path);
            if (h == null) {
                h = routes.get(path);
            }
            for (Map.Entry<String, Handler> e : routes.entrySet()) { // a "*" in a route stands for one path segment
                String p = e.getKey().replace(".", "\\.").replace("*", "[^/]+");
                if (h == null && e.getKey().contains("*") && (path.matches(p) || (host + path).matches(p))) {
                    h = e.getValue();
                }
            }
            Object answer = null;
            if (h != null) {
                Request r = new Request(path, uri.getRawQuery(), ex.getRequestHeaders(), readAll(ex.getRequestBody()));
                synchronized (state) {
                    if (r.param("location") != null) { // each {host} request tells where its device is
                        state.area("locations").put(r.param("deviceId"), r.param("location"));
                    }
                    answer = signed(r) ? h.handle(r) : fail(10001, "签名错误");
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) answer);
            } else if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    /**
     * A request that carries a sign (the {host} base params) must be signed with its agent's app key:
     * md5 of the other non-empty params sorted by key as k=v&..., then "key=" and the key.
     */
    private boolean signed(Request r) {
        String sign = r.param("sign");
        if (sign == null) {
            return true;
        }
        JSONObject agent = state.area("agents").getJSONObject(r.param("agentId"));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(r.params).entrySet()) {
            if (!e.getValue().isEmpty() && !"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(agent == null ? "" : agent.getString("appKey"));
        return sign.equals(md5(sb.toString()));
    }

    /** Lower-case hex md5 of the UTF-8 bytes, as the app computes it. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
