// Stands in for the bike service backend at ApiServiceSupport.BASE_API_URL (http://api.bikeservice.example/server.php/api/v1), the Aliyun OSS bucket and the image/page hosts its answers name; reached through http.proxyHost/http.proxyPort.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;

/**
 * The bike service backend: every endpoint of UserAction (POST, values in the query string), answered from the state it
 * keeps, seeded from one data file. Envelope: code 1 success, 2 unknown token, 5 outside the riding area, 20 return
 * refused while the bike is locked for a stop, 0 refused.
 */
public class BikeServer {

    private static final String API = "/server.php/api/v1/";
    private static final int PAGE = 10;
    private static final long MINUTE = 60000L, DAY = 86400000L;

    interface Api {
        Object call(Req r) throws Exception;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        Map<String, String> q = new HashMap<>();
        User u;
        String msg = "OK", bill;

        String s(String k) {
            String v = q.get(k);
            return v == null ? "" : v.trim();
        }

        User me() {
            if (u == null) throw new Fail(2, "登录已过期,请重新登录");
            return u;
        }
    }

    static class User {
        String id, mobile, password, name = "", realname = "", idcardno = "", id_positive_img = "", id_reverse_img = "",
                user_img = "", my_code = "", invite_code = "", partner_pwd;
        double margin, balance, expense;
        int integral, credit = 100;
        long month_start, month_end;
        transient String token;
        List<JsonObject> credits = new ArrayList<>(), points = new ArrayList<>(), wallet = new ArrayList<>(),
                deposits = new ArrayList<>(), messages = new ArrayList<>(), addresses = new ArrayList<>();
        Set<String> read = new HashSet<>();
    }

    static class Bike {
        String id, car_no, name = "", image = "";
        double lat, lng;
        boolean locked = true;
    }

    static class Stand {
        String id, name, address, province, city, district, user_mobile, image = "";
        double lat, lng;
    }

    static class Trip {
        int id, status;
        String user_id, car_id, begin_time, begin_address = "", end_address = "";
        long begin, end, minutes;
        double money, begin_lat, begin_lng, end_lat, end_lng;
        boolean shared;
        List<double[]> track = new ArrayList<>();
    }

    static class Reserve {
        int id;
        String user_id, car_id;
        long start;
        boolean done;
    }

    static class Order {
        String pay_no, user_id, kind, ref;
        double amount, credit;
        int status;
    }

    static class Appeal {
        int id;
        String user_id, type, title, content, relation_id, credit_id, fault_id, address, c_type, code, lat, lng;
        List<String> img, attach_img;
        long created;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Character> kinds = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Bike> bikes = new ArrayList<>();
    private final List<Stand> stands = new ArrayList<>();
    private final List<Trip> trips = new ArrayList<>();
    private final List<Reserve> reserves = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Appeal> appeals = new ArrayList<>();
    private final List<double[]> area = new ArrayList<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> uploads = new HashMap<>();
    private final List<String[]> shares = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final File uploadDir;
    private HttpServer http;
    private int ids = 1000;

