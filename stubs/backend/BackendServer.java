/*
 * Stand-in for the SDK's own backend server, not the real one: an HTTP server on 127.0.0.1, on a free port, started
 * in-process, answering what HttpHelper sends (all POST): /slot/config with the slot config JSON it was given,
 * /sls/config with fresh SLS credentials (current time, expiry) encrypted with AesParser, and /sls/error and /log by
 * keeping and printing the error reports and event logs it receives.
 */
package backend;

import com.lannevel.adx.sdk.base.AesParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    /** Decrypted error reports and events (each event with the "token" it came with), in arrival order. */
    public final List<JSONObject> errorReports = new CopyOnWriteArrayList<>();
    public final List<JSONObject> eventLogs = new CopyOnWriteArrayList<>();
    public volatile String slotConfig;
    /** Seconds from the current time until the credentials expire. */
    public volatile long tokenExpireTime = 3600;
    private final HttpServer server;
    private int tokens;

    public BackendServer(String slotConfig) throws IOException {
        this.slotConfig = slotConfig;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer fromFile(String path) throws IOException {
        return new BackendServer(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** The value for AdTool.init. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer = null;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (exchange.getRequestURI().getPath()) {
                case "/slot/config":
                    answer = slotConfig;
                    break;
                case "/sls/config":
                    answer = credentials();
                    break;
                case "/sls/error":
                    answer = keep(body, errorReports, "error report");
                    break;
                case "/log":
                    answer = keep(body, eventLogs, "event");
                    break;
                default:
            }
        } catch (JSONException e) {
            System.out.println("[backend stand-in] bad request: " + e.getMessage());
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String credentials() throws JSONException {
        tokens++;
        JSONObject sls = new JSONObject();
        sls.put("access_key_id", "standin-key-" + tokens);
        sls.put("access_key_secret", "standin-secret-" + tokens);
        sls.put("token", "standin-token-" + tokens);
        sls.put("current_time", System.currentTimeMillis() / 1000);
        sls.put("token_expire_time", tokenExpireTime);
        return new JSONObject().put("code", 1).put("data", AesParser.encrypt(sls.toString())).toString();
    }

    private String keep(String body, List<JSONObject> list, String what) throws JSONException {
        JSONObject request = new JSONObject(body);
        JSONObject entry = new JSONObject(AesParser.decrypt(request.optString("data")));
        if (request.has("token")) {
            entry.put("token", request.optString("token"));
        }
        list.add(entry);
        System.out.println("[backend stand-in] " + what + ": " + entry);
        return "{\"code\":1}";
    }
}
