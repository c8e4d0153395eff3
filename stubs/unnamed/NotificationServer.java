// Stand-in for the app's notification server, which can't be had here: an HTTP server on
// 127.0.0.1 (the JDK's com.sun.net.httpserver) that holds notifications per key, numbered in the
// order they are added. GET /notifications?after=N with "Authorization: Bearer KEY" answers the
// key's notifications numbered above N as a JSON array; an unknown key gets 401.
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class NotificationServer {
    private final HttpServer server;
    private final Map<String, List<Object[]>> notifications = new HashMap<>();
    private long lastId;

    // Port 0 takes a free one.
    public NotificationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/notifications", this::answer);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized long add(String key, String title, String body, String route) {
        notifications.computeIfAbsent(key, k -> new ArrayList<>()).add(new Object[]{++lastId, title, body, route});
        return lastId;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        List<Object[]> held = auth == null || !auth.startsWith("Bearer ") ? null : notifications.get(auth.substring(7));
        String query = exchange.getRequestURI().getQuery();
        long after = query != null && query.startsWith("after=") ? Long.parseLong(query.substring(6)) : 0;
        if (held == null) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        StringBuilder json = new StringBuilder("[");
        for (Object[] n : held) {
            if ((long) n[0] > after) {
                json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(n[0])
                        .append(",\"title\":").append(quote(n[1])).append(",\"body\":").append(quote(n[2]))
                        .append(",\"route\":").append(quote(n[3])).append('}');
            }
        }
        byte[] bytes = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(Object text) {
        return JSONObject.quote(String.valueOf(text));
    }
}
