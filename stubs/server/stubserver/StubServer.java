// Stand-in for the SDK's servers (safeapi.gamehost.example, api.gamesdk.example, gserver.game-sdk.example,
// pay.example, center.gamestudio.example): an HTTPS server on 127.0.0.1:443 answering from a little
// in-memory state. Switches: stubs/server/settings.properties.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request passes through handle, which logs its merged parameters and then has answer reply
 * from the users, orders and settings maps, wrapped by ok or err as JSON with a code plus a result
 * or reason. Tests drive it through start, set, reset, requests, lastParams and await. When a
 * sandbox loader has its own copy of this class, HOME points at the system loader's copy and those
 * calls are forwarded there by reflection, so every copy shares one server and one state. Users
 * are found by scanning for a bind, name or token.
 */
public final class StubServer {
    private static final String SETTINGS = "stubs/server/settings.properties";
    /** The copy on the system class loader when this one is a Robolectric sandbox's: it holds the server and state. */
    private static final Class<?> HOME = home();

    private static HttpsServer server;
    private static final Properties settings = new Properties();
    private static final List<Object[]> log = new ArrayList<Object[]>();
    private static final Map<String, User> users = new LinkedHashMap<String, User>();
    private static final Map<String, Order> orders = new HashMap<String, Order>();
    private static int userSeq, orderSeq;

    static {
        // Only the home copy reads settings, since a forwarding copy never uses its own maps.
        if (HOME == null) loadSettings();
    }

    private static class User {
        String uid, shortUid, name, pwd, token = "", email, fbId, birthday, pi;
        boolean fresh = true;
        Integer egpoint;
        final Map<String, String> binds = new LinkedHashMap<String, String>();
    }

    private static class Order {
        String id, uid, goods, price, googleId;
        int status;
    }

