package com.gardebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in servers' shared HTTP listener on this machine's port 80 (stubs/hosts points the
 * servers' names here), and their form and reply helpers. One listener serves the whole JVM,
 * whichever Robolectric sandbox asks for it.
 */
public final class HttpStubs {
    private static final String KEY = "stubs.http.server";

    private HttpStubs() {
    }

    /** The listener, started on first use, with a fresh handler at each given path. */
    public static synchronized HttpServer http(String... paths) throws IOException {
        HttpServer server = (HttpServer) System.getProperties().get(KEY);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(80), 0);
            server.start();
            System.getProperties().put(KEY, server);
        }
        for (String path : paths) {
            try {
                server.removeContext(path);
            } catch (IllegalArgumentException notThere) {
                // first registration
            }
        }
        return server;
    }

    /** The form fields of a POST body, or of the query of a GET. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        String text = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        }
        Map<String, String> form = new HashMap<>();
        if (text == null) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