    public BikeServer(String seedPath) throws IOException {
        try (InputStream in = Files.newInputStream(new File(seedPath).toPath())) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        users.addAll(gson.fromJson(seed.get("users"), new TypeToken<List<User>>() { }.getType()));
        bikes.addAll(gson.fromJson(seed.get("bikes"), new TypeToken<List<Bike>>() { }.getType()));
        stands.addAll(gson.fromJson(seed.get("stands"), new TypeToken<List<Stand>>() { }.getType()));
        List<Trip> seeded = gson.fromJson(seed.get("trips"), new TypeToken<List<Trip>>() { }.getType());
        for (Trip t : seeded) {
            t.begin = t.status == 0 ? System.currentTimeMillis() - t.minutes * MINUTE : parseTime(t.begin_time);
            t.end = t.status == 0 ? 0 : t.begin + t.minutes * MINUTE;
            t.track.add(new double[]{t.begin_lat, t.begin_lng});
            t.track.add(new double[]{t.end_lat, t.end_lng});
            if (t.status == 0) bike(t.car_id).locked = false;
            trips.add(t);
        }
        for (JsonElement p : seed.getAsJsonArray("area")) {
            area.add(new double[]{p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
        }
        uploadDir = Files.createTempDirectory("bikeserver-oss").toFile();
        routes();
    }

    // ---------------------------------------------------------------- life cycle and test access

    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** Starts a server on the seed file stubs/server/seed.json and points the JVM's HTTP proxy at it. */
    public static BikeServer startAndProxy() throws IOException {
        BikeServer server = new BikeServer("stubs/server/seed.json");
        int port = server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    public static void main(String[] args) throws IOException {
        BikeServer server = new BikeServer(args.length > 1 ? args[1] : "stubs/server/seed.json");
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BikeServer on 127.0.0.1:" + port + " (use it as HTTP proxy)");
        System.out.println(port);
    }

    /** The last SMS code issued to this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** The user's account as user/info answers it (balance, margin, integral, credit, token, realname...), or null. */
    public synchronized Map<String, Object> userInfo(String mobile) {
        User u = byMobile(mobile);
        return u == null ? null : login(u);
    }

    /** pay_no of the last order (Alipay/WeChat) the user created, or null. */
    public synchronized String lastOrder(String mobile) {
        User u = byMobile(mobile);
        for (int i = orders.size() - 1; i >= 0 && u != null; i--) {
            if (orders.get(i).user_id.equals(u.id)) return orders.get(i).pay_no;
        }
        return null;
    }

    /** The last appeal (report, question) the user filed as the server keeps it (type, content, img, attach_img, code...), or null. */
    public synchronized Map<String, Object> lastAppeal(String mobile) {
        User u = byMobile(mobile);
        for (int i = appeals.size() - 1; i >= 0 && u != null; i--) {
            Appeal a = appeals.get(i);
            if (a.user_id.equals(u.id)) {
                return map("id", String.valueOf(a.id), "type", a.type, "title", a.title, "content", a.content, "img", a.img,
                        "attach_img", a.attach_img, "relation_id", a.relation_id, "fault_id", a.fault_id, "address", a.address,
                        "c_type", a.c_type, "code", a.code, "lat", a.lat, "lng", a.lng);
            }
        }
        return null;
    }

    /** The shares the user reported through common/share, each as "category:record_id", oldest first. */
    public synchronized List<String> shares(String mobile) {
        User u = byMobile(mobile);
        List<String> list = new ArrayList<>();
        for (String[] s : shares) {
            if (u != null && s[0].equals(u.id)) list.add(s[1] + ":" + s[2]);
        }
        return list;
    }

    /** What the payment service reports for a paid order. */
    public synchronized boolean notifyPaid(String payNo) {
        for (Order o : orders) {
            if (o.pay_no.equals(payNo) && o.status == 0) {
                o.status = 1;
                paid(o);
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath(), method = ex.getRequestMethod();
            if ("PUT".equals(method)) {
                put(ex, path);
            } else if ("POST".equals(method)) {
                api(ex, path.substring(API.length()), uri.getRawQuery());
            } else {
                get(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String name, String rawQuery) throws Exception {
        Api api = apis.get(name);
        Req r = new Req();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) r.q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        for (User u : users) {
            if (u.token != null && u.token.equals(r.s("token"))) r.u = u;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        char kind = kinds.get(name);
        if (kind == 'w') kind = "3".equals(r.s("way")) ? 'l' : "2".equals(r.s("way")) ? 'o' : 's';
        try {
            if (name.startsWith("user/")) r.me();
            Object data = api.call(r);
            out.put("code", 1);
            out.put("msg", r.msg);
            out.put("bill_id", r.bill != null ? r.bill : stamp(new Date()) + random.nextInt(1000));
            out.put("data", data);
        } catch (Fail f) {
            out.put("code", f.code);
            out.put("msg", f.getMessage());
            if (kind != 'o') out.put("data", kind == 'l' ? new ArrayList<>() : "");
        }
        send(ex, 200, "application/json;charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** OSS PutObject: the endpoint BaseConfig.URL names is not an IP, so the SDK puts /<key>. */
    private void put(HttpExchange ex, String path) throws IOException {
        String key = path.substring(1);
        File file = new File(uploadDir, key);
        try (InputStream in = ex.getRequestBody()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        uploads.put(key, ex.getRequestHeaders().getFirst("Content-Type"));
        System.out.println("OSS put " + key + " (" + file.length() + " bytes)");
        ex.getResponseHeaders().add("ETag", "\"" + md5(Files.readAllBytes(file.toPath())).toUpperCase() + "\"");
        ex.getResponseHeaders().add("x-oss-request-id", stamp(new Date()) + random.nextInt(1000));
        send(ex, 200, "text/plain", new byte[0]);
    }

    /** Uploaded objects, the pages the answers name (from their entries), and generated images for any other *.png/*.jpg. */
    private void get(HttpExchange ex, String path) throws IOException {
        String key = path.substring(1);
        if (uploads.containsKey(key)) {
            send(ex, 200, uploads.get(key), Files.readAllBytes(new File(uploadDir, key).toPath()));
            return;
        }
        JsonObject page = findPage(seed, path);
        if (page != null) {
            String title = str(page, "name") + str(page, "title") + str(page, "notice_title");
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3><p>" + str(page, "content") + "</p></body></html>";
            send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.matches(".*\\.(png|jpg|jpeg)$")) {
            send(ex, 200, "image/png", png(path.hashCode() & 0xffffff | 0x404040));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private JsonObject findPage(JsonElement e, String path) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                JsonObject f = findPage(c, path);
                if (f != null) return f;
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (pathOf(str(o, "url")).equals(path) || pathOf(str(o, "notice_url")).equals(path)) return o;
            for (Map.Entry<String, JsonElement> c : o.entrySet()) {
                JsonObject f = findPage(c.getValue(), path);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String pathOf(String url) {
        return url.startsWith("http") ? URI.create(url).getPath() : "\u0000";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 16x16 PNG of one colour, encoded by hand. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- endpoints

    /** kind: o object data, l list data, s string data, w by way (1 string, 2 object, 3 list). */
    private void on(String name, char kind, Api api) {
        apis.put(name, api);
        kinds.put(name, kind);
    }

    private void routes() {
        on("common/login", 'o', r -> {
            User u = byMobile(r.s("mobile"));
            if (u == null || !u.password.equals(r.s("password"))) throw new Fail(0, "手机号或密码错误");
            u.token = token();
            r.msg = "登录成功";
            return login(u);
        });
        on("common/scode", 's', r -> {
            String mobile;
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(Base64.getDecoder().decode(str(seed, "rsa_private_key")))));
                mobile = new String(rsa.doFinal(Base64.getDecoder().decode(r.s("guess").replace(' ', '+'))), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new Fail(0, "参数错误");
            }
            if (!mobile.matches("1\\d{10}")) throw new Fail(0, "请输入正确的手机号码");
            String type = r.s("type");
            if ("2".equals(type) && byMobile(mobile) == null) throw new Fail(0, "该手机号未注册");
            if (("1".equals(type) || "3".equals(type)) && byMobile(mobile) != null) throw new Fail(0, "该手机号已注册");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile + "#" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
            lastCodes.put(mobile, code);
            System.out.println("SMS to " + mobile + " (type " + type + "): " + code);
            r.msg = "发送成功";
            return "";
        });
        on("common/register", 'o', r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Fail(0, "请输入正确的手机号码");
            if (byMobile(mobile) != null) throw new Fail(0, "该手机号已注册");
            password(r.s("password"));
            checkCode(mobile, "1", r.s("code"));
            User u = new User();
            u.id = String.valueOf(nextId(users.stream().map(x -> x.id)));
            u.mobile = mobile;
            u.password = r.s("password");
            u.invite_code = r.s("master_id");
            u.credit = seed.get("initial_credit").getAsInt();
            u.my_code = Long.toString(random.nextInt(Integer.MAX_VALUE), 36).toUpperCase();
            u.token = token();
            users.add(u);
            r.msg = "注册成功";
            return login(u);
        });
        on("common/password", 'o', r -> {
            User u = byMobile(r.s("mobile"));
            if (u == null) throw new Fail(0, "该手机号未注册");
            password(r.s("password"));
            checkCode(u.mobile, "2", r.s("code"));
            u.password = r.s("password");
            r.msg = "密码已重置";
            return login(u);
        });
        on("common/main", 'o', r -> {
            String lat = r.s("lat"), lng = r.s("lng");
            boolean at = isNumber(lat) && isNumber(lng);
            double la = at ? Double.parseDouble(lat) : 0, ln = at ? Double.parseDouble(lng) : 0;
            List<Map<String, Object>> cars = new ArrayList<>(), standList = new ArrayList<>();
            for (Bike b : bikes) {
                Reserve res = reserveOf(b);
                if (rideOf(b) != null || res != null && (r.u == null || !res.user_id.equals(r.u.id))) continue;
                double m = at ? metres(la, ln, b.lat, b.lng) : 0;
                if (m > 5000) continue;
                Stand near = nearest(b.lat, b.lng);
                cars.add(map("id", b.id, "car_no", b.car_no, "name", b.name, "image", b.image, "lat", b.lat, "lng", b.lng,
                        "cur_lat", b.lat, "cur_lng", b.lng, "car_count", "1", "address", near == null ? "" : near.address,
                        "service", str(config(0), "content"), "distance", String.valueOf(Math.round(m))));
            }
            for (Stand s : stands) {
                double m = at ? metres(la, ln, s.lat, s.lng) : 0;
                if (m > 5000) continue;
                int count = 0;
                for (Bike b : bikes) {
                    if (rideOf(b) == null && metres(s.lat, s.lng, b.lat, b.lng) < 100) count++;
                }
                standList.add(map("id", s.id, "name", s.name, "image", s.image, "lat", s.lat, "lng", s.lng, "address", s.address,
                        "province", s.province, "city", s.city, "district", s.district, "user_mobile", s.user_mobile,
                        "car_count", String.valueOf(count), "distance", String.valueOf(Math.round(m))));
            }
            Collections.sort(cars, (a, b) -> Long.compare(Long.parseLong((String) a.get("distance")), Long.parseLong((String) b.get("distance"))));
            List<Map<String, Object>> poly = new ArrayList<>();
            for (double[] p : area) poly.add(map("lat", p[0], "lng", p[1]));
            return map("area", poly, "stand_list", standList, "car_list", cars, "agent_id", str(seed, "agent_id"),
                    "rule", seed.get("rule"), "margin", money(seed.get("deposit").getAsDouble()), "notice_title", str(seed, "notice_title"),
                    "notice_url", str(seed, "notice_url"), "main_bg", str(seed, "main_bg"), "discount", str(seed, "discount"));
        });
        on("common/config", 'l', r -> seed.get("config"));
        on("common/guide", 'l', r -> seed.get("guide"));
        on("common/service", 'l', r -> seed.get("service"));
        on("common/version", 'l', r -> seed.get("version"));
        on("common/option", 'l', r -> seed.get("options"));
        on("common/nad", 'o', r -> seed.get("ads"));
        on("common/detail", 'o', r -> {
            Bike b = bike(r.s("car_id"));
            Reserve res = reserveOf(b);
            boolean mine = res != null && r.u != null && res.user_id.equals(r.u.id);
            return map("car_id", b.id, "lat", b.lat, "lng", b.lng, "is_reserved", res == null ? 0 : 1, "is_owner", mine ? 1 : 0,
                    "reserved_start", res == null ? 0L : (res.start + reserveMillis() - System.currentTimeMillis()) / 1000,
                    "reserve_id", res == null ? "" : String.valueOf(res.id));
        });
        on("common/trip", 'o', r -> {
            User u = r.me();
            Trip t = openTrip(u);
            Map<String, Object> car = map("journal_id", 0, "journal_status", 0, "car_id", 0, "mileage", "0", "time", "0",
                    "lat", "", "lng", "", "car_status", "", "car_status_name", "");
            if (t != null) car = yongChe(t);
            return map("car", car, "user", login(u));
        });
        on("common/logout", 's', r -> {
            if (r.u != null) r.u.token = null;
            r.msg = "已退出登录";
            return "";
        });
        on("common/share", 's', r -> {
            if (r.u != null) shares.add(new String[]{r.u.id, r.s("category"), r.s("record_id")});
            r.msg = "分享成功";
            return r.s("category") + ":" + r.s("record_id");
        });
        on("user/info", 'o', r -> login(r.u));
        on("user/update", 'o', r -> {
            User u = r.u;
            if (!r.s("realname").isEmpty()) {
                if (!r.s("idcardno").matches("\\d{17}[\\dXx]|\\d{15}")) throw new Fail(0, "身份证号格式错误");
                u.realname = r.s("realname");
                u.idcardno = r.s("idcardno").toUpperCase();
            }
            if (!r.s("idpositive").isEmpty()) u.id_positive_img = image(r.s("idpositive"));
            if (!r.s("idreverse").isEmpty()) u.id_reverse_img = image(r.s("idreverse"));
            if (!r.s("img").isEmpty()) u.user_img = image(r.s("img"));
            if (!r.s("name").isEmpty()) u.name = r.s("name");
            r.msg = "提交成功";
            return login(u);
        });
        on("user/updpwd", 's', r -> {
            if (!r.u.password.equals(r.s("oldpwd"))) throw new Fail(0, "原密码错误");
            password(r.s("newpwd"));
            r.u.password = r.s("newpwd");
            r.msg = "修改成功";
            return "";
        });
        on("user/chgmobile", 'o', r -> {
            String mobile = r.s("mobile");
            if (!r.u.password.equals(r.s("oldpwd"))) throw new Fail(0, "密码错误");
            if (!mobile.matches("1\\d{10}")) throw new Fail(0, "请输入正确的手机号码");
            if (byMobile(mobile) != null) throw new Fail(0, "该手机号已注册");
            checkCode(mobile, "3", r.s("code"));
            r.u.mobile = mobile;
            r.u.token = token();
            r.msg = "修改成功";
            return login(r.u);
        });
        on("user/message", 'l', r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject m : page(r.u.messages, r)) {
                r.u.read.add(str(m, "id"));
                list.add(map("id", str(m, "id"), "title", str(m, "title"), "name", str(m, "title"), "content", str(m, "content"),
                        "url", str(m, "url"), "image", str(m, "image"), "created_at", str(m, "created_at")));
            }
            return list;
        });
        on("user/credit", 'o', r -> map("list", page(r.u.credits, r), "score", String.valueOf(r.u.credit),
                "time", day(new Date()), "credit", r.u.credit));
        on("user/negative", 'l', r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject c : r.u.credits) {
                if (c.get("flag").getAsInt() != 2) continue;
                Appeal a = null;
                for (Appeal x : appeals) {
                    if (str(c, "id").equals(x.credit_id) && x.user_id.equals(r.u.id)) a = x;
                }
                list.add(map("id", str(c, "id"), "relation_id", str(c, "relation_id"), "created_at", str(c, "created_at"),
                        "status", a == null ? 0 : progress(a), "reason", str(c, "reason"), "type", str(c, "type"), "score", str(c, "score")));
            }
            return page(list, r);
        });
        on("user/intergal", 'o', r -> map("intergal", String.valueOf(r.u.integral), "list", page(r.u.points, r)));
        on("user/ilist", 'l', r -> seed.get("items"));
        on("user/exchange", 's', r -> {
            JsonObject item = null;
            for (JsonElement e : seed.getAsJsonArray("items")) {
                if (str(e.getAsJsonObject(), "id").equals(r.s("i_id"))) item = e.getAsJsonObject();
            }
            if (item == null) throw new Fail(0, "兑换项目不存在");
            int need = item.get("integral").getAsInt();
            if (r.u.integral < need) throw new Fail(0, "积分不足");
            double cash = item.get("money").getAsDouble();
            r.u.integral -= need;
            r.u.points.add(row("type", "3", "flag", "2", "score", String.valueOf(need), "created_at", now(), "relation_id", str(item, "id")));
            r.u.balance += cash;
            r.u.wallet.add(row("id", String.valueOf(++ids), "money", money(cash), "created_at", now(), "pay_no", "积分兑换", "status", "1", "flag", 1));
            r.msg = "兑换成功";
            return String.valueOf(r.u.integral);
        });
        on("user/mylist", 'l', r -> page(r.u.wallet, r));
        on("user/deposit", 'l', r -> page(r.u.deposits, r));
        on("user/dextract", 'l', r -> {
            if (r.u.margin <= 0) throw new Fail(0, "您未缴纳保证金");
            if (openTrip(r.u) != null) throw new Fail(0, "您有未完成的行程,暂不能退还保证金");
            r.u.deposits.add(row("flag", "2", "money", money(r.u.margin), "operate_at", now()));
            message(r.u, "保证金退还", "您的保证金" + money(r.u.margin) + "元已退还。");
            r.u.margin = 0;
            r.msg = "提现成功";
            return new ArrayList<>();
        });
        on("user/monthCard", 'o', r -> map("card_list", seed.get("month_cards"), "free_hour", seed.get("free_hour").getAsInt(),
                "left_day", leftDays(r.u)));
        on("user/buyCard", 'w', r -> {
            JsonObject card = null;
            for (JsonElement e : seed.getAsJsonArray("month_cards")) {
                if (str(e.getAsJsonObject(), "id").equals(r.s("card_id"))) card = e.getAsJsonObject();
            }
            if (card == null) throw new Fail(0, "请选择月卡");
            double price = card.get("amount").getAsDouble();
            return order(r, "card", str(card, "id"), price, 0, "月卡" + str(card, "month") + "个月");
        });
        on("user/charge", 'w', r -> {
            if ("1".equals(r.s("type"))) {
                if (r.u.margin > 0) throw new Fail(0, "您已缴纳保证金");
                double deposit = seed.get("deposit").getAsDouble();
                return order(r, "deposit", "", deposit, deposit, "保证金");
            }
            JsonObject option = null;
            for (JsonElement e : seed.getAsJsonArray("options")) {
                if (str(e.getAsJsonObject(), "id").equals(r.s("rule_id"))) option = e.getAsJsonObject();
            }
            if (option == null) throw new Fail(0, "请选择金额");
            double pay = Math.round(option.get("true_money").getAsDouble() * toDouble(str(seed, "discount")) * 100) / 100.0;
            return order(r, "balance", r.s("rule_id"), pay, option.get("total_money").getAsDouble(), "余额充值");
        });
        on("user/fund", 'o', r -> {
            int count = (int) toDouble(r.s("count"));
            if (count < 1) throw new Fail(0, "请选择认购数量");
            double price = toDouble(str(config(7), "content")) * count;
            boolean isNew = r.u.partner_pwd == null;
            if (isNew) r.u.partner_pwd = String.format("%06d", random.nextInt(1000000));
            Object pay = order(r, "fund", String.valueOf(count), price, 0, "认购" + count + "辆");
            return map("user", map("login", r.u.mobile, "password", r.u.partner_pwd), "pay", pay, "is_new", isNew ? "1" : "0");
        });
        on("user/pay", 'w', r -> {
            Trip t = trip(r.u, r.s("journal_id"));
            if (t.status == 0) throw new Fail(0, "行程尚未结束");
            if (t.status == 2) throw new Fail(0, "该行程已支付");
            if ("3".equals(r.s("way"))) {
                if (r.u.balance < t.money) throw new Fail(0, "余额不足,请先充值");
                r.u.balance -= t.money;
                if (t.money > 0) r.u.wallet.add(row("id", String.valueOf(++ids), "money", money(t.money), "created_at", now(),
                        "pay_no", "T" + t.id, "status", "1", "flag", 2));
                r.u.expense += t.money;
                t.status = 2;
                r.msg = "支付成功";
                return new ArrayList<>();
            }
            return order(r, "trip", String.valueOf(t.id), t.money, 0, "行程费用");
        });
        on("user/fault", 'l', r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("faults")) {
                JsonObject f = new JsonObject();
                for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) f.add(c.getKey(), c.getValue());
                f.addProperty("is_checked", false);
                list.add(f);
            }
            return list;
        });
        on("user/mlist", 'l', r -> r.u.addresses);
        on("user/mark", 's', r -> {
            if (!isNumber(r.s("lat")) || !isNumber(r.s("lng"))) throw new Fail(0, "地址无效");
            String id = String.valueOf(++ids);
            r.u.addresses.add(row("id", id, "title", r.s("title"), "address", r.s("address"), "district", r.s("district"),
                    "lat", String.format("%.6f", toDouble(r.s("lat"))), "lng", String.format("%.6f", toDouble(r.s("lng")))));
            r.msg = "设置成功";
            return id;
        });
        on("user/cmark", 's', r -> {
            for (JsonObject a : r.u.addresses) {
                if (str(a, "id").equals(r.s("mark_id"))) {
                    r.u.addresses.remove(a);
                    r.msg = "删除成功";
                    return "";
                }
            }
            throw new Fail(0, "地址不存在");
        });
        on("user/journal", 'l', r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Trip t : trips) {
                if (!t.user_id.equals(r.u.id)) continue;
                live(t);
                list.add(map("id", String.valueOf(t.id), "trip_no", tripNo(t), "created_at", time(t.begin), "elctrombile_id", t.car_id,
                        "car_no", bike(t.car_id).car_no, "status", t.status, "money", money(t.money), "time", String.valueOf(t.minutes),
                        "begin_address", t.begin_address, "end_address", t.end_address, "begin_lat", coord(t.begin_lat),
                        "begin_lng", coord(t.begin_lng), "end_lat", coord(t.end_lat), "end_lng", coord(t.end_lng)));
            }
            return page(list, r);
        });
        on("user/jdetail", 'o', r -> {
            Trip t = trip(r.u, r.s("trip_id"));
            live(t);
            return map("id", String.valueOf(t.id), "trip_no", tripNo(t), "user_id", t.user_id, "elctrombile_id", t.car_id,
                    "car_no", bike(t.car_id).car_no, "status", String.valueOf(t.status), "money", money(t.money),
                    "time", String.valueOf(t.minutes), "dis", km(t), "begin_time", time(t.begin), "end_time", t.end == 0 ? "" : time(t.end),
                    "created_at", time(t.begin), "created", time(t.begin), "updated_at", time(Math.max(t.begin, t.end)),
                    "begin_address", t.begin_address, "end_address", t.end_address, "begin_lat", coord(t.begin_lat),
                    "begin_lng", coord(t.begin_lng), "end_lat", coord(t.end_lat), "end_lng", coord(t.end_lng),
                    "type", "1", "content", "", "img", "", "attach_img", new ArrayList<String>(), "operator_id", "", "pay_id", "", "join_trader_id", "",
                    "location_id", "", "stand_id", "", "lant", points(t));
        });
        on("user/record", 'l', r -> points(trip(r.u, r.s("trip_id"))));
        on("user/cycling", 'o', r -> {
            Trip t = openTrip(r.u);
            if (t == null || t.status == 1) throw new Fail(0, "当前没有进行中的行程");
            live(t);
            return map("dis", km(t), "time", String.valueOf(t.minutes), "money", money(t.money), "car_no", bike(t.car_id).car_no,
                    "lant", points(t));
        });
        on("user/reserve", 's', r -> {
            ready(r.u);
            Bike b = bike(r.s("car_id"));
            for (Reserve x : reserves) {
                if (x.user_id.equals(r.u.id) && active(x)) throw new Fail(0, "您已预约了车辆");
            }
            if (rideOf(b) != null) throw new Fail(0, "车辆正在使用中");
            if (reserveOf(b) != null) throw new Fail(0, "车辆已被预约");
            Reserve x = new Reserve();
            x.id = ++ids;
            x.user_id = r.u.id;
            x.car_id = b.id;
            x.start = System.currentTimeMillis();
            reserves.add(x);
            r.msg = "预约成功";
            return String.valueOf(x.id);
        });
        on("user/cancelReserve", 's', r -> {
            for (Reserve x : reserves) {
                if (String.valueOf(x.id).equals(r.s("reserve_id")) && x.user_id.equals(r.u.id) && !x.done) {
                    x.done = true;
                    r.msg = "预约已取消";
                    return "";
                }
            }
            throw new Fail(0, "预约不存在");
        });
        on("user/updintergal", 's', r -> {
            Trip t = trip(r.u, r.s("journal_id"));
            if (t.status != 2) throw new Fail(0, "行程未完成");
            if (t.shared) throw new Fail(0, "该行程已获得分享积分");
            int add = seed.get("share_points").getAsInt();
            t.shared = true;
            r.u.integral += add;
            r.u.points.add(row("type", "2", "flag", "1", "score", String.valueOf(add), "created_at", now(), "relation_id", String.valueOf(t.id)));
            r.msg = "分享成功,获得" + add + "积分";
            return String.valueOf(r.u.integral);
        });
        on("user/appeal", 's', r -> {
            Appeal a = new Appeal();
            a.id = ++ids;
            a.user_id = r.u.id;
            a.type = r.s("type");
            a.content = r.s("content");
            a.relation_id = r.s("relation_id");
            a.credit_id = r.s("credit_id");
            a.fault_id = r.s("fault_id");
            a.address = r.s("address");
            a.c_type = r.s("c_type");
            a.code = r.s("code");
            a.lat = r.s("lat");
            a.lng = r.s("lng");
            a.img = images(r.s("img"));
            a.attach_img = images(r.s("attach_img"));
            a.created = System.currentTimeMillis();
            String[] titles = {"客户服务", "车辆故障", "信用申诉", "开锁失败", "还车问题", "信用申诉", "其他问题"};
            a.title = !r.s("title").isEmpty() ? r.s("title") : titles[a.type.matches("[1-6]") ? Integer.parseInt(a.type) : 0];
            if (!a.credit_id.isEmpty()) {
                boolean found = false;
                for (JsonObject c : r.u.credits) found |= str(c, "id").equals(a.credit_id) && c.get("flag").getAsInt() == 2;
                if (!found) throw new Fail(0, "记录不存在");
                for (Appeal x : appeals) {
                    if (a.credit_id.equals(x.credit_id) && x.user_id.equals(a.user_id)) throw new Fail(0, "该记录已申诉");
                }
            }
            if ("4".equals(a.type) && !a.relation_id.isEmpty()) {
                Trip t = trip(r.u, a.relation_id);
                if (t.status == 0) {
                    Bike b = bike(t.car_id);
                    end(t, b.lat, b.lng, 0);
                    t.status = 3;
                }
            }
            appeals.add(a);
            r.msg = "提交成功";
            return String.valueOf(a.id);
        });
        on("user/myappeal", 'l', r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Appeal a : appeals) {
                if (!a.user_id.equals(r.u.id) || !r.s("type").isEmpty() && !r.s("type").equals(a.type)) continue;
                JsonObject c = credit(r.u, a.credit_id);
                list.add(map("id", String.valueOf(a.id), "status", progress(a), "title", a.title, "content", a.content,
                        "created_at", time(a.created), "relation_id", a.relation_id, "type", a.type,
                        "reason", c == null ? "" : str(c, "reason"), "score", c == null ? "" : str(c, "score")));
            }
            return page(list, r);
        });
        on("user/adetail", 'o', r -> {
            for (Appeal a : appeals) {
                if (String.valueOf(a.id).equals(r.s("appeal_id")) && a.user_id.equals(r.u.id)) {
                    boolean done = progress(a) == 2;
                    return map("id", String.valueOf(a.id), "relation_id", a.relation_id, "title", a.title, "content", a.content,
                            "created_at", time(a.created), "img", a.img, "attach_img", a.attach_img,
                            "updated_at", time(done ? a.created + seed.get("appeal_reply_minutes").getAsLong() * MINUTE : a.created),
                            "reply", done ? str(seed, "appeal_reply") : "");
                }
            }
            throw new Fail(0, "申诉不存在");
        });
        on("car/scan", 'o', r -> {
            User u = r.me();
            ready(u);
            String code = r.s("code");
            Bike b = bike(code.contains("n=") ? code.substring(code.indexOf("n=") + 2) : code);
            if (rideOf(b) != null) throw new Fail(0, "车辆正在使用中");
            Reserve res = reserveOf(b);
            if (res != null && !res.user_id.equals(u.id)) throw new Fail(0, "车辆已被预约");
            for (Reserve x : reserves) {
                if (x.user_id.equals(u.id)) x.done = true;
            }
            Trip t = new Trip();
            t.id = nextId(trips.stream().map(x -> String.valueOf(x.id)));
            t.user_id = u.id;
            t.car_id = b.id;
            t.begin = System.currentTimeMillis();
            t.begin_lat = b.lat;
            t.begin_lng = b.lng;
            t.begin_address = place(b.lat, b.lng);
            t.track.add(new double[]{b.lat, b.lng});
            trips.add(t);
            b.locked = false;
            r.msg = "开锁成功";
            return yongChe(t);
        });
        on("car/return", 'o', r -> {
            User u = r.me();
            Trip t = r.s("journal_id").isEmpty() ? openTrip(u) : trip(u, r.s("journal_id"));
            if (t == null || t.status != 0) throw new Fail(0, "没有进行中的行程");
            Bike b = bike(t.car_id);
            if (b.locked) throw new Fail(20, "车辆处于临时锁车状态,请先开锁");
            boolean at = isNumber(r.s("lat")) && isNumber(r.s("lng"));
            double lat = at ? toDouble(r.s("lat")) : b.lat, lng = at ? toDouble(r.s("lng")) : b.lng;
            boolean inside = inArea(lat, lng);
            if (!inside && !"1".equals(r.s("force"))) {
                throw new Fail(5, "您不在骑行区域内,继续还车将收取调度费" + str(seed.getAsJsonObject("rule"), "dispatch_fee") + "元");
            }
            end(t, lat, lng, inside ? 0 : toDouble(str(seed.getAsJsonObject("rule"), "dispatch_fee")));
            r.msg = t.status == 2 ? "还车成功" : "还车成功,请支付" + money(t.money) + "元";
            return map("journal_status", t.status, "journal_id", String.valueOf(t.id), "mileage", km(t),
                    "time", String.valueOf(t.minutes), "car_status", "4");
        });
        on("car/lock", 's', r -> {
            Trip t = trip(r.me(), r.s("journal_id"));
            if (t.status != 0) throw new Fail(0, "没有进行中的行程");
            Bike b = bike(t.car_id);
            b.locked = !"2".equals(r.s("type"));
            r.msg = b.locked ? "锁车成功" : "开锁成功";
            return b.locked ? "1" : "2";
        });
    }