    /** Starts the server once per JVM (idempotent). */
    public static synchronized void start() {
        if (HOME != null) {
            fwd("start");
            return;
        }
        if (server != null) return;
        final Exception[] failed = new Exception[1];
        // Started from a daemon thread, so the server's own threads are daemons too.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    InputStream in = new FileInputStream("target/stub-tls.p12");
                    ks.load(in, "stubpass".toCharArray());
                    in.close();
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(ks, "stubpass".toCharArray());
                    SSLContext ssl = SSLContext.getInstance("TLS");
                    ssl.init(kmf.getKeyManagers(), null, null);
                    // Binds to whatever address this host name resolves to locally, so start fails
                    // if it does not resolve.
                    HttpsServer s = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("safeapi.gamehost.example"), 443), 0);
                    s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread w = new Thread(r, "stub-server");
                        w.setDaemon(true);
                        return w;
                    }));
                    s.createContext("/", ex -> handle(ex));
                    s.start();
                    // server is set only after a successful start, so a failed start can be tried
                    // again.
                    server = s;
                } catch (Exception e) {
                    failed[0] = e;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            // Joining makes start return only once the server listens or failed[0] holds the
            // cause.
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failed[0] != null) throw new IllegalStateException("stub server did not start", failed[0]);
    }

    /** Changes one switch of settings.properties until the next reset(). */
    public static void set(String key, String value) {
        if (HOME != null) {
            fwd("set", key, value);
            return;
        }
        synchronized (StubServer.class) {
            settings.setProperty(key, value);
        }
    }

    /** Forgets every account, order and recorded request, and reloads settings.properties. */
    public static void reset() {
        if (HOME != null) {
            fwd("reset");
            return;
        }
        synchronized (StubServer.class) {
            users.clear();
            orders.clear();
            loadSettings();
        }
        synchronized (log) {
            log.clear();
        }
    }

    /** The parameters of each request whose path ends with the given one, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> requests(String path) {
        if (HOME != null) return (List<Map<String, String>>) fwd("requests", path);
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        synchronized (log) {
            for (Object[] r : log) {
                // Matching is by suffix, so "/login/eg" finds requests to "/gameusersdk/login/eg".
                if (((String) r[0]).endsWith(path)) out.add((Map<String, String>) r[1]);
            }
        }
        return out;
    }

    /** The parameters of the last request whose path ends with the given one, or null. */
    public static Map<String, String> lastParams(String path) {
        List<Map<String, String>> all = requests(path);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Like lastParams, waiting up to timeoutMs for such a request to arrive. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> await(String path, long timeoutMs) {
        if (HOME != null) return (Map<String, String>) fwd("await", path, timeoutMs);
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (log) {
            Map<String, String> p;
            // lastParams takes the log lock again, which Java allows; log.wait releases it, so
            // handle can append and notifyAll, which wakes this loop to check again.
            while ((p = lastParams(path)) == null && System.currentTimeMillis() < end) {
                try {
                    log.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return p;
        }
    }

    private static Class<?> home() {
        try {
            Class<?> c = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            // The same Class object means this copy is the home one, so HOME stays null and
            // nothing is forwarded.
            return c == StubServer.class ? null : c;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object fwd(String name, Object... args) {
        try {
            for (Method m : HOME.getMethods()) {
                // Takes the first public method with this name and argument count; await's long
                // timeout arrives boxed and invoke unboxes it.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void loadSettings() {
        settings.clear();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(SETTINGS), StandardCharsets.UTF_8)) {
            settings.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + SETTINGS, e);
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = new LinkedHashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            // The request is logged before it is answered, so even one that fails shows up in
            // requests and wakes await.
            synchronized (log) {
                log.add(new Object[]{path, p});
                log.notifyAll();
            }
            Object a;
            // The class lock is shared with set and reset, so answers never see half-changed
            // state; any exception becomes code -1.
            synchronized (StubServer.class) {
                try {
                    a = answer(path, p);
                } catch (Exception e) {
                    a = err(-1, "server error: " + e);
                }
            }
            int status = 200;
            String type = "application/json; charset=utf-8";
            // A null answer means no case matched, giving 404 and code -2; a String beginning with
            // "<" is a page from page.
            if (a == null) {
                status = 404;
                a = err(-2, "unknown endpoint " + path);
            } else if (a instanceof byte[]) {
                type = "image/png";
            } else if (((String) a).startsWith("<")) {
                type = "text/html; charset=utf-8";
            }
            byte[] body = a instanceof byte[] ? (byte[]) a : ((String) a).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            // Body pairs overwrite query pairs with the same key, and a pair without "=" gets an
            // empty value: "a&b=1" gives a="" and b="1".
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static Object answer(String path, Map<String, String> p) throws Exception {
        // u comes from the uid parameter up front; cases that find the user another way reassign
        // it.
        User u = users.get(p.get("uid"));
        String bad;
        switch (path) {
            // sign-in
            case "/gameusersdk/login/id/gene":
                return ok("android_id", "eg" + UUID.randomUUID().toString().replace("-", ""));
            case "/gameusersdk/login/android/device/v2": {
                String nw = p.get("new_device_id"), old = p.get("old_device_id");
                // The new device id wins; a user found only by the old id is moved onto the new
                // one; otherwise a fresh user is bound to whichever id was given.
                u = bound("1", nw);
                if (u == null && (u = bound("1", old)) != null && !empty(nw)) u.binds.put("1", nw);
                if (u == null) {
                    String id = empty(nw) ? old : nw;
                    if (empty(id)) return err(2001, "no device id");
                    u = create();
                    u.binds.put("1", id);
                }
                return login(u);
            }
            case "/gameusersdk/login/eg":
                u = byName(p.get("login_name"));
                if (u == null) return err(2002, "no such user");
                if (!u.pwd.equals(p.get("password"))) return err(2007, "wrong password");
                return login(u);
            case "/gameusersdk/login/fb":
                return thirdLogin("2", p.get("third_id"), p.get("fb_id"));
            case "/gameusersdk/login/third":
                return thirdLogin(p.get("third_type"), p.get("third_id"), null);
            case "/gameusersdk/login/cp_uid": {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                JSONArray ids = new JSONArray(p.get("fb_ids"));
                for (int i = 0; i < ids.length(); i++) {
                    for (User x : users.values()) {
                        if (ids.getString(i).equals(x.fbId)) map.put(x.fbId, x.shortUid);
                    }
                }
                return ok("fbIdMapCpUid", map);
            }
            case "/gameusersdk/user/regist":
                if (empty(p.get("username")) || empty(p.get("password"))) return err(2001, "name and password needed");
                if (byName(p.get("username")) != null) return err(2004, "name taken");
                u = create();
                u.name = p.get("username");
                u.pwd = p.get("password");
                u.binds.put("0", u.name);
                return ok();
            case "/gameusersdk/user/regist_bind":
                if ((bad = auth(u, p)) != null) return bad;
                if (u.name != null) return err(2009, "already has an account");
                if (empty(p.get("username")) || empty(p.get("password"))) return err(2001, "name and password needed");
                if (byName(p.get("username")) != null) return err(2004, "name taken");
                u.name = p.get("username");
                u.pwd = p.get("password");
                u.binds.put("0", u.name);
                return ok();
            case "/gameusersdk/user/delete_user":
                if (u == null) return err(2002, "no such user");
                users.remove(u.uid);
                return ok();
            case "/gameusersdk/bind/info":
                if (u == null) return err(2002, "no such user");
                return ok("bind_info", new LinkedHashMap<String, Object>(u.binds));
            case "/gameusersdk/bind/third": {
                if (u == null) return err(2002, "no such user");
                String type = p.get("third_type"), id = p.get("third_id");
                if (empty(type) || empty(id)) return err(2001, "no third-party id");
                User other = bound(type, id);
                if (other == u) return err(2009, "already bound");
                if (other != null) return err(2027, "third-party account bound to another user");
                if (u.binds.containsKey(type)) return err(2028, "a third-party account of this kind is bound");
                u.binds.put(type, id);
                return ok();
            }
            case "/gameusersdk/bind/rm":
                if (u == null) return err(2002, "no such user");
                if (!u.binds.containsKey(p.get("third_type"))) return err(-2, "not bound");
                if (u.binds.size() == 1) return err(2029, "the only way left to log in");
                u.binds.remove(p.get("third_type"));
                return ok();
            case "/gameusersdk/email/bind": {
                if (u == null) return err(2002, "no such user");
                if (u.name == null) return err(2010, "bind an account first");
                String email = p.get("email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(2017, "bad e-mail");
                if (u.email != null) return err(2026, "an e-mail is bound");
                for (User x : users.values()) {
                    if (email.equalsIgnoreCase(x.email)) return err(2006, "e-mail in use");
                }
                u.email = email;
                return ok();
            }
            case "/gameusersdk/email/get":
                if (u == null) return err(2002, "no such user");
                return u.email == null ? err(2016, "no e-mail bound") : ok("email", u.email);
            case "/gameusersdk/user/email_reset_password":
                u = byName(p.get("username"));
                if (u == null) return err(2002, "no such user");
                if (u.email == null) return err(2016, "no e-mail bound");
                return u.email.equalsIgnoreCase(p.get("email")) ? ok() : err(2017, "e-mail does not match");
            case "/gameusersdk/user/uid_is_true_china":
                if (u == null) return err(2002, "no such user");
                if (u.birthday == null) return err(21001, "real-name check needed");
                return ok("birthday", u.birthday, "pi", u.pi);
            case "/gameusersdk/user/real_name": {
                if (u == null) return err(2002, "no such user");
                String id = p.get("id_card");
                Date birth = null;
                if (id != null && id.matches("\\d{17}[\\dXx]")) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                    f.setLenient(false);
                    try {
                        birth = f.parse(id.substring(6, 14));
                    } catch (java.text.ParseException e) {
                        birth = null;
                    }
                }
                // Characters 6 to 13 must parse strictly as a past date, so 19900230 fails because
                // February has no 30th.
                if (empty(p.get("real_name")) || birth == null || birth.after(new Date())) return err(-2, "bad name or id number");
                u.birthday = id.substring(6, 14);
                u.pi = "pi" + Integer.toHexString(id.toUpperCase().hashCode());
                return ok("birthday", u.birthday, "pi", u.pi);
            }
            // configuration
            case "/gameusersdk/param/confirm": {
                List<Object> list = new ArrayList<Object>();
                list.add(map("paramKey", "in_review", "paramValue", s("in_review")));
                for (String k : new TreeSet<String>(settings.stringPropertyNames())) {
                    if (k.startsWith("param.")) {
                        // Values are URL-encoded; in_review is always listed first, and the rest
                        // follow in key order.
                        list.add(map("paramKey", k.substring(6), "paramValue", URLEncoder.encode(s(k), StandardCharsets.UTF_8)));
                    }
                }
                return ok("paramInfoList", list);
            }
            case "/gamepaysdk/google_key/get":
                return ok("key", s("google_key"));
            case "/gameusersdk/app/in_review":
                return ok("review", s("in_review"));
            case "/gameusersdk/user/get_game_url":
                if (num(p.get("app_id")) < 0) return err(4008, "no such app");
                return ok("game_url", s("game_url"), "upload_event_flag", num(s("upload_event_flag")));
            case "/gameusersdk/user/ad_config": {
                List<Object> ads = new ArrayList<Object>();
                for (String ad : s("ads").split(",")) {
                    String[] f = ad.trim().split(":");
                    if (f.length == 3) {
                        ads.add(map("ad_id", f[1], "ad_type", f[0], "app_id", Math.max(0, num(p.get("app_id"))),
                                "priority", num(f[2]), "phone_type", num(p.get("phone_type"))));
                    }
                }
                return ads.isEmpty() ? err(1122, "no ads") : ok("ads", ads);
            }
            case "/gameusersdk/ad/get": {
                List<Object> ads = new ArrayList<Object>();
                for (String id : s("adv_ids").split(",")) {
                    if (!id.trim().isEmpty()) {
                        ads.add(map("id", id.trim(), "url", "https://center.gamestudio.example/index.php/ad?id=" + id.trim(),
                                "img", "https://center.gamestudio.example/icon/ad" + id.trim() + ".png"));
                    }
                }
                return ok("ads", ads);
            }
            case "/gameusersdk/activity/gene_url": {
                if (p.containsKey("token") && byToken(p.get("token")) == null) return err(3000, "bad token");
                try {
                    new JSONObject(p.get("params"));
                } catch (Exception e) {
                    return err(-2, "params is no JSON object");
                }
                return ok("finalUrl", "https://center.gamestudio.example/index.php/activity?params="
                        + URLEncoder.encode(p.get("params"), StandardCharsets.UTF_8));
            }
            case "/gameusersdk/user/is_open_print_screen":
                if (u == null) return err(2002, "no such user");
                return ok("is_open_print_screen", num(p.get("role_level")) >= num(s("print_screen_level")) ? 1 : 0);
            // reports
            case "/gameusersdk/user/event_insert":
            case "/gameusersdk/user/event_up_true":
            case "/gameusersdk/user/app_oncreate":
                return empty(p.get("event_name")) ? err(-2, "no event name") : ok();
            case "/gameusersdk/user/install_referrer_list":
            case "/gameusersdk/user/update_referrer_list":
                return empty(p.get("device_code")) ? err(-2, "no device code") : ok();
            case "/gameusersdk/user/print_screen_logs":
                return u == null ? err(2002, "no such user") : ok();
            case "/gameusersdk/user/user_cdn_list": {
                String need = "0".equals(p.get("type")) ? "file_url,cdn_url,start_time,file_size,check_code"
                        : "2".equals(p.get("type")) || "3".equals(p.get("type")) ? "file_url,start_time,check_code"
                        : "4".equals(p.get("type")) ? "file_size,start_time,check_code" : null;
                if (need == null) return err(-2, "bad type");
                for (String k : need.split(",")) {
                    if (empty(p.get(k))) return err(-2, "missing " + k);
                }
                return ok();
            }
            case "/gameusersdk/feedback": {
                User x = null;
                for (User y : users.values()) {
                    if (y.shortUid.equals(p.get("uid"))) x = y;
                }
                if (x == null) return err(2002, "no such user");
                return empty(p.get("subject")) || empty(p.get("content")) ? err(-2, "subject and content needed") : ok();
            }
            case "/gamepaysdk/purchase_order/upload_all": {
                try {
                    JSONArray rows = new JSONArray(p.get("orders"));
                    for (int i = 0; i < rows.length(); i++) rows.getJSONObject(i);
                } catch (Exception e) {
                    return err(-2, "orders is no JSON array of objects");
                }
                return ok();
            }
            // pay
            case "/gamepaysdk/purchase_order/pre_pay_v4": {
                if (u == null) return err(2002, "no such user");
                String price = price(p.get("goods_id"));
                if (price == null) return err(4017, "no price");
                boolean third = "yes".equals(s("third_pay"));
                String list = "not";
                if (third) {
                    List<Object> pays = new ArrayList<Object>();
                    int app = Math.max(0, num(p.get("app_id")));
                    pays.add(payType(6, "PayPal", app, 1, 1));
                    pays.add(payType(1, "Google Play", app, 2, 1));
                    pays.add(payType(110, "EG points", app, 3, 1));
                    pays.add(payType(8, "Card", app, 4, 0.9));
                    pays.add(payType(7, "Stripe", app, 5, 1));
                    list = js(pays);
                }
                return ok("third_pay", third ? "yes" : "no", "paylist", list, "pre_goods_price", price, "pre_goods_name", p.get("goods_id"));
            }
            case "/gamepaysdk/eg_pay/pre_data": {
                if ((bad = auth(u, p)) != null) return bad;
                String price = price(p.get("good_id"));
                if (price == null) return err(4017, "no price");
                return ok("egPoint", String.valueOf(balance(u)), "price", price);
            }
            case "/gamepaysdk/google/purchase_order/create":
            case "/gamepaysdk/purchase_order/create_alipay": {
                if ((bad = auth(u, p)) != null) return bad;
                String price = price(p.get("goods_id"));
                if (price == null) return err(4017, "no price");
                Order o = order(u, p.get("goods_id"), price);
                if (path.contains("google")) return ok("orderId", o.id, "price", price);
                return ok("orderId", o.id, "price", price, "msg", "out_trade_no=" + o.id + "&total_amount=" + price
                        + "&subject=" + URLEncoder.encode(String.valueOf(p.get("pay_description")), StandardCharsets.UTF_8));
            }
            case "/gamepaysdk/pay/sdk/purchase_order/eg_pay": {
                if ((bad = auth(u, p)) != null) return bad;
                Order o = orders.get(p.get("order_id"));
                if (o == null || !o.uid.equals(u.uid)) return err(-2, "no such order");
                if (o.status == 50) return err(4012, "order already paid");
                if (u.pwd == null) return err(2010, "bind an account first");
                if (!u.pwd.equals(p.get("password"))) return err(2007, "wrong password");
                // The price is in the currency units and the cost is in points, e.g. "0.99" gives
                // Math.round(99.0) = 99 points.
                int cost = Math.round(Float.parseFloat(o.price) * 100);
                if (balance(u) < cost) return err(4003, "not enough EG points");
                u.egpoint = balance(u) - cost;
                o.status = 50;
                return ok();
            }
            case "/gamepaysdk/google/v3/google_pay": {
                if ((bad = auth(u, p)) != null) return bad;
                JSONObject purchase;
                try {
                    purchase = new JSONObject(p.get("signed_data"));
                } catch (Exception e) {
                    return err(4010, "signed_data is no purchase");
                }
                String gid = purchase.optString("orderId");
                Order o = orders.get(p.get("eg_order_id"));
                if (o == null && "0".equals(p.get("eg_order_id")) && !empty(p.get("player_role_id"))) {
                    String goods = purchase.optString("productId", purchase.has("productIds")
                            ? purchase.getJSONArray("productIds").optString(0) : "");
                    o = order(u, goods, price(goods));
                }
                // A paid order is accepted again only when the same Google order id is resent, so
                // retrying one purchase succeeds.
                if (o == null || !o.uid.equals(u.uid) || o.status == 50 && !gid.equals(o.googleId)) {
                    return err(4010, "purchase not verified");
                }
                o.status = 50;
                o.googleId = gid;
                return ok();
            }
            case "/gamepaysdk/one_store/good": {
                String id = p.get("good_id");
                if (price(id) == null) return err(4017, "no price");
                return ok("oneStoreGood", map("egGoodsId", id, "oneStoreGoodsId", "onestore_" + id, "oneStoreGoodsTitle", id));
            }
            case "/api/order/get": {
                Order o = orders.get(p.get("eg_order_id"));
                if (o == null) return err(-2, "no such order");
                o.googleId = p.get("google_order_id");
                return ok();
            }
            case "/api/stripealipay/pay":
            case "/api/stripewechat/pay": {
                Order o = orders.get(p.get("cpOrderId"));
                if (o == null) return err(-2, "no such order");
                String url = "https://pay.example/stripe/checkout?orderId=" + o.id + "&amount=" + o.price
                        + "&type=" + (path.contains("wechat") ? "wechat" : "alipay");
                return "{\"code\":0,\"data\":" + js(map("url", url, "orderId", o.id)) + "}";
            }
            // pages
            case "/newpay":
            case "/stripe/checkout": {
                Order o = orders.get(p.containsKey("cpOrderId") ? p.get("cpOrderId") : p.get("orderId"));
                if (o == null) return null;
                return page(path.equals("/newpay") ? "Checkout" : "Card checkout", "Order " + o.id + " (" + o.goods + "): " + o.price
                        + " USD" + (o.status == 50 ? " (paid)" : " (not paid)"));
            }
            case "/index.php/user":
                u = byToken(p.get("token"));
                if (u == null) u = byToken(p.get("access_token"));
                return page("User centre", u == null ? "Not logged in." : "User " + u.shortUid
                        + (u.name == null ? " (guest)" : " " + u.name) + ", EG points: " + balance(u));
            case "/index.php/recharge/index":
                return page("Recharge EG points", "Choose an amount to recharge.");
            case "/index.php/html":
                return page("Terms of service", "Terms and privacy policy (" + p.get("lang") + ").");
            case "/index.php/activity":
                return page("Activity", String.valueOf(p.get("params")));
            case "/index.php/ad":
                return page("Ad " + p.get("id"), "An offer.");
            case "/index.php/game":
                return page("Game", "Game service.");
            default:
                return path.startsWith("/icon/") && path.endsWith(".png") ? icon(path) : null;
        }
    }

    private static String login(User u) {
        if (u.token.isEmpty()) u.token = UUID.randomUUID().toString().replace("-", "");
        // A user counts as a visitor unless bound with type 0, 2 or 4.
        boolean visitor = !u.binds.containsKey("0") && !u.binds.containsKey("2") && !u.binds.containsKey("4");
        Map<String, Object> info = map("uid", u.uid, "shortUid", u.shortUid, "accessToken", u.token,
                "isVisitor", visitor ? "1" : "0", "isBindEgAccount", u.name != null ? "1" : "0",
                "isBindEmail", u.email != null ? "1" : "0", "isRegistEvent", u.fresh ? "1" : "0");
        if (u.name != null) info.put("username", u.name);
        // isRegistEvent is "1" only on a user's first login.
        u.fresh = false;
        return ok("userinfo", info);
    }

    private static String thirdLogin(String type, String id, String fbId) {
        if (empty(type) || empty(id)) return err(2001, "no third-party id");
        User u = bound(type, id);
        if (u == null) {
            u = create();
            u.binds.put(type, id);
        }
        if (fbId != null) u.fbId = fbId;
        return login(u);
    }

    private static String auth(User u, Map<String, String> p) {
        if (u == null) return err(2002, "no such user");
        return u.token.isEmpty() || !u.token.equals(p.get("access_token")) ? err(3000, "bad token") : null;
    }

    private static User create() {
        User u = new User();
        userSeq++;
        u.uid = String.valueOf(5200000000L + userSeq);
        u.shortUid = String.valueOf(100000 + userSeq);
        users.put(u.uid, u);
        return u;
    }

    private static Order order(User u, String goods, String price) {
        Order o = new Order();
        // The id is "EG", then the epoch seconds, then 1000 plus the sequence number, so the first
        // order at second S is "EG" + S + "1001".
        o.id = "EG" + System.currentTimeMillis() / 1000 + (1000 + ++orderSeq);
        o.uid = u.uid;
        o.goods = goods;
        o.price = price == null ? "0" : price;
        orders.put(o.id, o);
        return o;
    }

    private static User bound(String type, String id) {
        if (empty(id)) return null;
        for (User u : users.values()) {
            if (id.equals(u.binds.get(type))) return u;
        }
        return null;
    }

    private static User byName(String name) {
        for (User u : users.values()) {
            if (u.name != null && u.name.equals(name)) return u;
        }
        return null;
    }

    private static User byToken(String token) {
        for (User u : users.values()) {
            if (!empty(token) && token.equals(u.token)) return u;
        }
        return null;
    }

    private static int balance(User u) {
        // Until the first points payment stores one, the balance is the egpoint setting, or -1
        // when that setting is missing or not a number.
        return u.egpoint != null ? u.egpoint : num(s("egpoint"));
    }

    private static String price(String goods) {
        // A goods-specific "price.<id>" setting wins over "price"; an empty goods id or price
        // gives null, which callers turn into error 4017.
        String v = settings.getProperty("price." + goods, s("price"));
        return empty(goods) || empty(v) ? null : v;
    }

    private static Map<String, Object> payType(int id, String name, int app, int priority, double sale) {
        return map("paytype_id", id, "icon", "https://center.gamestudio.example/icon/" + id + ".png", "name", name,
                "app_id", app, "priority", priority, "sale", sale);
    }

    private static String s(String key) {
        return settings.getProperty(key, "");
    }

    private static int num(String v) {
        try {
            // Null, blank or non-numeric input gives -1, which callers treat as absent.
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String ok(Object... result) {
        return result.length == 0 ? "{\"code\":0}" : "{\"code\":0,\"result\":" + js(map(result)) + "}";
    }

    private static String err(int code, String reason) {
        return "{\"code\":" + code + ",\"reason\":" + js(reason) + "}";
    }

    @SuppressWarnings("unchecked")
    private static String js(Object o) {
        // Maps and lists are written recursively in entry order; any other object is written as
        // its quoted toString.
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(js(e.getKey())).append(':').append(js(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object x : (List<Object>) o) b.append(b.length() == 0 ? "[" : ",").append(js(x));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        return JSONObject.quote(o.toString());
    }

    private static String page(String title, String text) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
    }

    /** A solid square, its colour taken from the icon's name. */
    private static byte[] icon(String path) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the path's hash, so each icon name always gets the
        // same colour.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
