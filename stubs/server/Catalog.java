/*
 * Part of the stand-in for the market app's servers (the real ones can't be had), used by the tests and
 * the start. This class reads the catalog data file (stubs/server/catalog.txt) and makes the bytes the
 * server hands out: real minimal apks packaged by aapt, and small solid-colour PNGs. Plain JDK only.
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class Catalog {
    static final String IMG = "http://5.iconhost.example";     // every image URL in the data
    static final String DL = "http://dl.host.example";         // every catalog apk URL
    static final String SUBJECT = "http://setup.appstore.example/appdownload/subject/";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /** An apk the server hands out: a catalog app's or one named by an "apk" line. */
    static final class Apk {
        String path, pkg, versionName, label;
        int versionCode, kb;
        File built;
    }

    static final class App {
        String id, type, pkg, versionName, star, date, name, intro, sortName;
        int sub, versionCode, see;
        boolean bibei;
        Apk apk;
        String icon() { return IMG + "/ico/" + type + "/" + id + ".png"; }
        String picture() { return IMG + "/pic/" + id + ".png"; }
        String address() { return DL + apk.path; }
    }

    static final class Subject {
        String id, parent, name;
        List<String> appIds = new ArrayList<>();
        List<Subject> children = new ArrayList<>();
    }

    final List<App> apps = new ArrayList<>();
    final Map<String, App> appsById = new HashMap<>();
    final Map<String, App> appsByPackage = new HashMap<>();
    final Map<String, Subject> subjects = new LinkedHashMap<>();
    final Map<String, Apk> apksByPath = new HashMap<>();
    final Map<String, String[]> versions = new HashMap<>();   // host -> {VersionName, forceupdate, Url}
    final List<String[]> comments = new ArrayList<>();        // {uri, nickname, rate, epoch seconds, content}
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private final File apkDir = new File(System.getProperty("java.io.tmpdir"), "market-stub-apks");

    static Catalog load(Path file) throws IOException {
        Catalog c = new Catalog();
        Map<String, String> sorts = new HashMap<>();
        DateTimeFormatter when = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            switch (f[0]) {
                case "sort": sorts.put(f[1] + "/" + f[2], f[3]); break;
                case "app": {
                    App a = new App();
                    a.id = f[1]; a.type = f[2]; a.sub = Integer.parseInt(f[3]); a.pkg = f[4];
                    a.versionCode = Integer.parseInt(f[5]); a.versionName = f[6];
                    a.see = Integer.parseInt(f[8]); a.star = f[9]; a.date = f[10];
                    a.bibei = Arrays.asList(f[11].split(",")).contains("bibei");
                    a.name = f[12]; a.intro = f[13];
                    a.sortName = sorts.getOrDefault(a.type + "/" + a.sub, "");
                    a.apk = c.addApk("/apk/" + a.pkg + ".apk", a.pkg, a.versionCode, a.versionName, Integer.parseInt(f[7]), a.name);
                    c.apps.add(a);
                    c.appsById.put(a.id, a);
                    c.appsByPackage.put(a.pkg, a);
                    break;
                }
                case "subject": {
                    Subject s = new Subject();
                    s.id = f[1]; s.parent = f[2].equals("-") ? "" : f[2]; s.name = f[3];
                    if (!f[4].equals("-")) s.appIds.addAll(Arrays.asList(f[4].split(",")));
                    c.subjects.put(s.id, s);
                    if (!s.parent.isEmpty()) c.subjects.get(s.parent).children.add(s);
                    break;
                }
                case "apk": c.addApk(f[1], f[2], Integer.parseInt(f[3]), f[4], Integer.parseInt(f[5]), f[6]); break;
                case "version": c.versions.put(f[1], new String[] {f[2], f[3], f[4]}); break;
                case "comment":
                    long t = LocalDateTime.parse(f[4], when).toEpochSecond(ZoneOffset.ofHours(8));
                    c.comments.add(new String[] {f[1], f[2], f[3], String.valueOf(t), f[5]});
                    break;
                default: throw new IOException("unknown record in " + file + ": " + line);
            }
        }
        return c;
    }

    private Apk addApk(String path, String pkg, int code, String name, int kb, String label) {
        Apk k = new Apk();
        k.path = path; k.pkg = pkg; k.versionCode = code; k.versionName = name; k.kb = kb; k.label = label;
        apksByPath.put(path, k);
        return k;
    }

    /** A subject's apps: its own list, or, when it names none, the apps of its children in order. */
    List<App> appsOf(Subject s) {
        List<App> out = new ArrayList<>();
        if (s.appIds.isEmpty()) {
            for (Subject child : s.children)
                for (App a : appsOf(child)) if (!out.contains(a)) out.add(a);
        }
        for (String id : s.appIds) if (appsById.containsKey(id)) out.add(appsById.get(id));
        return out;
    }

    /** Display size of an app: the length of its apk as built ("1.21 MB", "243.5 KB"). */
    String sizeText(App a) {
        long n;
        try {
            n = apkFile(a.apk).length();
        } catch (IOException e) {
            n = a.apk.kb * 1024L;   // aapt missing: the size the data asks for
        }
        return n >= 1024 * 1024 ? String.format(Locale.ROOT, "%.2f MB", n / 1048576.0)
                : String.format(Locale.ROOT, "%.1f KB", n / 1024.0);
    }

    /**
     * The apk file, packaged once by aapt from a manifest with the package, versionCode and versionName,
     * the label as a string resource, and kb kilobytes of seeded random bytes as an asset (so sizes and
     * Range requests are real). Cached in the temp directory under a name made from all of these.
     */
    File apkFile(Apk k) throws IOException {
        synchronized (k) {
            if (k.built != null && k.built.isFile()) return k.built;
            String key = k.pkg + "-" + k.versionCode + "-"
                    + Integer.toHexString((k.versionName + "|" + k.label + "|" + k.kb).hashCode()) + ".apk";
            File out = new File(apkDir, key);
            if (!out.isFile()) {
                Path work = Files.createTempDirectory("market-stub-aapt");
                try {
                    Files.createDirectories(work.resolve("res/values"));
                    Files.createDirectories(work.resolve("assets"));
                    Files.write(work.resolve("AndroidManifest.xml"), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                            + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + k.pkg
                            + "\" android:versionCode=\"" + k.versionCode + "\" android:versionName=\"" + xml(k.versionName) + "\">\n"
                            + "  <uses-sdk android:minSdkVersion=\"7\" android:targetSdkVersion=\"17\" />\n"
                            + "  <application android:label=\"@string/app_name\" />\n</manifest>\n").getBytes(StandardCharsets.UTF_8));
                    Files.write(work.resolve("res/values/strings.xml"), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                            + "<resources><string name=\"app_name\">" + xml(k.label).replace("'", "\\'").replace("\"", "\\\"")
                            + "</string></resources>\n").getBytes(StandardCharsets.UTF_8));
                    byte[] pad = new byte[k.kb * 1024];
                    new Random(k.pkg.hashCode()).nextBytes(pad);
                    Files.write(work.resolve("assets/content.bin"), pad);
                    Files.createDirectories(apkDir.toPath());
                    File tmp = File.createTempFile(key, ".tmp", apkDir);
                    Process p = new ProcessBuilder("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res", "-A", "assets",
                            "-I", FRAMEWORK, "-F", tmp.getAbsolutePath()).directory(work.toFile()).redirectErrorStream(true).start();
                    String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    if (p.waitFor() != 0 || !tmp.isFile()) throw new IOException("aapt failed for " + k.pkg + ": " + log);
                    Files.move(tmp.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                } finally {
                    try (java.util.stream.Stream<Path> walk = Files.walk(work)) {
                        walk.sorted((x, y) -> y.compareTo(x)).forEach(q -> q.toFile().delete());
                    }
                }
            }
            k.built = out;
            return out;
        }
    }

    /** A PNG of one colour taken from the path; the size from the kind of image the path names. */
    byte[] png(String path) throws IOException {
        byte[] cached = pngs.get(path);
        if (cached != null) return cached;
        int w = 240, h = 160;
        if (path.startsWith("/ico/")) { w = 72; h = 72; }
        else if (path.startsWith("/face/")) { w = 48; h = 48; }
        else if (path.startsWith("/cover/")) { w = path.contains("_big") ? 720 : 480; h = w / 3; }
        else if (path.startsWith("/shot/")) { w = path.contains("_big") ? 480 : 160; h = w * 5 / 3; }
        int hash = path.hashCode();
        int rgb = Color.HSBtoRGB((hash & 0xffff) / 65536f, 0.45f + ((hash >>> 16) & 0xff) / 1024f, 0.8f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        Arrays.fill(row, rgb);
        for (int y = 0; y < h; y++) img.setRGB(0, y, w, 1, row, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        pngs.put(path, out.toByteArray());
        return out.toByteArray();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
