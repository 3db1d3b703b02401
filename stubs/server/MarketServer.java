/*
 * Stand-in for the market app's servers, which can't be had: one small HTTP server on 127.0.0.1:80 that
 * answers every request the app makes (lists, search, detail, featured page, recommend list, updates,
 * version.xml, feedback, comments, images, apks), for the Robolectric tests and the start. The app keeps its
 * own URLs; stubs/server/hosts (given as -Djdk.net.hosts.file=stubs/server/hosts) sends their hosts here.
 * Everything is computed from stubs/server/catalog.txt; posted comments and ratings live in memory.
 * Only the JDK (com.sun.net.httpserver): tests call ensureStarted(), and `java server.MarketServer` runs it
 * alone. Paths are relative to the working directory (the project root), or -Dmarket.server.dir=<dir>.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MarketServer {
    static final int PORT = 80;
    static final int PAGE_SIZE = 10;        // app lists
    static final int RECOMMEND_PAGE_SIZE = 15;  // the recommend list: the dialog pages on scrolling from 15 rows up
    static final String STARTED = "server.MarketServer.started";   // JVM-wide mark (one copy per class loader)
    static final String JSON = "application/json; charset=utf-8";

    static Catalog catalog;
    static boolean verbose;
    static final Map<String, Topic> topics = new HashMap<>();       // comment topics by uri
    static final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    static int nextCommentId = 1;

    /** Comments and ratings of one topic (the "uri" the app posts, an app id). */
    static final class Topic {
        int id;
        String uri, title;
        final List<Map<String, Object>> comments = new ArrayList<>();   // oldest first
        final Map<String, Integer> votes = new LinkedHashMap<>();       // sessionId -> its latest rate
    }

    private MarketServer() {}

    /**
     * Starts the server once per JVM (later calls return at once). Robolectric may load this class in more
     * than one class loader, so the mark is a system property and the lock the system properties object.
     * If port 80 is already taken (another JVM runs the server) it says so and leaves it to that one.
     */
    public static synchronized void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            try {
                start();
            } catch (BindException e) {
                System.err.println("MarketServer: 127.0.0.1:" + PORT + " is taken, using the server already there");
            } catch (IOException e) {
                throw new IllegalStateException("MarketServer could not start", e);
            }
            System.setProperty(STARTED, "127.0.0.1:" + PORT);
        }
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        start();
        System.setProperty(STARTED, "127.0.0.1:" + PORT);
        System.out.println("MarketServer: listening on 127.0.0.1:" + PORT + " (" + catalog.apps.size() + " apps)");
        new CountDownLatch(1).await();
    }

    static void start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), PORT), 50);
        String dir = System.getProperty("market.server.dir", "stubs/server");
        try {
            catalog = Catalog.load(Paths.get(dir, "catalog.txt"));
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw new IOException("cannot read " + Paths.get(dir, "catalog.txt").toAbsolutePath() + ": " + e, e);
        }
        for (String[] c : catalog.comments) {   // comments of the data file, as if posted
            Topic t = topic(c[0], "");
            addComment(t, "seed-" + nextCommentId, c[1], Integer.parseInt(c[2]), c[4], Long.parseLong(c[3]));
        }
        http.createContext("/", MarketServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "market-stub-http");
            t.setDaemon(true);
            return t;
        }));
        Thread warm = new Thread(() -> {   // package the apks ahead of the first lists (they show apk sizes)
            for (Catalog.Apk k : catalog.apksByPath.values()) {
                try {
                    catalog.apkFile(k);
                } catch (IOException e) {
                    System.err.println("MarketServer: " + e.getMessage());
                    return;
                }
            }
        }, "market-stub-apks");
        warm.setDaemon(true);
        warm.start();
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(http::start, "market-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------ routing

    static final Pattern HOT_NEW = Pattern.compile("/appdownload/(hotapp|newestapp|recenthot)/(\\d+)\\.json");   // recenthot: the app's URL is guessed, see README
    static final Pattern CATEGORY = Pattern.compile("/appdownload/(hot|new)/(software|game|theme)/(\\d+)/(\\d+)\\.json");
    static final Pattern DETAIL = Pattern.compile("/appdownload/detail/(\\w+)/([^/]+)\\.json");
    static final Pattern SUBJECT = Pattern.compile("/appdownload/subject/(\\w+)/(\\d+|children)\\.json");
    static final Pattern BIBEI = Pattern.compile("/json/bibei/(\\d+)\\.json");

    static void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        try {
            if (verbose) System.out.println(method + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath());
            boolean post = method.equals("POST");
            Matcher m;
            if (post && path.equals("/newappupdate/")) json(ex, updates(form(ex)));
            else if (post && path.equals("/index.php/index/index")) feedback(ex);
            else if (post && path.startsWith("/service/market/")) comments(ex, path.substring(16), form(ex));
            else if (post) send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            else if ((m = HOT_NEW.matcher(path)).matches())
                json(ex, page(sorted(a -> true, !m.group(1).equals("newestapp")), num(m.group(2))));
            else if ((m = CATEGORY.matcher(path)).matches()) {
                String type = m.group(2);
                int sub = num(m.group(3));
                json(ex, page(sorted(a -> a.type.equals(type) && (sub == 0 || a.sub == sub), m.group(1).equals("hot")), num(m.group(4))));
            } else if ((m = DETAIL.matcher(path)).matches()) detail(ex, m.group(2));
            else if (path.endsWith("/catedata.json")) json(ex, subjects(new ArrayList<>(catalog.subjects.values()), true));
            else if ((m = SUBJECT.matcher(path)).matches()) subject(ex, m.group(1), m.group(2));
            else if (path.equals("/newsearch/") || path.equals("/newsearch")) json(ex, search(query(ex)));
            else if ((m = BIBEI.matcher(path)).matches()) json(ex, recommend(num(m.group(1))));
            else if (path.equals("/version.xml")) version(ex);
            else if (catalog.apksByPath.containsKey(path)) apk(ex, catalog.apkFile(catalog.apksByPath.get(path)));
            else if (path.endsWith(".png") || path.endsWith(".jpg")) send(ex, 200, "image/png", catalog.png(path));
            else notFound(ex);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ app lists

    /** Apps that pass the filter, most downloaded first (hot) or most recent first (new). */
    static List<Catalog.App> sorted(Predicate<Catalog.App> filter, boolean hot) {
        List<Catalog.App> out = new ArrayList<>();
        for (Catalog.App a : catalog.apps) if (filter.test(a)) out.add(a);
        out.sort(hot ? Comparator.comparingInt((Catalog.App a) -> a.see).reversed()
                : Comparator.comparing((Catalog.App a) -> a.date).reversed());
        return out;
    }

    /** One page (from 1) of a list: {"pages","total","data"}; a page past the end has an empty data. */
    static Map<String, Object> page(List<Catalog.App> list, int page) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("pages", Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        out.put("total", list.size());
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; page >= 1 && i < Math.min(list.size(), page * PAGE_SIZE); i++) data.add(item(list.get(i)));
        out.put("data", data);
        return out;
    }

    static Map<String, Object> item(Catalog.App a) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", a.id);
        o.put("icon", a.icon());
        o.put("address", a.address());
        o.put("version", a.versionName);
        o.put("versioncode", a.versionCode);
        o.put("type", a.type);
        o.put("size", catalog.sizeText(a));
        o.put("topic_cn", a.name);
        o.put("see", String.valueOf(a.see));
        o.put("star", a.star);
        o.put("package", a.pkg);
        o.put("picture_web", a.picture());
        o.put("sort_name", a.sortName);
        return o;
    }

    /** keyword (any case) in the name, package or sort name; type, when given, must match. Page from 1. */
    static Map<String, Object> search(Map<String, String> q) {
        String kw = q.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        String type = q.getOrDefault("type", "");
        List<Catalog.App> hits = sorted(a -> (type.isEmpty() || a.type.equals(type)) && !kw.isEmpty()
                && (a.name.toLowerCase(Locale.ROOT).contains(kw) || a.pkg.contains(kw) || a.sortName.contains(kw)), true);
        int p = num(q.getOrDefault("page", "1"));
        return page(hits, p < 0 ? 1 : p);
    }

    static void detail(HttpExchange ex, String id) throws IOException {
        Catalog.App a = catalog.appsById.get(id);
        if (a == null) {
            notFound(ex);
            return;
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("intro", a.intro);
        List<Object> shots = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("picture", Catalog.IMG + "/shot/" + id + "_" + i + ".png");
            s.put("resource", Catalog.IMG + "/shot/" + id + "_" + i + "_big.png");
            shots.add(s);
        }
        o.put("screenshot", shots);
        json(ex, o);
    }

    static Map<String, Object> recommend(int page) {
        List<Catalog.App> list = sorted(a -> a.bibei, true);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("totalpage", Math.max(1, (list.size() + RECOMMEND_PAGE_SIZE - 1) / RECOMMEND_PAGE_SIZE));
        out.put("current", page);
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * RECOMMEND_PAGE_SIZE; page >= 1 && i < Math.min(list.size(), page * RECOMMEND_PAGE_SIZE); i++) {
            Catalog.App a = list.get(i);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("icon", a.icon());
            o.put("address", a.address());
            o.put("edition_name", a.versionName);
            o.put("edition_code", a.versionCode);
            o.put("size", catalog.sizeText(a));
            o.put("topic_cn", a.name);
            o.put("package", a.pkg);
            data.add(o);
        }
        out.put("data", data);
        return out;
    }

    /** native_apps = "pkg|versionCode;pkg|versionCode;...": the catalog apps newer than what is installed. */
    static List<Object> updates(Map<String, String> form) {
        List<Object> out = new ArrayList<>();
        for (String entry : form.getOrDefault("native_apps", "").split(";")) {
            String[] pv = entry.split("\\|");
            Catalog.App a = pv.length == 2 ? catalog.appsByPackage.get(pv[0].trim()) : null;
            if (a == null || num(pv[1]) < 0 || a.versionCode <= num(pv[1])) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("package", a.pkg);
            o.put("version", a.versionName);
            o.put("versioncode", a.versionCode);
            o.put("url", a.address());
            o.put("icon", a.icon());
            o.put("size", catalog.sizeText(a));
            o.put("topic_cn", a.name);
            o.put("type", a.type);
            o.put("id", a.id);
            o.put("star", a.star);
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ featured page

    /** {"data":[subject...]}: cate_id, cate_name, covers, appurl (page 1 of its list), children URL, total. */
    static Map<String, Object> subjects(List<Catalog.Subject> list, boolean topLevelOnly) {
        List<Object> data = new ArrayList<>();
        for (Catalog.Subject s : list) {
            if (topLevelOnly && !s.parent.isEmpty()) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("cate_id", s.id);
            o.put("cate_name", s.name);
            o.put("cover_url1", Catalog.IMG + "/cover/" + s.id + ".png");
            o.put("cover_url2", Catalog.IMG + "/cover/" + s.id + "_big.png");
            o.put("appurl", Catalog.SUBJECT + s.id + "/1.json");
            o.put("children", s.children.isEmpty() ? "" : Catalog.SUBJECT + s.id + "/children.json");
            o.put("total", catalog.appsOf(s).size());
            data.add(o);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", data);
        return out;
    }

    static void subject(HttpExchange ex, String id, String what) throws IOException {
        Catalog.Subject s = catalog.subjects.get(id);
        if (s == null || (what.equals("children") && s.children.isEmpty())) notFound(ex);
        else if (what.equals("children")) json(ex, subjects(s.children, false));
        else json(ex, page(catalog.appsOf(s), num(what)));
    }

    // ------------------------------------------------------------------ version, feedback

    static void version(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String[] v = catalog.versions.get(host);
        if (v == null) {
            notFound(ex);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Version>\n  <Url>" + Catalog.xml(v[2]) + "</Url>\n  <VersionName>"
                + Catalog.xml(v[0]) + "</VersionName>\n  <forceupdate>" + v[1] + "</forceupdate>\n</Version>\n";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The app posts {"datas":{"id","intro","model","system"}}; a body with a non-empty intro answers 1. */
    static void feedback(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean ok = body.contains("\"datas\"") && body.matches("(?s).*\"intro\"\\s*:\\s*\"[^\"].*");
        if (ok) feedback.add(body);
        send(ex, 200, "text/plain; charset=utf-8", (ok ? "1" : "0").getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ comments

    static Topic topic(String uri, String title) {
        Topic t = topics.get(uri);
        if (t == null) {
            t = new Topic();
            t.id = topics.size() + 1;
            t.uri = uri;
            t.title = title;
            topics.put(uri, t);
        }
        if (t.title.isEmpty()) t.title = title;
        return t;
    }

    static int addComment(Topic t, String session, String nickname, int rate, String content, long seconds) {
        Map<String, Object> c = new LinkedHashMap<>();
        int id = nextCommentId++;
        c.put("id", id);
        c.put("support", 0);
        c.put("opposition", 0);
        c.put("rate", rate);
        c.put("content", content);
        c.put("time", seconds);
        c.put("face", Catalog.IMG + "/face/" + Math.floorMod(nickname.hashCode(), 97) % 8 + ".png");
        c.put("nickname", nickname);
        c.put("url", "");
        c.put("info", "");
        c.put("audited", 1);
        t.comments.add(c);
        t.votes.put(session, rate);
        return id;
    }

    /**
     * getdata / post / rate on c.market.example. A request with an empty sessionId gets a new one; the
     * app sends it back later. Each session counts once in the ratings: its latest rate.
     */
    static void comments(HttpExchange ex, String op, Map<String, String> f) throws IOException {
        if (!op.equals("getdata") && !op.equals("post") && !op.equals("rate")) {
            notFound(ex);
            return;
        }
        Map<String, Object> o = new LinkedHashMap<>();
        synchronized (topics) {
            String uri = f.getOrDefault("uri", ""), session = f.getOrDefault("sessionId", "");
            if (session.isEmpty()) session = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            int rate = num(f.getOrDefault("rate", ""));
            String content = f.getOrDefault("content", "").trim();
            if (op.equals("post") && (uri.isEmpty() || rate < 1 || rate > 5 || content.isEmpty())) {   // the screen stays open
                send(ex, 400, JSON, "{\"status\":1,\"messages\":[\"uri, rate 1-5 and content are needed\"]}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Topic t = topic(uri, f.getOrDefault("title", ""));
            int commentId = 0;
            List<String> messages = new ArrayList<>();
            if (op.equals("post")) {
                // Instant, not System.currentTimeMillis: Robolectric may swap the latter for its fake clock.
                commentId = addComment(t, session, "网友" + session.substring(0, 4), rate, content, Instant.now().getEpochSecond());
                messages.add("评论成功");
            } else if (op.equals("rate")) {   // always 200 with every key: the app reads sessionId unchecked
                if (rate >= 1 && rate <= 5) t.votes.put(session, rate);
                else messages.add("评分应为1到5");
            }
            o.put("status", messages.isEmpty() || commentId > 0 ? 0 : 1);
            if (op.equals("post")) o.put("messages", messages);
            if (op.equals("getdata")) o.put("disabled", 0);
            o.put("topicId", t.id);
            o.put("topicUri", t.uri);
            o.put("topicTitle", t.title);
            if (!op.equals("post")) {
                int[] stars = new int[6];
                int sum = 0;
                for (int v : t.votes.values()) {
                    stars[v]++;
                    sum += v;
                }
                String[] names = {"", "rateOne", "rateTwo", "rateThree", "rateFour", "rateFive"};
                for (int i = 1; i <= 5; i++) o.put(names[i], stars[i]);
                o.put("rateAverage", t.votes.isEmpty() ? 0 : Math.round((float) sum / t.votes.size()));
            }
            if (op.equals("getdata")) {
                String order = f.getOrDefault("order", "new");
                int count = num(f.getOrDefault("count", "10")), offset = Math.max(0, num(f.getOrDefault("offset", "0")));
                if (count < 0) count = 10;
                List<Map<String, Object>> all = new ArrayList<>(t.comments);
                if (order.equals("new")) Collections.reverse(all);
                o.put("reply", t.comments.size());
                o.put("partici", t.votes.size());
                o.put("order", order);
                o.put("count", count);
                o.put("offset", offset);
                o.put("total", t.comments.size());
                o.put("sessionId", session);
                o.put("data", new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + count, all.size()))));
            } else {
                o.put("sessionId", session);
                if (op.equals("post")) o.put("commentId", commentId);
            }
        }
        json(ex, o);
    }

    // ------------------------------------------------------------------ files

    /** The whole apk (200) or one range of it (206, "bytes=a-b", "bytes=a-", "bytes=-n"); 416 if outside. */
    static void apk(HttpExchange ex, File f) throws IOException {
        long len = f.length(), from = 0, to = len - 1;
        int code = 200;
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            try {
                if (m.group(1).isEmpty()) from = Math.max(0, len - Long.parseLong(m.group(2)));
                else {
                    from = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
                }
            } catch (NumberFormatException e) {
                from = len;
            }
            if (from > to) {
                h.set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain; charset=utf-8", "range not satisfiable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        h.set("Content-Type", "application/vnd.android.package-archive");
        long n = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", String.valueOf(n));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, n);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            while (n > 0) {
                int r = in.read(buf, 0, (int) Math.min(buf.length, n));
                if (r < 0) break;
                out.write(buf, 0, r);
                n -= r;
            }
        } catch (IOException e) {
            // the client stopped reading (a paused or cancelled download): nothing to answer
        }
    }

    // ------------------------------------------------------------------ HTTP helpers

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    static void json(HttpExchange ex, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        send(ex, 200, JSON, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Always with a Content-Length (never chunked, never gzip). HEAD gets the headers only. */
    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD") || body.length == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    @SuppressWarnings("unchecked")
    static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<Object>) v).size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, ((List<Object>) v).get(i));
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v == null) {
            sb.append("null");
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return parse(q == null ? "" : q);
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        return parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
    }

    /** a=b&c=d, each part %-decoded as UTF-8 with "+" as space; raw UTF-8 bytes (as Latin-1 chars) pass through. */
    static Map<String, String> parse(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') out.write(' ');
            else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) out.write(c);
            else {
                int cp = s.codePointAt(i);
                out.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
                i += Character.charCount(cp) - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
