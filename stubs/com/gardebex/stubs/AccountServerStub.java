package com.gardebex.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the account server (account.service.example, on the HttpStubs listener): account
 * names, picture captchas and phone codes, answered as BaseResultInfo JSON, 101002 for success.
 */
public class AccountServerStub {
    private final Set<String> accounts = new HashSet<>();
    private final Map<String, String> pictureCodes = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Random random = new Random();

    public AccountServerStub() throws Exception {
        HttpStubs.http("/commonAccount/").createContext("/commonAccount/", this::handle);
    }

    public synchronized void addAccount(String name) {
        accounts.add(name);
    }

    /** What the captcha picture of a key shows, as a person reads it. */
    public synchronized String pictureCode(String codeKey) {
        return pictureCodes.get(codeKey);
    }

    /** The code the text message to a phone carried. */
    public synchronized String phoneCode(String telephone) {
        return phoneCodes.get(telephone);
    }

    private static void answer(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("resultCode", code);
        json.addProperty("resultMessage", message);
        HttpStubs.reply(exchange, 200, json.toString());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = HttpStubs.form(exchange);
        String path = exchange.getRequestURI().getPath().substring("/commonAccount".length());
        switch (path) {
            case "/checkAccount":
                if (accounts.contains(form.get("userName"))) answer(exchange, 100004, "name taken");
                else answer(exchange, 101002, "name free");
                break;
            case "/getRandCode":
                int width = Integer.parseInt(form.getOrDefault("width", "0"));
                int height = Integer.parseInt(form.getOrDefault("height", "0"));
                if (width <= 0 || height <= 0) {
                    HttpStubs.reply(exchange, 400, "{}");
                    return;
                }
                String codeKey = UUID.randomUUID().toString();
                pictureCodes.put(codeKey, Integer.toString(1000 + random.nextInt(9000)));
                BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = picture.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, width, height);
                g.setColor(Color.BLUE);
                g.drawLine(0, 0, width, height);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(picture, "png", png);
                exchange.getResponseHeaders().set("codeKey", codeKey);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(png.toByteArray());
                }
                break;
            case "/checkRandCode":
                String issued = pictureCodes.get(form.get("codeKey"));
                if (issued != null && issued.equals(form.get("pictureCode"))) answer(exchange, 101002, "code right");
                else answer(exchange, 101006, "code wrong");
                break;
            case "/sendMessage":
                String phone = form.getOrDefault("telephone", "");
                if (!phone.matches("\\d{11}")) {
                    answer(exchange, 101001, "not a phone number");
                    return;
                }
                phoneCodes.put(phone, Integer.toString(100000 + random.nextInt(900000)));
                answer(exchange, 101002, "sent");
                break;
            case "/checkMessage":
                String sent = phoneCodes.get(form.get("telephone"));
                if (sent != null && sent.equals(form.get("telephoneCode"))) answer(exchange, 101002, "code right");
                else answer(exchange, 101006, "code wrong");
                break;
            default:
                HttpStubs.reply(exchange, 404, "{}");
        }
    }
}
