/*
 * Stand-in for app A's store servers: the AUTH, PRODUCT, SYNC, LICENSE and CustomerService services
 * that CremaRequest posts JSON to (Const.setDomain points them at the address typed on the server
 * address screen: "127.0.0.1:" + port()), and the MobileAPI3 / digital API hosts the code names
 * (Yes24API, the popup notice, the category list). Those host names map to 127.0.0.1 in
 * src/test/resources/hosts; for them (withStoreHosts) the stand-in also listens on 127.0.0.1:80 and :443 (TLS with a
 * certificate made by keytool when it opens, trusted by this JVM while it is open; a file lock, shared
 * with the VoiceText licence stand-in, keeps test JVMs of this machine from taking port 80 at once).
 *
 * It keeps real state in memory: users and their devices, one-time sign-in numbers, purchases (synced
 * from the client's last sync date on, hidden ones handed out as deleted), the shelves' sync data
 * (favourite, read state), last read positions and annotations, categories, the latest app version
 * and popup notices, notices, inquiries, coupons, the book club's books and each member's choices
 * (its best-seller and recommendation lists are ranked from those choices),
 * and the texts of app B's library books (its Bluetooth send asks ebookid_return.asp, then
 * GetContentsText). Sign-in accepts a user added with addUser; the app's free e-book accounts are there
 * from the start (their purchases empty until a test adds some). Nothing is paid for unless a test's
 * own call says so (addPurchase, payBookClub). The licence service (RequestDrmOrder) always refuses:
 * it holds no keys.
 *
 * Every answer is JSON. A new endpoint is one route(path, handler) line in routes() below: the
 * handler gets the call (path, query, JSON body) and returns a JsonElement (or a String sent as it is).
 */
package com.garvirio.crema.standin;

