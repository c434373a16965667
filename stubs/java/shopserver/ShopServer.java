/*
 * Stand-in for the shop's server, which is not here, listening on 127.0.0.1 only.
 * GET /APIGetAndriodVersion?WebsiteName=<name> answers the app settings that the settings file
 * holds under that name, or a refusal for a name it has none for. It also stands in for
 * Cashfree's token API (POST /api/v2/cftoken/order): billing is not rebuilt, so it hands out a
 * fresh token to any request that carries the client id and secret headers.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class ShopServer {
    private final HttpServer server;
    private final File settings;

    public ShopServer(File settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/APIGetAndriodVersion", this::version);
        server.createContext("/api/v2/cftoken/order", this::cftoken);
        server.start();
    }

    /** The base URL, ending with a slash as Constant.IP must. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void version(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = query == null ? "" : URLDecoder.decode(query.replaceFirst("^WebsiteName=", ""), "UTF-8");
        try {
            JSONObject site = new JSONObject(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8)).optJSONObject(name);
            JSONObject answer = new JSONObject();
            if (site == null) {
                answer.put("response_code", 404).put("Message", "No app settings for website " + name);
            } else {
                answer.put("response_code", 200).put("Message", new JSONArray().put(site));
            }
            send(exchange, 200, answer);
        } catch (JSONException e) {
            send(exchange, 500, new JSONObject());
        }
    }

    private void cftoken(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            if (exchange.getRequestHeaders().getFirst("x-client-id") == null
                    || exchange.getRequestHeaders().getFirst("x-client-secret") == null) {
                answer.put("status", "ERROR").put("message", "client id and secret are required");
            } else {
                answer.put("status", "OK").put("message", "Token generated").put("cftoken", UUID.randomUUID().toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, answer);
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
