package com.gardebex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback server (feedback.example, HTTPS): it keeps the questions it is sent,
 * lists them by package and machine, newest first, and hands one out by id. Adding a reply is the
 * host's part, done by a test through answer().
 */
public class FeedbackServerStub {
    private final List<JsonObject> questions = new ArrayList<>();
    private final Gson gson = new Gson();

    public FeedbackServerStub() throws IOException {
        HttpStubs.http("/feedBack/").createContext("/feedBack/", this::handle);
    }

    public synchronized List<JsonObject> questions() {
        return new ArrayList<>(questions);
    }

    /** The feedback team answers a stored question. */
    public synchronized void answer(String id, String person, String info) {
        for (JsonObject question : questions) {
            if (question.get("id").getAsString().equals(id)) {
                question.addProperty("answerPerson", person);
                question.addProperty("answerInfo", info);
                question.addProperty("answerTime", Long.toString(System.currentTimeMillis()));
                question.addProperty("status", "answered");
            }
        }
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = HttpStubs.form(exchange);
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        if (path.equals("/feedBack/modelFeekBack")) {
            // message 1: stored; 0: refused, with the reason
            try {
                JsonObject question = JsonParser.parseString(form.get("json")).getAsJsonObject();
                String info = text(question, "infomation");
                if (info == null || info.isEmpty()) {
                    answer.addProperty("message", "0");
                    answer.addProperty("reason", "question " + text(question, "questionName") + " has no text");
                } else {
                    question.addProperty("id", Integer.toString(questions.size() + 1));
                    questions.add(question);
                    answer.addProperty("message", "1");
                    answer.addProperty("id", text(question, "id"));
                }
            } catch (RuntimeException unreadable) {
                answer.addProperty("message", "0");
                answer.addProperty("reason", "unreadable question");
            }
        } else if (path.equals("/feedBack/modelFeedbackList")) {
            int count = Integer.parseInt(form.getOrDefault("count", "10"));
            String mode = form.get("filterMode");
            int location = Integer.parseInt(form.getOrDefault("locationFeedbackID", "0"));
            JsonArray list = new JsonArray();
            for (int i = questions.size() - 1; i >= 0 && list.size() < count; i--) {
                JsonObject q = questions.get(i);
                int id = Integer.parseInt(text(q, "id"));
                if (form.get("packageName").equals(text(q, "packageName")) && form.get("machineID").equals(text(q, "sn"))
                        && !("NEW".equals(mode) && id <= location) && !("OLD".equals(mode) && id >= location)) {
                    list.add(q);
                }
            }
            answer.addProperty("resultCode", "0");
            answer.addProperty("resultMessage", "ok");
            answer.add("resultData", list);
        } else if (path.equals("/feedBack/modelOneFeedback")) {
            JsonArray one = new JsonArray();
            for (JsonObject q : questions) {
                if (q.get("id").getAsString().equals(form.get("FeedbackID"))) one.add(q);
            }
            answer.addProperty("resultCode", one.size() == 0 ? "2" : "0");
            answer.addProperty("resultMessage", one.size() == 0 ? "no feedback " + form.get("FeedbackID") : "ok");
            answer.add("resultData", one);
        } else {
            HttpStubs.reply(exchange, 404, "{}");
            return;
        }
        HttpStubs.reply(exchange, 200, gson.toJson(answer));
    }
}
