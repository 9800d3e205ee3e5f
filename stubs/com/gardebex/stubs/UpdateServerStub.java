package com.gardebex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the update server (update.example, HTTPS): it holds the builds it is given, hands out
 * the newest one of a package, and counts the downloads reported against a build.
 */
public class UpdateServerStub {
    private final List<JsonObject> builds = new ArrayList<>();
    private final Map<String, Integer> downloads = new HashMap<>();
    private final Gson gson = new Gson();

    public UpdateServerStub() throws IOException {
        HttpStubs.http("/appUpdate/apkInfo/").createContext("/appUpdate/apkInfo/", this::handle);
    }

    public synchronized void addBuild(String packageName, int versionCode, String versionName, long size,
                                      String url, String information, String id) {
        JsonObject build = new JsonObject();
        build.addProperty("packageName", packageName);
        build.addProperty("apkVersionCode", versionCode);
        build.addProperty("apkVersion", versionName);
        build.addProperty("apkSize", Long.toString(size));
        build.addProperty("url", url);
        build.addProperty("updateInformation", information);
        build.addProperty("id", id);
        builds.add(build);
    }

    public synchronized int downloads(String id) {
        return downloads.getOrDefault(id, 0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = HttpStubs.form(exchange);
        JsonObject answer = new JsonObject();
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/getNewApkInfo")) {
            JsonObject newest = null;
            for (JsonObject build : builds) {
                if (build.get("packageName").getAsString().equals(form.get("packageName"))
                        && (newest == null || build.get("apkVersionCode").getAsInt() > newest.get("apkVersionCode").getAsInt())) {
                    newest = build;
                }
            }
            answer.addProperty("stateCode", newest == null ? "1" : "0");
            answer.addProperty("stateInfo", newest == null ? "no build of " + form.get("packageName") : "ok");
            answer.add("data", newest);
        } else if (path.endsWith("/updateApkDownCountById")) {
            String id = form.get("id");
            downloads.merge(id, 1, Integer::sum);
            answer.addProperty("stateCode", "0");
            answer.addProperty("stateInfo", "ok");
            answer.addProperty("data", Integer.toString(downloads.get(id)));
        } else {
            HttpStubs.reply(exchange, 404, "{}");
            return;
        }
        HttpStubs.reply(exchange, 200, gson.toJson(answer));
    }
}
