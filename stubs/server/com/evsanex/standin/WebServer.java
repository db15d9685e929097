/*
 * Stand-in for the app's web server (community, vendor, firmware and car-service endpoints), which
 * can't be had here: a small HTTP server on this machine with real, in-memory state. Each area
 * registers its endpoints by path; unknown paths answer 404.
 */
package com.evsanex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class WebServer {

    /** One request: its query and form parameters, raw body and the answer to send. */
    public static class Request {
        public final HttpExchange exchange;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public byte[] body;
        public String contentType = "application/json; charset=utf-8";

        Request(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The server's base URL as the client reached it, ending in "/". */
        public String base() {
            return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        }
    }

    public interface Endpoint {
        /** Returns the answer's body. */
        byte[] handle(Request request) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

    public WebServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        FirmwareEndpoints.register(this);
        CarServiceEndpoints.register(this);
        CommunityEndpoints.register(this);
        PostingEndpoints.register(this);
        // after the community pages: the feeds wrap some of their endpoints
        AccountEndpoints.register(this);
        FeedEndpoints.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The endpoint now registered at the path, or null. */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    public void start() {
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's setting dvr.web takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        String path = exchange.getRequestURI().getPath();
        try {
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            request.body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(request.body, "UTF-8"), request.params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(request, type);
            }
            Endpoint endpoint = endpoints.get(path);
            byte[] answer = endpoint == null ? null : endpoint.handle(request);
            Log.line("web " + exchange.getRequestMethod() + " " + path + " " + request.params.keySet()
                    + (answer == null ? " -> 404" : ""));
            send(exchange, answer == null ? 404 : 200, request.contentType,
                    answer == null ? "not found".getBytes("UTF-8") : answer);
        } catch (RuntimeException e) {
            Log.line("web " + path + " failed: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the stand-in on the port given (default 8080) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        WebServer web = new WebServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        web.start();
        System.out.println("web-server stand-in at " + web.baseUrl() + " (run the app with -Ddvr.web=" + web.baseUrl() + ")");
    }
}
