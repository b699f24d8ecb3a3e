/*
 * Stand-in for the cloud-phone API server, a server that commands other machines and is not
 * rebuilt here: it serves on 127.0.0.1, at a free port, the three answers that the client asks
 * for, from the backup top domain list and the userId -> worker domain table given at start.
 */
package com.zallevan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudPhoneApiServer {

    public static final String PROBE = "/sc/cp//clientapi/cp/v1/user/device/checkIsMaintenance";
    public static final String SDK_INIT_CONFIG = "/sc/cp/clientapi/cp/v1/sdk/initConfig";
    public static final String USER_WORKER_DOMAIN = "/sc/cp/clientapi/cp/v1/user/workerDomain";

    private final HttpServer server;
    private final List<String> bakTopDomainNames;
    private final Map<String, String> workerDomains;

    public CloudPhoneApiServer(List<String> bakTopDomainNames, Map<String, String> workerDomains) throws IOException {
        this.bakTopDomainNames = bakTopDomainNames;
        this.workerDomains = workerDomains;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The domain to hand to HttpConfig, "http://127.0.0.1:port".
     */
    public String getDomain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        JSONObject answer = new JSONObject();
        try {
            if (PROBE.equals(path)) {
                answer.put("code", 0);
            } else if (SDK_INIT_CONFIG.equals(path)) {
                answer.put("code", 0).put("data", new JSONObject().put("bakTopDomainNames", new JSONArray(bakTopDomainNames)));
            } else if (USER_WORKER_DOMAIN.equals(path) && query != null && query.startsWith("userId=")) {
                String workerDomain = workerDomains.get(URLDecoder.decode(query.substring(7), "UTF-8"));
                if (workerDomain == null) {
                    answer.put("code", 404).put("message", "unknown user");
                } else {
                    answer.put("code", 0).put("data", new JSONObject().put("workerDomain", workerDomain));
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