    // ---------------------------------------------------------------- rules

    private Map<String, Object> login(User u) {
        int unread = 0;
        for (JsonObject m : u.messages) {
            if (!u.read.contains(str(m, "id"))) unread++;
        }
        int left = leftDays(u);
        return map("id", u.id, "login", u.mobile, "login_hidden", u.mobile.substring(0, 3) + "****" + u.mobile.substring(7),
                "token", u.token == null ? "" : u.token, "name", u.name, "realname", u.realname, "identified_no", u.idcardno,
                "id_positive_img", u.id_positive_img, "id_reverse_img", u.id_reverse_img, "user_img", u.user_img,
                "margin", money(u.margin), "balance", money(u.balance), "expense", money(u.expense), "credit", String.valueOf(u.credit),
                "integral", String.valueOf(u.integral), "msg_count", String.valueOf(unread), "my_code", u.my_code,
                "invite_code", u.invite_code, "left_day", left, "month_card_id", left > 0 ? 2 : u.month_end > 0 ? 3 : 0,
                "month_start", u.month_end > 0 ? day(new Date(u.month_start)) : "", "month_end", u.month_end > 0 ? day(new Date(u.month_end)) : "");
    }

    private void ready(User u) {
        if (u.margin <= 0) throw new Fail(0, "请先缴纳保证金");
        if (u.realname.isEmpty()) throw new Fail(0, "请先完成实名认证");
        Trip t = openTrip(u);
        if (t != null) throw new Fail(0, t.status == 0 ? "您有正在进行的行程" : "您有未支付的行程,请先支付");
    }

