// Stand-in for the app-store server (the real one is not available). A small HTTP/1.1 server on
// 127.0.0.1:81 that computes the client's answers from stubs/data/store.json and serves the APKs and
// icons beside it. Changes (reviews, download counts, users, pay passwords) live in memory only.
// Routes and codes: shared notes, store-server.md section 5.
package store;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreServer {
    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {}

    private static final class User {
        String password, email, paypwd;
        BigDecimal balance = BigDecimal.ZERO;
        final Set<String> purchased = new HashSet<>();
    }

    private static final Reply NOT_FOUND = new Reply(404, "text/plain; charset=utf-8", new byte[0], Map.of());
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Set<String> PROBES = Set.of("uploadanyremark", "orderapp", "registdevice", "login");
    private static final Comparator<Map<String, String>> BY_ID = Comparator.comparingInt(a -> num(a.get("id"), 0));

    private static ServerSocket server;
    private static ExecutorService pool;

    // State, loaded from the data file by load(); guarded by the class lock.
    private static Path dataDir;
    private static String publicBase;
    private static Set<String> deviceTypes;
    private static Map<String, String> classes;            // class id -> class title
    private static List<Map<String, String>> apps;
    private static List<Map<String, String>> remarks;
    private static Map<String, User> users;

    private StoreServer() {}

    public static void main(String[] args) throws InterruptedException {
        start();
        if (server == null) {
            System.err.println("store: port " + port() + " is in use");
            System.exit(1);
        }
        new CountDownLatch(1).await();
    }

    /** Starts the server once; if the port is already bound (e.g. by another class loader) leaves that one running. */
    public static synchronized void start() {
        if (server != null) return;
        load();
        ServerSocket ss;
        try {
            ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port()));
        } catch (BindException e) {
            System.out.println("store: port " + port() + " already bound, using the running server");
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = ss;
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "store-conn");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    if (ss.isClosed()) return;
                }
            }
        }, "store-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("store: listening on 127.0.0.1:" + port() + ", data " + dataDir);
    }

    /** Reloads the data file, dropping every change made since. */
    public static synchronized void reset() {
        load();
    }

    private static int port() {
        return Integer.getInteger("stub.port", 81);
    }

    // ---- data ----

    private static synchronized void load() {
        Path dir = Path.of(System.getProperty("stub.data", "stubs/data"));
        Path file = dir.resolve("store.json");
        try {
            JSONObject d = new JSONObject(Files.readString(file, UTF_8));
            publicBase = d.getString("publicBase");
            deviceTypes = new HashSet<>();
            JSONArray dt = d.getJSONArray("deviceTypes");
            for (int i = 0; i < dt.length(); i++) deviceTypes.add(dt.getString(i));
            classes = new LinkedHashMap<>();
            for (Map<String, String> c : maps(d.getJSONArray("classes"))) classes.put(c.get("id"), c.get("classtitle"));
            apps = maps(d.getJSONArray("apps"));
            remarks = maps(d.getJSONArray("remarks"));
            users = new HashMap<>();
            JSONArray ua = d.getJSONArray("users");
            for (int i = 0; i < ua.length(); i++) {
                JSONObject o = ua.getJSONObject(i);
                User u = new User();
                u.password = str(o, "password");
                u.email = str(o, "email");
                u.paypwd = str(o, "paypwd");
                u.balance = new BigDecimal(o.getString("balance"));
                JSONArray p = o.optJSONArray("purchased");
                for (int j = 0; p != null && j < p.length(); j++) u.purchased.add(p.getString(j));
                users.put(o.getString("username"), u);
            }
        } catch (Exception e) { // org.json's JSONException is checked in one build and unchecked in another
            throw new IllegalStateException("store: cannot read " + file.toAbsolutePath(), e);
        }
        dataDir = dir;
    }

    private static List<Map<String, String>> maps(JSONArray a) throws Exception {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Map<String, String> m = new LinkedHashMap<>();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                m.put(key, str(o, key));
            }
            list.add(m);
        }
        return list;
    }

    private static String str(JSONObject o, String key) throws Exception {
        return o.isNull(key) ? null : present(String.valueOf(o.get(key)));
    }

    // ---- HTTP ----

    private static void serve(Socket s) {
        try (s) {
            s.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in, UTF_8);
            if (line == null || line.isBlank()) return;
            Map<String, String> headers = new HashMap<>();
            for (String h; (h = readLine(in, ISO_8859_1)) != null && !h.isEmpty(); ) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            // Only a body announced by Content-Length is skipped. A chunked body
            // (Transfer-Encoding), which an HTTP/1.1 server would read, is left unread here, and
            // it is dropped when the socket closes after the reply.
            for (long left = num(headers.get("content-length"), 0); left > 0 && in.read() >= 0; left--) { /* skip body */ }
            line = line.trim();
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            String method = a < 0 ? line : line.substring(0, a).toUpperCase(Locale.ROOT);
            String target = b > a ? line.substring(a + 1, b).trim() : "";
            Reply r;
            try {
                r = b > a ? handle(method, target, headers.get("range")) : new Reply(400, null, new byte[0], Map.of());
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new Reply(500, null, new byte[0], Map.of());
            }
            // The reply has a status line, an optional Content-Type, extra headers and a
            // Content-Length. It has no Date or Server header, which HTTP/1.1 servers usually
            // send.
            StringBuilder h = new StringBuilder("HTTP/1.1 ").append(r.status()).append(' ').append(reason(r.status())).append("\r\n");
            if (r.type() != null) h.append("Content-Type: ").append(r.type()).append("\r\n");
            r.headers().forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
            // Each connection serves one request: the reply says Connection: close and the socket
            // is closed afterwards. HTTP/1.1 would otherwise keep the connection open for further
            // requests.
            h.append("Content-Length: ").append(r.body().length).append("\r\nConnection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(h.toString().getBytes(ISO_8859_1));
            if (!method.equals("HEAD")) out.write(r.body());
            out.flush();
            boolean text = r.type() != null && r.type().startsWith("text/plain") && r.status() == 200;
            System.out.println("store: " + method + " " + target + " " + r.status() + (text ? " " + new String(r.body(), UTF_8) : ""));
        } catch (IOException e) {
            // client went away
        }
    }

    private static String readLine(InputStream in, java.nio.charset.Charset cs) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') b.write(c);
        if (c < 0 && b.size() == 0) return null;
        String s = b.toString(cs);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static String reason(int status) {
        return switch (status) {
            case 200 -> "OK";
            case 206 -> "Partial Content";
            case 400 -> "Bad Request";
            case 404 -> "Not Found";
            case 416 -> "Range Not Satisfiable";
            default -> "Internal Server Error";
        };
    }

    /** Percent-decodes as UTF-8; raw (already UTF-8) characters pass as they are; '+' stays '+'. */
    private static String decode(String s) {
        byte[] b = s.getBytes(UTF_8);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            int hi, lo;
            if (b[i] == '%' && i + 2 < b.length && (hi = Character.digit(b[i + 1], 16)) >= 0
                    && (lo = Character.digit(b[i + 2], 16)) >= 0) {
                o.write(hi * 16 + lo);
                i += 2;
            } else {
                o.write(b[i]);
            }
        }
        return o.toString(UTF_8);
    }

    /** "null" and empty mean absent. */
    private static String present(String v) {
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    private static Reply handle(String method, String target, String range) {
        int q = target.indexOf('?');
        List<String> seg = new ArrayList<>();
        for (String p : (q < 0 ? target : target.substring(0, q)).split("/+")) if (!p.isEmpty()) seg.add(decode(p));
        Map<String, String> query = new HashMap<>();
        if (q >= 0) {
            for (String p : target.substring(q + 1).split("&")) {
                int e = p.indexOf('=');
                String v = present(e < 0 ? null : decode(p.substring(e + 1).replace('+', ' '))); // form-encoded: '+' is a space
                if (v != null) query.put(decode(p.substring(0, e)), v);
            }
        }
        boolean get = method.equals("GET") || method.equals("HEAD");
        if (seg.size() == 5 && seg.get(0).equalsIgnoreCase("application") && seg.get(1).equalsIgnoreCase("views")
                && seg.get(2).equalsIgnoreCase("app") && get) {
            String name = seg.get(4);
            if (seg.get(3).equalsIgnoreCase("checkedapp")) return file("apk", name, range, "application/vnd.android.package-archive");
            if (seg.get(3).equalsIgnoreCase("apppic")) return file("pic", name, range, imageType(name));
        }
        if (seg.size() < 2 || !seg.get(0).equalsIgnoreCase("appstore")) return NOT_FOUND;
        String route = seg.get(1).toLowerCase(Locale.ROOT);
        List<String> args = seg.subList(2, seg.size());
        if (method.equals("POST") && PROBES.contains(route)) return text(""); // probe: the GET that follows does the work
        // HEAD gets 404 on every appstore route, even where a GET would answer. Only the apk and
        // icon file routes treat HEAD like GET, sending the headers without the body (see serve).
        if (!method.equals("GET")) return NOT_FOUND;
        synchronized (StoreServer.class) {
            switch (route) {
                case "getmaininfo":
                    return args.size() == 1 ? json("info", mainInfo(args.get(0))) : NOT_FOUND;
                case "getappclasslist":
                    return json("appclass", classList());
                case "getsearchresult":
                    if (args.isEmpty()) return NOT_FOUND;
                    String rest = present(String.join("/", args.subList(1, args.size())));
                    if (args.get(0).equals("1")) return json("searchinfo", search(rest));
                    if (args.get(0).equals("2")) return json("searchinfo", inClass(rest));
                    return NOT_FOUND;
                case "getappremark":
                    return json("appremark", remarksOf(arg(args, 0)));
                case "uploadanyremark":
                    return text(addRemark(query));
                case "updatedowncount":
                    return json("info", List.of(Map.of("times", countDown(arg(args, 0)))));
                case "registdevice":
                    return text(register(arg(args, 0), arg(args, 1), arg(args, 2), arg(args, 3)));
                case "login":
                    User u = users.get(arg(args, 0));
                    String pwd = arg(args, 1);
                    return text(u != null && pwd != null && pwd.equals(u.password) ? "1" : "0");
                case "orderapp":
                    return text(order(query));
                default:
                    return NOT_FOUND;
            }
        }
    }

    private static String arg(List<String> args, int i) {
        return i < args.size() ? present(args.get(i)) : null;
    }

    private static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(US_ASCII), Map.of());
    }

    /** {"key":[{...},...]} with every value a string and every non-ASCII character escaped. */
    private static Reply json(String key, List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder("{").append(quote(key)).append(":[");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i > 0 ? ",{" : "{");
            int j = 0;
            for (Map.Entry<String, String> e : list.get(i).entrySet()) {
                sb.append(j++ > 0 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
            }
            sb.append('}');
        }
        return new Reply(200, "application/json; charset=utf-8", sb.append("]}").toString().getBytes(US_ASCII), Map.of());
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static Reply file(String sub, String name, String range, String type) {
        if (name.contains("/") || name.contains("\\") || name.contains("..")) return NOT_FOUND;
        Path p = dataDir.resolve(sub).resolve(name);
        if (!Files.isRegularFile(p)) return NOT_FOUND;
        byte[] all;
        try {
            all = Files.readAllBytes(p);
        } catch (IOException e) {
            return NOT_FOUND;
        }
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            long from = Long.parseLong(m.group(1)), size = all.length;
            long to = m.group(2).isEmpty() ? size - 1 : Math.min(Long.parseLong(m.group(2)), size - 1);
            if (from >= size) {
                h.put("Content-Range", "bytes */" + size);
                return new Reply(416, null, new byte[0], h);
            }
            if (to >= from) {
                h.put("Content-Range", "bytes " + from + "-" + to + "/" + size);
                return new Reply(206, type, Arrays.copyOfRange(all, (int) from, (int) to + 1), h);
            }
        }
        return new Reply(200, type, all, h);
    }

    private static String imageType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    // ---- store logic (called under the class lock) ----

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static boolean free(Map<String, String> app) {
        return Double.parseDouble(app.get("price")) <= 0;
    }

    private static Map<String, String> app(String uuid) {
        for (Map<String, String> a : apps) if (a.get("UUID").equals(uuid)) return a;
        return null;
    }

    /** An app as the client sees it: class title joined, star and File_Size computed. */
    private static List<Map<String, String>> view(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> a : list) {
            Map<String, String> m = new LinkedHashMap<>(a);
            m.put("classtitle", classes.get(a.get("appClass")));
            int sum = 0, n = 0;
            for (Map<String, String> r : remarks) {
                if (r.get("UUID").equals(a.get("UUID"))) {
                    sum += num(r.get("remartstar"), 0);
                    n++;
                }
            }
            m.put("star", n == 0 ? a.get("star") : String.valueOf(Math.round((double) sum / n)));
            long len = dataDir.resolve("apk").resolve(a.get("appfilename")).toFile().length();
            m.put("File_Size", len >= 1 << 20 ? String.format(Locale.ROOT, "%.2fM", len / 1048576.0)
                    : String.format(Locale.ROOT, "%.2fK", len / 1024.0));
            out.add(m);
        }
        return out;
    }

    private static List<Map<String, String>> mainInfo(String type) {
        List<Map<String, String>> l = new ArrayList<>(apps);
        switch (type) {
            case "1" -> { l.removeIf(a -> !free(a)); l.sort(BY_ID); }
            case "2" -> l.sort(Comparator.<Map<String, String>>comparingInt(a -> -num(a.get("down_count"), 0)).thenComparing(BY_ID));
            case "3" -> l.sort(Comparator.<Map<String, String>, String>comparing(a -> a.get("add_time")).reversed());
            default -> l.clear();
        }
        return view(l);
    }

    private static List<Map<String, String>> classList() {
        List<Map<String, String>> l = new ArrayList<>();
        classes.forEach((id, title) -> {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("classtitle", title);
            m.put("address", publicBase + "/APPStore/GetSearchResult/2/" + id);
            l.add(m);
        });
        return l;
    }

    private static List<Map<String, String>> search(String kw) {
        List<Map<String, String>> l = new ArrayList<>();
        if (kw == null) return l;
        String k = kw.toLowerCase(Locale.ROOT);
        for (Map<String, String> a : apps) {
            String hay = String.join("\n", a.get("app_title"), a.get("detail"), a.get("creator"), classes.get(a.get("appClass")));
            if (hay.toLowerCase(Locale.ROOT).contains(k)) l.add(a);
        }
        l.sort(BY_ID);
        return view(l);
    }

    private static List<Map<String, String>> inClass(String classId) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> a : apps) if (a.get("appClass").equals(classId)) l.add(a);
        l.sort(BY_ID);
        return view(l);
    }

    private static List<Map<String, String>> remarksOf(String uuid) {
        List<Map<String, String>> l = new ArrayList<>();
        for (int i = remarks.size() - 1; i >= 0; i--) { // newest added first among equal times
            Map<String, String> r = remarks.get(i);
            if (!r.get("UUID").equals(uuid)) continue;
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : List.of("remark", "remark_time", "nickname", "remartstar")) m.put(k, r.get(k));
            l.add(m);
        }
        l.sort(Comparator.<Map<String, String>, String>comparing(r -> r.get("remark_time")).reversed());
        return l;
    }

    private static String addRemark(Map<String, String> q) {
        int star = num(q.get("mystar"), 0);
        String remark = q.get("remark");
        if (app(q.get("UUID")) == null || star < 1 || star > 5 || remark == null || remark.isBlank()) return "99";
        Map<String, String> r = new LinkedHashMap<>();
        r.put("UUID", q.get("UUID"));
        r.put("nickname", q.getOrDefault("nickname", ""));
        r.put("remartstar", String.valueOf(star));
        r.put("remark", remark);
        r.put("remark_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        remarks.add(r);
        return "0";
    }

    private static String countDown(String uuid) {
        Map<String, String> a = app(uuid);
        if (a == null) return "1";
        a.put("down_count", String.valueOf(num(a.get("down_count"), 0) + 1));
        return "0";
    }

    private static String register(String device, String name, String email, String pwd) {
        if (email != null) email = email.replace(' ', '@'); // the client sends "@" as "%20"
        if (name == null || !name.matches("[A-Za-z0-9_]{3,20}") || email == null || !email.contains("@")) return "99";
        if (!deviceTypes.contains(device)) return "502";
        if (users.containsKey(name)) return "501";
        if (pwd == null) return "503";
        User u = new User();
        u.password = pwd;
        u.email = email;
        users.put(name, u);
        return "0";
    }

    private static String order(Map<String, String> q) {
        String req = String.valueOf(q.get("req")), uuid = q.get("UUID"), pay = q.get("paypwd");
        Map<String, String> app = app(uuid);
        User u = q.get("productNo") == null ? null : users.get(q.get("productNo"));
        boolean pwdOk = u != null && u.password != null && u.password.equals(q.get("regpwd"));
        switch (req) {
            case "ordercheck":
                if (app == null) return "602";
                if (free(app)) return "0";
                if (u == null) return "603";
                if (!pwdOk) return "608";
                if (u.purchased.contains(uuid)) return "0";
                return u.paypwd == null ? "607" : "606";
            case "order":
                if (app == null) return "602";
                if (u == null) return "603";
                if (!pwdOk) return "608";
                if (u.paypwd == null) return "607";
                if (!u.paypwd.equals(pay)) return "609";
                if (free(app) || u.purchased.contains(uuid)) return "0";
                BigDecimal price = new BigDecimal(app.get("price"));
                if (u.balance.compareTo(price) < 0) return "605";
                u.balance = u.balance.subtract(price);
                u.purchased.add(uuid);
                return "0";
            case "setorderpwd":
                if (u == null) return "603";
                if (!pwdOk) return "608";
                if (pay == null) return "610";
                if (!pay.matches("[A-Za-z0-9]{6,}")) return "611";
                u.paypwd = pay;
                return "0";
            default:
                return "600";
        }
    }
}
