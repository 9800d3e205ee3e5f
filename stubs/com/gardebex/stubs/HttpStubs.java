package com.gardebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in servers' shared HTTPS listener on this machine's port 443 (stubs/hosts points the
 * servers' names here; its certificate, for all of them, is in stubs/servers.jks, the tests' trust
 * store), and their form and reply helpers. One listener serves the whole JVM, whichever
 * Robolectric sandbox asks for it.
 */
public final class HttpStubs {
    private static final String KEY = "stubs.https.server";

    private HttpStubs() {
    }

    /** The listener, started on first use, with a fresh handler at each given path. */
    public static synchronized HttpsServer http(String... paths) throws IOException {
        HttpsServer server = (HttpsServer) System.getProperties().get(KEY);
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress(443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl()));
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

    /** Stops the listener: no server can be reached until the next http(). */
    public static synchronized void stop() {
        HttpsServer server = (HttpsServer) System.getProperties().remove(KEY);
        if (server != null) server.stop(0);
    }

    private static SSLContext ssl() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("JKS");
            keys.load(in, "stubpass".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stubpass".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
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