    private Map<String, Object> yongChe(Trip t) {
        live(t);
        Bike b = bike(t.car_id);
        String[] names = {"骑行中", "待支付", "已完成", "异常"};
        return map("journal_id", t.id, "journal_status", t.status, "car_id", Integer.parseInt(b.id), "mileage", km(t),
                "time", String.valueOf(t.minutes), "lat", coord(b.lat), "lng", coord(b.lng),
                "car_status", t.status == 0 ? "3" : "4", "car_status_name", t.status == 0 && b.locked ? "临时锁车" : names[t.status]);
    }

    /** Ends a ride at lat/lng: time, distance and fee from the rule; free rides are done at once. */
    private void end(Trip t, double lat, double lng, double extra) {
        Bike b = bike(t.car_id);
        t.end = System.currentTimeMillis();
        t.end_lat = lat;
        t.end_lng = lng;
        t.end_address = place(lat, lng);
        t.track.add(new double[]{lat, lng});
        live(t);
        t.money += extra;
        t.status = t.money > 0 ? 1 : 2;
        b.lat = lat;
        b.lng = lng;
        b.locked = true;
        message(userById(t.user_id), "行程结束", "本次骑行" + t.minutes + "分钟,费用" + money(t.money) + "元。");
    }

    /** Minutes and fee of a ride still going (status 0), counted up to now. */
    private void live(Trip t) {
        if (t.status != 0) return;
        t.minutes = ((t.end > 0 ? t.end : System.currentTimeMillis()) - t.begin + MINUTE - 1) / MINUTE;
        t.money = fee(userById(t.user_id), t.minutes);
    }

