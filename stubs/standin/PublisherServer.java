/* Stand-in for the publisher's server: the hosts that HttpUrlRouter, HttpUrlGoRouter and VelsaVikConfig name
 * (stubs/hosts sends them all to 127.0.0.1). One HTTPS server on 127.0.0.1:443, using the build's keystore, answers
 * every path the two routers build with {errCode, message, data} computed from in-memory accounts, tokens, captchas
 * and orders, and prints one "SERVER" line per request. */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PublisherServer implements HttpHandler {

    public static final int OK = 0;
    public static final int UNKNOWN_PATH = 1000;
    public static final int UNKNOWN_ACCOUNT = 1001;
    public static final int WRONG_PASSWORD = 1002;
    /** What the SDK and the game read as "token failed". */
    public static final int BAD_TOKEN = 1003;
    public static final int BAD_CAPTCHA = 1004;
    public static final int EMAIL_TAKEN = 1005;
    public static final int SOCIAL_TAKEN = 1006;
    public static final int BAD_PARAMS = 1007;
    public static final int UNKNOWN_ORDER = 1008;
    public static final int OTHER_PRODUCT = 1009;
    public static final int BAD_RECEIPT = 1010;
    /** What GooglePayHelper reads as "this receipt was verified before". */
    public static final int ALREADY_VERIFIED = 1011;
    public static final int ALREADY_BOUND = 1012;
    public static final int SERVER_ERROR = 1500;

    private static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;
    /** System properties holding the running HttpsServer and the instance answering on it. */
    private static final String SERVER_PROPERTY = "standin.PublisherServer.server";
    private static final String HANDLER_PROPERTY = "standin.PublisherServer.handler";

    private static PublisherServer running;

    private HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, Account> visitorsByDevice = new HashMap<String, Account>();
    private final Map<String, Token> tokens = new HashMap<String, Token>();
    private final Map<String, String[]> captchas = new HashMap<String, String[]>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Set<String> verifiedReceipts = new HashSet<String>();
    private final Map<String, Integer> unread = new HashMap<String, Integer>();
    private final List<String[]> announcements = new ArrayList<String[]>();
    private final List<Received> received = new ArrayList<Received>();
    /** Accounts made so far; reset keeps it, so a user id is never given twice (the SDK keys its uploads by it). */
    private int created;

    /** One request as it reached the server. */
    public static class Received {
        public final String method;
        public final String host;
        public final String path;
        public final String body;
        /** The authorization header as sent ("gt " and the token), or null. */
        public final String authorization;
        public final String deviceId;
        public int errCode;

        Received(String method, String host, String path, String body, String authorization, String deviceId) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
            this.authorization = authorization;
            this.deviceId = deviceId;
        }

        public JSONObject json() {
            try {
                return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + body + " -> " + errCode;
        }
    }

    private static class Account {
        String userId;
        int aliasId;
        String userType;
        String username;
        String password;
        String nick = "";
        String avatar = "";
        /** The social profile's e-mail (openUserInfo "email"); an e-mail login's e-mail is its username. */
        String email = "";
        String deviceId;
        boolean reset;
        final Map<String, String> openIds = new HashMap<String, String>();
        final Map<String, JSONObject> roles = new HashMap<String, JSONObject>();

        boolean bound() {
            return username != null || !openIds.isEmpty();
        }
    }

    private static class Token {
        final Account account;
        long expiresAt;

        Token(Account account, long expiresAt) {
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    private static class Order {
        Account account;
        /** The order reply: orderId, skuId, amount, currency, cpOrderId. */
        JSONObject data;
        boolean verified;
    }

    /** A refusal: the reply's non-zero errCode and message. */
    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private PublisherServer() {
        announcements.add(new String[]{"Welcome", "Thank you for playing."});
        announcements.add(new String[]{"Maintenance", "Servers are updated every Tuesday."});
    }

    // ---- life cycle ----

    /**
     * Starts the server once per JVM and returns the running one. The bound HttpsServer and the instance it
     * answers with are kept in system properties, shared by every class loader: an instance from another class
     * loader (another Robolectric sandbox) takes the running server over rather than binding the port again.
     */
    public static synchronized PublisherServer start() {
        synchronized (System.getProperties()) {
            Properties properties = System.getProperties();
            if (running != null && properties.get(HANDLER_PROPERTY) == running) {
                return running;
            }
            PublisherServer s = running != null ? running : new PublisherServer();
            try {
                Object held = properties.get(SERVER_PROPERTY);
                if (held instanceof HttpsServer) {
                    s.server = (HttpsServer) held;
                    s.server.removeContext("/");
                    s.server.createContext("/", s);
                } else {
                    s.server = HttpsServer.create(new InetSocketAddress(
                            InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 443), 50);
                    s.server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    s.server.createContext("/", s);
                    s.server.start();
                    System.out.println("SERVER listening on 127.0.0.1:443");
                }
            } catch (Exception e) {
                throw new IllegalStateException("publisher server stand-in did not start", e);
            }
            properties.put(SERVER_PROPERTY, s.server);
            properties.put(HANDLER_PROPERTY, s);
            running = s;
            return s;
        }
    }

    public void stop() {
        synchronized (PublisherServer.class) {
            synchronized (System.getProperties()) {
                if (System.getProperties().get(SERVER_PROPERTY) == server) {
                    server.stop(0);
                    System.getProperties().remove(SERVER_PROPERTY);
                    System.getProperties().remove(HANDLER_PROPERTY);
                }
                if (running == this) {
                    running = null;
                }
            }
        }
    }

    /**
     * TLS from the keystore the JVM trusts (javax.net.ssl.trustStore, password changeit), on the
     * first provider: Conscrypt under Robolectric, whose EC parameters SunJSSE can't take there.
     */
    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS", "SUN");
        InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---- read access and small data for tests ----

    /** The last captcha sendEmail made for this e-mail (used or not), or null. */
    public synchronized String captchaFor(String email) {
        String[] captcha = captchas.get(key(email));
        return captcha == null ? null : captcha[0];
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Received> requests() {
        return new ArrayList<Received>(received);
    }

    /** The last request whose path is, or ends with "/" and, the given path ("verify", "firebase/upload"). */
    public synchronized Received lastRequest(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            Received r = received.get(i);
            if (r.path.equals(path) || r.path.endsWith("/" + path)) {
                return r;
            }
        }
        return null;
    }

    /** Makes every token issued so far expired, so the next call with one gets errCode 1003. */
    public synchronized void expireTokens() {
        for (Token t : tokens.values()) {
            t.expiresAt = 0;
        }
    }

    /** Sets the unread customer-service replies the red dot reports for a user. */
    public synchronized void setUnread(String userId, int count) {
        unread.put(userId, count);
    }

    public synchronized void addAnnouncement(String title, String content) {
        announcements.add(new String[]{title, content});
    }

    /** Forgets every account, token, captcha, order and request. */
    public synchronized void reset() {
        accounts.clear();
        visitorsByDevice.clear();
        tokens.clear();
        captchas.clear();
        orders.clear();
        verifiedReceipts.clear();
        unread.clear();
        received.clear();
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String body = readBody(exchange.getRequestBody());
            byte[] reply;
            String type;
            synchronized (this) {
                Headers headers = exchange.getRequestHeaders();
                String host = headers.getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                String path = exchange.getRequestURI().getPath();
                String method = exchange.getRequestMethod();
                Received r = new Received(method, host, path, body,
                        headers.getFirst("authorization"), headers.getFirst("deviceId"));
                received.add(r);
                if ("GET".equals(method) && isWebPage(path)) {
                    String query = exchange.getRequestURI().getQuery();
                    reply = ("<html><head><title>" + path + "</title></head><body><h1>" + host + path + "</h1><p>"
                            + (query == null ? "" : query) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                    System.out.println("SERVER " + method + " " + host + path + " page");
                } else {
                    JSONObject out = answer(r, headers);
                    r.errCode = out.optInt("errCode");
                    reply = out.toString().getBytes(StandardCharsets.UTF_8);
                    type = "application/json; charset=utf-8";
                    System.out.println("SERVER " + method + " " + host + path + " errCode=" + r.errCode
                            + (r.errCode == OK ? "" : " " + out.optString("message")));
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream os = exchange.getResponseBody();
            os.write(reply);
            os.close();
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private static boolean isWebPage(String path) {
        return path.startsWith("/web/") || path.equals("/api/v1/wpay/index");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private JSONObject answer(Received r, Headers headers) throws JSONException {
        int code = OK;
        String message = "ok";
        Object data;
        try {
            JSONObject in = r.json();
            check(in != null, BAD_PARAMS, "body is not JSON");
            data = dispatch(r.path.startsWith("/api/v1/") ? r.path.substring("/api/v1/".length()) : r.path, r, in, headers);
            if (data instanceof String) {
                message = (String) data;
                data = new JSONObject();
            }
        } catch (Fail f) {
            code = f.code;
            message = f.getMessage();
            data = new JSONObject();
        } catch (Exception e) {
            e.printStackTrace(System.out);
            code = SERVER_ERROR;
            message = "server error: " + e;
            data = new JSONObject();
        }
        return obj("errCode", code, "message", message, "data", data);
    }

    /** The reply's data (a JSONObject or JSONArray), or a String that is an ok reply's message with empty data. */
    private Object dispatch(String name, Received r, JSONObject in, Headers h) throws Exception {
        switch (name) {
            case "game2":
                return init(r.host, in);
            case "register":
                return register(in);
            case "login":      // also the earlier SDK's (efun) login: EfunDataUtils.wamLogin sends it here
            case "emailIn":
                return emailLogin(in);
            case "visitorLogin":
                return visitorLogin(h);
            case "tokenRefresh":
                return tokenRefresh(h);
            case "quickStart":
                return quickStart(in, h);
            case "socialiteLogin":
            case "thirdIn":
                return socialLogin(in);
            case "changePassword":
                return changePassword(in, h);
            case "logOut":
            case "logout":
                return logout(h);
            case "binding":
                return binding(in, h);
            case "sendEmail":
                return sendEmail(in);
            case "resetPassword":
                return resetPassword(in);
            case "userRole":
                return userRole(in, h);
            case "userInfo":
                return userInfo(in, h);
            case "userToken":
            case "firebase/upload":
                return firebaseToken(in);
            case "adjust/upload":
                return adjustId(in);
            case "install/log":
            case "payment/log":
            case "/tpApi/openMessages":
                return "logged";
            case "":
                // HttpUrlGoRouter has no path for the red dot (107) and the install log (17): both reach the
                // user host's bare /api/v1/; only the red dot sends a body with a userId.
                if (r.host.startsWith("user.")) {
                    return in.has("userId") ? redDot(in) : "logged";
                }
                break;
            case "/api/loadPost/client":
                return announcements(h);
            case "/api/customerComment/getUnread":
                return redDot(in);
            case "order":
                return order(in, h);
            case "verify":
            case "verifyBazaar":
                return verify(in, r.host);
            case "preVerify":
                return preVerify(in, h, r.host);
            default:
                break;
        }
        throw new Fail(UNKNOWN_PATH, "unknown path " + r.path);
    }

    // ---- init and accounts ----

    private JSONObject init(String host, JSONObject in) throws Exception {
        boolean go = host.endsWith(".platform.example");
        boolean sandbox = host.contains("sandbox");
        String portal = go ? "https://portal.platform.example"
                : sandbox ? "https://portalsandbox.publisher.example" : "https://portal.publisher.example";
        String customer = go ? portal
                : sandbox ? "https://customersandbox.publisher.example" : "https://customer.publisher.example";
        need(in, "gameKey");
        return obj("gameId", need(in, "gameId"), "cs_url", customer + "/web/cs", "gt_url", portal + "/web/pay",
                "xk_url", portal + "/web/xk", "game_url", portal, "upload_payment_log", "true");
    }

    private JSONObject register(JSONObject in) throws Exception {
        String email = email(in);
        String password = need(in, "password");
        check(find("email", email) == null, EMAIL_TAKEN, "e-mail already registered");
        if (in.has("captcha")) {
            useCaptcha(email, in.optString("captcha"));
        }
        Account a = newAccount("common");
        a.username = email;
        a.password = password;
        a.nick = email.substring(0, email.indexOf('@'));
        return userData(a, newToken(a), true);
    }

    private JSONObject emailLogin(JSONObject in) throws Exception {
        Account a = find("email", key(in.optString("username")));
        check(a != null, UNKNOWN_ACCOUNT, "account does not exist");
        check(a.password.equals(in.optString("password")), WRONG_PASSWORD, "wrong password");
        return userData(a, newToken(a), false);
    }

    /** The device's visitor account, made on its first visit; a visitor that got bound is no longer the device's. */
    private JSONObject visitorLogin(Headers h) throws Exception {
        String deviceId = h.getFirst("deviceId");
        check(deviceId != null && !deviceId.isEmpty(), BAD_PARAMS, "deviceId header missing");
        Account a = visitorsByDevice.get(deviceId);
        boolean create = a == null;
        if (create) {
            a = newAccount("visitor");
            a.deviceId = deviceId;
            a.nick = "Guest" + a.aliasId;
            visitorsByDevice.put(deviceId, a);
        }
        return userData(a, newToken(a), create);
    }

    /** A fresh token for the authorization header's account; the old one stops working. */
    private JSONObject tokenRefresh(Headers h) throws Exception {
        Account a = user(h);
        tokens.remove(rawToken(h));
        return userData(a, newToken(a), false);
    }

    /**
     * HttpUrlGoRouter's one path for visitor login and token refresh. The body (VolleyHelper.getQuickStartParam)
     * names a cached social account by openId, or an e-mail account whose password is RSA-encrypted with a key
     * this server cannot open, so that account must also hold the token; with no body the token refreshes, and
     * with no token the device's visitor logs in.
     */
    private JSONObject quickStart(JSONObject in, Headers h) throws Exception {
        String type = in.optString("type");
        if ("facebook".equals(type) || "google".equals(type) || "email".equals(type)) {
            Account a = "email".equals(type) ? find("email", key(in.optString("username"))) : find(type, need(in, "openId"));
            check(a != null, UNKNOWN_ACCOUNT, "account does not exist");
            if ("email".equals(type)) {
                check(user(h) == a, BAD_TOKEN, "token does not belong to this account");
                return tokenRefresh(h);
            }
            return userData(a, newToken(a), false);
        }
        return rawToken(h).isEmpty() ? visitorLogin(h) : tokenRefresh(h);
    }

    private JSONObject socialLogin(JSONObject in) throws Exception {
        String type = socialType(in);
        String openId = need(in, "openId");
        Account a = find(type, openId);
        boolean create = a == null;
        if (create) {
            a = newAccount(type);
            a.openIds.put(type, openId);
            takeProfile(a, in);
        }
        return userData(a, newToken(a), create);
    }

    private String changePassword(JSONObject in, Headers h) throws Exception {
        Account a = user(h);
        String newPassword = need(in, "newPassword");
        check(a.password != null, UNKNOWN_ACCOUNT, "account has no e-mail login");
        check(a.password.equals(in.optString("password")), WRONG_PASSWORD, "wrong password");
        a.password = newPassword;
        return "password changed";
    }

    private String logout(Headers h) {
        tokens.remove(rawToken(h));
        return "logged out";
    }

    /**
     * Binds an e-mail ("common") or a facebook/google openId to the token's account. A visitor becomes an
     * account of the bound type and stops being its device's visitor.
     */
    private JSONObject binding(JSONObject in, Headers h) throws Exception {
        Account a = user(h);
        String type = in.optString("type");
        if ("common".equals(type)) {
            String email = email(in);
            String password = need(in, "password");
            check(find("email", email) == null, EMAIL_TAKEN, "e-mail already bound");
            check(a.username == null, ALREADY_BOUND, "account already has an e-mail");
            if (in.has("captcha")) {
                useCaptcha(email, in.optString("captcha"));
            }
            a.username = email;
            a.password = password;
        } else {
            type = socialType(in);
            String openId = need(in, "openId");
            need(in, "openUserInfo");
            check(find(type, openId) == null, SOCIAL_TAKEN, type + " account already bound");
            check(!a.openIds.containsKey(type), ALREADY_BOUND, "account already has a " + type + " account");
            a.openIds.put(type, openId);
            if ("visitor".equals(a.userType)) {
                takeProfile(a, in);
            }
        }
        if ("visitor".equals(a.userType)) {
            a.userType = type;
            visitorsByDevice.remove(a.deviceId);
        }
        return userData(a, rawToken(h), false);
    }

    /** Makes a 6-digit captcha for the e-mail and prints it in place of mailing it. */
    private String sendEmail(JSONObject in) throws Exception {
        String email = email(in);
        String code = String.valueOf(100000 + random.nextInt(900000));
        captchas.put(email, new String[]{code, null});
        System.out.println("SERVER captcha for " + email + ": " + code);
        return "captcha sent to " + email;
    }

    private String resetPassword(JSONObject in) throws Exception {
        String email = email(in);
        String password = need(in, "password");
        Account a = find("email", email);
        check(a != null, UNKNOWN_ACCOUNT, "account does not exist");
        useCaptcha(email, in.optString("captcha"));
        a.password = password;
        a.reset = true;
        return "password reset";
    }

    private JSONObject userRole(JSONObject in, Headers h) throws Exception {
        Account a = user(h);
        check(!in.has("userId") || a.userId.equals(in.optString("userId")), BAD_PARAMS, "userId is not the token's user");
        JSONObject role = obj("userId", a.userId, "sId", in.optString("sId"), "sName", in.optString("sName"),
                "rId", need(in, "rId"), "rName", in.optString("rName"));
        a.roles.put(role.optString("sId") + "/" + role.optString("rId"), role);
        return role;
    }

    private JSONObject userInfo(JSONObject in, Headers h) throws Exception {
        return obj("userId", user(h).userId, "info", in.optString("info"));
    }

    /** userToken sends only the push token; firebase/upload also names the user, who must exist. */
    private String firebaseToken(JSONObject in) throws Exception {
        need(in, "token");
        check(!in.has("userId") || find("userId", in.optString("userId")) != null, UNKNOWN_ACCOUNT, "account does not exist");
        return "token saved";
    }

    /** The adjust id is the header; the body names the user (UploadAdjustIdTask). */
    private String adjustId(JSONObject in) throws Exception {
        check(find("userId", need(in, "userId")) != null, UNKNOWN_ACCOUNT, "account does not exist");
        return "adjust id saved";
    }

    private JSONArray announcements(Headers h) throws Exception {
        JSONArray posts = new JSONArray();
        for (int i = 0; i < announcements.size(); i++) {
            posts.put(obj("id", i + 1, "gameId", h.getFirst("gameId"), "language", h.getFirst("language"),
                    "title", announcements.get(i)[0], "content", announcements.get(i)[1]));
        }
        return posts;
    }

    private JSONObject redDot(JSONObject in) throws Exception {
        String userId = need(in, "userId");
        int count = unread.containsKey(userId) ? unread.get(userId) : 0;
        return obj("userId", userId, "gameId", in.optString("gameId"), "unread", count, "redDot", count > 0);
    }

    // ---- payments ----

    private JSONObject order(JSONObject in, Headers h) throws Exception {
        Order o = new Order();
        o.account = user(h);
        o.data = obj("orderId", "GT" + System.currentTimeMillis() + (orders.size() + 1), "skuId", need(in, "skuId"),
                "amount", in.opt("amount"), "currency", in.optString("currency"), "cpOrderId", in.optString("cpOrderId"));
        orders.put(o.data.getString("orderId"), o);
        return o.data;
    }

    /**
     * Google's and Bazaar's receipts: the purchase JSON's developerPayload must be the server's orderId and its
     * productId the order's sku; each order and each purchase token is verified once (then 1011).
     */
    private JSONObject verify(JSONObject in, String host) throws Exception {
        JSONObject purchase = receipt(in);
        String orderId = in.optString("orderId");
        Order o = orders.get(orderId.isEmpty() ? purchase.optString("developerPayload") : orderId);
        check(o != null, UNKNOWN_ORDER, "unknown order " + orderId);
        String token = purchase.optString("purchaseToken", purchase.optString("token"));
        String receiptKey = token.isEmpty() ? in.optString("receiptData") : token;
        check(!o.verified && !verifiedReceipts.contains(receiptKey), ALREADY_VERIFIED, "receipt already verified");
        check(o.data.getString("orderId").equals(purchase.optString("developerPayload")), BAD_RECEIPT,
                "receipt payload is not this order");
        check(o.data.getString("skuId").equals(purchase.optString("productId")), OTHER_PRODUCT,
                "receipt is for another product");
        o.verified = true;
        verifiedReceipts.add(receiptKey);
        JSONObject data = new JSONObject(o.data.toString());
        data.put("userId", o.account.userId);
        data.put("productId", purchase.optString("productId"));
        data.put("sandbox", host.contains("sandbox") ? 1 : 0);
        return data;
    }

    /** A pre-registration reward: a purchase with a productId and a token but no payload, for the token's user, once. */
    private JSONObject preVerify(JSONObject in, Headers h, String host) throws Exception {
        Account a = user(h);
        JSONObject purchase = receipt(in);
        String productId = purchase.optString("productId");
        String token = purchase.optString("purchaseToken", purchase.optString("token"));
        check(!productId.isEmpty() && !token.isEmpty(), BAD_RECEIPT, "receipt needs a productId and a token");
        check(!verifiedReceipts.contains(token), ALREADY_VERIFIED, "receipt already verified");
        check(purchase.optString("developerPayload").isEmpty(), BAD_RECEIPT, "receipt is not a pre-registration purchase");
        String skuId = in.optString("skuId");
        check(skuId.isEmpty() || skuId.equals(productId), OTHER_PRODUCT, "receipt is for another product");
        verifiedReceipts.add(token);
        return obj("userId", a.userId, "productId", productId, "purchaseToken", token,
                "sandbox", host.contains("sandbox") ? 1 : 0);
    }

    private static JSONObject receipt(JSONObject in) throws Fail {
        try {
            return new JSONObject(in.optString("receiptData"));
        } catch (JSONException e) {
            throw new Fail(BAD_RECEIPT, "receiptData is not a purchase JSON");
        }
    }

    // ---- helpers ----

    private Account newAccount(String userType) {
        Account a = new Account();
        a.userId = String.valueOf(10000001 + created);
        a.aliasId = 1001 + created++;
        a.userType = userType;
        accounts.add(a);
        return a;
    }

    /** The account whose userId, e-mail ("email") or facebook/google openId is the value, or null. */
    private Account find(String what, String value) {
        for (Account a : accounts) {
            String v = "userId".equals(what) ? a.userId : "email".equals(what) ? a.username : a.openIds.get(what);
            if (value.equals(v)) {
                return a;
            }
        }
        return null;
    }

    private String newToken(Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(token, new Token(a, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        return token;
    }

    /** The authorization header without the "gt " prefix GoatDataHelper stores it with. */
    private static String rawToken(Headers h) {
        String auth = h.getFirst("authorization");
        auth = auth == null ? "" : auth.trim();
        return auth.regionMatches(true, 0, "gt ", 0, 3) ? auth.substring(3).trim() : auth;
    }

    /** The account of a live token, or a 1003 refusal. */
    private Account user(Headers h) throws Fail {
        String raw = rawToken(h);
        check(!raw.isEmpty(), BAD_TOKEN, "no token");
        Token t = tokens.get(raw);
        check(t != null, BAD_TOKEN, "unknown token");
        check(t.expiresAt > System.currentTimeMillis(), BAD_TOKEN, "token expired");
        return t.account;
    }

    /** What GoatDataHelper.saveUserInfo reads; reset reports a password reset once. */
    private JSONObject userData(Account a, String token, boolean create) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String username = a.username == null ? "" : a.username;
        JSONObject data = obj("userId", a.userId, "aliasId", a.aliasId, "userType", a.userType, "username", username,
                "email", username.isEmpty() ? a.email : username, "nick", a.nick, "avatar", a.avatar, "token", token, "create", create,
                "reset", a.reset, "bound", a.bound(), "timestamp", timestamp, "sign", md5(a.userId + token + timestamp));
        a.reset = false;
        return data;
    }

    /** Nick, avatar and e-mail from the openUserInfo JSON FacebookHelper and GoogleLoginHelper send. */
    private static void takeProfile(Account a, JSONObject in) {
        try {
            JSONObject info = new JSONObject(in.optString("openUserInfo", "{}"));
            if (!info.optString("nick").isEmpty()) {
                a.nick = info.optString("nick");
            }
            a.avatar = info.optString("avatar", a.avatar);
            a.email = info.optString("email", a.email);
        } catch (JSONException ignored) {
        }
    }

    private static String socialType(JSONObject in) throws Fail {
        String type = in.optString("type");
        check("facebook".equals(type) || "google".equals(type), BAD_PARAMS, "unknown type " + type);
        return type;
    }

    private void useCaptcha(String email, String code) throws Fail {
        String[] captcha = captchas.get(email);
        check(captcha != null && captcha[0].equals(code), BAD_CAPTCHA, "wrong captcha");
        check(captcha[1] == null, BAD_CAPTCHA, "captcha already used");
        captcha[1] = "used";
    }

    private static String email(JSONObject in) throws Fail {
        String email = key(need(in, "username"));
        int at = email.indexOf('@');
        check(at > 0 && at < email.length() - 1, BAD_PARAMS, "not an e-mail: " + email);
        return email;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String need(JSONObject in, String name) throws Fail {
        String value = in.optString(name).trim();
        check(!value.isEmpty(), BAD_PARAMS, name + " missing");
        return value;
    }

    private static void check(boolean ok, int code, String message) throws Fail {
        if (!ok) {
            throw new Fail(code, message);
        }
    }

    /** A JSON object from name, value pairs (a null value leaves the name out). */
    private static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
