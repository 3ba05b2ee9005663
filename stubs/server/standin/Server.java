// Stand-in for the app's HTTP server, which can't be had here: a small working replacement on
// 127.0.0.1 ports 80 (http) and 443 (https), in memory, seeded from data.json beside it. The app's
// host names reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file). It answers only
// the paths the app calls, in the envelope each caller reads, serves the pages its web screens load
// as HTML, and checks passwords, codes, cookies and ownership for real. System properties:
// standin.data (the seed file), standin.keystore (the https key, made by the build), oss.root (the
// OSS stand-in's folder, where it writes the documents).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server implements HttpHandler {
    private static final String HOST = "http://web.backend-service.example";
    private static final String OSS_SECRET = "stand-in-oss-secret";
    private static Server sServer;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final JsonObject seed;
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();
    /** userId + "/" + type (0 like, 1 favorite, 2 read history, 3 documents) to article ids, newest last. */
    private final Map<String, Set<String>> acts = new HashMap<>();
    private final Map<String, String[]> trades = new HashMap<>();
    private final List<String> mails = new ArrayList<>();
    private volatile boolean down;

    /**
     * Starts the server once per JVM; tests load this class through the system class loader, so
     * every Robolectric sandbox shares the one instance.
     */
    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        sServer = new Server(new File(System.getProperty("standin.data", "stubs/server/standin/data.json")));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", sServer);
        http.start();
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", sServer);
        https.start();
    }

    /** The last code made for a number, as a text message would bring it. */
    public static synchronized String authCode(String mobile) {
        return sServer.authCodes.get(mobile);
    }

    /** For tests only: the payment of this trade arrived. */
    public static synchronized void markPaid(String tradeNo) {
        sServer.trades.get(tradeNo)[2] = "paid";
    }

    /** For tests only: while down, every path answers 503, as when the server can't be reached. */
    public static synchronized void setDown(boolean down) {
        sServer.down = down;
    }

    /** The addresses that documents were mailed to, as "articleId email". */
    public static synchronized List<String> mails() {
        return new ArrayList<>(sServer.mails);
    }

    private Server(File dataFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        File bucket = new File(System.getProperty("oss.root"), "kunlvefile");
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject article = e.getAsJsonObject();
            if (article.has("fileText")) {
                File file = new File(bucket, article.get("fileUrl").getAsString());
                file.getParentFile().mkdirs();
                byte[] text = article.remove("fileText").getAsString().getBytes(StandardCharsets.UTF_8);
                Files.write(file.toPath(), text);
                article.addProperty("fileSize", text.length);
            }
            articles.put(article.get("id").getAsString(), article);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            passwords.put(user.get("id").getAsString(), user.remove("passwd").getAsString());
            users.put(user.get("id").getAsString(), user);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (down) {
                send(ex, 503, new byte[0], "text/plain");
                return;
            }
            if (path.startsWith("/img/")) {
                image(ex, path.substring(5, path.length() - 4));
                return;
            }
            if (path.startsWith("/oss/")) {
                File file = new File(System.getProperty("oss.root"), path.substring(5));
                send(ex, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0], "image/png");
                return;
            }
            Map<String, String> p = params(ex);
            String html;
            synchronized (Server.class) {
                html = html(path, p);
            }
            if (html != null) {
                send(ex, 200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            }
            String user = userOf(ex);
            Object answer;
            synchronized (Server.class) {
                answer = route(ex, path, p, user);
            }
            if (answer == null) {
                send(ex, 404, new byte[0], "text/plain");
            } else {
                send(ex, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        } finally {
            ex.close();
        }
    }

    private Object route(HttpExchange ex, String path, Map<String, String> p, String user) throws Exception {
        switch (path) {
            case "/xue/api/list/tab":
                return v3("1", "", seed.get("tabs"));
            case "/xue/api/user/authcode":
            case "/user/send": {
                String mobile = p.get("mobile");
                if (empty(mobile)) {
                    return path.startsWith("/user") ? data(false, "手机号不能为空", null) : v3("0", "手机号不能为空", null);
                }
                // No text message is sent from here: the six-digit code (for example, 42 gives
                // "000042") is printed and kept for authCode(), while the response still reports
                // it as sent.
                String code = String.format("%06d", random.nextInt(1000000));
                authCodes.put(mobile, code);
                System.out.println("[stand-in] auth code for " + mobile + ": " + code);
                return path.startsWith("/user") ? data(true, null, "ok") : v3("1", "验证码已发送", null);
            }
            case "/xue/api/user/login": {
                JsonObject u = findUser(p.get("userName"));
                if (u == null || !p.getOrDefault("passwd", "").equals(passwords.get(id(u)))) {
                    return v3("2", "用户名或密码错误", null);
                }
                setCookie(ex, id(u));
                return v3("1", "登录成功", u);
            }
            case "/xue/api/user/regist":
            case "/user/register": {
                boolean old = path.startsWith("/user");
                String mobile = p.get("mobile");
                String error = empty(mobile) || empty(p.get("passwd")) ? "手机号或密码不能为空"
                        : !checkCode(mobile, p.get("authCode")) ? "验证码错误"
                        : findUser(mobile) != null ? "该手机号已注册" : null;
                if (error != null) {
                    return old ? data(false, error, null) : failed(error);
                }
                JsonObject u = new JsonObject();
                u.addProperty("id", String.valueOf(100 + users.size()));
                u.addProperty("userName", p.getOrDefault("userName", mobile));
                u.addProperty("nickName", p.getOrDefault("nickName", mobile));
                u.addProperty("mobile", mobile);
                users.put(id(u), u);
                passwords.put(id(u), p.get("passwd"));
                String token = setCookie(ex, id(u));
                if (old) {
                    JsonObject info = new JsonObject();
                    info.addProperty("token", token);
                    info.add("user", u);
                    return data(true, null, info);
                }
                return v3("1", "注册成功", u);
            }
            case "/xue/api/user/resetpw": {
                JsonObject u = findUser(p.get("mobile"));
                if (u == null) {
                    return v3("2", "该手机号未注册", null);
                }
                if (!checkCode(p.get("mobile"), p.get("authCode"))) {
                    return v3("2", "验证码错误", null);
                }
                passwords.put(id(u), p.get("newPasswd"));
                return v3("1", "密码已重置", null);
            }
            case "/xue/api/search":
                return data(true, null, page(p, search(p)));
            case "/xue/api/search/hotword": {
                JsonArray words = new JsonArray();
                int n = 0;
                for (JsonElement w : seed.getAsJsonArray("hotWords")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", ++n);
                    item.add("word", w);
                    words.add(item);
                }
                return data(true, null, words);
            }
            case "/recommendWord/getNew":
                return data(true, null, seed.get("hintWord"));
            case "/xue/api/launch/img": {
                JsonObject ad = new JsonObject();
                ad.addProperty("id", 1);
                ad.add("launchImg", seed.get("launchImg"));
                return v3("1", "", ad);
            }
            case "/xue/api/oss": {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(OSS_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                byte[] signature = mac.doFinal(p.getOrDefault("content", "").getBytes(StandardCharsets.UTF_8));
                // The signature is an HMAC-SHA1 over the "content" parameter, keyed with the fixed
                // OSS_SECRET instead of a real account's key.
                return v3("1", "", "OSS standin:" + Base64.getEncoder().encodeToString(signature));
            }
            case "/xue/api/article/info": {
                JsonObject article = articles.get(p.get("id"));
                if (article == null) {
                    return v3("2", "文章不存在", null);
                }
                JsonObject info = article.deepCopy();
                info.addProperty("hasLike", user != null && acts(user, "0").contains(p.get("id")));
                info.addProperty("hasFavorite", user != null && acts(user, "1").contains(p.get("id")));
                info.addProperty("hasPay", user != null && acts(user, "3").contains(p.get("id")));
                if (user != null) {
                    acts(user, "2").remove(p.get("id"));
                    acts(user, "2").add(p.get("id"));
                }
                return v3("1", "", info);
            }
            default:
                return user == null ? needLogin(path) : routeUser(path, p, user);
        }
    }

    /** The paths of a logged-in user. */
    private Object routeUser(String path, Map<String, String> p, String user) {
        JsonObject u = users.get(user);
        switch (path) {
            case "/xue/api/user/setpw":
                if (!p.getOrDefault("oldPasswd", "").equals(passwords.get(user))) {
                    return v3("2", "原密码错误", null);
                }
                if (empty(p.get("newPasswd"))) {
                    return v3("2", "新密码不能为空", null);
                }
                passwords.put(user, p.get("newPasswd"));
                return v3("1", "密码已修改", null);
            case "/xue/api/user/modify":
            case "/user/modify":
                for (String field : new String[]{"userName", "nickName", "email"}) {
                    if (p.containsKey(field)) {
                        u.addProperty(field, p.get(field));
                    }
                }
                if (p.containsKey("avatar")) {
                    u.addProperty("avatar", HOST + "/oss/kunlve/" + p.get("avatar"));
                }
                return path.startsWith("/user") ? data(true, null, u) : v3("1", "修改成功", u);
            case "/user/list": {
                JsonArray list = new JsonArray();
                list.add(u);
                return data(true, null, list);
            }
            case "/xue/api/user/mobile": {
                String mobile = p.get("mobile");
                JsonObject other = findUser(mobile);
                if (!p.getOrDefault("passwd", "").equals(passwords.get(user))) {
                    return v3("2", "密码错误", null);
                }
                if (!checkCode(mobile, p.get("authCode"))) {
                    return v3("2", "验证码错误", null);
                }
                if (other != null && other != u) {
                    return v3("2", "该手机号已注册", null);
                }
                u.addProperty("mobile", mobile);
                return v3("1", "修改成功", u);
            }
            case "/xue/api/user/act/add":
            case "/xue/api/user/act/del": {
                String type = p.get("type");
                if (!"0".equals(type) && !"1".equals(type) || !articles.containsKey(p.get("articleId"))) {
                    return v3("2", "参数错误", null);
                }
                if (path.endsWith("add")) {
                    acts(user, type).add(p.get("articleId"));
                } else {
                    acts(user, type).remove(p.get("articleId"));
                }
                return v3("1", "", "ok");
            }
            case "/xue/api/user/act/list": {
                if (!"1".equals(p.get("type")) && !"2".equals(p.get("type"))) {
                    return data(false, "参数错误", null);
                }
                List<String> ids = new ArrayList<>(acts(user, p.get("type")));
                JsonArray list = new JsonArray();
                for (int i = ids.size() - 1; i >= 0; i--) {
                    list.add(articles.get(ids.get(i)));
                }
                return data(true, null, page(p, list));
            }
            case "/xue/api/user/doc/list": {
                List<String> ids = new ArrayList<>(acts(user, "3"));
                JsonArray list = new JsonArray();
                for (int i = ids.size() - 1; i >= 0; i--) {
                    list.add(articles.get(ids.get(i)));
                }
                return data(true, null, page(p, list));
            }
            case "/xue/api/doc/check": {
                JsonObject article = articles.get(p.get("articleId"));
                if (article == null || article.get("articleType").getAsInt() != 3) {
                    return v3("3", "该文章没有可下载的文档", null);
                }
                JsonObject order = new JsonObject();
                order.add("articleId", article.get("id"));
                order.add("productDesc", article.get("title"));
                order.addProperty("email", p.get("email"));
                order.add("totalFee", article.get("price"));
                boolean owned = article.get("price").getAsInt() == 0 || acts(user, "3").contains(id(article));
                if (!owned) {
                    return v3("2", "该文档需要购买", order);
                }
                if ("true".equals(p.get("sendMail"))) {
                    mails.add(id(article) + " " + p.get("email"));
                    return v3("1", "文档已发送到" + p.get("email"), order);
                }
                acts(user, "3").add(id(article));
                return v3("1", "已加入下载列表", order);
            }
            case "/xue/api/pay/request": {
                JsonObject article = articles.get(p.get("articleId"));
                if (article == null || article.get("price").getAsInt() == 0) {
                    return v3("2", "无需支付", null);
                }
                String tradeNo = "T" + System.currentTimeMillis() + random.nextInt(1000);
                trades.put(tradeNo, new String[]{user, id(article), "unpaid"});
                JsonObject pay = new JsonObject();
                pay.addProperty("appId", "standin-app");
                pay.addProperty("partnerId", "standin-partner");
                pay.addProperty("prepayid", UUID.randomUUID().toString());
                pay.addProperty("packageVal", "Sign=WXPay");
                pay.addProperty("noncestr", Long.toHexString(random.nextLong()));
                pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign is a random UUID, not a signature computed over the other fields as
                // WeChat Pay requires. The WeChat stub never checks it.
                pay.addProperty("sign", UUID.randomUUID().toString());
                pay.addProperty("tradeNo", tradeNo);
                return v3("1", "", pay);
            }
            case "/xue/api/pay/query": {
                String[] trade = trades.get(p.get("tradeNo"));
                if (trade == null || !trade[0].equals(user)) {
                    return v3("2", "订单不存在", null);
                }
                if (!"paid".equals(trade[2])) {
                    return v3("0", "未支付", null);
                }
                acts(user, "3").add(trade[1]);
                return v3("1", "支付成功", null);
            }
            default:
                return null;
        }
    }

    /** The pages of the app's web screens, the same for every caller; null for other paths. */
    private String html(String path, Map<String, String> p) {
        StringBuilder body = new StringBuilder();
        switch (path) {
            case "/xue/web/article/detail": {
                JsonObject article = articles.get(p.get("id"));
                if (article == null) {
                    return html("文章不存在", "<p>文章不存在</p>");
                }
                body.append("<h1>").append(str(article, "title")).append("</h1><p>").append(str(article, "time"))
                        .append("</p><p>").append(str(article, "subtitle")).append("</p>");
                for (JsonObject other : articles.values()) {
                    if (other != article && matches(other, "columnId", str(article, "columnId"))) {
                        link(body, HOST + "/xue/web/article/detail?id=" + id(other), str(other, "title"));
                        break;
                    }
                }
                return html(str(article, "title"), body.toString());
            }
            case "/xue/api/category/map":
                for (JsonElement e : seed.getAsJsonArray("tabs")) {
                    JsonObject entry = e.getAsJsonObject();
                    String field = "column".equals(str(entry, "enterType")) ? "columnId" : "childCategoryId";
                    body.append("<h2>").append(str(entry, "enterName")).append("</h2>");
                    for (JsonElement tab : entry.getAsJsonArray("tabViewList")) {
                        link(body, "xue://search?" + field + "=" + id(tab.getAsJsonObject()), str(tab.getAsJsonObject(), "tabName"));
                    }
                }
                return html("知识地图", body.toString());
            case "/article/about":
            case "/article/help": {
                JsonObject page = seed.getAsJsonObject("pages").getAsJsonObject(path.substring(9));
                return html(str(page, "title"), "<p>" + str(page, "text") + "</p>");
            }
            case "/searchList":
                for (JsonElement hit : empty(p.get("keyword")) ? new JsonArray() : search(p)) {
                    JsonObject article = articles.get(id(hit.getAsJsonObject()));
                    link(body, "xue://article?id=" + id(article), str(article, "title"));
                }
                return html("搜索", body.length() == 0 ? "<p>暂无内容</p>" : body.toString());
            default:
                return null;
        }
    }

    private static void link(StringBuilder body, String href, String text) {
        body.append("<p><a href=\"").append(href).append("\">").append(text).append("</a></p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private Object needLogin(String path) {
        if (path.startsWith("/user") || path.endsWith("/list")) {
            return data(false, "请先登录", null);
        }
        return path.startsWith("/xue/api/") ? v3("-1", "请先登录", null) : null;
    }

    private JsonArray search(Map<String, String> p) {
        String keyword = p.get("keyword");
        JsonArray list = new JsonArray();
        for (JsonObject article : articles.values()) {
            if (!matches(article, "columnId", p.get("columnId")) || !matches(article, "childCategoryId", p.get("childCategoryId"))) {
                continue;
            }
            if (empty(keyword)) {
                list.add(article);
                continue;
            }
            String title = article.get("title").getAsString();
            String subtitle = article.get("subtitle").getAsString();
            if (title.contains(keyword) || subtitle.contains(keyword)) {
                JsonObject hit = article.deepCopy();
                String mark = "<font color=\"#E53935\">" + keyword + "</font>";
                hit.addProperty("title", title.replace(keyword, mark));
                hit.addProperty("subtitle", subtitle.replace(keyword, mark));
                list.add(hit);
            }
        }
        return list;
    }

    private static boolean matches(JsonObject article, String field, String wanted) {
        return empty(wanted) || article.has(field) && wanted.equals(article.get(field).getAsString());
    }

    private static JsonArray page(Map<String, String> p, JsonArray all) {
        int pageNum = Math.max(1, Integer.parseInt(p.getOrDefault("pageNum", "1")));
        int size = Integer.parseInt(p.getOrDefault("pageSize", p.getOrDefault("limit", "15")));
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * size; i < Math.min(all.size(), pageNum * size); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private Set<String> acts(String user, String type) {
        return acts.computeIfAbsent(user + "/" + type, k -> new LinkedHashSet<>());
    }

    private JsonObject findUser(String name) {
        for (JsonObject u : users.values()) {
            if (!empty(name) && (name.equals(str(u, "mobile")) || name.equals(str(u, "userName")))) {
                return u;
            }
        }
        return null;
    }

    private boolean checkCode(String mobile, String code) {
        if (empty(code) || !code.equals(authCodes.get(mobile))) {
            return false;
        }
        authCodes.remove(mobile);
        return true;
    }

    private String setCookie(HttpExchange ex, String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        ex.getResponseHeaders().add("Set-Cookie", "u=" + token + "; Path=/");
        return token;
    }

    private String userOf(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && "u".equals(kv[0])) {
                    synchronized (Server.class) {
                        return tokens.get(kv[1]);
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            parse(body.toString("UTF-8"), p);
        }
        return p;
    }

    private static void parse(String query, Map<String, String> p) throws IOException {
        if (empty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        JsonObject colors = seed.getAsJsonObject("images");
        if (!colors.has(name)) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        // The pictures are flat fills of one colour from the seed's "images" entry: 1080×1920 for
        // "launch" and 160×100 for every other name.
        BufferedImage img = new BufferedImage(name.equals("launch") ? 1080 : 160, name.equals("launch") ? 1920 : 100, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(colors.get(name).getAsString()));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, out.toByteArray(), "image/png");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private JsonObject v3(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", gson.toJsonTree(data));
        o.addProperty("timestamp", System.currentTimeMillis());
        return o;
    }

    /** A V3 answer that failed: its caller shows msg and lets the user try again. */
    private JsonObject failed(String msg) {
        JsonObject o = v3("0", msg, null);
        o.addProperty("success", false);
        return o;
    }

    private JsonObject data(boolean success, String errorMsg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("errorCode", success ? "0" : "1");
        o.addProperty("errorMsg", errorMsg);
        o.add("data", gson.toJsonTree(data));
        o.addProperty("timestamp", System.currentTimeMillis());
        return o;
    }

    private static String id(JsonObject o) {
        return o.get("id").getAsString();
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