    /** Free under free_time; then price per price_time, capped at max_price per max_time; a month card takes free_hour off. */
    private double fee(User u, long minutes) {
        JsonObject rule = seed.getAsJsonObject("rule");
        if (minutes < span(rule, "free_time", "free_unit")) return 0;
        double m = minutes - (leftDays(u) > 0 ? seed.get("free_hour").getAsInt() * 60 : 0);
        if (m <= 0) return 0;
        double unit = span(rule, "price_time", "price_unit"), window = span(rule, "max_time", "max_unit");
        double price = toDouble(str(rule, "price")), cap = toDouble(str(rule, "max_price"));
        double full = Math.floor(m / window);
        return full * cap + Math.min(Math.ceil((m - full * window) / unit) * price, cap);
    }

    private static double span(JsonObject rule, String value, String unit) {
        String u = str(rule, unit);
        return toDouble(str(rule, value)) * (u.contains("天") ? 1440 : u.contains("时") ? 60 : 1);
    }

    private Object order(Req r, String kind, String ref, double amount, double credit, String subject) {
        int way = (int) toDouble(r.s("way"));
        if (way != 1 && way != 2) throw new Fail(0, "不支持的支付方式");
        Order o = new Order();
        o.pay_no = "P" + stamp(new Date()) + (++ids);
        o.user_id = r.u.id;
        o.kind = kind;
        o.ref = ref;
        o.amount = amount;
        o.credit = credit;
        orders.add(o);
        r.bill = o.pay_no;
        System.out.println("Order " + o.pay_no + " " + subject + " " + money(amount) + " (way " + way + ")");
        if (way == 1) {
            return "out_trade_no=" + o.pay_no + "&subject=" + subject + "&total_amount=" + money(amount);
        }
        JsonObject we = seed.getAsJsonObject("wechat");
        String nonce = Long.toHexString(random.nextLong()), stamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("appid=" + str(we, "appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + str(we, "partnerid")
                + "&prepayid=wx" + o.pay_no + "&timestamp=" + stamp).toUpperCase();
        return map("appid", str(we, "appid"), "partnerid", str(we, "partnerid"), "prepayid", "wx" + o.pay_no, "noncestr", nonce,
                "timestamp", stamp, "pack", "Sign=WXPay", "sign", sign);
    }

    private void paid(Order o) {
        User u = userById(o.user_id);
        switch (o.kind) {
            case "deposit":
                u.margin = o.amount;
                u.deposits.add(row("flag", "1", "money", money(o.amount), "operate_at", now()));
                break;
            case "balance":
                u.balance += o.credit;
                u.wallet.add(row("id", String.valueOf(++ids), "money", money(o.credit), "created_at", now(), "pay_no", o.pay_no,
                        "status", "1", "flag", 1));
                break;
            case "card":
                for (JsonElement e : seed.getAsJsonArray("month_cards")) {
                    if (!str(e.getAsJsonObject(), "id").equals(o.ref)) continue;
                    long now = System.currentTimeMillis();
                    if (u.month_end < now) u.month_start = now;
                    u.month_end = Math.max(u.month_end, now) + e.getAsJsonObject().get("month").getAsInt() * 30 * DAY;
                }
                break;
            case "trip":
                for (Trip t : trips) {
                    if (String.valueOf(t.id).equals(o.ref)) t.status = 2;
                }
                u.expense += o.amount;
                break;
            default:
                break;
        }
        message(u, "支付成功", "订单" + o.pay_no + "已支付" + money(o.amount) + "元。");
    }

    private Trip openTrip(User u) {
        for (Trip t : trips) {
            if (t.user_id.equals(u.id) && t.status != 2) return t;
        }
        return null;
    }

    private Trip rideOf(Bike b) {
        for (Trip t : trips) {
            if (t.car_id.equals(b.id) && t.status == 0) return t;
        }
        return null;
    }

    private Trip trip(User u, String id) {
        for (Trip t : trips) {
            if (String.valueOf(t.id).equals(id) && t.user_id.equals(u.id)) return t;
        }
        throw new Fail(0, "行程不存在");
    }

    private long reserveMillis() {
        return seed.get("reserve_minutes").getAsLong() * MINUTE;
    }

    private boolean active(Reserve x) {
        return !x.done && System.currentTimeMillis() - x.start < reserveMillis();
    }

    private Reserve reserveOf(Bike b) {
        for (Reserve x : reserves) {
            if (x.car_id.equals(b.id) && active(x)) return x;
        }
        return null;
    }

    /** 1 in hand, 2 answered once appeal_reply_minutes have passed. */
    private int progress(Appeal a) {
        return System.currentTimeMillis() - a.created >= seed.get("appeal_reply_minutes").getAsLong() * MINUTE ? 2 : 1;
    }

    private int leftDays(User u) {
        long left = u.month_end - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    private void message(User u, String title, String content) {
        u.messages.add(row("id", String.valueOf(++ids), "title", title, "content", content, "url", "", "image", "", "created_at", now()));
    }

    private void checkCode(String mobile, String type, String code) {
        String[] c = codes.get(mobile + "#" + type);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * MINUTE) {
            throw new Fail(0, "验证码错误");
        }
        codes.remove(mobile + "#" + type);
    }

    private static void password(String p) {
        if (p.length() < 6) throw new Fail(0, "密码不得小于6位");
    }

    /** Uploaded keys as URLs; keys may come joined by ',' or ';' or with no separator at all. */
    private List<String> images(String s) {
        List<String> out = new ArrayList<>();
        for (String part : s.split("[,;]")) {
            if (part.isEmpty()) continue;
            List<Integer> at = new ArrayList<>();
            Map<Integer, String> found = new HashMap<>();
            for (String k : uploads.keySet()) {
                if (part.contains(k) && !part.equals(k)) {
                    at.add(part.indexOf(k));
                    found.put(part.indexOf(k), k);
                }
            }
            Collections.sort(at);
            if (at.isEmpty()) out.add(image(part));
            for (int i : at) out.add(image(found.get(i)));
        }
        return out;
    }

    private String image(String key) {
        return key.startsWith("http") ? key : str(seed, "image_host") + "/" + key;
    }

    private boolean inArea(double lat, double lng) {
        boolean in = false;
        for (int i = 0, j = area.size() - 1; i < area.size(); j = i++) {
            double[] a = area.get(i), b = area.get(j);
            if ((a[1] > lng) != (b[1] > lng) && lat < (b[0] - a[0]) * (lng - a[1]) / (b[1] - a[1]) + a[0]) in = !in;
        }
        return in;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    private String km(Trip t) {
        double m = 0;
        for (int i = 1; i < t.track.size(); i++) {
            m += metres(t.track.get(i - 1)[0], t.track.get(i - 1)[1], t.track.get(i)[0], t.track.get(i)[1]);
        }
        return String.format("%.2f", m / 1000);
    }

    private List<Map<String, Object>> points(Trip t) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (double[] p : t.track) list.add(map("lat", coord(p[0]), "lng", coord(p[1])));
        return list;
    }

    private Stand nearest(double lat, double lng) {
        Stand best = null;
        for (Stand s : stands) {
            if (best == null || metres(lat, lng, s.lat, s.lng) < metres(lat, lng, best.lat, best.lng)) best = s;
        }
        return best;
    }

    private String place(double lat, double lng) {
        Stand s = nearest(lat, lng);
        return s == null ? coord(lat) + "," + coord(lng) : s.name + "附近";
    }

    private JsonObject config(int i) {
        return seed.getAsJsonArray("config").get(i).getAsJsonObject();
    }

    private JsonObject credit(User u, String id) {
        for (JsonObject c : u.credits) {
            if (str(c, "id").equals(id)) return c;
        }
        return null;
    }

    private User byMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    private User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) return u;
        }
        return null;
    }

    private Bike bike(String idOrNo) {
        for (Bike b : bikes) {
            if (b.id.equals(idOrNo) || b.car_no.equals(idOrNo)) return b;
        }
        throw new Fail(0, "车辆不存在");
    }

    private String tripNo(Trip t) {
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(t.begin)) + String.format("%04d", t.id);
    }

    private <T> List<T> page(List<T> all, Req r) {
        List<T> list = new ArrayList<>(all);
        Collections.reverse(list);
        int from = (Math.max(1, (int) toDouble(r.s("page"))) - 1) * PAGE;
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    // ---------------------------------------------------------------- small helpers

    private static int nextId(java.util.stream.Stream<String> ids) {
        return ids.filter(BikeServer::isNumber).mapToInt(Integer::parseInt).max().orElse(0) + 1;
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private JsonObject row(Object... kv) {
        return gson.toJsonTree(map(kv)).getAsJsonObject();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isNumber(String s) {
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    private static double toDouble(String s) {
        return isNumber(s) ? Double.parseDouble(s) : 0;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static String coord(double v) {
        return String.format("%.6f", v);
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    private static String stamp(Date d) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
    }

    private static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    private static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
