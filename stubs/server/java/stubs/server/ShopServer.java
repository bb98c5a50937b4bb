package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.*;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the shop site's server plug-in, which can't be had. The app POSTs every request to
 * one endpoint with an {@code action} form field; this server answers each action from the small
 * catalog in {@code catalog.json} (beside this class on the class path) and from the state it keeps
 * in memory: users, SMS codes, comments, addresses and orders. It also serves the checkout page
 * (GET /CheckoutApp), the payment page of the billing service (always unpaid: only a test's own
 * {@link #markPaid} pays an order), the licence URL (always refuses), solid PNG images (/img/) and
 * small media files (/media/). Each start reads the catalog anew. Tests and the start run it
 * in-process on {@link #PORT}. "{base}" in replies becomes http://host:port/ of the request.
 */
public final class ShopServer {

    public static final int PORT = 8765;
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    private static final String[] ADDRESS = {"first_name", "last_name", "company", "address_1", "address_2", "city", "state", "postcode", "phone", "email"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final HttpServer http;
    private final ExecutorService pool;
    private final JSONObject settings;
    private final JSONArray home;
    private final Map<Integer, JSONObject> items = new LinkedHashMap<>(), terms = new LinkedHashMap<>(); // items: products, posts, pages
    private final List<JSONObject> users = new ArrayList<>(), comments = new ArrayList<>(), orders = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();   // phone -> code not used yet
    private final List<String[]> outbox = new ArrayList<>();     // {phone, code}, as sent
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextUser = 1, nextComment = 501, nextOrder = 1001;

    public static ShopServer start() throws IOException {
        return start(PORT);
    }

    public static ShopServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        ShopServer server = new ShopServer(port);
        server.http.start();
        return server;
    }

    private ShopServer(int port) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("catalog.json")) {
            if (in == null) throw new IOException("stubs/server/catalog.json is not on the class path");
            JSONObject catalog = new JSONObject(new String(in.readAllBytes(), UTF_8));
            settings = catalog.getJSONObject("settings");
            home = catalog.getJSONArray("home");
            for (String type : new String[]{"product", "post", "page"})
                for (JSONObject it : each(catalog.getJSONArray(type + "s"))) items.put(it.getInt("id"), it.put("type", type));
            for (JSONObject t : each(catalog.getJSONArray("terms"))) terms.put(t.getInt("id"), t);
            for (JSONObject u : each(catalog.getJSONArray("users"))) {
                users.add(u);
                nextUser = Math.max(nextUser, u.getInt("id") + 1);
            }
            for (JSONObject c : each(catalog.getJSONArray("comments"))) comments.add(c.put("id", nextComment++));
        } catch (JSONException e) {
            throw new IOException("bad catalog.json", e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    /** The last code the SMS gateway stand-in "sent" to this number (any spelling), or null. */
    public synchronized String lastCode(String number) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i)[0].equals(phone(number))) return outbox.get(i)[1];
        return null;
    }

    /** The id of the newest order, or -1. */
    public synchronized int lastOrderId() {
        return orders.isEmpty() ? -1 : orders.get(orders.size() - 1).optInt("id");
    }

    /** pending, processing, completed, or null for no such order. */
    public synchronized String orderStatus(int orderId) {
        JSONObject o = order(String.valueOf(orderId));
        return o == null ? null : o.optString("status");
    }

    /** What the billing service reports after a payment: completed when every item is virtual, else processing. */
    public synchronized boolean markPaid(int orderId) {
        JSONObject o = order(String.valueOf(orderId));
        if (o == null || !o.optString("status").equals("pending")) return false;
        boolean virtual = true;
        JSONArray lines = o.optJSONArray("items");
        for (int i = 0; i < lines.length(); i++) virtual &= items.get(lines.optJSONObject(i).optInt("product")).optBoolean("virtual");
        try {
            o.put("status", virtual ? "completed" : "processing");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] request = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath(), host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "localhost:" + port() : host) + "/";
            byte[] file = path.startsWith("/img/") || path.startsWith("/media/") ? file(path) : null;
            if (path.equals("/license")) {
                send(ex, 200, JSON, obj("status", "false").toString().getBytes(UTF_8));
            } else if (file != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav" : path.endsWith(".mp4") ? "video/mp4" : "application/zip", file);
            } else if (path.equals("/") && ex.getRequestMethod().equalsIgnoreCase("POST")) {
                Object reply = answer(form(new String(request, UTF_8), false));
                send(ex, reply == null ? 400 : 200, JSON, (reply == null ? fail("unknown action") : reply).toString().replace("{base}", base).getBytes(UTF_8));
            } else {
                String html = page(path, form(ex.getRequestURI().getRawQuery(), path.equals("/CheckoutApp")));
                send(ex, html == null ? 404 : 200, HTML, (html == null ? "not found" : html.replace("{base}", base)).getBytes(UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, HTML, String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** /img/NAME.png, /media/NAME.wav|.mp4|.zip (made once, then cached), or null. */
    private byte[] file(String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        if (!name.matches("[\\w.-]+")) return null;
        byte[] body = files.get(path);
        if (body == null) {
            boolean img = path.startsWith("/img/");
            body = img && name.endsWith(".png") ? Media.png(name.substring(0, name.length() - 4)) : img ? null
                    : name.endsWith(".wav") ? Media.wav(name) : name.endsWith(".mp4") ? Media.mp4() : name.endsWith(".zip") ? Media.zip(name) : null;
            if (body != null) files.put(path, body);
        }
        return body;
    }

    /** Form or query fields. raw keeps '+' as it is (Base64 sent unencoded), decoding only %XX. */
    private static Map<String, String> form(String text, boolean raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!pair.isEmpty()) map.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(raw ? v.replace("+", "%2B") : v, UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- actions

    private synchronized Object answer(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userId")), o = order(p.get("orderId"));
        switch (p.getOrDefault("action", "")) {
            case "getIndex": return index();
            case "getListingPosts": return obj("response", pageOf(query(p), p.get("page")), "categories", tree(p.getOrDefault("taxonomy", ""), 0));
            case "getArchivePosts": return pageOf(query(p), p.get("page"));
            case "getShopCategories": return obj("categories", tree(p.getOrDefault("taxonomy", ""), 0));
            case "getSinglePost": return single(item(p.get("postId")));
            case "getComment": return commentsOf(item(p.get("postId")), "true".equalsIgnoreCase(p.get("isWoo")));
            case "insertComment": return insertComment(item(p.get("postId")), u, p);
            case "sendRegisterSms": return sendSms(phone(p.get("username")));
            case "checkTokenValidation": return obj("status", codeOk(p.get("number"), p.get("code")));
            case "loginUser": return loginUser(phone(p.get("username")), p.get("code"));
            case "registerUser": return registerUser(p);
            case "loginWithEmail": {
                JSONObject found = login(p.get("username"));
                String password = digits(p.get("password"));
                return found == null || password.isEmpty() || !password.equals(found.optString("password")) ? fail("نام کاربری یا گذرواژه نادرست است")
                        : obj("state", true, "userId", String.valueOf(found.getInt("id")), "email", found.optString("email"));
            }
            case "lostPassword": return obj("url", "{base}lost-password/");
            case "getProfileDetails":
                return u == null ? obj("status", false) : obj("status", true, "email", u.optString("email"), "name", u.optString("name"),
                        "family", u.optString("family"), "display_name", u.optString("display_name"));
            case "setProfileDetails": return setProfile(u, p);
            case "getAddress": return address(u, p.get("type"), null);
            case "setAddresses": return address(u, null, p.get("json"));
            case "getWalletData": return u == null ? obj("status", false) : obj("amount", String.valueOf(u.optLong("wallet")), "myaccount", "{base}my-account/");
            case "getUserAvatar": return u == null ? obj("status", false) : obj("url", img(u.optString("avatar", "avatar-" + u.getInt("id"))));
            case "getUserOrders": return u == null ? obj("status", false) : userOrders(u);
            case "goPay": return o != null && o.optString("status").equals("pending") ? obj("status", true, "redirect", "{base}pay/?order=" + o.getInt("id")) : obj("status", false);
            case "downloadProducts": return u == null ? obj("status", false) : downloads(u);
            default: return null;
        }
    }

    /** The settings with the home rows built from the "home" specs: slides, lists and categories filled in from the catalog. */
    private JSONObject index() throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject spec : each(home)) {
            JSONObject row = new JSONObject(spec.toString());
            List<JSONObject> slides = each((JSONArray) row.remove("slides"));
            String type = row.getString("item_type");
            if (type.endsWith("_slider")) {
                JSONObject gallery = new JSONObject();
                String[][] keys = {{"images", "image"}, {"links", "link"}, {"text_of_slider", "text"}, {"color_of_text", "color"}, {"size_of_text", "size"}};
                for (String[] k : keys) gallery.put(k[0], new JSONArray());
                for (JSONObject s : slides)
                    for (String[] k : keys)
                        gallery.getJSONArray(k[0]).put(k[1].equals("image") ? img(s.getString("image")) : k[1].equals("link") ? link(s.getString("link")) : s.optString(k[1]));
                row.put("gallery", gallery);
            } else if (type.equals("two_images")) {
                for (int i = 0; i < 2 && i < slides.size(); i++)
                    row.put(i == 0 ? "first_image" : "second_image", new JSONArray().put(img(slides.get(i).getString("image"))).put(link(slides.get(i).getString("link"))));
            } else if (type.equals("blog_list")) {
                List<JSONObject> found = query(Map.of("post_type", row.getString("post_type"), "taxonomy", row.getString("selected_taxonomy"),
                        "terms", join(row.getJSONArray("checked_terms")), "sort", "date_desc"));
                JSONArray posts = new JSONArray();
                for (JSONObject it : found.subList(0, Math.min(found.size(), row.optInt("count", 8)))) posts.put(card(it));
                row.put("posts", posts).remove("count");
            } else if (type.equals("blog_category")) {
                JSONArray cats = new JSONArray();
                for (JSONObject t : terms.values())
                    if (t.getString("taxonomy").equals(row.getString("selected_taxonomy")) && t.optInt("parent") == 0)
                        cats.put(obj("id", t.getInt("id"), "title", t.getString("name"), "slug", t.getString("slug"), "image", img(t.optString("image"))));
                row.put("categories", cats);
            }
            rows.put(row);
        }
        return new JSONObject(settings.toString()).put("index", rows);
    }

    /** Items of a post type matching the listing/archive filters, sorted. */
    private List<JSONObject> query(Map<String, String> p) throws JSONException {
        String type = p.getOrDefault("post_type", "").isEmpty() ? "post" : p.get("post_type");
        Set<Integer> wanted = termSet(p.getOrDefault("taxonomy", ""), p.getOrDefault("terms", ""));
        String search = norm(p.get("search")), author = digits(p.get("author_id"));
        long low = amount(p.get("low_price")), high = amount(p.get("high_price"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject it : items.values()) {
            boolean product = type.equals("product");
            if (it.getString("type").equals(type) && (wanted == null || hasAny(it, wanted)) && norm(it.getString("title")).contains(search)
                    && (author.isEmpty() || author.equals(String.valueOf(it.optInt("author"))))
                    && !(product && "true".equalsIgnoreCase(p.get("in_stock")) && !it.optBoolean("stock", true))
                    && !(product && (low >= 0 && price(it) < low || high >= 0 && price(it) > high)))
                found.add(it);
        }
        Comparator<JSONObject> byDate = Comparator.comparing(it -> it.optString("date"));
        switch (p.getOrDefault("sort", "default")) {
            case "date_asc": found.sort(byDate); break;
            case "cheap": found.sort(Comparator.comparingLong(ShopServer::price)); break;
            case "expensive": found.sort(Comparator.comparingLong(ShopServer::price).reversed()); break;
            case "date_desc": found.sort(byDate.reversed()); break;
            default: if (!type.equals("product")) found.sort(byDate.reversed());   // products keep catalog order
        }
        return found;
    }

    /** Page N (from 1) of 10 list rows. */
    private JSONArray pageOf(List<JSONObject> found, String page) throws JSONException {
        int n = amount(page) > 0 && amount(page) < 10000 ? (int) amount(page) : 1;
        JSONArray out = new JSONArray();
        for (int i = (n - 1) * 10; i < Math.min(found.size(), n * 10); i++) out.put(card(found.get(i)));
        return out;
    }

    /** Term ids named by id or slug (comma list) in a taxonomy, with their descendants; null = no filter. */
    private Set<Integer> termSet(String taxonomy, String list) {
        if (list.trim().isEmpty()) return null;
        Set<Integer> set = new HashSet<>();
        for (String token : list.split(",")) {
            String key = URLDecoder.decode(token.trim(), UTF_8);
            for (JSONObject t : terms.values())
                if (String.valueOf(t.optInt("id")).equals(digits(key)) || t.optString("slug").equals(key) && (taxonomy.isEmpty() || t.optString("taxonomy").equals(taxonomy)))
                    set.addAll(subtree(t.optInt("id")));
        }
        return set;
    }

    private Set<Integer> subtree(int id) {
        Set<Integer> set = new HashSet<>(List.of(id));
        for (JSONObject t : terms.values()) if (t.optInt("parent") == id) set.addAll(subtree(t.optInt("id")));
        return set;
    }

    private JSONArray tree(String taxonomy, int parent) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : terms.values()) {
            if (!t.getString("taxonomy").equals(taxonomy) || t.optInt("parent") != parent) continue;
            int count = 0;
            for (JSONObject it : items.values()) if (hasAny(it, subtree(t.getInt("id")))) count++;
            out.put(obj("id", t.getInt("id"), "title", t.getString("name"), "slug", t.getString("slug"), "image", img(t.optString("image")),
                    "count", count, "children", tree(taxonomy, t.getInt("id"))));
        }
        return out;
    }

    /** A list row: what listings, archives, home lists and "related" read. */
    private JSONObject card(JSONObject it) throws JSONException {
        JSONObject c = obj("id", it.getInt("id"), "title", it.getString("title"), "date", it.optString("date"), "human_diff", ago(it.optString("date")),
                "image", img(it.optString("image")), "post_type", it.getString("type"));
        return it.getString("type").equals("product") ? prices(c, it).put("in_stock", String.valueOf(it.optBoolean("stock", true))) : c;
    }

    private static JSONObject prices(JSONObject to, JSONObject from) throws JSONException {
        return to.put("regular_price", String.valueOf(from.getLong("price"))).put("sale_price", onSale(from) ? String.valueOf(from.getLong("sale")) : "")
                .put(to.has("variation_id") ? "isOnSale" : "special_offer", String.valueOf(onSale(from)));
    }

    private JSONArray single(JSONObject it) throws JSONException {
        if (it == null) return new JSONArray();
        int id = it.getInt("id");
        boolean product = it.getString("type").equals("product"), page = it.getString("type").equals("page");
        JSONObject r = obj("id", id, "title", it.getString("title"), "post_type", it.getString("type"), "image", img(it.optString("image")),
                "date", it.optString("date"), "human_diff", ago(it.optString("date")), "content", it.optString("content"), "link", "{base}?p=" + id);
        for (String kind : new String[]{"audio", "video"}) {
            JSONObject gallery = new JSONObject();
            List<JSONObject> list = each(it.optJSONArray(kind));
            for (int i = 0; i < list.size(); i++)
                gallery.put(String.valueOf(i), obj("guid", "{base}media/" + list.get(i).getString("file"), "post_title", list.get(i).getString("title")));
            r.put(kind + "_gallery", gallery).put(kind + "_gallery_extra", new JSONArray());
        }
        JSONArray related = new JSONArray(), gallery = new JSONArray(), variations = new JSONArray(), attributes = new JSONArray();
        for (JSONObject other : query(Map.of("post_type", it.getString("type"), "terms", join(it.optJSONArray("terms")))))
            if (other != it && related.length() < 6 && !page) related.put(card(other));
        for (Object name : each(it.optJSONArray("gallery"), Object.class)) gallery.put(product ? obj("url", img(name.toString())) : img(name.toString()));
        JSONObject author = user(String.valueOf(it.optInt("author")));
        if (!product) {
            JSONObject cat = null;
            for (JSONObject t : termsOf(it, "category")) cat = cat == null ? t : cat;
            return new JSONArray().put(r.put("content_gallery", gallery).put("show_author_blog", page ? "disable" : "enable")
                    .put("author_id", it.optInt("author")).put("author_name", author == null ? "" : author.optString("display_name"))
                    .put("cat", cat == null ? JSONObject.NULL : cat.getString("name")).put("cat_id", cat == null ? JSONObject.NULL : cat.getInt("id"))
                    .put("cat_slug", cat == null ? JSONObject.NULL : cat.getString("slug")).put("post_tags", tags(it, "post_tag"))
                    .put("comments_open", !page).put("related_blog", related));
        }
        for (JSONObject v : each(it.optJSONArray("variations"))) {
            JSONArray attr = new JSONArray();
            for (Iterator<String> k = v.getJSONObject("attr").keys(); k.hasNext(); ) {
                String name = k.next();
                attr.put(obj("key", "attribute_" + URLEncoder.encode(name, UTF_8).toLowerCase(Locale.ROOT), "value", v.getJSONObject("attr").getString(name)));
            }
            variations.put(prices(obj("variation_id", v.getInt("id"), "attr", attr), v));
        }
        for (JSONObject a : each(it.optJSONArray("attrs"))) attributes.put(obj("name", a.getString("name"), "data", obj("options", a.getJSONArray("options"))));
        int ratings = 0, stars = 0;
        for (JSONObject c : comments)
            if (c.getInt("post") == id && c.optInt("rating") > 0) {
                ratings++;
                stars += c.optInt("rating");
            }
        JSONObject external = it.optJSONObject("external");
        return new JSONArray().put(prices(r, it).put("is_variable", String.valueOf(variations.length() > 0)).put("short_content", it.optString("short"))
                .put("in_stock", String.valueOf(it.optBoolean("stock", true))).put("is_virtual", String.valueOf(it.optBoolean("virtual")))
                .put("is_downloadable", String.valueOf(it.has("downloads"))).put("product_tags", tags(it, "product_tag")).put("gallery", gallery)
                .put("variation_array", variations).put("attributes", attributes).put("is_external", String.valueOf(external != null))
                .put("external_btn", external == null ? "" : external.getString("btn")).put("external_url", external == null ? "" : external.getString("url"))
                .put("comments_open", "yes").put("rating_count", String.valueOf(ratings))
                .put("average_rating", ratings == 0 ? "0" : String.format(Locale.US, "%.1f", stars / (double) ratings))
                .put("rating_open", "yes").put("rating_required", "no").put("related", related)
                .put("dokan_vendor", author != null && author.has("store_name") ? obj("store_name", author.getString("store_name")) : JSONObject.NULL)
                .put("vendor_id", it.optInt("author")));
    }

    private JSONArray tags(JSONObject it, String taxonomy) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : termsOf(it, taxonomy)) out.put(obj("name", t.getString("name"), "slug", t.getString("slug"), "id", t.getInt("id")));
        return out;
    }

    private JSONArray commentsOf(JSONObject it, boolean woo) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments) if (it != null && c.getInt("post") == it.getInt("id")) list.add(c);
        list.sort(Comparator.comparing((JSONObject c) -> c.optString("date")).thenComparing(c -> c.optInt("id")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject c : list) {
            JSONObject u = user(String.valueOf(c.optInt("user")));
            JSONObject row = obj("id", c.getInt("id"), "date", c.getString("date"), "text", c.getString("text"),
                    "username", u != null ? u.optString("display_name") : c.optString("author"));
            out.put(woo && c.optInt("rating") > 0 ? row.put("rating", c.getInt("rating")) : row);
        }
        return out;
    }

    private JSONObject insertComment(JSONObject it, JSONObject u, Map<String, String> p) throws JSONException {
        String text = p.getOrDefault("comment", "").trim();
        if (it == null || text.length() < 4) return obj("status", false, "msg", "دیدگاه کوتاه است");
        long rating = it.getString("type").equals("product") ? Math.max(0, Math.min(5, amount(p.get("rating")))) : 0;
        JSONObject c = obj("id", nextComment++, "post", it.getInt("id"), "user", u == null ? 0 : u.getInt("id"), "author", digits(p.get("userNumber")),
                "text", esc(text).replace("\n", "<br>"), "rating", rating, "date", LocalDateTime.now().format(DATE));
        comments.add(c);
        return obj("status", true, "id", c.getInt("id"));
    }

    // ---------------------------------------------------------------- users

    private JSONObject sendSms(String phone) throws JSONException {
        if (phone == null) return fail("شماره موبایل درست نیست");
        String code = String.format("%05d", random.nextInt(100000));
        codes.put(phone, code);
        // The code is only recorded in memory for lastCode to read, and no text message goes out,
        // unlike a real SMS gateway, which delivers the code to the phone.
        outbox.add(new String[]{phone, code});
        return obj("state", true, "exist", byPhone(phone) != null, "msg", "کد تایید فرستاده شد");
    }

    private boolean codeOk(String number, String code) {
        return phone(number) != null && !digits(code).isEmpty() && digits(code).equals(codes.get(phone(number)));
    }

    private JSONObject loginUser(String phone, String code) throws JSONException {
        if (!codeOk(phone, code)) return fail("کد تایید نادرست است");
        if (byPhone(phone) == null) return fail("کاربری با این شماره نیست");
        codes.remove(phone);
        return obj("state", true, "userId", String.valueOf(byPhone(phone).getInt("id")));
    }

    /** With a code: sign-up by SMS (password ""). Without: the sign-up form's username (or e-mail) and password. */
    private JSONObject registerUser(Map<String, String> p) throws JSONException {
        String name = digits(p.get("username")), password = digits(p.get("password")), email = name.contains("@") ? name : digits(p.get("email"));
        String phone = phone(name);
        if (!digits(p.get("code")).isEmpty()) {
            if (!codeOk(phone, p.get("code"))) return fail("کد تایید نادرست است");
            if (byPhone(phone) != null) return fail("این شماره قبلا ثبت شده است");
            codes.remove(phone);
            name = phone;
            email = "";
        } else if (name.isEmpty() || password.length() < 3) {
            return fail("نام کاربری و گذرواژه (دست کم ۳ نویسه) لازم است");
        } else if (login(name) != null || !email.isEmpty() && login(email) != null) {
            return fail("این نام کاربری قبلا ثبت شده است");
        }
        JSONObject u = obj("id", nextUser++, "username", name, "email", email, "password", password, "phone", phone == null ? "" : phone,
                "name", "", "family", "", "display_name", name, "wallet", 0);
        users.add(u);
        return obj("state", true, "userId", String.valueOf(u.getInt("id")), "msg", "ثبت نام انجام شد");
    }

    private JSONObject setProfile(JSONObject u, Map<String, String> p) throws JSONException {
        String email = p.getOrDefault("email", "").trim();
        JSONObject owner = email.isEmpty() ? null : login(email);
        if (u == null || !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || owner != null && owner != u)
            return obj("status", false, "msg", "ایمیل درست نیست یا مال کاربر دیگری است");
        for (String k : new String[]{"name", "family", "display_name", "email"}) u.put(k, p.getOrDefault(k, "").trim());
        return obj("status", true);
    }

    /** getAddress (type given) or setAddresses (json given); billing has phone and email too. */
    private JSONObject address(JSONObject u, String type, String json) throws JSONException {
        JSONObject in = new JSONObject();
        try {
            in = json == null ? in : new JSONObject(json);
        } catch (JSONException ignored) {
        }
        type = json == null ? type : in.optString("type");
        if (u == null || !"billing".equals(type) && !"shipping".equals(type)) return obj("status", false);
        JSONObject from = json == null ? u.optJSONObject(type) : in, out = new JSONObject();
        for (int i = 0; i < (type.equals("billing") ? ADDRESS.length : 8); i++) out.put(ADDRESS[i], from == null ? "" : from.optString(ADDRESS[i]).trim());
        if (json == null) return out;
        u.put(type, out);
        return obj("status", true);
    }

    // ---------------------------------------------------------------- orders

    private JSONArray userOrders(JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (o.getInt("user") != u.getInt("id")) continue;
            JSONArray lines = new JSONArray();
            boolean downloadable = false;
            for (JSONObject line : each(o.getJSONArray("items"))) {
                JSONObject product = items.get(line.getInt("product"));
                downloadable |= product.has("downloads");
                lines.put(obj("name", line.getString("name"), "count", line.getInt("count"), "price", group(line.getLong("price")), "image", img(product.optString("image"))));
            }
            out.put(obj("order_id", String.valueOf(o.getInt("id")), "order_name", "سفارش #" + o.getInt("id"), "status", o.getString("status"),
                    "total", group(o.getLong("total")), "is_downloadable", downloadable, "items", lines));
        }
        return out;
    }

    /** The downloads of products in the user's paid (processing or completed) orders. */
    private JSONArray downloads(JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : orders) {
            if (o.getInt("user") != u.getInt("id") || !o.getString("status").matches("processing|completed")) continue;
            for (JSONObject line : each(o.getJSONArray("items"))) {
                JSONObject product = items.get(line.getInt("product"));
                for (JSONObject d : each(product.optJSONArray("downloads")))
                    out.put(obj("download_name", d.getString("name"), "product_name", product.getString("title"),
                            "product_id", String.valueOf(product.getInt("id")), "url", "{base}media/" + d.getString("file")));
            }
        }
        return out;
    }

    /** HTML pages: checkout, the billing service's payment page, my-account, lost password, a post's link; null = none. */
    private synchronized String page(String path, Map<String, String> q) throws JSONException {
        String currency = " " + settings.optString("currency");
        JSONObject o = order(q.get("order")), u = user(q.get("verify-token-xda")), it = item(q.get("p"));
        switch (path) {
            case "/CheckoutApp": return checkout(user(q.get("userId")), q.getOrDefault("ids", ""));
            case "/pay/":
                return o == null ? null : html("درگاه پرداخت", "<p>سفارش #" + o.getInt("id") + ": " + group(o.getLong("total")) + currency + "</p><p>"
                        + (o.getString("status").equals("pending") ? "پرداخت نشده است." : "پرداخت شده است.") + "</p>");
            case "/my-account/":
                return html("حساب کاربری", u == null ? "<p>ابتدا وارد شوید.</p>" : "<p>موجودی کیف پول: " + group(u.optLong("wallet")) + currency + "</p>");
            // Posting this form only returns the same page, because nothing reads user_login, so
            // no reset message is sent, unlike a real lost-password page.
            case "/lost-password/": return html("بازیابی گذرواژه", "<form method=\"post\">نام کاربری یا ایمیل: <input name=\"user_login\"></form>");
            case "/": return it == null ? null : html(esc(it.getString("title")), it.optString("content"));
            default: return null;
        }
    }

    /** Prices the cart (Base64 of [{item_id, count, variation_id?}]) from the catalog and makes a pending order. */
    private String checkout(JSONObject u, String ids) throws JSONException {
        if (u == null && !"yes".equals(settings.optString("guest_checkout"))) return html("ورود لازم است", "<p>برای خرید ابتدا وارد شوید.</p>");
        List<JSONObject> cart;
        try {
            cart = each(new JSONArray(new String(Base64.getMimeDecoder().decode(ids), UTF_8)));
        } catch (IllegalArgumentException | JSONException | ClassCastException e) {
            return html("سبد خرید نامعتبر است", "");
        }
        JSONArray lines = new JSONArray();
        StringBuilder rows = new StringBuilder(), skipped = new StringBuilder();
        long subtotal = 0;
        for (JSONObject entry : cart) {
            JSONObject product = item(entry.optString("item_id")), variation = null;
            int count = entry.optInt("count", 1);
            for (JSONObject v : product == null ? List.<JSONObject>of() : each(product.optJSONArray("variations")))
                if (String.valueOf(v.getInt("id")).equals(entry.optString("variation_id"))) variation = v;
            if (product == null || !product.getString("type").equals("product") || count < 1 || !product.optBoolean("stock", true)
                    || product.has("external") || product.has("variations") && variation == null) {
                skipped.append("<li>").append(esc(product == null ? entry.optString("item_id") : product.getString("title"))).append("</li>");
                continue;
            }
            String name = product.getString("title");
            for (Iterator<String> k = variation == null ? Collections.emptyIterator() : variation.getJSONObject("attr").keys(); k.hasNext(); )
                name += " - " + variation.getJSONObject("attr").getString(k.next());
            long price = price(variation != null ? variation : product);
            subtotal += price * count;
            lines.put(obj("product", product.getInt("id"), "variation", variation == null ? 0 : variation.getInt("id"), "name", name, "count", count, "price", price));
            rows.append("<tr><td>").append(esc(name)).append("</td><td>").append(count).append("</td><td>").append(group(price * count)).append("</td></tr>");
        }
        String notSold = skipped.length() == 0 ? "" : "<p>این کالاها خریدنی نیستند:</p><ul>" + skipped + "</ul>";
        if (lines.length() == 0) return html("سفارشی ساخته نشد", notSold);
        long tax = fee(settings.optJSONObject("tax"), subtotal), transport = fee(settings.optJSONObject("transport"), subtotal), total = subtotal + tax + transport;
        int id = nextOrder++;
        orders.add(obj("id", id, "user", u == null ? 0 : u.getInt("id"), "status", "pending", "date", LocalDateTime.now().format(DATE),
                "items", lines, "subtotal", subtotal, "tax", tax, "transport", transport, "total", total));
        String currency = " " + settings.optString("currency") + "<br>";
        return html("سفارش #" + id, "<table>" + rows + "</table><p>جمع: " + group(subtotal) + currency + "مالیات: " + group(tax) + currency
                + "ارسال: " + group(transport) + currency + "قابل پرداخت: " + group(total) + currency + "وضعیت: در انتظار پرداخت</p>" + notSold
                + "<a href=\"{base}pay/?order=" + id + "\">پرداخت</a>");
    }

    /** Tax or transport: percent_* of the subtotal, constant_transport as is, anything else nothing. */
    private static long fee(JSONObject rule, long subtotal) {
        String type = rule == null ? "" : rule.optString("type");
        return type.startsWith("percent_") ? Math.round(subtotal * amount(rule.optString("percent")) / 100.0)
                : type.equals("constant_transport") ? Math.max(0, amount(rule.optString("constant"))) : 0;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject item(String id) {
        return items.get((int) Math.min(amount(id), Integer.MAX_VALUE));
    }

    private JSONObject user(String id) {
        for (JSONObject u : users) if (String.valueOf(u.optInt("id")).equals(digits(id))) return u;
        return null;
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users) if (phone != null && phone.equals(u.optString("phone"))) return u;
        return null;
    }

    /** A user by username, e-mail or phone number. */
    private JSONObject login(String name) {
        for (JSONObject u : users)
            if (!digits(name).isEmpty() && (digits(name).equalsIgnoreCase(u.optString("username")) || digits(name).equalsIgnoreCase(u.optString("email")))) return u;
        return byPhone(phone(name));
    }

    private JSONObject order(String id) {
        for (JSONObject o : orders) if (String.valueOf(o.optInt("id")).equals(digits(id))) return o;
        return null;
    }

    private List<JSONObject> termsOf(JSONObject it, String taxonomy) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray list = it.optJSONArray("terms");
        for (int i = 0; list != null && i < list.length(); i++)
            if (terms.containsKey(list.optInt(i)) && terms.get(list.optInt(i)).optString("taxonomy").equals(taxonomy)) out.add(terms.get(list.optInt(i)));
        return out;
    }

    /** "item:ID" -> the in-app link to that post or product, "archive:TAXONOMY:SLUG" -> its archive, anything else as it is. */
    private String link(String ref) {
        String[] r = ref.split(":", 3);
        String type = r[0].equals("item") && item(r[1]) != null ? item(r[1]).optString("type") : "";
        if (!type.isEmpty()) return "sr_post://open/" + r[1] + "/" + type + (type.equals("product") ? "/shop" : "/blog");
        boolean shop = r.length > 1 && r[1].startsWith("product");
        return !r[0].equals("archive") ? ref : "sr_archive://open/" + (shop ? "product/" : "post/") + r[1] + (shop ? "/shop/" : "/blog/") + r[2];
    }

    private static String img(String name) {
        return name.isEmpty() || name.startsWith("http") || name.startsWith("{base}") ? name : "{base}img/" + name + ".png";
    }

    private static boolean onSale(JSONObject product) {
        return product.has("sale") && product.optLong("sale") < product.optLong("price");
    }

    private static long price(JSONObject product) {
        return onSale(product) ? product.optLong("sale") : product.optLong("price");
    }

    private static boolean hasAny(JSONObject it, Set<Integer> ids) {
        JSONArray list = it.optJSONArray("terms");
        for (int i = 0; list != null && i < list.length(); i++) if (ids.contains(list.optInt(i))) return true;
        return false;
    }

    /** Persian and Arabic-Indic digits to ASCII. */
    private static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s.trim()).toCharArray())
            b.append(c >= '۰' && c <= '۹' ? (char) ('0' + c - '۰') : c >= '٠' && c <= '٩' ? (char) ('0' + c - '٠') : c);
        return b.toString();
    }

    /** A mobile number as 09xxxxxxxxx (from 9xxxxxxxxx, +989..., Persian digits), or null. */
    private static String phone(String s) {
        String d = digits(s).replaceAll("[\\s-]", "").replaceFirst("^(\\+98|0098)", "0");
        d = d.matches("9\\d{9}") ? "0" + d : d;
        return d.matches("09\\d{9}") ? d : null;
    }

    /** A number field ("1,250,000", Persian digits) as a number, or -1 when empty. */
    private static long amount(String s) {
        String d = digits(s).replaceAll("[^0-9]", "");
        return d.isEmpty() || d.length() > 15 ? -1 : Long.parseLong(d);
    }

    private static String norm(String s) {
        return digits(s).toLowerCase(Locale.ROOT).replace('ي', 'ی').replace('ك', 'ک').replace("\u200c", "");
    }

    private static String group(long n) {
        return String.format(Locale.US, "%,d", n);
    }

    private static String ago(String date) {
        try {
            long days = Math.max(0, Duration.between(LocalDateTime.parse(date, DATE), LocalDateTime.now()).toDays());
            String text = days < 1 ? "امروز" : days < 30 ? days + " روز پیش" : days < 365 ? days / 30 + " ماه پیش" : days / 365 + " سال پیش";
            StringBuilder b = new StringBuilder();
            for (char c : text.toCharArray()) b.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
            return b.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String join(JSONArray list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; list != null && i < list.length(); i++) b.append(i > 0 ? "," : "").append(list.opt(i));
        return b.toString();
    }

    private static JSONObject fail(String msg) {
        return obj("state", false, "msg", msg);
    }

    private static JSONObject obj(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<JSONObject> each(JSONArray list) throws JSONException {
        return each(list, JSONObject.class);
    }

    private static <T> List<T> each(JSONArray list, Class<T> type) throws JSONException {
        List<T> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) out.add(type.cast(list.get(i)));
        return out;
    }
}
