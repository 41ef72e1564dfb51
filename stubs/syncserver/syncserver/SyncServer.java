/*
 * Stand-in for the game's backup server, which cannot be had here. A small HTTP server on
 * com.sun.net.httpserver that keeps backups in memory:
 *   POST <base>/backup/<token>        stores the posted JSON under the token, answers {"status": ""}
 *   GET  <base>/restore?token=<token> answers the JSON stored for the token, or {"status": "<message>"}
 * where <base> is /backup/api/1.0. Run on its own: java stubs/syncserver/syncserver/SyncServer.java [port]
 * (listens on 127.0.0.1); tests start it in-process with start(0).
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SyncServer {

    public static final String BASE_PATH = "/backup/api/1.0/";

    private final Map<String, String> backups = new ConcurrentHashMap<>();
    private final HttpServer server;

    private SyncServer(HttpServer server) {
        this.server = server;
        server.createContext(BASE_PATH + "backup/", this::backup);
        server.createContext(BASE_PATH + "restore", this::restore);
    }

    /** Starts a server on 127.0.0.1 at the given port (0: any free port). */
    public static SyncServer start(int port) throws IOException {
        SyncServer sync = new SyncServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        sync.server.start();
        return sync;
    }

    /** The address that the game's AppConfig.backupServerUrl is set to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void backup(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, status("method not allowed"));
            return;
        }
        String token = exchange.getRequestURI().getPath().substring((BASE_PATH + "backup/").length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (token.isEmpty() || !body.trim().startsWith("{")) {
            answer(exchange, 400, status("a token and a JSON object are needed"));
            return;
        }
        backups.put(token, body);
        answer(exchange, 200, status(""));
    }

    private void restore(HttpExchange exchange) throws IOException {
        String token = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("token")) {
                token = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        String stored = token == null ? null : backups.get(token);
        answer(exchange, 200, stored != null ? stored : status("No backup was found for this key and PIN."));
    }

    private static String status(String message) {
        return "{\"status\": \"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SyncServer sync = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("sync server at " + sync.baseUrl());
    }
}