import com.garvirio.crema.lunar.ui.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class StoreServerStandIn implements AutoCloseable {

    /** One request as the handlers see it. */
    public static final class Call {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        /** Request headers, names in lower case. */
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String rawBody = "";
        /** The body as sent (uploads). */
        public byte[] bytes = new byte[0];
        public JsonObject body = new JsonObject();

        public String str(String name) {
            JsonElement e = body.get(name);
            if (e != null && !e.isJsonNull()) {
                return e.getAsString();
            }
            return query.get(name);
        }

        public String deviceId() {
            JsonObject d = body.getAsJsonObject("deviceInfo");
            return d == null || !d.has("deviceId") ? "" : d.get("deviceId").getAsString();
        }
    }

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A signed-in device; regDate as "yyyy-MM-dd HH:mm:ss.SSS". */
    public static final class Device {
        public String deviceId, deviceType, deviceName, regDate;
    }

    public static final class User {
        public String storeId, userId, password, userNo;
        public final List<Device> devices = new CopyOnWriteArrayList<>();
    }

    /** The most devices one user may sign in on; one more is refused with "-103". */
    public static final int MAX_DEVICES = 5;

    private static final String DATE = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String[] HOSTS = { "api.ebookstore.example", "api.bookstore.example", "api.ebookshop.example",
            "api.store.example", "api.quavolio.com", "svc.epub-service.example", "apptest.epub-service.example",
            "www.evernote.com" };

    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /** App B's library books by goods id: {e-book id, full text}. */
    private final Map<String, String[]> libraryTexts = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "store-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final List<ServerSocket> servers = new ArrayList<>();
    private final ServerSocket main;
    private RandomAccessFile lockFile;
    private FileLock lock;
    private SSLSocketFactory oldHttpsFactory;
    private HostnameVerifier oldVerifier;
    private final String oldTrustStore = System.getProperty("javax.net.ssl.trustStore");
    private final String oldTrustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
    private File keyStoreFile;

    // ---- state ----
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** userNo -> purchased e-books (ResGetPurchaseList.EbookInfo fields). */
    public final Map<String, List<JsonObject>> purchases = new ConcurrentHashMap<>();
    /** userNo -> ebookId -> the book's sync state (SyncBookshelfEbookList / EbookList fields). */
    public final Map<String, Map<String, JsonObject>> shelves = new ConcurrentHashMap<>();
    /** The store's category tree (DISP_NO, DISP_NM, HIGH_CATE_NO, CATE_DEP); e-books sit under 017. */
    public final List<JsonObject> categories = new CopyOnWriteArrayList<>();
    public final List<JsonObject> notices = new CopyOnWriteArrayList<>();
    public final List<JsonObject> inquiries = new CopyOnWriteArrayList<>();
    /** Typing errors reported from the EPUB viewer (the issue each report carries). */
    public final List<JsonObject> typingErrors = new CopyOnWriteArrayList<>();
    /** digital/user tokens handed out at sign-in. */
    public final Map<String, User> tokens = new ConcurrentHashMap<>();
    /** coupon number -> days of book club it gives; a used number is removed. */
    public final Map<String, Integer> coupons = new ConcurrentHashMap<>();
    /** coupon numbers already registered. */
    public final List<String> usedCoupons = new CopyOnWriteArrayList<>();
    /** DataMessageInfo entries of eBookAppPopupData.txt. */
    public final JsonArray popupMessages = new JsonArray();
    public volatile String latestVersion = "0.0.0";
    public volatile String lastOrderDate = "2000-01-01 00:00:00";
    private int nextSeq = 1000;
    private int nextUserNo = 1;

    /** The store services on a free port of 127.0.0.1 (what Const.setDomain points at). */
    public StoreServerStandIn() throws Exception {
        routes();
        settingsAndInquiryRoutes();
        setPopup("N", "", "", "", "");
        addCategory("017001", "E-books", "017", 2);
        String[][] shelves = { { "017001001", "Novels" }, { "017001002", "Essays and poems" }, { "017001003", "Humanities" },
                { "017001004", "Business" }, { "017001005", "Self help" }, { "017001006", "Science" }, { "017001007", "Comics" } };
        for (String[] c : shelves) {
            addCategory(c[0], c[1], "017001", 3);
        }
        // the store's free e-book accounts (MainActivity.Yes24FreeIDs), with the passwords the app signs them in with
        for (MainActivity.Yes24FreeIDs id : MainActivity.Yes24FreeIDs.values()) {
            addUser("store0", id.ID, id == MainActivity.Yes24FreeIDs.LOG ? "PASSWORD_PLACEHOLDER" : "FREE_ACCOUNT_PASSWORD").userNo = id.No;
        }
        main = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        listen(main);
    }

    /**
     * Also answers for the host names the code names (the start asks them for the version, the
     * popup notice and the categories): 127.0.0.1:80 and :443, waiting while another test JVM of
     * this machine has them.
     */
    public StoreServerStandIn withStoreHosts() throws Exception {
        lockFile = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "loopback-port-80.lock"), "rw");
        lock = lockFile.getChannel().lock();
        try {
            listen(bind(new ServerSocket(), 80));
            listen(tlsServer());
        } catch (Exception e) {
            close();
            throw e;
        }
        return this;
    }

    /** The port of the store services; the user types "127.0.0.1:" + port(). */
    public int port() {
        return main.getLocalPort();
    }

    /** Method paths asked for, in order. */
    public List<String> calls() {
        return calls;
    }

    public synchronized User addUser(String storeId, String userId, String password) {
        User u = new User();
        u.storeId = storeId;
        u.userId = userId;
        u.password = password;
        u.userNo = Integer.toString(nextUserNo++);
        users.put(storeId + "/" + userId, u);
        return u;
    }

    /** Adds a purchased e-book for the user; its ebookId, ebookCode and productCode come from the id. */
    public JsonObject addPurchase(User user, String id, String title, String contentsType, String drmType) {
        JsonObject b = new JsonObject();
        b.addProperty("ebookSeq", seq());
        b.addProperty("ebookId", id);
        b.addProperty("ebookCode", id);
        b.addProperty("productCode", id);
        b.addProperty("title", title);
        b.addProperty("authorName", "Author of " + title);
        b.addProperty("publishingName", "Publisher");
        b.addProperty("contentsType", contentsType);
        b.addProperty("drmType", drmType);
        b.addProperty("saleType", "0");
        b.addProperty("productType", "0");
        b.addProperty("categoryNo", "017001001");
        b.addProperty("storeId", user.storeId);
        b.addProperty("userNo", user.userNo);
        b.addProperty("ebookDate", now());
        b.addProperty("orderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        b.addProperty("sellerOrderCd", "");
        b.addProperty("seriesCode", "0");
        b.addProperty("fileSize", "1048576");
        b.addProperty("purchaseListSeq", seq());
        b.addProperty("isCdnUpload", 1);
        b.addProperty("changed", now());
        b.add("added", b.get("changed"));
        purchases.computeIfAbsent(user.userNo, k -> new CopyOnWriteArrayList<>()).add(b);
        return b;
    }

    /** A library book's text that app B may send on: its goods id, the store's e-book id and the text. */
    public void addLibraryText(String goodsId, String ebookId, String text) {
        libraryTexts.put(goodsId, new String[] { ebookId, text });
    }

    public void addCategory(String dispNo, String name, String high, int depth) {
        JsonObject c = new JsonObject();
        c.addProperty("DISP_NO", dispNo);
        c.addProperty("DISP_NM", name);
        c.addProperty("HIGH_CATE_NO", high);
        c.addProperty("CATE_DEP", depth);
        categories.add(c);
    }

    /**
     * Sets app A's entry ("android_4") of the popup notice data: display "N" never, "O" once per
     * change, "D" once a day; a new call is a change (its update date is now).
     */
    public void setPopup(String display, String title, String body, String buttonName, String buttonLink) {
        JsonObject m = new JsonObject();
        m.addProperty("AppName", "android_4");
        m.addProperty("UpdateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        m.addProperty("Display", display);
        m.addProperty("Title", title);
        m.addProperty("Body", body);
        m.addProperty("ButtonName", buttonName);
        m.addProperty("ButtonLink", buttonLink);
        synchronized (popupMessages) {
            while (popupMessages.size() > 0) {
                popupMessages.remove(0);
            }
            popupMessages.add(m);
        }
    }

    /** The book club coupon services' answer (ResBookClubCouponInsert). */
    private static JsonObject coupon(boolean registered, String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("result", Boolean.toString(registered));
        r.addProperty("resultCode", code);
        r.addProperty("resultMsg", message);
        return r;
    }

    /** The digital/user API's answer head (ResEbook). */
    private static JsonObject ebook(boolean success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("message", message);
        return r;
    }

    private User bearer(Call c) {
        String auth = c.headers.getOrDefault("authorization", "");
        return auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
    }

    /** Adds a notice (type "1") or an FAQ entry (type "2") in the form GetEbookBlogArtList answers. */
    public void addNotice(String type, String title, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("type", type);
        n.addProperty("ArtSeqNo", seq());
        n.addProperty("ArtTitle", title);
        n.addProperty("ArtContent", content);
        n.addProperty("ArtReadCnt", 0);
        n.addProperty("ArtRegDate", now());
        notices.add(n);
    }

    public void addRoute(String path, Handler handler) {
        routes.put(path, handler);
    }

    // ---- endpoints ----

    private void routes() {
        String auth = "/Service/AuthService/AuthService.svc/";
        String product = "/Service/ProductService/ProductService.svc/";
        String sync = "/Service/SyncService/SyncService.svc/";
        String license = "/Service/LicenseService/LicenseService.svc/";

        route(auth + "RequestUserDeviceAuth", c -> {
            User u = users.get(c.str("storeId") + "/" + c.str("userId"));
            if (u == null) {
                return result("-101", "unknown id");
            }
            if (!u.password.equals(c.str("password"))) {
                return result("-102", "wrong password");
            }
            return signIn(u, c);
        });
        route(auth + "RequestUserDeviceAuthWithoutLogin", c -> {
            User u = byNo(c.str("storeId"), c.str("userNo"));
            return u == null ? result("-101", "unknown user") : signIn(u, c);
        });
        route(auth + "RequestUserDeviceCheck", c -> {
            User u = byNo(c.str("storeId"), c.str("userNo"));
            if (u == null) {
                return result("-101", "unknown user");
            }
            if (device(u, c.deviceId()) == null) {
                return result("-104", "this device was removed");
            }
            return authAnswer(u, "1", "ok");
        });
        route(auth + "RequestUserDeviceDelete", c -> {
            User u = byNo(c.str("storeId"), c.str("userNo"));
            if (u == null) {
                return result("-101", "unknown user");
            }
            JsonElement list = c.body.get("deviceList");
            String id = c.str("deleteDeviceId");
            if (id == null && list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0) {
                id = list.getAsJsonArray().get(0).getAsJsonObject().get("deviceId").getAsString();
            }
            Device d = device(u, id == null ? c.deviceId() : id);
            if (d != null) {
                u.devices.remove(d);
            }
            return authAnswer(u, "1", "deleted");
        });
        route(auth + "RequestUserDeviceUpdate", c -> {
            User u = byNo(c.str("storeId"), c.str("userNo"));
            Device d = u == null ? null : device(u, c.deviceId());
            if (d == null) {
                return result("-104", "unknown device");
            }
            // the new name comes in deviceInfo (ReqUserDeviceUpdate.setData)
            JsonObject info = c.body.getAsJsonObject("deviceInfo");
            if (info.has("deviceName")) {
                d.deviceName = info.get("deviceName").getAsString();
            }
            return authAnswer(u, "1", "updated");
        });
        route(auth + "SetVersionUpdate", c -> result("1", "ok"));
        // A purchase coupon is good once: "100" registers it, "201" a used one, "901" an unknown one.
        route(auth + "RequestCremaCouponRegist", c -> {
            User u = byNo(c.str("storeId"), c.str("userNo"));
            String no = c.str("couponNo");
            if (u == null || no == null) {
                return result("-101", "unknown user");
            }
            if (usedCoupons.contains(no)) {
                return result("201", "used");
            }
            if (coupons.remove(no) == null) {
                return result("901", "unknown coupon");
            }
            usedCoupons.add(no);
            return result("100", "registered");
        });
        // A book club coupon likewise (coupPubNo from the coupon screen, coupNo from this device's own row):
        // result "true" and code "200" register it, a used or unknown number is refused.
        Handler bookClubCoupon = c -> {
            User u = byNo(null, c.str("memNo"));
            String no = c.str("coupPubNo") != null ? c.str("coupPubNo") : c.str("coupNo");
            if (u == null || no == null) {
                return coupon(false, "-101", "Sign in to register a coupon.");
            }
            if (usedCoupons.contains(no)) {
                return coupon(false, "201", "This coupon has already been used.");
            }
            if (coupons.remove(no) == null) {
                return coupon(false, "901", "There is no coupon with this number.");
            }
            usedCoupons.add(no);
            return coupon(true, "200", "The book club coupon has been registered.");
        };
        for (String p : new String[] { "BookClubCoupInsert", "SsDeviceBookClubCoupInsert", "DeviceBookClubCoupInsert" }) {
            route("/digital/Coupon/" + p, bookClubCoupon);
        }

        // App B's Bluetooth send: a library goods id's e-book id, then that e-book's full text.
        route("/ebookid_return.asp", c -> {
            JsonObject r = new JsonObject();
            String[] text = libraryTexts.get(c.str("goods_id"));
            if (text != null) {
                r.addProperty("ebookid", text[0]);
            }
            return r;
        });
        route(product + "GetContentsText", c -> {
            String epubId = c.body.has("ebook") ? c.body.getAsJsonObject("ebook").get("epubId").getAsString() : "";
            for (String[] text : libraryTexts.values()) {
                if (text[0].equals(epubId)) {
                    JsonObject r = result("1", "ok");
                    r.addProperty("fullText", text[1]);
                    return r;
                }
            }
            return result("-201", "no text for this e-book");
        });
        route(product + "GetCategoryList", c -> {
            JsonObject r = result("1", "ok");
            JsonArray list = new JsonArray();
            String level = c.str("level");
            for (JsonObject cat : categories) {
                if (level == null || level.isEmpty() || level.equals(cat.get("CATE_DEP").getAsString())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("level", cat.get("CATE_DEP").getAsString());
                    o.addProperty("categoryName", cat.get("DISP_NM").getAsString());
                    o.addProperty("categoryNo", cat.get("DISP_NO").getAsString());
                    o.addProperty("parentCategoryNo", cat.get("HIGH_CATE_NO").getAsString());
                    o.addProperty("sortOrder", Integer.toString(list.size()));
                    o.addProperty("status", "Y");
                    list.add(o);
                }
            }
            r.add("categoryList", list);
            return r;
        });

        // The shelves' sync data: favourite, read percent and read state of each book.
        route(sync + "RequestEbookSync", c -> {
            Map<String, JsonObject> shelf = shelf(c.str("userNo"));
            for (JsonElement e : array(c.body, "syncEbookList")) {
                JsonObject in = e.getAsJsonObject();
                JsonObject book = shelf.computeIfAbsent(in.get("ebookId").getAsString(), k -> newBook(k));
                for (String f : new String[] { "favor", "lastReadPercent", "finishRead", "finishReadCount", "finishReadDate" }) {
                    if (in.has(f) && !in.get(f).isJsonNull()) {
                        book.add(f, in.get(f));
                    }
                }
                book.addProperty("lastUpdateDate", now());
                book.addProperty("statusCd", "U");
            }
            JsonObject r = result("1", "ok");
            r.addProperty("storeId", c.str("storeId"));
            r.addProperty("userNo", c.str("userNo"));
            r.add("syncEbookList", gson.toJsonTree(shelf.values()));
            return r;
        });
        // Positions and annotations: new entries get a sequence number, "U" replaces, "D" removes;
        // the answer is the server's whole state of the books asked for.
        route(sync + "RequestEbookPackageList", c -> {
            Map<String, JsonObject> shelf = shelf(c.str("userNo"));
            JsonArray out = new JsonArray();
            for (JsonElement e : array(c.body, "syncEbookList")) {
                JsonObject in = e.getAsJsonObject();
                JsonObject book = shelf.computeIfAbsent(in.get("ebookId").getAsString(), k -> newBook(k));
                synchronized (book) {
                    mergePackage(book, in, c);
                    out.add(book.deepCopy());
                }
            }
            JsonObject r = result("1", "ok");
            r.addProperty("storeId", c.str("storeId"));
            r.addProperty("userNo", c.str("userNo"));
            r.add("syncEbookList", out);
            return r;
        });
        route(sync + "RequestLastReadPageSync", c -> {
            Map<String, JsonObject> shelf = shelf(c.str("userNo"));
            JsonArray out = new JsonArray();
            for (JsonElement e : array(c.body, "syncEbookList")) {
                JsonObject in = e.getAsJsonObject();
                JsonObject book = shelf.computeIfAbsent(in.get("ebookId").getAsString(), k -> newBook(k));
                synchronized (book) {
                    if (in.has("syncLastpage")) {
                        JsonObject page = in.getAsJsonObject("syncLastpage").deepCopy();
                        page.remove("syncLastpageXpath");
                        page.addProperty("seq", seqOf(page, book.getAsJsonObject("syncLastpage")));
                        page.addProperty("ebookSeq", book.get("seq").getAsString());
                        book.add("syncLastpage", page);
                        touch(book, "0", page.get("seq").getAsString(), c);
                    }
                    out.add(book.deepCopy());
                }
            }
            JsonObject r = result("1", "ok");
            r.add("syncEbookList", out);
            return r;
        });

        // The licence service holds no keys: every licence order is refused.
        route(license + "RequestDrmOrder", c -> result("-100", "licence refused: this server issues no licences"));

        route("/MobileAPI3/GetAppVersion.aspx", c -> latestVersion);
        route("/MobileAPI3/eBookAdmin/eBookAppPopupData.txt", c -> popupMessages);
        route("/MobileAPI3/Order.svc/GetLasteBookOrderNo", c -> {
            JsonObject r = new JsonObject();
            r.addProperty("OrderDate", lastOrderDate);
            return r;
        });
        route("/MobileAPI3/EbookApp.svc/GetEbookCategoryList", c -> {
            JsonObject r = new JsonObject();
            r.add("Items", gson.toJsonTree(categories));
            return r;
        });
        route("/MobileAPI3/Product.svc/SetMobileNotikey", c -> "OK");
        route("/MobileAPI3/Product.svc/ClearMobileNotiKey", c -> "OK");
        route("/MobileAPI3/Member.svc/SetAppInstallation", c -> "OK");

        // The EPUB viewer's typing-error report (ReqTypingErrorReport's method name): kept as an issue.
        route("/Service/CustomerService/TypingError/e4c6e6c64a3e79f2d6a002e0e79001ff70018936", c -> {
            JsonObject issue = c.body.getAsJsonObject("issue").deepCopy();
            typingErrors.add(issue);
            issue.addProperty("id", typingErrors.size());
            JsonObject r = new JsonObject();
            r.add("issue", issue);
            return r;
        });
        // The digital/user API (inquiries) signs in with the store password and then takes the
        // token it handed out as "Authorization: Bearer <token>".
        String digital = "/digital/user/";
        route(digital + "login", c -> {
            for (User u : users.values()) {
                if (u.userId.equals(c.str("username")) && u.password.equals(c.str("password"))) {
                    String token = "token-" + u.userNo + "-" + seq();
                    tokens.put(token, u);
                    JsonObject r = ebook(true, "ok");
                    r.addProperty("auth_token", token);
                    return r;
                }
            }
            return ebook(false, "wrong id or password");
        });
        route(digital + "GetMyQaList", c -> {
            User u = bearer(c);
            if (u == null) {
                return ebook(false, "sign in again");
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject q : inquiries) {
                if (q.get("userNo").getAsString().equals(u.userNo)) {
                    mine.add(0, q);
                }
            }
            int page = Integer.parseInt(c.str("page")), size = Integer.parseInt(c.str("pageSize"));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                list.add(mine.get(i).deepCopy());
            }
            JsonObject r = ebook(true, "ok");
            r.addProperty("totalCount", mine.size());
            r.add("QaList", list);
            return r;
        });
        route(digital + "InsertMyQaDetail", c -> {
            User u = bearer(c);
            if (u == null) {
                return ebook(false, "sign in again");
            }
            JsonObject q = new JsonObject();
            q.addProperty("userNo", u.userNo);
            q.addProperty("APL_NO", Integer.parseInt(seq()));
            q.addProperty("APL_TTL", c.str("aplTtl"));
            q.addProperty("APL_DESC", c.str("aplDesc"));
            q.addProperty("USER_EMAIL", c.str("aplEml"));
            q.addProperty("USER_PHONE", c.str("aplMobNo"));
            q.addProperty("FILE_NM", c.str("fileNm"));
            q.addProperty("APL_PROC", "1");
            q.addProperty("APL_PROC_NM", "received");
            q.addProperty("APL_DTS", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date()));
            inquiries.add(q);
            return ebook(true, "ok");
        });

        // Notices (type 1) and FAQ (type 2): the entries of notices whose "type" is asked for.
        route("/MobileAPI3/EbookApp.svc/GetEbookBlogArtList", c -> {
            JsonArray items = new JsonArray();
            for (JsonObject n : notices) {
                if (n.get("type").getAsString().equals(c.query.get("type"))) {
                    JsonObject item = n.deepCopy();
                    item.remove("type");
                    items.add(item);
                }
            }
            JsonObject r = new JsonObject();
            r.add("Items", items);
            return r;
        });
        route("/MobileAPI3/EbookApp.svc/GetEbookUserInfo", c -> {
            User u = byNo(null, c.query.get("memNo"));
            JsonObject r = new JsonObject();
            if (u != null) {
                r.addProperty("memNo", u.userNo);
                r.addProperty("memId", u.userId);
                r.addProperty("memNm", u.userId);
            }
            return r;
        });
        accountRoutes(auth, product);
    }

    // ---- account, purchases, free e-books and book club (sign-out, one-time number) ----

    /** A one-time sign-in number: good for three minutes, once, until the user asks for a newer one. */
    public static final class AuthNumber {
        public User user;
        public long issued;
        public boolean used, superseded;
    }

    /** authNo -> the number's state. */
    public final Map<Integer, AuthNumber> authNumbers = new ConcurrentHashMap<>();
    /** The book club's books (flat-rate list entries, sale type 3). */
    public final List<JsonObject> bookClubBooks = new CopyOnWriteArrayList<>();
    /** userNo -> ebookCode -> the user's choice of that book (userSelected, rent dates, changed). */
    public final Map<String, Map<String, JsonObject>> bookClubChoices = new ConcurrentHashMap<>();
    /** The most book club books one member may have chosen at once; one more is refused with "-102". */
    public static final int MAX_BOOK_CLUB_CHOICES = 24;
    private static final String RENT_DATE = "yyyy-MM-dd'T'HH:mm:ssZ";

    /** The other device types the number in: it signs in once, within its three minutes, if no newer number was asked for. */
    public synchronized User useAuthNumber(int authNo) {
        AuthNumber n = authNumbers.get(authNo);
        if (n == null || n.used || n.superseded || System.currentTimeMillis() - n.issued > TimeUnit.MINUTES.toMillis(3)) {
            return null;
        }
        n.used = true;
        return n.user;
    }

    /** The user paid for the book club until the given day (the test's own purchase); a later call extends the order. */
    public void payBookClub(User user, String goodsName, Date until) {
        JsonObject order = new JsonObject();
        order.addProperty("goodsNm", goodsName);
        order.addProperty("ordStrDts", now());
        order.addProperty("ordEndDts", new SimpleDateFormat(DATE, Locale.US).format(until));
        bookClubs.put(user.userNo, order);
        // the books the member has chosen are lent until the order ends
        for (JsonObject choice : bookClubChoices.getOrDefault(user.userNo, new ConcurrentHashMap<>()).values()) {
            if ("1".equals(choice.get("userSelected").getAsString())) {
                choice.addProperty("rentEndDate", rentDate(until));
                choice.addProperty("changed", now());
            }
        }
    }

    /** The end of the member's order as the book lists give it, or null when the user has none. */
    private static String bookClubEnd(JsonObject order) throws java.text.ParseException {
        return order == null ? null : rentDate(new SimpleDateFormat(DATE, Locale.US).parse(order.get("ordEndDts").getAsString()));
    }

    /** Adds a book to the book club's list. */
    public JsonObject addBookClubBook(String id, String title, String contentsType) {
        JsonObject b = new JsonObject();
        b.addProperty("ebookSeq", seq());
        b.addProperty("ebookId", id);
        b.addProperty("ebookCode", id);
        b.addProperty("productCode", id);
        b.addProperty("title", title);
        b.addProperty("authorName", "Author of " + title);
        b.addProperty("publishingName", "Publisher");
        b.addProperty("contentsType", contentsType);
        b.addProperty("drmType", "1");
        b.addProperty("saleType", "3");
        b.addProperty("productType", "0");
        b.addProperty("categoryNo", "017001001");
        b.addProperty("isCdnUpload", 1);
        b.addProperty("ebookDate", now());
        b.addProperty("regDate", now());
        b.addProperty("sellerOrderCd", "");
        b.addProperty("seriesCode", "0");
        b.addProperty("fileSize", "1048576");
        b.addProperty("purchaseListSeq", seq());
        b.addProperty("changed", now());
        b.add("added", b.get("changed"));
        bookClubBooks.add(b);
        return b;
    }

    /** Hides the user's purchase whose field has the value (as any of the user's devices may); false if there is none to hide. */
    public boolean hidePurchase(User user, String field, String value) {
        for (JsonObject b : purchases.getOrDefault(user.userNo, new ArrayList<>())) {
            if (value.equals(b.get(field).getAsString()) && !b.has("purchaseStatusCd")) {
                b.addProperty("purchaseStatusCd", "D");
                b.addProperty("changed", now());
                return true;
            }
        }
        return false;
    }

    private static String rentDate(Date d) {
        return new SimpleDateFormat(RENT_DATE, Locale.US).format(d);
    }

    /** The answer of the purchase list services for one user (ResGetPurchaseList.PurchaseInfo). */
    private JsonObject purchaseInfo(User u, List<JsonObject> books) {
        JsonObject info = result("1", "ok");
        info.addProperty("storeId", u.storeId);
        info.addProperty("userNo", u.userNo);
        info.addProperty("syncDate", now());
        info.add("ebookList", gson.toJsonTree(books));
        info.add("seriesMetaList", new JsonArray());
        return info;
    }

    /**
     * What changed since the client's last sync: on a first sync every live entry (to insert); else
     * what changed after it: entries added since (to insert), hidden ones ("D") and changed ones ("U").
     */
    private static List<JsonObject> since(List<JsonObject> all, String syncDate) {
        boolean first = syncDate == null || syncDate.isEmpty();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : all) {
            String status = b.has("purchaseStatusCd") ? b.get("purchaseStatusCd").getAsString() : "";
            if (first ? !"D".equals(status) : b.get("changed").getAsString().compareTo(syncDate) > 0) {
                JsonObject e = b.deepCopy();
                if (!"D".equals(status) && (first || b.get("added").getAsString().compareTo(syncDate) > 0)) {
                    e.remove("purchaseStatusCd");
                }
                out.add(e);
            }
        }
        return out;
    }

    /** The member's view of one book club book: the book with the member's choice and the order's end. */
    private JsonObject bookClubEntry(JsonObject book, String pass, JsonObject choice) {
        JsonObject e = book.deepCopy();
        e.addProperty("userSelected", choice == null ? "2" : choice.get("userSelected").getAsString());
        e.addProperty("rentStartDate", choice == null ? "" : choice.get("rentStartDate").getAsString());
        e.addProperty("rentEndDate", choice == null ? "" : choice.get("rentEndDate").getAsString());
        e.addProperty("bookclubEndDate", pass);
        if (choice != null && choice.get("changed").getAsString().compareTo(book.get("changed").getAsString()) > 0) {
            e.addProperty("changed", choice.get("changed").getAsString());
            e.addProperty("purchaseStatusCd", "U");
        }
        return e;
    }

    private void accountRoutes(String auth, String product) {
        // A one-time number for signing in another device: "100" issued, "-100" unknown user,
        // "-104" this device is not signed in, "-103" no room for another device.
        route(auth + "GetOneTimeAuthNumber", c -> {
            User u = byNo(c.str("storeId"), c.str("userNo"));
            if (u == null) {
                return result("-100", "unknown user");
            }
            if (device(u, c.deviceId()) == null) {
                return authAnswer(u, "-104", "this device was removed");
            }
            if (u.devices.size() >= MAX_DEVICES) {
                return authAnswer(u, "-103", "too many devices");
            }
            AuthNumber n = new AuthNumber();
            n.user = u;
            n.issued = System.currentTimeMillis();
            int no;
            synchronized (this) {
                for (AuthNumber old : authNumbers.values()) {
                    old.superseded |= old.user == u;
                }
                do {
                    no = 100000 + new java.util.Random().nextInt(900000);
                } while (authNumbers.containsKey(no));
                authNumbers.put(no, n);
            }
            JsonObject r = result("100", "issued");
            r.addProperty("authNo", no);
            r.addProperty("userNo", u.userNo);
            r.addProperty("storeId", u.storeId);
            r.addProperty("userId", u.userId);
            return r;
        });
        // "100" used by the other device, "-100" replaced by a newer number, "-106" its three minutes passed, "-105" waiting.
        route(auth + "GetOneTimeAuthStatus", c -> {
            AuthNumber n = authNumbers.get(Integer.parseInt(c.str("authNo")));
            if (n == null || n.superseded) {
                return result("-100", "expired");
            }
            if (n.used) {
                return result("100", "signed in");
            }
            return System.currentTimeMillis() - n.issued > TimeUnit.MINUTES.toMillis(3) ? result("-106", "timed out") : result("-105", "waiting");
        });

        // The user's purchases since the client's last sync.
        route(product + "GetPurchaseList", c -> {
            User u = byNo(c.str("storeId"), c.str("userNo"));
            if (u == null) {
                return result("-101", "unknown user");
            }
            JsonObject r = result("1", "ok");
            JsonArray list = new JsonArray();
            list.add(purchaseInfo(u, since(purchases.getOrDefault(u.userNo, new ArrayList<>()), c.str("syncDate"))));
            r.add("purchaseList", list);
            return r;
        });
        // The purchases of the accounts named with their passwords (the app's free e-book accounts).
        route(product + "GetLoginPurchaseList", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : array(c.body, "userInfoList")) {
                JsonObject in = e.getAsJsonObject();
                User u = users.get(in.get("storeId").getAsString() + "/" + in.get("userId").getAsString());
                if (u == null) {
                    return result("-101", "unknown id");
                }
                if (!u.password.equals(in.get("password").getAsString())) {
                    return result("-102", "wrong password");
                }
                list.add(purchaseInfo(u, since(purchases.getOrDefault(u.userNo, new ArrayList<>()), "")));
            }
            JsonObject r = result("1", "ok");
            r.add("purchaseList", list);
            return r;
        });
        // Hiding a purchase takes it off the list; the next sync hands it out as deleted ("D").
        route(product + "RequestHiddenProduct", c -> {
            User u = byNo(c.str("storeId"), c.str("userNo"));
            JsonObject ebook = c.body.getAsJsonObject("ebook");
            if (u == null || ebook == null || !hidePurchase(u, "purchaseListSeq", ebook.get("purchaseListSeq").getAsString())) {
                return result("-100", "no such purchase");
            }
            JsonObject r = result("1", "hidden");
            r.addProperty("storeId", u.storeId);
            r.addProperty("userNo", u.userNo);
            return r;
        });

        // The book club (its orders are in bookClubs): the list of its books and the member's choices.
        route(product + "GetEbookFlatRateList", c -> {
            User u = byNo(c.str("storeId"), c.str("userNo"));
            String pass = u == null ? null : bookClubEnd(bookClubs.get(u.userNo));
            if (pass == null) {
                return result("-105", "not a book club member");
            }
            Map<String, JsonObject> choices = bookClubChoices.getOrDefault(u.userNo, new ConcurrentHashMap<>());
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject b : bookClubBooks) {
                all.add(bookClubEntry(b, pass, choices.get(b.get("ebookCode").getAsString())));
            }
            return purchaseInfo(u, since(all, c.str("syncDate")));
        });
        Handler select = c -> {
            User u = byNo(c.str("storeId"), c.str("userNo"));
            JsonObject order = u == null ? null : bookClubs.get(u.userNo);
            if (order == null || order.get("ordEndDts").getAsString().compareTo(now()) <= 0) {
                return result("-101", "the book club order has ended");
            }
            String pass = bookClubEnd(order);
            String code = c.body.getAsJsonObject("ebook").get("ebookCode").getAsString();
            JsonObject book = null;
            for (JsonObject b : bookClubBooks) {
                book = code.equals(b.get("ebookCode").getAsString()) ? b : book;
            }
            if (book == null) {
                return result("-105", "not a book club book");
            }
            Map<String, JsonObject> choices = bookClubChoices.computeIfAbsent(u.userNo, k -> new ConcurrentHashMap<>());
            synchronized (choices) {
                JsonObject choice = choices.get(code);
                boolean chosen = choice != null && "1".equals(choice.get("userSelected").getAsString());
                if (c.path.endsWith("SetFlatRateEbookSelect")) {
                    if (chosen) {
                        return result("-103", "already chosen");
                    }
                    long count = choices.values().stream().filter(x -> "1".equals(x.get("userSelected").getAsString())).count();
                    if (count >= MAX_BOOK_CLUB_CHOICES) {
                        return result("-102", "all books chosen");
                    }
                    choice = new JsonObject();
                    choice.addProperty("userSelected", "1");
                    choice.addProperty("rentStartDate", rentDate(new Date()));
                    choice.addProperty("rentEndDate", pass);
                } else {
                    if (!chosen) {
                        return result("-104", "not chosen");
                    }
                    choice.addProperty("userSelected", "2");
                }
                choice.addProperty("changed", now());
                choices.put(code, choice);
                List<JsonObject> one = new ArrayList<>();
                one.add(bookClubEntry(book, pass, choice));
                return purchaseInfo(u, one);
            }
        };
        route(product + "SetFlatRateEbookSelect", select);
        route(product + "SetFlatRateEbookDeSelect", select);

        // The book club's best sellers of the last day, week and month: the books members chose in
        // that time, most chosen first (of one category when disp_no names one).
        String[] periods = { "Day", "Week", "Month" };
        int[] days = { 1, 7, 30 };
        for (int i = 0; i < periods.length; i++) {
            long span = TimeUnit.DAYS.toMillis(days[i]);
            route("/digital/BookClub/BestSellers" + periods[i], c -> bookClubRanking(c, System.currentTimeMillis() - span, c.str("disp_no"), null));
        }
        // Recommendations for a member: the club's books the member has not chosen yet, most chosen first.
        route("/digital/BookClub/UserReCommend", c -> bookClubRanking(c, 0, null, c.str("memNo")));
    }

    /**
     * The book club's books ranked by how many members chose them since the time given (content:
     * product_id, product_name, rent_count, created_at, published_at, ebook_code), a page of them;
     * for a member, the books the member never chose, else only the books chosen in that time.
     */
    private JsonObject bookClubRanking(Call c, long since, String dispNo, String memNo) throws java.text.ParseException {
        Map<String, Integer> rents = new ConcurrentHashMap<>();
        for (Map<String, JsonObject> choices : bookClubChoices.values()) {
            for (Map.Entry<String, JsonObject> e : choices.entrySet()) {
                if (new SimpleDateFormat(RENT_DATE, Locale.US).parse(e.getValue().get("rentStartDate").getAsString()).getTime() >= since) {
                    rents.merge(e.getKey(), 1, Integer::sum);
                }
            }
        }
        Map<String, JsonObject> mine = memNo == null ? null : bookClubChoices.getOrDefault(memNo, new ConcurrentHashMap<>());
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject b : bookClubBooks) {
            String code = b.get("ebookCode").getAsString();
            boolean inCategory = dispNo == null || dispNo.isEmpty() || b.get("categoryNo").getAsString().startsWith(dispNo);
            if (inCategory && (mine == null ? rents.containsKey(code) : !mine.containsKey(code))) {
                ranked.add(b);
            }
        }
        ranked.sort((a, b) -> rents.getOrDefault(b.get("ebookCode").getAsString(), 0) - rents.getOrDefault(a.get("ebookCode").getAsString(), 0));
        int size = Integer.parseInt(c.str("size"));
        int from = Math.min(ranked.size(), Integer.parseInt(c.str("page")) * size);
        JsonArray content = new JsonArray();
        for (JsonObject b : ranked.subList(from, Math.min(ranked.size(), from + size))) {
            JsonObject e = new JsonObject();
            e.addProperty("product_id", b.get("ebookSeq").getAsInt());
            e.addProperty("product_name", b.get("title").getAsString());
            e.addProperty("rent_count", rents.getOrDefault(b.get("ebookCode").getAsString(), 0));
            e.add("created_at", b.get("regDate"));
            e.add("published_at", b.get("ebookDate"));
            e.add("ebook_code", b.get("ebookCode"));
            content.add(e);
        }
        JsonObject r = new JsonObject();
        r.add("content", content);
        return r;
    }

    // ---- settings (fonts, book club state), inquiry details and files ----

    /** Font files of the font hosts (cdn/cloud.k-epub.com, school.quavolio.com), by path. */
    public final Map<String, byte[]> fonts = new ConcurrentHashMap<>();
    /** userNo -> the user's book club order (goodsNm, ordStrDts, ordEndDts as "yyyy-MM-dd HH:mm:ss.SSS"). */
    public final Map<String, JsonObject> bookClubs = new ConcurrentHashMap<>();
    /** Files uploaded to the inquiry service, by the name it gave them. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Serves a font file at the given path of the font hosts (e.g. "/Fonts/android/NanumGothic.ttf"). */
    public void addFont(String path, byte[] data) {
        fonts.put(path, data);
        route(path, c -> fonts.get(path));
    }

    /** An inquiry the user wrote earlier (received, not answered); returns its number. */
    public int addInquiry(User u, String title, String text) {
        JsonObject q = new JsonObject();
        int no = Integer.parseInt(seq());
        q.addProperty("userNo", u.userNo);
        q.addProperty("APL_NO", no);
        q.addProperty("APL_TTL", title);
        q.addProperty("APL_DESC", text);
        q.addProperty("USER_EMAIL", "");
        q.addProperty("USER_PHONE", "");
        q.addProperty("FILE_NM", "");
        q.addProperty("APL_PROC", "1");
        q.addProperty("APL_PROC_NM", "received");
        q.addProperty("APL_DTS", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date()));
        inquiries.add(q);
        return no;
    }

    /** The inquiry service answers an inquiry: its state becomes "04" (answered). */
    public void answerInquiry(int aplNo, String title, String text) {
        JsonObject q = inquiry(aplNo);
        q.addProperty("APL_PROC", "04");
        q.addProperty("APL_PROC_NM", "answered");
        q.addProperty("MNG_TTL", title);
        q.addProperty("MNG_DESC", text);
        q.addProperty("RPL_DEG", 0);
        q.addProperty("RPL_DTS", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date()));
    }

    private JsonObject inquiry(int aplNo) {
        for (JsonObject q : inquiries) {
            if (q.get("APL_NO").getAsInt() == aplNo) {
                return q;
            }
        }
        return null;
    }

    /** The caller's own inquiry named by the form field, or null. */
    private JsonObject ownInquiry(Call c, String field) {
        User u = bearer(c);
        String no = c.str(field);
        JsonObject q = u == null || no == null ? null : inquiry(Integer.parseInt(no));
        return q != null && q.get("userNo").getAsString().equals(u.userNo) ? q : null;
    }

    private void settingsAndInquiryRoutes() {
        // Book club membership: "Y" while the order's end is ahead.
        route("/digital/Order/BookClubUserInfo", c -> {
            String memNo = c.str("memNo");
            JsonObject order = bookClubs.get(memNo == null ? "" : memNo);
            JsonObject r = ebook(true, "ok");
            r.addProperty("memNo", memNo);
            if (order != null) {
                for (String f : new String[] { "goodsNm", "ordStrDts", "ordEndDts" }) {
                    r.add(f, order.get(f));
                }
            }
            r.addProperty("useYn", order != null && order.get("ordEndDts").getAsString().compareTo(now()) > 0 ? "Y" : "N");
            return r;
        });

        String digital = "/digital/user/";
        route(digital + "GetMyQaDetail", c -> {
            if (bearer(c) == null) {
                return ebook(false, "sign in again");
            }
            JsonObject q = ownInquiry(c, "apl_no");
            if (q == null) {
                return ebook(false, "no such inquiry");
            }
            JsonObject r = q.deepCopy();
            r.addProperty("success", true);
            r.addProperty("message", "ok");
            return r;
        });
        // An answered inquiry ("04") is not changed any more.
        route(digital + "UpdateMyQaDetail", c -> {
            JsonObject q = ownInquiry(c, "aplNo");
            if (q == null) {
                return ebook(false, bearer(c) == null ? "sign in again" : "no such inquiry");
            }
            if ("04".equals(q.get("APL_PROC").getAsString())) {
                return ebook(false, "an answered inquiry cannot be changed");
            }
            q.addProperty("APL_TTL", c.str("aplTtl"));
            q.addProperty("APL_DESC", c.str("aplDesc"));
            q.addProperty("USER_EMAIL", c.str("aplEml"));
            q.addProperty("USER_PHONE", c.str("aplMobNo"));
            q.addProperty("FILE_NM", c.str("fileNm"));
            return ebook(true, "ok");
        });
        // Only an answer can be rated.
        route(digital + "UpdateMyQaVote", c -> {
            JsonObject q = ownInquiry(c, "aplNo");
            if (q == null || !"04".equals(q.get("APL_PROC").getAsString())) {
                return ebook(false, q == null ? "no such inquiry" : "the inquiry has no answer yet");
            }
            q.addProperty("RPL_DEG", Integer.parseInt(c.str("rplDeg")));
            return ebook(true, "ok");
        });
        route(digital + "DeleteMyQa", c -> {
            JsonObject q = ownInquiry(c, "aplNo");
            if (q == null) {
                return ebook(false, "no such inquiry");
            }
            inquiries.remove(q);
            return ebook(true, "ok");
        });
        // A multipart upload of one file; it is kept under a new name, which the answer gives.
        route(digital + "SetFileUpload", c -> {
            if (bearer(c) == null) {
                return ebook(false, "sign in again");
            }
            String type = c.headers.getOrDefault("content-type", "");
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return ebook(false, "no file");
            }
            String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            String body = new String(c.bytes, StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
            int start = body.indexOf("\r\n\r\n");
            int end = body.indexOf("\r\n" + boundary, start);
            if (!m.find() || start < 0 || end < 0) {
                return ebook(false, "no file");
            }
            String name = seq() + "_" + m.group(1);
            files.put(name, body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
            JsonObject r = ebook(true, "ok");
            r.addProperty("fileName", name);
            return r;
        });
        // The note service (www.evernote.com) that the note SDK signs in at: it is not available here.
        route("/edam/user", c -> {
            throw new IllegalStateException("the note service is not available");
        });
        route(digital + "GetFile", c -> bearer(c) == null || c.str("fileNm") == null ? null : files.get(c.str("fileNm")));
    }

    private void route(String path, Handler h) {
        routes.put(path, h);
    }

    private JsonObject signIn(User u, Call c) throws java.text.ParseException {
        Device d = device(u, c.deviceId());
        if (d == null) {
            if (u.devices.size() >= MAX_DEVICES) {
                return authAnswer(u, "-103", "too many devices");
            }
            d = new Device();
            JsonObject info = c.body.getAsJsonObject("deviceInfo");
            d.deviceId = c.deviceId();
            d.deviceType = info != null && info.has("deviceType") ? info.get("deviceType").getAsString() : "";
            d.deviceName = info != null && info.has("deviceName") ? info.get("deviceName").getAsString() : "";
            d.regDate = now();
            u.devices.add(d);
        }
        return authAnswer(u, "1", "ok");
    }

    private JsonObject authAnswer(User u, String code, String message) throws java.text.ParseException {
        JsonObject r = result(code, message);
        r.addProperty("userNo", u.userNo);
        r.addProperty("storeId", u.storeId);
        r.addProperty("userId", u.userId);
        JsonArray devices = gson.toJsonTree(u.devices).getAsJsonArray();
        for (JsonElement d : devices) {
            // the registration date as the app reads it: "yyyy-MM-dd a hh:mm:ss" in the device's locale
            Date reg = new SimpleDateFormat(DATE, Locale.US).parse(d.getAsJsonObject().get("regDate").getAsString());
            d.getAsJsonObject().addProperty("regDate", new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault()).format(reg));
        }
        r.add("deviceList", devices);
        return r;
    }

    private User byNo(String storeId, String userNo) {
        for (User u : users.values()) {
            if (u.userNo.equals(userNo) && (storeId == null || u.storeId.equals(storeId))) {
                return u;
            }
        }
        return null;
    }

    private static Device device(User u, String deviceId) {
        for (Device d : u.devices) {
            if (d.deviceId.equals(deviceId)) {
                return d;
            }
        }
        return null;
    }

    private Map<String, JsonObject> shelf(String userNo) {
        return shelves.computeIfAbsent(userNo == null ? "" : userNo, k -> new ConcurrentHashMap<>());
    }

    private JsonObject newBook(String ebookId) {
        JsonObject b = new JsonObject();
        b.addProperty("ebookId", ebookId);
        b.addProperty("seq", seq());
        b.addProperty("statusCd", "C");
        b.addProperty("favor", "0");
        b.addProperty("lastReadPercent", "0");
        b.addProperty("finishRead", "2");
        b.addProperty("finishReadCount", "0");
        b.addProperty("finishReadDate", "");
        b.addProperty("regDt", now());
        b.addProperty("lastUpdateDate", now());
        b.add("syncBookmarkList", new JsonArray());
        b.add("syncHighlightList", new JsonArray());
        b.add("syncMemoList", new JsonArray());
        b.add("syncStatusList", new JsonArray());
        JsonObject page = new JsonObject();
        page.addProperty("seq", "0");
        page.addProperty("ebookSeq", b.get("seq").getAsString());
        page.addProperty("chapterNo", "0");
        page.addProperty("startPath", "");
        page.addProperty("startOffset", "0");
        page.addProperty("syncType", "0");
        page.addProperty("statusCd", "S");
        page.addProperty("regDt", now());
        b.add("syncLastpage", page);
        return b;
    }

    private void mergePackage(JsonObject book, JsonObject in, Call c) {
        String ebookSeq = book.get("seq").getAsString();
        if (in.has("syncLastpage") && in.get("syncLastpage").isJsonObject()) {
            JsonObject page = in.getAsJsonObject("syncLastpage").deepCopy();
            String status = page.has("statusCd") ? page.get("statusCd").getAsString() : "";
            // "S": the client only asks for the server's position and changes nothing. "C" (seq "0"): the
            // device's first position, made before it had the server's, is newer only than none stored yet;
            // "U" moves on from the server's. The book's read state and favourite come with a newer position.
            boolean stored = !"0".equals(book.getAsJsonObject("syncLastpage").get("seq").getAsString());
            if (!"S".equals(status) && !("C".equals(status) && stored)) {
                for (String f : new String[] { "favor", "lastReadPercent", "finishRead", "finishReadCount", "finishReadDate" }) {
                    if (in.has(f) && !in.get(f).isJsonNull()) {
                        book.add(f, in.get(f));
                    }
                }
                page.remove("syncLastpageXPath");
                page.addProperty("seq", seqOf(page, book.getAsJsonObject("syncLastpage")));
                page.addProperty("ebookSeq", ebookSeq);
                page.addProperty("regDt", now());
                book.add("syncLastpage", page);
                touch(book, "0", page.get("seq").getAsString(), c);
            }
        }
        mergeList(book, in, "syncBookmarkList", "1", ebookSeq, c);
        mergeList(book, in, "syncHighlightList", "2", ebookSeq, c);
        mergeList(book, in, "syncMemoList", "3", ebookSeq, c);
        if (in.has("syncDraledexPdf") && in.get("syncDraledexPdf").isJsonObject()) { // 4 the PDF's annotations: the PDF viewer's one XFDF row
            JsonObject pdf = in.getAsJsonObject("syncDraledexPdf").deepCopy();
            pdf.addProperty("seq", seqOf(pdf, book.getAsJsonObject("syncDraledexPdf")));
            pdf.addProperty("ebookSeq", ebookSeq);
            book.add("syncDraledexPdf", pdf);
            touch(book, "4", pdf.get("seq").getAsString(), c);
        }
        book.addProperty("lastUpdateDate", now());
    }

    private void mergeList(JsonObject book, JsonObject in, String name, String syncTypeCd, String ebookSeq, Call c) {
        JsonArray have = book.getAsJsonArray(name);
        String last = null;
        for (JsonElement e : array(in, name)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.remove(name.replace("List", "XPath"));
            String seq = item.has("seq") ? item.get("seq").getAsString() : "0";
            String status = item.has("statusCd") ? item.get("statusCd").getAsString() : "C";
            int at = indexOfSeq(have, seq);
            if ("S".equals(status)) { // sent back as the device had it from the server: nothing changes
                continue;
            }
            if ("D".equals(status)) {
                if (at >= 0) {
                    have.remove(at);
                }
                continue;
            }
            if (at < 0) {
                item.addProperty("seq", seq());
            }
            item.addProperty("ebookSeq", ebookSeq);
            item.addProperty("statusCd", "U");
            item.addProperty("regDt", now());
            if (at >= 0) {
                have.set(at, item);
            } else {
                have.add(item);
            }
            last = item.get("seq").getAsString();
        }
        if (last != null) {
            touch(book, syncTypeCd, last, c);
        }
    }

    private static int indexOfSeq(JsonArray list, String seq) {
        if (seq == null || seq.isEmpty() || "0".equals(seq)) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (seq.equals(list.get(i).getAsJsonObject().get("seq").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    private String seqOf(JsonObject page, JsonObject old) {
        if (old != null && old.has("seq") && !"0".equals(old.get("seq").getAsString())) {
            return old.get("seq").getAsString();
        }
        String s = page.has("seq") ? page.get("seq").getAsString() : "0";
        return s.isEmpty() || "0".equals(s) ? seq() : s;
    }

    /** Records which device changed which kind of data (0 position, 1 bookmarks, 2 highlights, 3 memos, 4 the PDF's annotations) and when. */
    private void touch(JsonObject book, String syncTypeCd, String seq, Call c) {
        JsonArray list = book.getAsJsonArray("syncStatusList");
        JsonObject st = null;
        for (JsonElement e : list) {
            if (syncTypeCd.equals(e.getAsJsonObject().get("syncTypeCd").getAsString())) {
                st = e.getAsJsonObject();
            }
        }
        if (st == null) {
            st = new JsonObject();
            st.addProperty("syncTypeCd", syncTypeCd);
            list.add(st);
        }
        JsonObject info = c.body.getAsJsonObject("deviceInfo");
        st.addProperty("lastUpdateSeq", seq);
        st.addProperty("lastUpdateDate", now());
        st.addProperty("lastUpdateDeviceId", c.deviceId());
        st.addProperty("LastUpdateDeviceName", info != null && info.has("deviceName") ? info.get("deviceName").getAsString() : "");
    }

    private static Iterable<JsonElement> array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private synchronized String seq() {
        return Integer.toString(nextSeq++);
    }

    private static String now() {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date());
    }

    public static JsonObject result(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", code);
        r.addProperty("resultMessage", message);
        return r;
    }

    // ---- HTTP ----

    private void listen(ServerSocket server) {
        servers.add(server);
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            String[] parts = line.split(" ");
            Call call = new Call();
            call.method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            int length = 0;
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                int colon = h.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = h.substring(0, colon).trim().toLowerCase(Locale.US);
                String value = h.substring(colon + 1).trim();
                call.headers.put(name, value);
                if (name.equals("content-length")) {
                    length = Integer.parseInt(value);
                } else if (name.equals("host")) {
                    call.host = value;
                }
            }
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            if (target.startsWith("http://") || target.startsWith("https://")) {
                target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
            }
            int q = target.indexOf('?');
            call.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                for (String kv : target.substring(q + 1).split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        call.query.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            call.rawBody = new String(body, 0, read, StandardCharsets.UTF_8);
            call.bytes = java.util.Arrays.copyOf(body, read);
            if (call.rawBody.trim().startsWith("{")) {
                call.body = JsonParser.parseString(call.rawBody).getAsJsonObject();
            } else if (call.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
                for (String kv : call.rawBody.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        call.body.addProperty(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            calls.add(call.path);
            respond(socket.getOutputStream(), call);
        } catch (Exception e) {
            // a broken request is dropped
        }
    }

    private void respond(OutputStream out, Call call) throws IOException {
        Handler handler = routes.get(call.path);
        int status = 200;
        String text;
        byte[] binary = null;
        if (handler == null) {
            status = 404;
            text = result("-404", "no such service: " + call.path).toString();
        } else {
            try {
                Object answer = handler.handle(call);
                binary = answer instanceof byte[] ? (byte[]) answer : null;
                text = answer instanceof JsonElement || answer == null
                        ? (answer == null ? JsonNull.INSTANCE : (JsonElement) answer).toString() : answer.toString();
            } catch (Exception e) {
                status = 500;
                text = result("-500", String.valueOf(e)).toString();
            }
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (binary != null) {
            bytes = binary;
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                + "Connection: close\r\nContent-Length: " + bytes.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Binds to 127.0.0.1:port, waiting a little while a just closed one still holds it. */
    private static ServerSocket bind(ServerSocket s, int port) throws IOException {
        s.setReuseAddress(true);
        for (int i = 0; ; i++) {
            try {
                s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
                return s;
            } catch (IOException e) {
                if (i >= 600) {
                    s.close();
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    /** 127.0.0.1:443 with a new key pair for the hosts above; this JVM trusts it while it is open. */
    private ServerSocket tlsServer() throws Exception {
        keyStoreFile = File.createTempFile("store-stand-in", ".p12");
        keyStoreFile.delete();
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < HOSTS.length; i++) {
            san.append(i == 0 ? "" : ",").append("dns:").append(HOSTS[i]);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=store stand-in", "-ext", san.toString(), "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream f = new FileInputStream(keyStoreFile)) {
            ks.load(f, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);

        oldHttpsFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");

        return bind(server.getServerSocketFactory().createServerSocket(), 443);
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket s : servers) {
            s.close();
        }
        pool.shutdownNow();
        if (oldHttpsFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(oldHttpsFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
        }
        restore("javax.net.ssl.trustStore", oldTrustStore);
        restore("javax.net.ssl.trustStorePassword", oldTrustStorePassword);
        if (keyStoreFile != null) {
            keyStoreFile.delete();
        }
        if (lock != null) {
            lock.release();
            lockFile.close();
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
