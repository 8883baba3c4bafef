// Stand-in for the app's backend server: the HTTP API under /api/v1/, the order chat WebSocket,
// uploads under /uploads/ and the web pages, on 127.0.0.1, keeping every user, code, ad, order,
// wallet and message in memory. Seed data (coins, countries, currencies, payments, rates, ticker,
// banners, app version) comes from otcserver/seed.json.
package otcserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class OtcServer {
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
    private static final BigDecimal NO_CEILING = new BigDecimal("999999999");

    private final JSONObject seed;
    private final JSONObject cfg;
    private final MockWebServer web = new MockWebServer();
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<Integer, JSONObject> ads = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> history = new ArrayList<>();
    private final List<JSONObject> chats = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final Map<String, Long> trusts = new LinkedHashMap<>();
    private final Map<String, Long> blocks = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Object[]> sockets = new ArrayList<>();
    private String base = "";
    private String lang = "en-us";
    private String agent = "";
    private long clock;
    private int nextAd = 1;
    private int nextOrder = 1001;
    private int nextMsg = 1;

    private static class Auth extends Exception {
        Auth(String msg) {
            super(msg);
        }
    }

    public OtcServer() {
        try (InputStream in = OtcServer.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cfg = seed.getJSONObject("config");
        QUIET.setLevel(Level.WARNING);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if ("websocket".equalsIgnoreCase(r.getHeader("Upgrade")))
                    return new MockResponse().withWebSocketUpgrade(new Chat());
                return handle(r);
            }
        });
    }

    /** Listens on 127.0.0.1 (port 0: a free one) and returns the port. */
    public int start(int port) {
        try {
            web.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        base = "http://127.0.0.1:" + web.getPort();
        return web.getPort();
    }

    public void shutdown() {
        try {
            web.shutdown();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        int port = new OtcServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("[otcserver] listening on http://127.0.0.1:" + port + " (WebSocket ws://127.0.0.1:" + port + ")");
        Thread.currentThread().join();
    }

    // ---- for tests and the start example -------------------------------------------------------

    /** The last SMS or e-mail code sent to this mobile ("+6591234567") or e-mail (kept once used), or null. */
    public synchronized String lastCode(String mobileOrEmail) {
        String[] c = codes.get(mobileOrEmail);
        return c == null ? null : c[0];
    }

    /** Registers a user as users/regist would (nickname "user" + the last 4 digits); returns the openid. */
    public synchronized String addUser(String mobile, String password) {
        return newUser(mobile, password, "user" + mobile.substring(Math.max(0, mobile.length() - 4))).getString("openid");
    }

    public synchronized String openid(String mobile) {
        JSONObject u = byMobile(mobile);
        return u == null ? null : u.getString("openid");
    }

    /** A fresh session token for the user, as users/login would give. */
    public synchronized String token(String mobile) {
        return newToken(byMobile(mobile));
    }

    public synchronized void setFundPassword(String mobile, String password) {
        byMobile(mobile).put("capital_password", password);
    }

    /** Sets the available balance; a rise is recorded as an on-chain deposit (history type 1). */
    public synchronized void setBalance(String mobile, String coin, String amount) {
        JSONObject u = byMobile(mobile);
        JSONObject w = wallet(u, coin);
        BigDecimal diff = new BigDecimal(amount).subtract(w.getBigDecimal("available"));
        w.put("available", new BigDecimal(amount));
        w.put("update_time", stamp());
        if (diff.signum() > 0) record(u, coin(coin).getString("name"), 1, diff, BigDecimal.ZERO, w.getString("address"));
    }

    /** The newest app version the server offers (users/version), e.g. "2.0". */
    public synchronized void setAppVersion(String lastVersion) {
        seed.getJSONObject("android").put("last_version", lastVersion);
    }

    /** Publishes an ad for the user as ad/newad would; type 1 sells coin, 0 buys. Returns the ad id. */
    public synchronized int addAd(String mobile, int type, String coin, String currency, String payment, String premium, String min, String max) {
        JSONObject p = new JSONObject().fluentPut("type", type).fluentPut("coinname", coin).fluentPut("currency", currency)
                .fluentPut("payment", payment).fluentPut("bank_name", "bank".equals(payment) ? "Bank" : "")
                .fluentPut("premium", premium).fluentPut("min", min).fluentPut("max", max).fluentPut("location", "SG")
                .fluentPut("message", "").fluentPut("openid", openid(mobile)).fluentPut("token", token(mobile));
        JSONObject r = call("ad/newad", p);
        if (r.getIntValue("code") != 1) throw new IllegalArgumentException(r.getString("msg"));
        return r.getJSONObject("data").getIntValue("id");
    }

    /** Runs an API endpoint ("order/finishpayment") with plain parameters, as a client would. */
    public synchronized JSONObject call(String endpoint, Map<String, ?> params) {
        try {
            JSONObject r = api(endpoint, new JSONObject(new HashMap<>(params)), new HashMap<>());
            return r == null ? fail("Not found") : r;
        } catch (Auth e) {
            return fail(e.getMessage()).fluentPut("status", 401);
        }
    }

    /** The user sends a chat text on the order, as from the app's chat. */
    public synchronized void say(String orderId, String mobile, String text) {
        say(orders.get(orderId), openid(mobile), text);
    }

    /** The reports made on the order (order_id, openid, type, message, files), oldest first. */
    public synchronized List<JSONObject> reports(String orderId) {
        return reports.stream().filter(r -> r.get("order_id").equals(orderId)).collect(Collectors.toList());
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private synchronized MockResponse handle(RecordedRequest r) {
        String path = r.getPath(), query = "";
        int q = path.indexOf('?');
        if (q >= 0) {
            query = path.substring(q + 1);
            path = path.substring(0, q);
        }
        path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        lang = r.getHeader("Lang") == null ? "en-us" : r.getHeader("Lang");
        agent = r.getHeader("User-Agent") == null ? "" : r.getHeader("User-Agent");
        try {
            if (path.startsWith("/uploads/") && files.containsKey(path.substring(9)))
                return binary(path.endsWith(".png") ? "image/png" : "image/jpeg", files.get(path.substring(9)));
            for (Object o : seed.getJSONArray("banners")) {
                JSONObject b = (JSONObject) o;
                if (path.equals("/" + b.getString("bannerimage"))) return binary("image/png", png(b.getString("color")));
                if (path.equals(b.getString("url"))) return html(b.getString("title"), "<p>" + esc(b.getString("title")) + "</p>");
            }
            if (!path.startsWith("/api/v1/")) return new MockResponse().setResponseCode(404);
            String ep = path.substring(8);
            MockResponse page = page(ep, query);
            if (page != null) return page;
            JSONObject p = new JSONObject();
            Map<String, Wire.Part> parts = new HashMap<>();
            if ("POST".equals(r.getMethod())) {
                byte[] body = r.getBody().readByteArray();
                String ct = r.getHeader("Content-Type");
                if (ct != null && ct.startsWith("multipart/")) {
                    parts = Wire.multipart(body, ct);
                    Wire.Part d = parts.get("data");
                    p = params(d == null ? null : d.text());
                } else {
                    JSONObject outer = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                    p = params(outer == null ? null : outer.getString("data"));
                }
            }
            JSONObject res = api(ep, p, parts);
            if (res == null) return new MockResponse().setResponseCode(404);
            if (ep.equals("users/logout")) return text(200, "application/json; charset=utf-8", res.toJSONString());
            return text(200, "text/plain; charset=utf-8", Wire.encrypt(res.toJSONString()));
        } catch (Auth e) {
            return text(401, "application/json; charset=utf-8", fail(e.getMessage()).toJSONString())
                    .setHeader("relogin", Base64.getEncoder().encodeToString(e.getMessage().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return text(200, "text/plain; charset=utf-8", Wire.encrypt(fail("Bad request").toJSONString()));
            } catch (Exception x) {
                return new MockResponse().setResponseCode(400);
            }
        }
    }

    private JSONObject params(String data) throws Exception {
        if (data == null || data.isEmpty()) return new JSONObject();
        String text;
        try {
            text = Wire.decrypt(data);
        } catch (Exception e) {
            text = data;
        }
        JSONObject p = JSON.parseObject(text);
        if (p == null) return new JSONObject();
        Long ts = p.getLong("time_stamp");
        if (ts != null && !Wire.sign(p, ts).equals(p.getString("signature")))
            System.out.println("[otcserver] signature mismatch, accepted: " + p.keySet());
        return p;
    }

    private static MockResponse text(int code, String type, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(body);
    }

    private static MockResponse binary(String type, byte[] data) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(data));
    }

    private static MockResponse html(String title, String body) {
        return text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] png(String color) throws IOException {
        BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color == null ? "#1E5AA8" : color));
        g.fillRect(0, 0, 750, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The web pages the app opens in a WebView. */
    private MockResponse page(String ep, String query) {
        Map<String, String> q = new HashMap<>();
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        JSONObject u = users.get(q.get("openid"));
        switch (ep) {
            case "activity/inviting":
                return html("Invite friends", u == null ? "<p>Log in to get your invite code.</p>"
                        : "<p>Your invite code: <b>" + esc(u.getString("promotion_code")) + "</b></p><p>Friends join with this code when they register.</p>");
            case "users/kyccertificate":
                return html("KYC verification", "<p>" + (u == null ? "Identity documents are reviewed by the support team."
                        : "State: " + new String[]{"not submitted", "passed", "in progress", "failed"}[u.getIntValue("is_kyc") & 3]) + "</p>");
            case "candy/detail":
                return html("My account", u == null ? "<p>No rewards yet.</p>" : "<p>" + esc(u.getString("nickname")) + ": no rewards yet.</p>");
            default:
                return null;
        }
    }

    // ---- API -----------------------------------------------------------------------------------

    private JSONObject api(String ep, JSONObject p, Map<String, Wire.Part> parts) throws Auth {
        if (ep.startsWith("sms/") || ep.startsWith("email/")) return sendCode(ep);
        switch (ep) {
            case "appconfig": {
                JSONObject d = new JSONObject(new LinkedHashMap<>(cfg));
                d.put("time", now());
                return ok("", d);
            }
            case "gettime":
                return ok("", new JSONObject().fluentPut("time", now()));
            case "countrycode":
                return ok("", cfg.get("countryCode"));
            case "currency":
            case "payment":
                return ok("", cfg.get(ep));
            case "getticker":
                return ok("", seed.get("ticker"));
            case "version":
                return version();
            case "banner/banner": {
                JSONArray a = new JSONArray();
                for (Object o : seed.getJSONArray("banners")) {
                    JSONObject b = (JSONObject) o;
                    String url = b.getString("url");
                    a.add(new JSONObject().fluentPut("bannerimage", b.get("bannerimage")).fluentPut("title", b.get("title"))
                            .fluentPut("url", url == null || url.isEmpty() ? "" : base + url));
                }
                return ok("", a);
            }
            case "users/regist":
                return register(p);
            case "users/login":
                return login(p);
            case "users/forgetpassword": {
                JSONObject u = byMobile(s(p, "mobile"));
                if (u == null) return fail("This number is not registered");
                if (s(p, "password").length() < 6) return fail("The password needs at least 6 characters");
                if (!s(p, "password").equals(s(p, "repassword"))) return fail("The passwords do not match");
                if (!useCode(u.getString("mobile"), s(p, "pin_code"))) return fail("Wrong verification code");
                u.put("password", s(p, "password"));
                dropTokens(u);
                return ok("Password reset, please log in", null);
            }
            case "users/detail":
                if (s(p, "token").isEmpty()) return fail("Not logged in");
                return ok("", profile(auth(p), s(p, "token")));
            case "users/modifycapitalpassword": {
                JSONObject u = auth(p);
                if (s(p, "password").length() < 6) return fail("The fund password needs at least 6 characters");
                if (!useCode(u.getString("mobile"), s(p, "pin_code"))) return fail("Wrong verification code");
                u.put("capital_password", s(p, "password"));
                return ok("Fund password set", null);
            }
            case "users/modifypassword": {
                JSONObject u = auth(p);
                if (!u.getString("password").equals(s(p, "password"))) return fail("The current password is wrong");
                if (s(p, "newpassword").length() < 6) return fail("The password needs at least 6 characters");
                if (!s(p, "newpassword").equals(s(p, "repassword"))) return fail("The passwords do not match");
                u.put("password", s(p, "newpassword"));
                dropTokens(u);
                return ok("Password changed, please log in again", null);
            }
            case "users/logout":
                if (s(p, "openid").equals(tokens.get(s(p, "token")))) tokens.remove(s(p, "token"));
                return ok("Logged out", null);
            case "users/uploadportrait": {
                JSONObject u = auth(p);
                Wire.Part f = parts.get("portrait");
                if (f == null || f.data.length == 0) return fail("No image received");
                u.put("portrait", save(f));
                return ok("Portrait updated", null);
            }
            case "users/bindmail": {
                JSONObject u = auth(p);
                String mail = clean(s(p, "email")).trim();
                if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Enter a valid e-mail address");
                JSONObject other = byEmail(mail);
                if (other != null && other != u) return fail("This e-mail is bound to another account");
                if (!useCode(mail, s(p, "pin_code"))) return fail("Wrong verification code");
                u.fluentPut("email", mail).fluentPut("is_mail_verified", 1);
                return ok("E-mail bound", null);
            }
            case "users/certificate": {
                JSONObject u = auth(p);
                String name = clean(s(p, "name").isEmpty() ? s(p, "realname") : s(p, "name")), id = clean(s(p, "idcard"));
                if (name.isEmpty() || id.isEmpty()) return fail("Enter your name and ID number");
                if (parts.values().stream().filter(f -> f.filename != null).count() < 2) return fail("Add both sides of your ID");
                u.fluentPut("realname", name).fluentPut("idcard", id).fluentPut("nationality", clean(s(p, "nationality")));
                List<String> saved = new ArrayList<>();
                for (Wire.Part f : parts.values()) if (f.filename != null) saved.add(save(f));
                u.fluentPut("id_images", saved).fluentPut("is_certficated", 1);
                return ok("Real-name verification passed", null);
            }
            case "users/deposit":
            case "wallet/total": {
                JSONObject u = auth(p);
                JSONArray a = new JSONArray();
                for (Object c : cfg.getJSONArray("coinList")) {
                    JSONObject w = wallet(u, ((JSONObject) c).getString("name"));
                    a.add(new JSONObject().fluentPut("coinname", w.get("coinname")).fluentPut("available", d8(w.getBigDecimal("available")))
                            .fluentPut("frozen", d8(w.getBigDecimal("frozen"))).fluentPut("address", w.get("address"))
                            .fluentPut("account", u.get("openid")).fluentPut("create_time", w.get("create_time")).fluentPut("update_time", w.get("update_time")));
                }
                return ok("", a);
            }
            case "wallet/coming": {
                JSONObject u = auth(p);
                return ok("", page(history.stream().filter(h -> h.get("openid").equals(u.get("openid")) && h.getIntValue("type") == 1
                        && h.getString("coinname").equalsIgnoreCase(s(p, "coinname"))), p, h -> new JSONObject()
                        .fluentPut("amount", h.get("quantity")).fluentPut("coinname", h.get("coinname")).fluentPut("confirmations", h.get("confirmations"))
                        .fluentPut("txid", h.get("txid")).fluentPut("address", h.get("address")).fluentPut("create_time", h.get("create_time"))
                        .fluentPut("update_time", h.get("update_time"))));
            }
            case "wallet/trade":
                return statement(auth(p), p);
            case "users/withdraw":
                return withdraw(auth(p), p);
            case "ad/ads":
                return adList(p);
            case "ad/newad": {
                JSONObject u = auth(p);
                JSONObject ad = new JSONObject();
                String err = setAd(ad, p);
                if (err != null) return fail(err);
                int id = nextAd++;
                ad.fluentPut("id", id).fluentPut("_owner", u.get("openid")).fluentPut("status", 1).fluentPut("create_time", ad.get("update_time"));
                ads.put(id, ad);
                return ok("Ad published", new JSONObject().fluentPut("id", id));
            }
            case "ad/editad": {
                JSONObject ad = myAd(auth(p), p);
                if (ad == null) return fail("Ad not found");
                String err = setAd(ad, p);
                return err != null ? fail(err) : ok("Ad updated", null);
            }
            case "ad/myads": {
                JSONObject u = auth(p);
                int st = p.getIntValue("status");
                return ok("", page(ads.values().stream().filter(a -> a.get("_owner").equals(u.get("openid")) && !a.containsKey("_deleted")
                        && a.getIntValue("status") == st), p, this::adRow));
            }
            case "ad/changestatus": {
                JSONObject ad = myAd(auth(p), p);
                if (ad == null) return fail("Ad not found");
                int st = p.getIntValue("status") == 1 ? 1 : 0;
                ad.fluentPut("status", st).fluentPut("update_time", stamp());
                return ok(st == 1 ? "Ad republished" : "Ad ended", null);
            }
            case "ad/del": {
                JSONObject ad = myAd(auth(p), p);
                if (ad == null) return fail("Ad not found");
                if (orders.values().stream().anyMatch(o -> o.get("_ad").equals(ad.get("id")) && o.getIntValue("status") >= 1 && o.getIntValue("status") <= 2))
                    return fail("This ad has open orders");
                ad.put("_deleted", true);
                return ok("Ad deleted", null);
            }
            case "ad/getranking": {
                int type = p.getIntValue("type");
                BigDecimal prem = num(p.get("premium"));
                if (prem == null) prem = BigDecimal.ZERO;
                BigDecimal pr = prem;
                long n = ads.values().stream().filter(a -> active(a) && a.getIntValue("type") == type && a.getString("currency").equalsIgnoreCase(s(p, "currency"))
                        && a.getBigDecimal("premium").compareTo(pr) * (type == 1 ? 1 : -1) < 0).count();
                return ok("", new JSONObject().fluentPut("ranking", String.valueOf(n + 1)));
            }
            case "order/makeorder":
                return makeOrder(auth(p), p);
            case "order/myorders": {
                JSONObject u = auth(p);
                String me = u.getString("openid");
                if (!p.containsKey("order_status")) {
                    JSONObject o = orders.get(s(p, "id"));
                    if (o == null || !party(o, me)) return fail("Order not found");
                    return ok("", new JSONArray().fluentAdd(orderRow(o)));
                }
                int st = p.getIntValue("order_status");
                String ot = s(p, "order_type");
                return ok("", page(orders.values().stream().filter(o -> party(o, me) && bucket(o) == st
                        && (ot.isEmpty() || me.equals(o.get(ot.equals("1") ? "_buyer" : "_seller")))), p, this::orderRow));
            }
            case "order/orderswithpartner": {
                String me = auth(p).getString("openid"), him = s(p, "user_openid");
                return ok("", page(orders.values().stream().filter(o -> party(o, me) && party(o, him) && !me.equals(him)), p, this::orderRow));
            }
            case "order/cancelorder":
            case "order/finishpayment":
            case "order/releaseorder":
            case "order/commentorder":
                return orderStep(ep.substring(6), auth(p), p);
            case "order/reportorder": {
                JSONObject u = auth(p);
                JSONObject o = orders.get(s(p, "order_id"));
                if (o == null || !party(o, u.getString("openid"))) return fail("Order not found");
                if (s(p, "type").isEmpty()) return fail("Choose a reason");
                List<String> saved = new ArrayList<>();
                for (Wire.Part f : parts.values()) if (f.filename != null) saved.add(save(f));
                reports.add(new JSONObject().fluentPut("order_id", o.get("id")).fluentPut("openid", u.get("openid")).fluentPut("type", s(p, "type"))
                        .fluentPut("message", clean(s(p, "message"))).fluentPut("files", saved).fluentPut("create_time", stamp()));
                return ok("Report submitted", null);
            }
            case "relation/block":
            case "relation/trust": {
                JSONObject u = auth(p), him = users.get(s(p, "user_openid"));
                if (him == null) return fail("Unknown user");
                if (him == u) return fail("Not possible for your own account");
                Map<String, Long> rel = ep.endsWith("block") ? blocks : trusts;
                String key = u.get("openid") + " " + him.get("openid");
                if (p.getIntValue("status") == 1) rel.putIfAbsent(key, stamp());
                else rel.remove(key);
                return ok("", null);
            }
            case "relation/blocking":
            case "relation/trusting":
            case "relation/trusted": {
                JSONObject u = auth(p);
                String me = u.getString("openid");
                boolean mine = !ep.endsWith("trusted");
                List<JSONObject> rows = new ArrayList<>();
                for (Map.Entry<String, Long> e : (ep.endsWith("blocking") ? blocks : trusts).entrySet()) {
                    String[] k = e.getKey().split(" ");
                    if (k[mine ? 0 : 1].equals(me)) {
                        JSONObject x = users.get(k[mine ? 1 : 0]);
                        rows.add(stats(x, new JSONObject().fluentPut("nickname", x.get("nickname")).fluentPut("user_openid", x.get("openid"))
                                .fluentPut("portrait", x.get("portrait")).fluentPut("create_time", e.getValue()), me));
                    }
                }
                return ok("", page(rows.stream(), p, r -> r));
            }
            default:
                return null;
        }
    }

    private JSONObject sendCode(String ep) {
        String[] seg = ep.split("/");
        if (seg.length < 2 || seg[1].isEmpty()) return fail("Enter the number");
        String to = seg[1];
        if (ep.startsWith("email/")) {
            if (byEmail(to) != null) return fail("This e-mail is already bound");
        } else if (seg.length > 2 && byMobile(to) == null) {
            return fail("This number is not registered");
        } else if (seg.length == 2 && byMobile(to) != null) {
            return fail("This number is already registered");
        }
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(to, new String[]{code, String.valueOf(System.currentTimeMillis() + 600_000)});
        System.out.println("[otcserver] verification code for " + to + ": " + code);
        return ok("Verification code sent", null);
    }

    private boolean useCode(String to, String code) {
        String[] c = codes.get(to);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) return false;
        c[1] = "0";
        return true;
    }

    private JSONObject version() {
        JSONObject a = seed.getJSONObject("android");
        Matcher m = Pattern.compile("^[^/(]*/([0-9][0-9.]*)").matcher(agent);
        if (!m.find() || compare(a.getString("last_version"), m.group(1)) <= 0) return ok("", new JSONObject());
        JSONObject d = new JSONObject(new LinkedHashMap<>(a));
        return ok("", new JSONObject().fluentPut("android", d));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private JSONObject register(JSONObject p) {
        String mobile = s(p, "mobile"), pw = s(p, "password"), name = clean(s(p, "username")).trim();
        if (mobile.isEmpty()) return fail("Enter the mobile number");
        if (byMobile(mobile) != null) return fail("This number is already registered");
        if (pw.length() < 6) return fail("The password needs at least 6 characters");
        if (!pw.equals(s(p, "repassword"))) return fail("The passwords do not match");
        if (!useCode(mobile, s(p, "pin_code"))) return fail("Wrong verification code");
        JSONObject u = newUser(mobile, pw, name.isEmpty() ? "user" + mobile.substring(Math.max(0, mobile.length() - 4)) : name);
        return ok("Registered", new JSONObject().fluentPut("promotion_code", u.get("promotion_code"))
                .fluentPut("regist_reward", seed.get("regist_reward")).fluentPut("telegram", seed.get("telegram")));
    }

    private JSONObject login(JSONObject p) {
        JSONObject u = byMobile(s(p, "username"));
        if (u == null) return fail("Unknown account");
        if (!u.getString("password").equals(s(p, "password"))) return fail("Wrong password");
        if (!useCode(u.getString("mobile"), s(p, "verify"))) return fail("Wrong verification code");
        return ok("Logged in", profile(u, newToken(u)));
    }

    private JSONObject profile(JSONObject u, String token) {
        JSONObject d = new JSONObject();
        for (String k : new String[]{"openid", "mobile", "nickname", "email", "portrait", "promotion_code", "introduction", "lang",
                "is_mobile_verified", "is_mail_verified", "is_certficated", "is_kyc"})
            d.put(k, u.get(k));
        d.fluentPut("username", u.get("nickname")).fluentPut("token", token).fluentPut("is_set_capital_password", u.containsKey("capital_password") ? 1 : 0)
                .fluentPut("inviting_num", 0).fluentPut("reward_num", 0).fluentPut("regist_reward", seed.get("regist_reward"))
                .fluentPut("link", base + "/api/v1/activity/inviting?openid=" + u.get("openid"));
        return stats(u, d, null);
    }

    /** A user's public trade stats; with a viewer also the relation between the two. */
    private JSONObject stats(JSONObject u, JSONObject d, String viewer) {
        String id = u.getString("openid");
        int rated = u.getIntValue("_rated");
        d.fluentPut("total_trade_times", u.getIntValue("_trades")).fluentPut("total_trade_volume", u.getBigDecimal("_volume").stripTrailingZeros().toPlainString())
                .fluentPut("total_praise_rate", rated == 0 ? 0 : Math.round(100.0 * u.getIntValue("_good") / rated))
                .fluentPut("total_trusted_people", trusts.keySet().stream().filter(k -> k.endsWith(" " + id)).count())
                .fluentPut("total_blocked_people", blocks.keySet().stream().filter(k -> k.endsWith(" " + id)).count());
        if (viewer != null)
            d.fluentPut("trade_times_with_him", orders.values().stream().filter(o -> party(o, id) && party(o, viewer) && o.getIntValue("status") >= 3).count())
                    .fluentPut("trust_this_one", trusts.containsKey(viewer + " " + id) ? 1 : 0)
                    .fluentPut("block_this_one", blocks.containsKey(viewer + " " + id) ? 1 : 0);
        return d;
    }

    // ---- ads -----------------------------------------------------------------------------------

    private String setAd(JSONObject ad, JSONObject p) {
        JSONObject coin = coin(s(p, "coinname"));
        String cur = s(p, "currency").toUpperCase(), pay = s(p, "payment");
        BigDecimal prem = num(p.get("premium")), min = num(p.get("min")), max = num(p.get("max"));
        if (coin == null) return "Choose a coin";
        if (!cfg.getJSONObject("currency").containsKey(cur) || !cfg.getJSONObject("rates").containsKey(cur)) return "Choose a currency";
        if (!cfg.getJSONObject("payment").containsKey(pay)) return "Choose a payment method";
        if (pay.equals("bank") && s(p, "bank_name").trim().isEmpty()) return "Enter the bank name";
        if (prem == null || prem.compareTo(new BigDecimal("-100")) <= 0) return "Enter the price";
        if (min == null || max == null || min.signum() <= 0 || min.compareTo(max) > 0) return "Check the amount limits";
        BigDecimal low = num(p.get("lowest_price")), high = num(p.get("highest_price"));
        ad.fluentPut("type", p.getIntValue("type") == 1 ? 1 : 0).fluentPut("coinname", coin.getString("name")).fluentPut("currency", cur)
                .fluentPut("location", s(p, "location").toUpperCase()).fluentPut("payment", pay).fluentPut("bank_name", clean(s(p, "bank_name")))
                .fluentPut("premium", prem).fluentPut("min", min).fluentPut("max", max).fluentPut("message", clean(s(p, "message")))
                .fluentPut("has_id_verified", p.getIntValue("has_id_verified")).fluentPut("has_mobile_verified", p.getIntValue("has_mobile_verified"))
                .fluentPut("has_trusted", p.getIntValue("has_trusted")).fluentPut("lowest_price", low == null ? BigDecimal.ZERO : low)
                .fluentPut("highest_price", high == null ? BigDecimal.ZERO : high).fluentPut("update_time", stamp());
        return null;
    }

    private JSONObject myAd(JSONObject u, JSONObject p) {
        JSONObject ad = ads.get(p.getIntValue("id"));
        return ad == null || ad.containsKey("_deleted") || !ad.get("_owner").equals(u.get("openid")) ? null : ad;
    }

    private static boolean active(JSONObject ad) {
        return ad.getIntValue("status") == 1 && !ad.containsKey("_deleted");
    }

    /** The ad's price now: ticker x rate x (1 + premium %), 2 decimals. */
    private BigDecimal price(JSONObject ad) {
        return seed.getJSONObject("ticker").getBigDecimal(ad.getString("coinname"))
                .multiply(cfg.getJSONObject("rates").getBigDecimal(ad.getString("currency")))
                .multiply(BigDecimal.ONE.add(ad.getBigDecimal("premium").movePointLeft(2))).setScale(2, RoundingMode.HALF_UP);
    }

    /** An ad as its owner sees it (ad/myads): stored type, 1 sells coin. */
    private JSONObject adRow(JSONObject ad) {
        JSONObject r = new JSONObject();
        for (Map.Entry<String, Object> e : ad.entrySet()) if (!e.getKey().startsWith("_")) r.put(e.getKey(), e.getValue());
        return r.fluentPut("offerAttr", price(ad)).fluentPut("payment_trans", trans("payment", ad.getString("payment")))
                .fluentPut("location_trans", trans("countryCode", ad.getString("location"))).fluentPut("currency_trans", trans("currency", ad.getString("currency")));
    }

    /** An ad as a taker sees it (ad/ads): type 0 = the viewer buys, with the advertiser's stats. */
    private JSONObject marketRow(JSONObject ad, String viewer) {
        JSONObject u = users.get(ad.getString("_owner"));
        boolean sale = ad.getIntValue("type") == 1;
        BigDecimal high = ad.getBigDecimal("highest_price");
        JSONObject r = adRow(ad).fluentPut("type", sale ? 0 : 1).fluentPut("ts", now())
                .fluentPut("lowest_price", sale ? ad.get("lowest_price") : 0).fluentPut("highest_price", sale ? 0 : high.signum() > 0 ? high : NO_CEILING)
                .fluentPut("username", u.get("nickname")).fluentPut("user_openid", u.get("openid")).fluentPut("portrait", u.get("portrait"))
                .fluentPut("is_certficated", u.get("is_certficated"));
        return stats(u, r, viewer == null ? "" : viewer);
    }

    private JSONObject adList(JSONObject p) throws Auth {
        String viewer = s(p, "token").isEmpty() ? null : auth(p).getString("openid");
        if (p.containsKey("id")) {
            JSONObject ad = ads.get(p.getIntValue("id"));
            if (ad == null || ad.containsKey("_deleted")) return fail("This ad no longer exists").fluentPut("data", new JSONArray());
            return ok("", new JSONArray().fluentAdd(marketRow(ad, viewer)));
        }
        if (p.containsKey("user_openid")) {
            String him = s(p, "user_openid");
            return ok("", page(ads.values().stream().filter(a -> active(a) && a.get("_owner").equals(him)), p, a -> marketRow(a, viewer)));
        }
        int type = p.getIntValue("type");
        String cur = s(p, "currency"), pay = s(p, "payment");
        BigDecimal amount = num(p.get("min"));
        Long ts = p.getLong("ts");
        List<JSONObject> rows = ads.values().stream().filter(a -> active(a) && a.getIntValue("type") == type
                && a.getString("coinname").equalsIgnoreCase(s(p, "coinname")) && (cur.isEmpty() || a.getString("currency").equalsIgnoreCase(cur))
                && (pay.isEmpty() || a.getString("payment").equals(pay))
                && (amount == null || a.getBigDecimal("min").compareTo(amount) <= 0 && a.getBigDecimal("max").compareTo(amount) >= 0)
                && (viewer == null || !a.get("_owner").equals(viewer) && !blocks.containsKey(viewer + " " + a.get("_owner")))
                && (ts == null || a.getLongValue("create_time") <= ts))
                .sorted(Comparator.comparing((JSONObject a) -> price(a).multiply(new BigDecimal(type == 1 ? 1 : -1)))
                        .thenComparing(a -> a.getLongValue("create_time")))
                .skip(Math.max(0, p.getIntValue("start"))).limit(length(p)).map(a -> marketRow(a, viewer)).collect(Collectors.toList());
        return ok("", new JSONArray(new ArrayList<>(rows)));
    }

    // ---- orders --------------------------------------------------------------------------------

    private JSONObject makeOrder(JSONObject u, JSONObject p) {
        String me = u.getString("openid");
        JSONObject ad = ads.get(p.getIntValue("id"));
        if (ad == null || !active(ad)) return fail("This ad is no longer available");
        String maker = ad.getString("_owner");
        if (maker.equals(me)) return fail("You cannot trade on your own ad");
        if (blocks.containsKey(me + " " + maker) || blocks.containsKey(maker + " " + me)) return fail("You cannot trade with this user");
        BigDecimal amount = num(p.get("amount"));
        if (amount == null || amount.compareTo(ad.getBigDecimal("min")) < 0 || amount.compareTo(ad.getBigDecimal("max")) > 0)
            return fail("The amount must be between " + ad.getBigDecimal("min").toPlainString() + " and " + ad.getBigDecimal("max").toPlainString());
        boolean sale = ad.getIntValue("type") == 1;
        BigDecimal offer = price(ad), low = ad.getBigDecimal("lowest_price"), high = ad.getBigDecimal("highest_price");
        if (sale && low.signum() > 0 && offer.compareTo(low) < 0) return fail("The price is below the seller's lowest price");
        if (!sale && high.signum() > 0 && offer.compareTo(high) > 0) return fail("The price is above the buyer's highest price");
        BigDecimal q = amount.divide(offer, 8, RoundingMode.DOWN);
        if (q.signum() <= 0) return fail("The amount is too small");
        String seller = sale ? maker : me, buyer = sale ? me : maker;
        JSONObject w = wallet(users.get(seller), ad.getString("coinname"));
        if (w.getBigDecimal("available").compareTo(q) < 0)
            return fail(seller.equals(me) ? "Insufficient balance" : "The advertiser's balance is too low");
        w.fluentPut("available", w.getBigDecimal("available").subtract(q)).fluentPut("frozen", w.getBigDecimal("frozen").add(q)).fluentPut("update_time", stamp());
        String id = String.valueOf(nextOrder++);
        long t = stamp();
        BigDecimal fee = q.multiply(new BigDecimal(coin(ad.getString("coinname")).getString("trade_cost"))).setScale(8, RoundingMode.HALF_UP);
        JSONObject o = new JSONObject().fluentPut("id", id).fluentPut("coinname", ad.get("coinname")).fluentPut("offer", offer).fluentPut("amount", amount)
                .fluentPut("currency", ad.get("currency")).fluentPut("quantity", d8(q)).fluentPut("service_fee", d8(fee)).fluentPut("status", 1)
                .fluentPut("create_time", t).fluentPut("update_time", t).fluentPut("has_user_comment", 0).fluentPut("has_partner_comment", 0)
                .fluentPut("ad_type", ad.get("type")).fluentPut("payment", ad.get("payment")).fluentPut("payment_trans", trans("payment", ad.getString("payment")))
                .fluentPut("message", ad.get("message")).fluentPut("_ad", ad.get("id")).fluentPut("_taker", me).fluentPut("_maker", maker)
                .fluentPut("_seller", seller).fluentPut("_buyer", buyer);
        orders.put(id, o);
        notice(o, "New order " + id);
        return ok("", new JSONObject().fluentPut("order_id", id));
    }

    private JSONObject orderStep(String step, JSONObject u, JSONObject p) {
        String me = u.getString("openid");
        JSONObject o = orders.get(s(p, "id"));
        if (o == null || !party(o, me)) return fail("Order not found");
        int st = o.getIntValue("status");
        BigDecimal q = new BigDecimal(o.getString("quantity"));
        String coin = o.getString("coinname"), id = o.getString("id");
        JSONObject seller = users.get(o.getString("_seller")), buyer = users.get(o.getString("_buyer"));
        JSONObject sw = wallet(seller, coin);
        switch (step) {
            case "cancelorder":
                if (buyer != u) return fail("Only the buyer can cancel the order");
                if (st != 1) return fail("This order can no longer be cancelled");
                sw.fluentPut("frozen", sw.getBigDecimal("frozen").subtract(q)).fluentPut("available", sw.getBigDecimal("available").add(q)).fluentPut("update_time", stamp());
                o.put("status", 0);
                notice(o, "Order " + id + " was cancelled by the buyer");
                return done(o, "Order cancelled");
            case "finishpayment":
                if (buyer != u) return fail("Only the buyer can mark the order as paid");
                if (st != 1) return fail("This order is not waiting for payment");
                o.put("status", 2);
                notice(o, "The buyer has paid order " + id + ", please release the coin");
                return done(o, "Marked as paid");
            case "releaseorder": {
                if (seller != u) return fail("Only the seller can release the coin");
                if (st != 2) return fail("This order is not waiting for release");
                if (!u.containsKey("capital_password")) return fail("Set a fund password first");
                if (!u.getString("capital_password").equals(s(p, "password"))) return fail("Wrong fund password");
                JSONObject bw = wallet(buyer, coin);
                sw.fluentPut("frozen", sw.getBigDecimal("frozen").subtract(q)).fluentPut("update_time", stamp());
                bw.fluentPut("available", bw.getBigDecimal("available").add(q)).fluentPut("update_time", stamp());
                record(seller, coin, 4, q, BigDecimal.ZERO, "");
                record(buyer, coin, 3, q, BigDecimal.ZERO, "");
                BigDecimal vol = q.multiply(seed.getJSONObject("ticker").getBigDecimal(coin))
                        .divide(seed.getJSONObject("ticker").getBigDecimal("btc"), 4, RoundingMode.HALF_UP);
                for (JSONObject x : new JSONObject[]{seller, buyer})
                    x.fluentPut("_trades", x.getIntValue("_trades") + 1).fluentPut("_volume", x.getBigDecimal("_volume").add(vol));
                o.put("status", 3);
                notice(o, "The seller released the coin of order " + id);
                return done(o, "Coin released");
            }
            default: {
                if (st != 3) return fail("This order cannot be rated now");
                int c = p.getIntValue("comment");
                if (c < 1 || c > 3) return fail("Choose a rating");
                boolean taker = me.equals(o.get("_taker"));
                String key = taker ? "has_user_comment" : "has_partner_comment";
                if (o.getIntValue(key) == 1) return fail("You have already rated this order");
                JSONObject him = users.get(o.getString(taker ? "_maker" : "_taker"));
                him.fluentPut("_rated", him.getIntValue("_rated") + 1).fluentPut("_good", him.getIntValue("_good") + (c == 3 ? 1 : 0));
                o.put(key, 1);
                if (o.getIntValue("has_user_comment") + o.getIntValue("has_partner_comment") == 2) o.put("status", 4);
                notice(o, u.getString("nickname") + " rated order " + id);
                return done(o, "Thank you for the rating");
            }
        }
    }

    private JSONObject done(JSONObject o, String msg) {
        o.put("update_time", stamp());
        return ok(msg, null);
    }

    private static boolean party(JSONObject o, String openid) {
        return openid != null && (openid.equals(o.get("_taker")) || openid.equals(o.get("_maker")));
    }

    /** The order lists' tabs: 1 ongoing (unpaid, paid, released), 0 finished (cancelled, completed). */
    private static int bucket(JSONObject o) {
        int s = o.getIntValue("status");
        return s >= 1 && s <= 3 ? 1 : 0;
    }

    private JSONObject orderRow(JSONObject o) {
        JSONObject r = new JSONObject(), t = users.get(o.getString("_taker")), m = users.get(o.getString("_maker"));
        for (Map.Entry<String, Object> e : o.entrySet()) if (!e.getKey().startsWith("_")) r.put(e.getKey(), e.getValue());
        return r.fluentPut("login_user_openid", t.get("openid")).fluentPut("login_user_nickname", t.get("nickname")).fluentPut("login_user_portrait", t.get("portrait"))
                .fluentPut("ad_user_id", m.get("openid")).fluentPut("ad_user_nickname", m.get("nickname")).fluentPut("ad_user_portrait", m.get("portrait"));
    }

    // ---- wallet --------------------------------------------------------------------------------

    private JSONObject wallet(JSONObject u, String coin) {
        return u.getJSONObject("_wallets").getJSONObject(coin(coin).getString("name"));
    }

    private void record(JSONObject u, String coin, int type, BigDecimal q, BigDecimal fee, String address) {
        long t = stamp();
        history.add(new JSONObject().fluentPut("openid", u.get("openid")).fluentPut("coinname", coin).fluentPut("type", type).fluentPut("quantity", d8(q))
                .fluentPut("fee", d8(fee)).fluentPut("txid", type <= 2 ? hex(32) : "").fluentPut("address", address)
                .fluentPut("confirmations", coin(coin).get("deposit_times")).fluentPut("create_time", t).fluentPut("update_time", t));
    }

    private JSONObject statement(JSONObject u, JSONObject p) {
        int year = p.getIntValue("year"), month = p.getIntValue("month");
        String type = s(p, "type");
        List<JSONObject> rows = history.stream().filter(h -> h.get("openid").equals(u.get("openid")) && h.getString("coinname").equalsIgnoreCase(s(p, "coinname"))
                && in(h.getLongValue("create_time"), year, month)).collect(Collectors.toList());
        BigDecimal gain = BigDecimal.ZERO, send = BigDecimal.ZERO;
        for (JSONObject h : rows) {
            int t = h.getIntValue("type");
            if (t == 2 || t == 4 || t == 6) send = send.add(h.getBigDecimal("quantity"));
            else gain = gain.add(h.getBigDecimal("quantity"));
        }
        JSONArray list = page(rows.stream().filter(h -> type.isEmpty() || h.getString("type").equals(type)), p, h -> new JSONObject()
                .fluentPut("coinname", h.get("coinname")).fluentPut("type", h.get("type")).fluentPut("quantity", h.get("quantity"))
                .fluentPut("txid", h.get("txid")).fluentPut("fee", h.get("fee")).fluentPut("create_time", h.get("create_time"))
                .fluentPut("update_time", h.get("update_time")));
        return ok("", new JSONObject().fluentPut("gain", gain.stripTrailingZeros().toPlainString()).fluentPut("send", send.stripTrailingZeros().toPlainString()).fluentPut("list", list));
    }

    private static boolean in(long seconds, int year, int month) {
        LocalDateTime d = LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault());
        return d.getYear() == year && d.getMonthValue() == month;
    }

    private JSONObject withdraw(JSONObject u, JSONObject p) {
        JSONObject coin = coin(s(p, "coinname"));
        if (coin == null) return fail("Choose a coin");
        String address = clean(s(p, "address")).trim();
        BigDecimal q = num(p.get("quantity")), fee = new BigDecimal(coin.getString("withdraw_cost"));
        JSONObject w = wallet(u, coin.getString("name"));
        if (address.isEmpty()) return fail("Enter the address");
        if (q == null || q.signum() <= 0) return fail("Enter the amount");
        if (q.compareTo(w.getBigDecimal("available")) > 0) return fail("Insufficient balance");
        if (q.compareTo(fee) <= 0) return fail("The amount must be more than the fee " + fee.toPlainString());
        if (!u.containsKey("capital_password")) return fail("Set a fund password first");
        if (!u.getString("capital_password").equals(s(p, "capital_password"))) return fail("Wrong fund password");
        w.fluentPut("available", w.getBigDecimal("available").subtract(q)).fluentPut("update_time", stamp());
        record(u, coin.getString("name"), 2, q, fee, address);
        return ok("Withdrawal submitted", null);
    }

    // ---- chat ----------------------------------------------------------------------------------

    private class Chat extends WebSocketListener {
        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (OtcServer.this) {
                JSONObject m = JSON.parseObject(text);
                if ("login".equals(m.getString("type"))) login(ws, m.getJSONObject("data"));
                else if ("text".equals(m.getString("type"))) text(ws, m);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1001, null);
            drop(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response r) {
            drop(ws);
        }

        private void drop(WebSocket ws) {
            synchronized (OtcServer.this) {
                sockets.removeIf(s -> s[0] == ws);
            }
        }
    }

    private void login(WebSocket ws, JSONObject d) {
        String me = d == null ? null : tokens.get(s(d, "token"));
        JSONObject o = d == null ? null : orders.get(s(d, "order_id"));
        if (me == null || !me.equals(s(d, "openid")) || o == null || !party(o, me)) {
            ws.send(new JSONObject().fluentPut("type", "login").fluentPut("status", 401).toJSONString());
            return;
        }
        sockets.add(new Object[]{ws, me, o.getString("id")});
        ws.send(new JSONObject().fluentPut("type", "login").fluentPut("status", 200).toJSONString());
        JSONArray h = new JSONArray(chats.stream().filter(c -> c.get("order_id").equals(o.get("id"))).collect(Collectors.toList()));
        if (!h.isEmpty()) ws.send(new JSONObject().fluentPut("type", "history").fluentPut("data", h).toJSONString());
    }

    private void text(WebSocket ws, JSONObject m) {
        Object[] s = sockets.stream().filter(x -> x[0] == ws).findFirst().orElse(null);
        JSONObject o = s == null ? null : orders.get((String) s[2]);
        boolean sent = o != null && say(o, (String) s[1], s(m, "data"));
        ws.send(new JSONObject().fluentPut("type", "text").fluentPut("status", sent ? 200 : 400).fluentPut("extras", m.get("extras")).toJSONString());
    }

    private boolean say(JSONObject o, String from, String text) {
        String msg = clean(text == null ? "" : text);
        if (o == null || !party(o, from) || o.getIntValue("status") == 0 || msg.trim().isEmpty()) return false;
        String to = from.equals(o.get("_taker")) ? o.getString("_maker") : o.getString("_taker");
        chats.add(chat(o, "text", from, to, msg));
        push(o, to, new JSONObject().fluentPut("type", "text").fluentPut("data", msg));
        return true;
    }

    /** Tells both parties of an order that it changed: stored for the history and pushed to open sockets. */
    private void notice(JSONObject o, String text) {
        for (String to : new String[]{o.getString("_taker"), o.getString("_maker")}) {
            chats.add(chat(o, "notice", "system", to, text));
            push(o, to, new JSONObject().fluentPut("type", "notice").fluentPut("openid", to).fluentPut("data", text));
        }
    }

    private JSONObject chat(JSONObject o, String type, String from, String to, String msg) {
        long t = stamp();
        return new JSONObject().fluentPut("id", nextMsg++).fluentPut("order_id", o.get("id")).fluentPut("type", type).fluentPut("from", from)
                .fluentPut("to", to).fluentPut("msg", msg).fluentPut("create_time", t).fluentPut("update_time", t);
    }

    private void push(JSONObject o, String to, JSONObject m) {
        for (Object[] s : sockets)
            if (s[1].equals(to) && s[2].equals(o.get("id"))) ((WebSocket) s[0]).send(m.toJSONString());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private JSONObject newUser(String mobile, String password, String nickname) {
        long t = stamp();
        JSONObject wallets = new JSONObject();
        for (Object c : cfg.getJSONArray("coinList")) {
            String name = ((JSONObject) c).getString("name");
            wallets.put(name, new JSONObject().fluentPut("coinname", name).fluentPut("available", BigDecimal.ZERO).fluentPut("frozen", BigDecimal.ZERO)
                    .fluentPut("address", name.equals("btc") ? "bc1q" + hex(19) : "0x" + hex(20)).fluentPut("create_time", t).fluentPut("update_time", t));
        }
        JSONObject u = new JSONObject().fluentPut("openid", "u" + hex(8)).fluentPut("mobile", mobile).fluentPut("password", password)
                .fluentPut("nickname", nickname).fluentPut("email", "").fluentPut("portrait", "").fluentPut("introduction", "").fluentPut("lang", lang)
                .fluentPut("is_mobile_verified", 1).fluentPut("is_mail_verified", 0).fluentPut("is_certficated", 0).fluentPut("is_kyc", 0)
                .fluentPut("promotion_code", hex(3).toUpperCase()).fluentPut("create_time", t).fluentPut("_volume", BigDecimal.ZERO)
                .fluentPut("_wallets", wallets);
        users.put(u.getString("openid"), u);
        return u;
    }

    private String newToken(JSONObject u) {
        String t = hex(16);
        tokens.put(t, u.getString("openid"));
        return t;
    }

    private void dropTokens(JSONObject u) {
        tokens.values().removeIf(v -> v.equals(u.get("openid")));
    }

    private JSONObject auth(JSONObject p) throws Auth {
        String id = tokens.get(s(p, "token"));
        if (id == null || !id.equals(s(p, "openid")))
            throw new Auth(s(p, "token").isEmpty() ? "Please log in first" : "Your login has expired, please log in again");
        return users.get(id);
    }

    private JSONObject byMobile(String mobile) {
        return users.values().stream().filter(u -> u.getString("mobile").equals(mobile)).findFirst().orElse(null);
    }

    private JSONObject byEmail(String mail) {
        return users.values().stream().filter(u -> u.getString("email").equalsIgnoreCase(mail)).findFirst().orElse(null);
    }

    private JSONObject coin(String name) {
        for (Object c : cfg.getJSONArray("coinList"))
            if (((JSONObject) c).getString("name").equalsIgnoreCase(name)) return (JSONObject) c;
        return null;
    }

    private String trans(String map, String key) {
        JSONObject e = cfg.getJSONObject(map).getJSONObject(key);
        return e == null ? key : e.getString("lang");
    }

    private String save(Wire.Part f) {
        String ext = f.filename != null && f.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        String name = hex(8) + ext;
        files.put(name, f.data);
        return name;
    }

    /** Newest first; a create_time cursor gives the rows strictly older, otherwise start is an offset. */
    private JSONArray page(Stream<JSONObject> rows, JSONObject p, Function<JSONObject, JSONObject> map) {
        Long cursor = p.getLong("create_time");
        Predicate<JSONObject> older = r -> cursor == null || r.getLongValue("create_time") < cursor;
        return new JSONArray(new ArrayList<>(rows.filter(older).sorted(Comparator.comparingLong((JSONObject r) -> -r.getLongValue("create_time")))
                .skip(cursor == null ? Math.max(0, p.getIntValue("start")) : 0).limit(length(p)).map(map).collect(Collectors.toList())));
    }

    private static int length(JSONObject p) {
        int n = p.getIntValue("length");
        return n > 0 ? n : 10;
    }

    private long now() {
        return Math.max(System.currentTimeMillis() / 1000, clock);
    }

    /** A creation time: the clock in seconds, distinct for each record so time cursors page exactly. */
    private long stamp() {
        clock = Math.max(System.currentTimeMillis() / 1000, clock + 1);
        return clock;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", rnd.nextInt(256)));
        return sb.toString();
    }

    private static String s(JSONObject p, String k) {
        String v = p.getString(k);
        return v == null ? "" : v;
    }

    /** The leading number of a value ("0.5BTC" gives 0.5), or null. */
    private static BigDecimal num(Object v) {
        Matcher m = NUMBER.matcher(v == null ? "" : v.toString().trim());
        return m.lookingAt() ? new BigDecimal(m.group()) : null;
    }

    private static String d8(BigDecimal v) {
        return v.setScale(8, RoundingMode.HALF_UP).toPlainString();
    }

    /** User text goes out inside JSON that the app unescapes as a whole: no quotes, backslashes or control characters. */
    private static String clean(String s) {
        return s.replace('"', '\'').replace('\\', '/').replaceAll("[\\x00-\\x1f]", " ");
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject r = new JSONObject().fluentPut("code", 1).fluentPut("msg", msg);
        return data == null ? r : r.fluentPut("data", data);
    }

    private static JSONObject fail(String msg) {
        return new JSONObject().fluentPut("code", 0).fluentPut("msg", msg);
    }
}
