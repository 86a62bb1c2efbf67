/*
 * Stand-in for the SDK's server, which can't be had here: one small program on 127.0.0.1 that keeps
 * accounts, tokens, roles and orders in memory and answers each SDK request, checked against the
 * app key and its sign, as {"code":1,"msg":…,"data":…}; any other code is a failure. Its pay page
 * leaves orders unpaid. Start: SdkServer <port> <appKey> <appSecret> [known channel …]
 */
package com.weltania.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class SdkServer {

    public final Set<String> channels = Collections.synchronizedSet(new HashSet<>(Collections.singleton("yxchannelmain")));
    /** "1": the first login after init is a tourist's. */
    public volatile String loginMode = "0";
    /** "1": a login must identify the player first, "2": it may; an identified player is not asked. */
    public volatile String identifyMode = "0";
    /** "2": orders are paid in the platform's store, "1": on the pay page. */
    public volatile String payModel = "1";

    private final String appKey;
    private final String appSecret;
    private final HttpServer server;
    private final AtomicInteger ids = new AtomicInteger(10000);
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // account: user id, password
    private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token: account
    private final Map<String, JsonObject> roles = new ConcurrentHashMap<>(); // account: role
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>(); // order number: order
    private final Set<String> identified = Collections.synchronizedSet(new HashSet<>());

    public SdkServer(int port, String appKey, String appSecret) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(Integer.parseInt(args[0]), args[1], args[2]);
        server.channels.addAll(Arrays.asList(args).subList(3, args.length));
        System.out.println("SDK server at " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JsonObject getRole(String account) {
        return roles.get(account);
    }

    public JsonObject getOrder(String orderNum) {
        return orders.get(orderNum);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                page(exchange);
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject reply = md5(body + appSecret).equals(exchange.getRequestHeaders().getFirst("sign"))
                    && appKey.equals(text(request, "appKey"))
                    ? answer(exchange.getRequestURI().getPath(), request)
                    : reply(-1, "签名错误", null);
            send(exchange, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, message.length);
            exchange.getResponseBody().write(message);
            exchange.close();
        }
    }

    private JsonObject answer(String path, JsonObject request) throws Exception {
        String account = text(request, "account");
        switch (path) {
            case "/init":
                JsonObject init = new JsonObject();
                init.addProperty("gameId", "1");
                if (channels.contains(text(request, "channel"))) init.addProperty("channelId", text(request, "channel"));
                init.addProperty("loginMode", loginMode);
                init.addProperty("ysUrl", getUrl() + "/privacy");
                init.addProperty("xyUrl", getUrl() + "/agreement");
                return reply(1, "初始化成功", init);
            case "/login/user":
                if (account.isEmpty()) {
                    if (text(request, "deviceId").isEmpty()) return reply(6, "缺少设备号", null);
                    account = "tourist_" + text(request, "deviceId");
                    accounts.putIfAbsent(account, new String[] {String.valueOf(ids.incrementAndGet()), ""});
                } else if (!accounts.containsKey(account)) {
                    return reply(2, "账号不存在", null);
                } else if (!accounts.get(account)[1].equals(text(request, "password"))) {
                    return reply(3, "密码错误", null);
                }
                return login(account);
            case "/reg/user_name":
                if (account.isEmpty() || text(request, "password").isEmpty()) return reply(6, "账号和密码不能为空", null);
                if (accounts.putIfAbsent(account, new String[] {String.valueOf(ids.incrementAndGet()), text(request, "password")}) != null) {
                    return reply(4, "账号已存在", null);
                }
                return login(account);
            case "/login/platform":
                if (text(request, "data").isEmpty()) return reply(6, "缺少渠道登录数据", null);
                account = text(request, "channel") + "_" + text(request, "data");
                accounts.putIfAbsent(account, new String[] {String.valueOf(ids.incrementAndGet()), ""});
                return login(account);
            case "/game/sdk/identify":
                return reply(1, "已记录", null);
            case "/handle_request":
                return redirect(request);
            default:
        }
        account = tokens.get(text(request, "token"));
        if (account == null) return reply(5, "未登录", null);
        switch (path) {
            case "/game_role":
                roles.put(account, request);
                return reply(1, "角色已上传", null);
            case "/order/create":
                if (text(request, "productPrice").isEmpty()) return reply(6, "缺少商品价格", null);
                String orderNum = String.valueOf(System.currentTimeMillis()) + ids.incrementAndGet();
                JsonObject order = new JsonObject();
                order.addProperty("payModel", payModel);
                order.addProperty("orderNum", orderNum);
                order.addProperty("orderMoneyFen", Math.round(Double.parseDouble(text(request, "productPrice")) * 100));
                JsonObject mainPay = new JsonObject();
                mainPay.addProperty("payUrl", getUrl() + "/pay?orderNum=" + orderNum);
                order.add("mainPayData", mainPay);
                order.addProperty("paid", false);
                order.add("request", request);
                orders.put(orderNum, order);
                return reply(1, "订单已创建", order);
            case "/logout":
                tokens.remove(text(request, "token"));
                return reply(1, "已退出登录", null);
            case "/info/identify_set":
                String idCode = text(request, "identify");
                if (text(request, "realName").isEmpty() || idCode.length() != 18) return reply(6, "身份信息无效", null);
                LocalDate birthday = LocalDate.parse(idCode.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                identified.add(account);
                JsonObject identify = new JsonObject();
                identify.addProperty("isAdult", birthday.plusYears(18).isAfter(LocalDate.now()) ? "0" : "1");
                return reply(1, "实名认证成功", identify);
            default:
                return reply(7, "未知接口", null);
        }
    }

    private JsonObject login(String account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        String userId = accounts.get(account)[0];
        JsonObject user = new JsonObject();
        user.addProperty("openId", userId);
        user.addProperty("token", token);
        JsonObject userData = new JsonObject();
        userData.addProperty("userId", userId);
        userData.addProperty("account", account);
        userData.addProperty("userToken", token);
        userData.addProperty("gameToken", token);
        userData.addProperty("isShowIdentify", identified.contains(account) ? "0" : identifyMode);
        userData.add("trumpetData", user);
        JsonArray floatItems = new JsonArray();
        for (String[] item : new String[][] {{"账号", "account"}, {"客服", "service"}}) {
            JsonObject floatItem = new JsonObject();
            floatItem.addProperty("name", item[0]);
            floatItem.addProperty("iconA", getUrl() + "/icon/" + item[1] + "_a.png");
            floatItem.addProperty("iconB", getUrl() + "/icon/" + item[1] + "_b.png");
            floatItem.addProperty("url", getUrl() + "/float/" + item[1] + "?token=" + token);
            floatItems.add(floatItem);
        }
        JsonObject data = new JsonObject();
        data.add("userData", userData);
        data.add("floatItemData", floatItems);
        return reply(1, "登录成功", data);
    }

    /**
     * Fetches the given loopback URL for the SDK and hands back what it answered.
     */
    private JsonObject redirect(JsonObject request) throws IOException {
        URL url = new URL(decode(text(request, "url")));
        if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) return reply(6, "只转发本机地址", null);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String headers = decode(text(request, "headers"));
        if (!headers.isEmpty()) {
            for (Map.Entry<String, JsonElement> header : JsonParser.parseString(headers).getAsJsonObject().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue().getAsString());
            }
        }
        String data = decode(text(request, "data"));
        String type = text(request, "type");
        if (!"get".equals(type)) {
            StringBuilder form = new StringBuilder();
            if ("postForm".equals(type) && !data.isEmpty()) {
                for (Map.Entry<String, JsonElement> field : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(field.getValue().getAsString(), "UTF-8"));
                }
                data = form.toString();
            }
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "postForm".equals(type) ? "application/x-www-form-urlencoded" : "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
        }
        JsonObject result = new JsonObject();
        try (InputStream in = connection.getInputStream()) {
            result.addProperty("urlResData", Base64.getEncoder().encodeToString(readAll(in)));
        }
        return reply(1, "转发成功", result);
    }

    /**
     * The pages that the SDK opens: the pay page, the float items' pages and icons, and plain
     * pages for the rest (network check, privacy policy, user agreement).
     */
    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/icon/")) {
            BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = (path.endsWith("_b.png") ? new Color(0x1E6FD9) : Color.GRAY).getRGB();
            for (int i = 0; i < 48 * 48; i++) icon.setRGB(i % 48, i / 48, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(icon, "png", png);
            send(exchange, "image/png", png.toByteArray());
            return;
        }
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String body;
        if (path.equals("/pay")) {
            JsonObject order = orders.get(query.replace("orderNum=", ""));
            body = order == null ? "<p>订单不存在</p>" : "<p>订单 " + order.get("orderNum").getAsString() + " 待支付 "
                    + order.get("orderMoneyFen").getAsLong() / 100.0 + " 元</p>"
                    + "<button onclick=\"appAndroidJS.exitWebViewJS()\">关闭</button>";
        } else if (path.equals("/float/account")) {
            body = "<p>" + query + "</p>"
                    + "<button onclick=\"appAndroidJS.bindIdentifyJS()\">实名认证</button>"
                    + "<button onclick=\"appAndroidJS.copyTextJS(location.href)\">复制链接</button>"
                    + "<button onclick=\"appAndroidJS.changeAccountJS()\">切换账号</button>";
        } else {
            body = "<p>" + path + "</p>";
        }
        send(exchange, "text/html; charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject reply(int code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data == null ? new JsonObject() : data);
        return reply;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
