/*
 * Stand-in for app B's library servers: the library-list service (KEPH_B2B/GetLibListInfo), each
 * library's CMS (the xml_*.asp / .php calls that kr.co.pelbenex.ebook.service.* make and the
 * xpphandler parsers read), the hope-book (book request) service, the push-key registration and
 * the IDS DRM licence server. It runs on 127.0.0.1 (port 80, the code's, unless told otherwise;
 * the code's host names reach it through jdk.net.hosts.file; the CMS and DRM addresses it hands
 * out in the library list carry its port) and keeps real state: libraries, users, books,
 * categories, lending, reservations, returns, hope requests, VOD parts, popups and push
 * registrations. A book's cover (its thumbnail address) is a plain picture of one solid colour.
 * The IDS DRM server is a licence server: its stand-in always refuses.
 * withHttps() also answers on 127.0.0.1:443 (the hope list is asked for over https) with a key pair
 * made by keytool, which this JVM trusts while the stand-in is open. On port 80 (and 443) it holds
 * the machine's loopback port lock that the other stand-ins of those ports take, so test JVMs
 * running at once wait for each other.
 */
package kr.co.pelbenex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import dorlato.drm.message.RespMessage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class LibraryCmsStandIn implements AutoCloseable {

    public static final String LIST_HOST = "http://b2b.ebook-library.example";
    public static final String CMS_HOST = "http://cms.ebook-library.example";
    public static final String DRM_HOST = "http://drm.ebook-library.example";
    public static final String PUSH_PATH = "/push/addPushKey";
    /** Books a user may hold at once. */
    public static final int LENT_LIMIT = 3;
    public static final int LENT_DAYS = 14;
    public static final int EXTEND_DAYS = 7;

    public static class Library {
        public final String id, name, version, mallId;
        final Map<String, String> users = new LinkedHashMap<String, String>();
        final Map<String, Book> books = new LinkedHashMap<String, Book>();
        public final Map<String, String> mainCategories = new LinkedHashMap<String, String>();
        public final Map<String, String[]> middleCategories = new LinkedHashMap<String, String[]>();
        final List<String[]> popups = new ArrayList<String[]>();

        Library(String id, String name, String version, String mallId) {
            this.id = id; this.name = name; this.version = version; this.mallId = mallId;
        }

        String base = CMS_HOST;

        public String cmsUrl() { return base + "/" + id; }
    }

    public static class Book {
        public final String goodsId, title, author, publisher, epubId, contentSort, fileType;
        public final int volumes;
        String category = "";
        String[] marks = new String[0];
        final List<String[]> parts = new ArrayList<String[]>();

        Book(String goodsId, String title, String author, String publisher, String fileType,
                String contentSort, int volumes) {
            this.goodsId = goodsId; this.title = title; this.author = author; this.publisher = publisher;
            this.fileType = fileType; this.contentSort = contentSort; this.volumes = volumes;
            this.epubId = "E" + goodsId;
        }
    }

    public static class Lending {
        public final String libId, userId, goodsId, lendingIdx;
        public LocalDate lentOn, expires;
        public LocalDate returnedOn;
        public boolean extended;

        Lending(String libId, String userId, String goodsId, String idx, LocalDate lentOn) {
            this.libId = libId; this.userId = userId; this.goodsId = goodsId; this.lendingIdx = idx;
            this.lentOn = lentOn; this.expires = lentOn.plusDays(LENT_DAYS);
        }
    }

    private final HttpServer server;
    private HttpsServer tls;
    private File keyStoreFile;
    private SSLSocketFactory oldHttpsFactory;
    private RandomAccessFile lockFile;
    private FileLock lock;
    final Map<String, Library> libraries = new LinkedHashMap<String, Library>();
    final List<Lending> lendings = new ArrayList<Lending>();
    /** {libId, userId, goodsId, date} */
    final List<String[]> reservations = new ArrayList<String[]>();
    /** hope catalogue: goods id to {title, author, publisher, main category} */
    public final Map<String, String[]> hopeCatalogue = new LinkedHashMap<String, String[]>();
    /** {mallId, userId, goodsId} */
    final List<String[]> hopeRequests = new ArrayList<String[]>();
    /** {institutionID, memID, hdKey, pushKey, osGb} */
    public final List<String[]> pushRegistrations = new ArrayList<String[]>();
    public final List<String> drmRequests = new ArrayList<String>();
    /** The app's own popup notices (xml_popup.asp at the root; none unless a test adds one): {mode, message, link} */
    public final List<String[]> notices = new ArrayList<String[]>();
    private int nextLendingIdx = 1;

    public LibraryCmsStandIn() throws IOException {
        this(80);
    }

    public LibraryCmsStandIn(int port) throws IOException {
        if (port == 80) {
            // the lock the other port-80 stand-ins take: test JVMs of this machine use port 80 one at a time
            lockFile = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "loopback-port-80.lock"), "rw");
            lock = lockFile.getChannel().lock();
        }
        try {
            server = bind(port);
        } catch (IOException e) {
            close();
            throw e;
        }
        seed();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 80 is shared with other stand-ins that tests open briefly: wait for it a while. */
    private static HttpServer bind(int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
            } catch (java.net.BindException e) {
                if (i >= 100) throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
        if (tls != null) {
            tls.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(oldHttpsFactory);
            keyStoreFile.delete();
        }
        if (lock != null) {
            try {
                lock.release();
                lockFile.close();
            } catch (IOException e) {
                // the lock goes with the file
            }
            lock = null;
        }
    }

    /** Also answers on 127.0.0.1:443 over TLS for the code's host names. */
    public LibraryCmsStandIn withHttps() throws Exception {
        keyStoreFile = File.createTempFile("library-stand-in", ".p12");
        keyStoreFile.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=library stand-in", "-ext", "SAN=dns:hope.library.example,dns:cms.ebook-library.example",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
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
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        for (int i = 0; tls == null; i++) {
            try {
                tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 16);
            } catch (java.net.BindException e) {
                if (i >= 100) throw e;
                Thread.sleep(100);
            }
        }
        tls.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        tls.createContext("/", this::handle);
        tls.start();
        oldHttpsFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return this;
    }

    private void seed() {
        Library a = addLibrary("seoul", "서울 디지털도서관", "0", "mall01");
        Library b = addLibrary("busan", "부산 전자도서관", "1", "mall02");
        for (Library l : new Library[] { a, b }) {
            l.users.put("reader1", "pass1");
            l.users.put("reader2", "pass2");
            l.mainCategories.put("100", "Fiction");
            l.mainCategories.put("200", "Science");
            l.middleCategories.put("110", new String[] { "100", "Novels" });
            l.middleCategories.put("120", new String[] { "100", "Poetry" });
            l.middleCategories.put("210", new String[] { "200", "Physics" });
            addBook(l, "B001", "The Quiet River", "Kim Minsu", "Hanbit", "epub", "017", 2, "110", "best", "new");
            addBook(l, "B002", "Stars Above", "Lee Jiwon", "Moonlight", "epub", "017", 1, "210", "recommend");
            addBook(l, "B003", "Short Poems", "Park Hana", "Hanbit", "pdf", "017", 1, "120", "new");
            addBook(l, "B004", "Open Lessons", "Choi Dae", "Edu Press", "epub", "017", 3, "210", "best", "free");
            Book vod = addBook(l, "V001", "Physics Lectures", "Jung Ara", "Edu Press", "vod", "109", 2, "210", "new");
            vod.parts.add(new String[] { "P1", "Lecture 1: Motion" });
            vod.parts.add(new String[] { "P2", "Lecture 2: Energy" });
            l.popups.add(new String[] { "notice", "Library closed on Monday", "http://cms.ebook-library.example/notice" });
        }
        hopeCatalogue.put("H001", new String[] { "New Horizons", "Han Sol", "Blue Press", "Fiction" });
        hopeCatalogue.put("H002", new String[] { "Deep Oceans", "Yoon Seo", "Sea Books", "Science" });
        hopeCatalogue.put("H003", new String[] { "Night Garden", "Han Sol", "Blue Press", "Fiction" });
    }

    /** A host name of the code with this stand-in's port (none when it is 80). */
    public String url(String host) {
        return port() == 80 ? host : host + ":" + port();
    }

    public Library addLibrary(String id, String name, String version, String mallId) {
        Library l = new Library(id, name, version, mallId);
        l.base = url(CMS_HOST);
        libraries.put(id, l);
        return l;
    }

    public Book addBook(Library l, String goodsId, String title, String author, String publisher,
            String fileType, String contentSort, int volumes, String category, String... marks) {
        Book b = new Book(goodsId, title, author, publisher, fileType, contentSort, volumes);
        b.category = category;
        b.marks = marks;
        l.books.put(goodsId, b);
        return b;
    }

    /** The goods ids asked for through a mall, in order. */
    public synchronized List<String> hopeRequests(String mallId) {
        List<String> ids = new ArrayList<String>();
        for (String[] r : hopeRequests) if (r[0].equals(mallId)) ids.add(r[2]);
        return ids;
    }

    public Library library(String id) {
        return libraries.get(id);
    }

    /** The lending of a user's book, still out, or null. */
    public synchronized Lending lending(String libId, String userId, String goodsId) {
        for (Lending l : lendings) {
            if (l.returnedOn == null && l.libId.equals(libId) && l.userId.equals(userId) && l.goodsId.equals(goodsId)) {
                return l;
            }
        }
        return null;
    }

    /** Lends a book as of the given day (a test sets up an old, expired lending this way). */
    public synchronized Lending lend(String libId, String userId, String goodsId, LocalDate on) {
        Lending l = new Lending(libId, userId, goodsId, String.valueOf(nextLendingIdx++), on);
        lendings.add(l);
        return l;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String host = ex.getRequestHeaders().getFirst("Host");
            if (path.endsWith("/license/service.jsp") || (host != null && host.startsWith("drm."))) {
                synchronized (this) {
                    drmRequests.add(new String(body, StandardCharsets.UTF_8));
                }
                // Licence server: refuses every operation.
                RespMessage resp = new RespMessage(null, "handshake-init", "401",
                        "License service refused for this device.");
                send(ex, "text/xml", resp.encode());
                return;
            }
            if (path.endsWith(PUSH_PATH)) {
                JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
                synchronized (this) {
                    pushRegistrations.add(new String[] { o.optString("institutionID"), o.optString("memID"),
                            o.optString("hdKey"), o.optString("pushKey"), o.optString("osGb") });
                }
                send(ex, "<Result><ErrorCode>0</ErrorCode><Message>registered</Message></Result>");
                return;
            }
            if (path.contains("/cover/") && path.endsWith(".png")) {
                String[] at = path.substring(1, path.length() - 4).split("/cover/");
                Book b;
                synchronized (this) {
                    Library lib = libraries.get(at[0]);
                    b = lib == null ? null : lib.books.get(at[1]);
                }
                if (b == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, "image/png", cover(b.title));
                }
                return;
            }
            if (type == null || !type.contains("json")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String xml;
            synchronized (this) {
                xml = route(path, p);
            }
            if (xml == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                send(ex, xml);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private String route(String path, Map<String, String> p) {
        if (path.endsWith("/GetLibListInfo")) {
            return libraryList();
        }
        int slash = path.lastIndexOf('/');
        String page = path.substring(slash + 1);
        String dir = path.substring(0, slash);
        page = page.replace(".php", ".asp");
        if (page.startsWith("xml_hope_")) {
            return hope(page, p);
        }
        Library lib = libraries.get(dir.startsWith("/") ? dir.substring(1) : dir);
        if (lib == null && dir.isEmpty() && "xml_popup.asp".equals(page)) {
            return popups(notices, p);
        }
        if (lib == null) {
            return null;
        }
        String user = p.get("user_id");
        if ("xml_loginl.asp".equals(page)) {
            String pw = lib.users.get(user);
            boolean ok = pw != null && pw.equals(p.get("user_pw"));
            return result(ok, ok ? "" : "The ID or password is wrong.", null);
        } else if ("xml.asp".equals(page)) {
            return bookList(lib, user, p);
        } else if ("xml_detail.asp".equals(page) || "xml_vod_detail.asp".equals(page)) {
            Book b = lib.books.get(p.get("goods_id"));
            if (b == null) {
                return result(false, "No such book.", null);
            }
            return result(true, "", params("odp.detail.info", null, books(lib, user, List.of(b))));
        } else if ("xml_category.asp".equals(page)) {
            return categories(lib, p);
        } else if ("xml_action.asp".equals(page)) {
            return action(lib, user, p.get("goods_id"), p.get("mode"));
        } else if ("xml_mylibrary.asp".equals(page)) {
            return myLibrary(lib, user, p.get("mode"));
        } else if ("xml_reserve.asp".equals(page)) {
            List<String> items = new ArrayList<String>();
            for (String[] r : reservations) {
                if (r[0].equals(lib.id) && r[2].equals(p.get("goods_id"))) {
                    items.add("<user_id>" + r[1] + "</user_id><reg_date>" + r[3] + "</reg_date>");
                }
            }
            return result(true, "", params("odp.reserve.list", null, items));
        } else if ("xml_mylibrary_part.asp".equals(page) || "xml_mylibrary_vod.asp".equals(page)) {
            return vod(lib, user, p, "xml_mylibrary_vod.asp".equals(page));
        } else if ("xml_popup.asp".equals(page)) {
            return popups(lib.popups, p);
        }
        return null;
    }

    private String popups(List<String[]> list, Map<String, String> p) {
        List<String> items = new ArrayList<String>();
        for (String[] pop : list) {
            if (p.get("mode") == null || p.get("mode").isEmpty() || p.get("mode").equals(pop[0])) {
                items.add("<mode>" + pop[0] + "</mode><pop_message>" + pop[1] + "</pop_message><link_url>" + pop[2] + "</link_url>");
            }
        }
        return result(true, "", params("odp.popup.info", null, items));
    }

    private String libraryList() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<library id=\"keph\" version=\"3\">\n");
        for (Library l : libraries.values()) {
            sb.append("<libInfo><lib_id>").append(l.id).append("</lib_id><lib_name>").append(l.name)
                    .append("</lib_name><lib_url>").append(l.cmsUrl()).append("</lib_url><lib_DRM_url>")
                    .append(url(DRM_HOST)).append("/").append(l.id).append("</lib_DRM_url><lib_LOGO_url>")
                    .append(l.cmsUrl()).append("/logo.png</lib_LOGO_url><lib_Version>")
                    .append(l.version).append("</lib_Version><lib_Mall_id>").append(l.mallId)
                    .append("</lib_Mall_id><lib_Sign_Key>").append("SK-").append(l.id)
                    .append("</lib_Sign_Key><lib_isRent>Y</lib_isRent></libInfo>\n");
        }
        return sb.append("</library>").toString();
    }

    private int lentCount(Library lib, String goodsId) {
        int n = 0;
        for (Lending l : lendings) {
            if (l.returnedOn == null && l.libId.equals(lib.id) && l.goodsId.equals(goodsId)) n++;
        }
        return n;
    }

    private int reserveCount(Library lib, String goodsId) {
        int n = 0;
        for (String[] r : reservations) {
            if (r[0].equals(lib.id) && r[2].equals(goodsId)) n++;
        }
        return n;
    }

    private String[] reservation(Library lib, String user, String goodsId) {
        for (String[] r : reservations) {
            if (r[0].equals(lib.id) && r[1].equals(user) && r[2].equals(goodsId)) return r;
        }
        return null;
    }

    private String bookInfo(Library lib, String user, Book b) {
        Lending mine = user == null ? null : lending(lib.id, user, b.goodsId);
        StringBuilder sb = new StringBuilder();
        sb.append("<thumbnail>").append(lib.cmsUrl()).append("/cover/").append(b.goodsId).append(".png</thumbnail>")
                .append("<goods_id>").append(b.goodsId).append("</goods_id><pdName>").append(b.title)
                .append("</pdName><author>").append(b.author).append("</author><publisher>").append(b.publisher)
                .append("</publisher><file_size>1024</file_size><fileType>").append(b.fileType)
                .append("</fileType><ebookYMD>2026-01-02</ebookYMD><volume_cnt>").append(b.volumes)
                .append("</volume_cnt><volumeCNT>").append(b.volumes).append("</volumeCNT><lentCNT>")
                .append(lentCount(lib, b.goodsId)).append("</lentCNT><reserveCNT>").append(reserveCount(lib, b.goodsId))
                .append("</reserveCNT><lending_flag>").append(mine != null ? "Y" : "N")
                .append("</lending_flag><reserve_flag>").append(user != null && reservation(lib, user, b.goodsId) != null ? "Y" : "N")
                .append("</reserve_flag><bookIntrd>About ").append(b.title).append("</bookIntrd><page>120</page><epubID>")
                .append(b.epubId).append("</epubID><long_description>").append(b.title)
                .append(" in full.</long_description><author_description>").append(b.author)
                .append(" writes books.</author_description><index_info>Chapter 1</index_info><contentsort>")
                .append(b.contentSort).append("</contentsort><partcnt>").append(b.parts.size()).append("</partcnt>");
        return sb.toString();
    }

    private List<String> books(Library lib, String user, List<Book> list) {
        List<String> items = new ArrayList<String>();
        for (Book b : list) items.add(bookInfo(lib, user, b));
        return items;
    }

    private String bookList(Library lib, String user, Map<String, String> p) {
        String mode = p.get("mode");
        List<Book> list = new ArrayList<Book>();
        for (Book b : lib.books.values()) {
            if (p.get("content_sort") != null && !p.get("content_sort").isEmpty() && !p.get("content_sort").equals(b.contentSort)) continue;
            boolean take;
            if (mode == null || mode.isEmpty() || "all".equals(mode)) take = true; // no mode: the whole list
            else if ("lent".equals(mode)) take = lentCount(lib, b.goodsId) < b.volumes;
            else if ("search".equals(mode)) take = p.get("strSearch") != null
                    && (b.title.toLowerCase().contains(p.get("strSearch").toLowerCase())
                        || b.author.toLowerCase().contains(p.get("strSearch").toLowerCase()));
            else if ("category".equals(mode)) take = b.category.equals(p.get("category_id"))
                    || (lib.middleCategories.containsKey(b.category) && lib.middleCategories.get(b.category)[0].equals(p.get("category_id")));
            else take = List.of(b.marks).contains(mode);
            if (take) list.add(b);
        }
        int total = list.size();
        // V1 callers send the row offset as startCount, V2 callers (lib_Version "1") as currentPage
        int start = parseInt(p.get("1".equals(lib.version) ? "currentPage" : "startCount"), 0);
        int rows = parseInt(p.get("viewResultCount"), 20);
        List<Book> pageList = list.subList(Math.min(start, total), Math.min(start + rows, total));
        String disp = "main".equals(p.get("display")) ? "odp.main" : "odp.list";
        return result(true, "", count(disp + ".listCount", total) + params(disp + ".list", null, books(lib, user, pageList)));
    }

    private String categories(Library lib, Map<String, String> p) {
        List<String> items = new ArrayList<String>();
        if ("main".equals(p.get("mode"))) {
            for (Map.Entry<String, String> c : lib.mainCategories.entrySet()) {
                int n = 0;
                for (Book b : lib.books.values()) {
                    String[] mid = lib.middleCategories.get(b.category);
                    if (mid != null && mid[0].equals(c.getKey())) n++;
                }
                items.add("<main_cate_name>" + c.getValue() + "</main_cate_name><main_cate_id>" + c.getKey()
                        + "</main_cate_id><category_cnt>" + n + "</category_cnt>");
            }
            return result(true, "", count("odp.category.mainCount", items.size()) + params("odp.category.main", null, items));
        }
        for (Map.Entry<String, String[]> c : lib.middleCategories.entrySet()) {
            if (!c.getValue()[0].equals(p.get("main_cate_id"))) continue;
            int n = 0;
            for (Book b : lib.books.values()) if (b.category.equals(c.getKey())) n++;
            items.add("<main_cate_id>" + c.getValue()[0] + "</main_cate_id><middle_cate_name>" + c.getValue()[1]
                    + "</middle_cate_name><middle_cate_id>" + c.getKey() + "</middle_cate_id><category_cnt>" + n + "</category_cnt>");
        }
        return result(true, "", count("odp.category.middleCount", items.size()) + params("odp.category.middle", null, items));
    }

    private String action(Library lib, String user, String goodsId, String mode) {
        Book b = lib.books.get(goodsId);
        if (b == null || user == null || !lib.users.containsKey(user)) {
            return result(false, "Please log in again.", null);
        }
        Lending mine = lending(lib.id, user, goodsId);
        LocalDate today = LocalDate.now();
        if ("lent".equals(mode)) {
            if (mine != null) return result(false, "You already borrowed this book.", null);
            int held = 0;
            for (Lending l : lendings) if (l.returnedOn == null && l.libId.equals(lib.id) && l.userId.equals(user)) held++;
            if (held >= LENT_LIMIT) return result(false, "You may borrow up to " + LENT_LIMIT + " books.", null);
            if (lentCount(lib, goodsId) >= b.volumes) return result(false, "All copies are out; please reserve.", null);
            String[] r = reservation(lib, user, goodsId);
            if (r != null) reservations.remove(r);
            Lending l = lend(lib.id, user, goodsId, today);
            return result(true, "The book is lent to you.", "<Lending_expired_date>" + l.expires + "</Lending_expired_date>"
                    + params("odp.detail.lent", "0", List.of(bookInfo(lib, user, b))));
        } else if ("reserve".equals(mode)) {
            if (mine != null) return result(false, "You already borrowed this book.", null);
            if (reservation(lib, user, goodsId) != null) return result(false, "You already reserved this book.", null);
            if (lentCount(lib, goodsId) < b.volumes) return result(false, "A copy is free; borrow it now.", null);
            reservations.add(new String[] { lib.id, user, goodsId, today.toString() });
            return result(true, "The book is reserved.", params("odp.detail.reserve", "0", List.of(bookInfo(lib, user, b))));
        } else if ("cancel".equals(mode)) {
            String[] r = reservation(lib, user, goodsId);
            if (r == null) return result(false, "There is no reservation to cancel.", null);
            reservations.remove(r);
            return result(true, "The reservation is cancelled.", null);
        } else if ("return".equals(mode)) {
            if (mine == null) return result(false, "This book is not lent to you.", null);
            mine.returnedOn = today;
            return result(true, "The book is returned.", params("odp.detail.return", "0", List.of(bookInfo(lib, user, b))));
        } else if ("extension".equals(mode)) {
            if (mine == null) return result(false, "This book is not lent to you.", null);
            if (mine.extended) return result(false, "A lending can be extended only once.", null);
            if (reserveCount(lib, goodsId) > 0) return result(false, "Others are waiting for this book.", null);
            mine.extended = true;
            mine.expires = mine.expires.plusDays(EXTEND_DAYS);
            return result(true, "The lending is extended.", "<Lending_expired_date>" + mine.expires + "</Lending_expired_date>");
        }
        return result(false, "Unknown action.", null);
    }

    private String myLibrary(Library lib, String user, String mode) {
        List<String> items = new ArrayList<String>();
        if ("reserve".equals(mode)) {
            for (String[] r : reservations) {
                if (r[0].equals(lib.id) && r[1].equals(user)) {
                    items.add(bookInfo(lib, user, lib.books.get(r[2])) + "<reg_date>" + r[3] + "</reg_date><user_id>" + user + "</user_id>");
                }
            }
        } else {
            boolean returned = "return".equals(mode);
            for (Lending l : lendings) {
                if (!l.libId.equals(lib.id) || !l.userId.equals(user) || (l.returnedOn != null) != returned) continue;
                items.add(bookInfo(lib, user, lib.books.get(l.goodsId)) + "<lending_date>" + l.lentOn
                        + "</lending_date><lending_due_date>" + l.expires + "</lending_due_date><lending_expired_date>"
                        + l.expires + "</lending_expired_date><lending_idx>" + l.lendingIdx + "</lending_idx><lendingidx>"
                        + l.lendingIdx + "</lendingidx>" + (returned ? "<returned_date>" + l.returnedOn + "</returned_date>" : "")
                        + "<user_id>" + user + "</user_id>");
            }
        }
        String name = "reserve".equals(mode) ? "reserve" : "return".equals(mode) ? "return" : "lent";
        return result(true, "", count("odp.mylibrary." + name + "Count", items.size()) + params("odp.mylibrary." + name, null, items));
    }

    private String vod(Library lib, String user, Map<String, String> p, boolean play) {
        Book b = lib.books.get(p.get("goods_id"));
        Lending l = b == null ? null : lending(lib.id, user, b.goodsId);
        if (l == null || !l.lendingIdx.equals(p.get("lending_idx"))) {
            return result(false, "This lecture is not lent to you.", null);
        }
        if (play) {
            for (String[] part : b.parts) {
                if (part[0].equals(p.get("part_id"))) {
                    return result(true, "", "<PLAY_URL>" + lib.cmsUrl() + "/stream/" + b.goodsId + "/" + part[0]
                            + ".mp4?idx=" + l.lendingIdx + "</PLAY_URL>");
                }
            }
            return result(false, "No such part.", null);
        }
        List<String> items = new ArrayList<String>();
        for (String[] part : b.parts) {
            items.add("<goods_id>" + b.goodsId + "</goods_id><pdName>" + b.title + "</pdName><contentsort>" + b.contentSort
                    + "</contentsort><lendingidx>" + l.lendingIdx + "</lendingidx><partid>" + part[0]
                    + "</partid><partname>" + part[1] + "</partname>");
        }
        return result(true, "", count("odp.mylibrary.partCount", items.size()) + params("odp.mylibrary.part", null, items));
    }

    private String hopeInfo(String id, String mall) {
        String[] h = hopeCatalogue.get(id);
        int n = 0;
        for (String[] r : hopeRequests) if (r[0].equals(mall) && r[2].equals(id)) n++;
        return "<goods_id>" + id + "</goods_id><pdName>" + h[0] + "</pdName><author>" + h[1] + "</author><publisher>" + h[2]
                + "</publisher><maincatename>" + h[3] + "</maincatename><mallid>" + mall + "</mallid><ebookYMD>2026-03-01</ebookYMD><hopecnt>"
                + n + "</hopecnt><ordercnt>0</ordercnt><long_description>" + h[0] + " in full.</long_description>";
    }

    private String hope(String page, Map<String, String> p) {
        String mall = p.get("mallid");
        String id = p.get("goods_id");
        if ("xml_hope_list.asp".equals(page)) {
            List<String> items = new ArrayList<String>();
            String q = "search".equals(p.get("mode")) && p.get("strSearch") != null ? p.get("strSearch").toLowerCase() : null;
            for (Map.Entry<String, String[]> h : hopeCatalogue.entrySet()) {
                if (q == null || h.getValue()[0].toLowerCase().contains(q) || h.getValue()[1].toLowerCase().contains(q)) {
                    items.add(hopeInfo(h.getKey(), mall));
                }
            }
            // pages as the app asks: currentPage counts from 1, viewResultCount rows a page
            int total = items.size(), rows = parseInt(p.get("viewResultCount"), 20);
            int start = Math.min(Math.max(parseInt(p.get("currentPage"), 1) - 1, 0) * rows, total);
            return result(true, "", count("odp.list.listCount", total) + params("odp.list", null, items.subList(start, Math.min(start + rows, total))));
        }
        if ("xml_hope_detail.asp".equals(page)) {
            if (id == null || !hopeCatalogue.containsKey(id)) {
                return result(false, "No such book.", null);
            }
            return result(true, "", params("odp.detail.info", "0", List.of(hopeInfo(id, mall))));
        }
        // a request names one goods id, or several joined with '-'
        String[] ids = id == null ? new String[0] : id.split("-");
        for (String one : ids) {
            if (!hopeCatalogue.containsKey(one)) {
                return result(false, "No such book.", null);
            }
            for (String[] r : hopeRequests) {
                if (r[0].equals(mall) && r[1].equals(p.get("user_id")) && r[2].equals(one)) {
                    return result(false, "You already asked for this book.", null);
                }
            }
        }
        if (ids.length == 0) {
            return result(false, "No such book.", null);
        }
        List<String> items = new ArrayList<String>();
        for (String one : ids) {
            hopeRequests.add(new String[] { mall, p.get("user_id"), one });
            items.add(hopeInfo(one, mall));
        }
        return result(true, "Your request is registered.", params("odp.hope.action", null, items));
    }

    // ------------------------------------------------------------------ XML

    private static String result(boolean ok, String message, String rest) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response><Result><ResultCode>" + (ok ? "Y" : "N")
                + "</ResultCode><Message>" + esc(message) + "</Message></Result>" + (rest == null ? "" : rest) + "</Response>";
    }

    private static String count(String name, int n) {
        return "<Parameter Name=\"" + name + "\"><ParameterValue>" + n + "</ParameterValue></Parameter>";
    }

    private static String params(String name, String index, List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            sb.append("<Parameter Name=\"").append(name).append("\" Index=\"").append(index != null ? index : String.valueOf(i))
                    .append("\"><ParameterValue><![CDATA[").append(items.get(i)).append("]]></ParameterValue></Parameter>");
        }
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static void parseForm(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A plain cover: one solid colour, told apart per book by its title. */
    private static byte[] cover(String title) throws IOException {
        BufferedImage image = new BufferedImage(168, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((title.hashCode() & 0xff) / 255f, 0.5f, 0.5f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String xml) throws IOException {
        send(ex, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** Runs the stand-in on port 80 until stopped. */
    public static void main(String[] args) throws Exception {
        new LibraryCmsStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        Thread.currentThread().join();
    }
}
