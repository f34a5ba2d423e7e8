// Stand-in for the game-portal back end (Constants.HOST = http://api.gameportal.example:8080/service),
// which can't be had: used by the tests (start()/stop()) and the start command (main). Listens on
// port 8080 of the address that stubs/hosts gives api.gameportal.example (-Djdk.net.hosts.file=…).
// Serves the JSON API under /service, news pages, the mail-confirmation link, and images/APKs under /files.
package stub.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PortalServer {
    /** Called for every account the portal creates (the agent at load, then each /auth/reg), e.g. to provision XMPP users. */
    public interface AccountListener { void accountCreated(String code, String name); }

    public static final List<AccountListener> accountListeners = new CopyOnWriteArrayList<>();
    /** Request bodies received, per API path (e.g. "/platform/validate", "/game/statistics"), oldest first. */
    public static final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    /** Raw query strings of the API requests, per path (e.g. "LKEY=…&CH=…&ver=1"), oldest first. */
    public static final Map<String, List<String>> queries = new ConcurrentHashMap<>();
    /** Mails the portal "sent": {to, subject, text, link}; link is the verification URL or "". */
    public static final List<JSONObject> outbox = new CopyOnWriteArrayList<>();

    private static HttpServer server;
    private static ExecutorService pool;
    private static volatile Api api;

    private PortalServer() { }

    /** Starts the server on api.gameportal.example:8080 (an address of this machine, by the hosts file) unless it already runs (here, or in another process holding the port). */
    public static synchronized void start() {
        if (server != null) return;
        if (api == null) reset();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.gameportal.example"), 8080), 0);
            s.createContext("/", PortalServer::handle);
            pool = Executors.newFixedThreadPool(4);
            s.setExecutor(pool);
            s.start();
            server = s;
        } catch (BindException e) {
            // port taken by another instance: treat it as running
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the server (state is kept: start() again resumes with the same accounts and sessions). */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Reloads the seed data and drops all state (accounts, sessions, claims, logs). */
    public static synchronized void reset() {
        try {
            api = new Api(new Store(Store.defaultDataFile()));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("portal stub: cannot load " + Store.defaultDataFile().toAbsolutePath(), e);
        }
        received.clear();
        queries.clear();
        outbox.clear();
        accountCreated(api.st.agent.code, api.st.agent.name);
    }

    /** The customer-service agent account (answers /account/custom). */
    public static String agentCode() { return api == null ? null : api.st.agent.code; }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("portal stub listening on http://api.gameportal.example:8080 (" + Store.BASE + ")");
        new CountDownLatch(1).await();
    }

    static void accountCreated(String code, String name) {
        for (AccountListener l : accountListeners) l.accountCreated(code, name);
    }

    static void mail(String to, String subject, String text, String link) throws Exception {
        outbox.add(new JSONObject().put("to", to).put("subject", subject).put("text", text).put("link", link));
        System.out.println("portal stub mail to " + to + ": " + subject + " / " + text);
    }

    // ---- HTTP ----
    private static void handle(HttpExchange ex) {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            byte[] in = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/service/news/page/")) {
                html(ex, newsPage(path.substring("/service/news/page/".length())));
            } else if (path.equals("/service/account/confirmMail")) {
                boolean ok = api.confirmMail(query(ex.getRequestURI().getRawQuery(), "token"));
                html(ex, page(ok ? "邮箱验证成功" : "链接无效", ok ? "<p>您的邮箱已验证成功，请返回掌上游戏大厅。</p>" : "<p>验证链接无效或已过期。</p>"));
            } else if (path.startsWith("/service/")) {
                apiCall(ex, path.substring("/service".length()), new String(in, StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", new byte[0]); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void apiCall(HttpExchange ex, String path, String text) throws Exception {
        JSONObject body;
        try {
            body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text.trim());
        } catch (Exception e) {
            body = new JSONObject(); // lenient: an unparseable body counts as empty
        }
        received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(body);
        queries.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(String.valueOf(ex.getRequestURI().getRawQuery()));
        Api a = api;
        String lkey = query(ex.getRequestURI().getRawQuery(), "LKEY");
        Store.Account acct;
        synchronized (a) { acct = a.st.sessions.get(lkey); }
        JSONObject reply;
        try {
            reply = a.call(path, body, acct, lkey);
        } catch (Exception e) { // API calls always answer 200 + a JSON object
            e.printStackTrace();
            reply = new JSONObject().put("success", false).put("msg", "服务器繁忙，请稍后再试").put("errCode", "SERVER_ERROR");
        }
        send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** First non-empty value of key that is not the text "null" (LKEY/CH may appear twice). */
    static String query(String raw, String key) {
        if (raw == null) return "";
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0 || !kv.substring(0, i).equals(key)) continue;
            String v = URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8).trim();
            if (!v.isEmpty() && !v.equals("null")) return v;
        }
        return "";
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static void serveFile(HttpExchange ex, String rel) throws IOException {
        Store st = api.st;
        Path f = rel.startsWith("apk/") ? st.apkByName.get(rel.substring(4)) : null;
        if (f == null) f = st.filesDir.resolve(rel).normalize();
        if (!f.startsWith(st.filesDir) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] b = Files.readAllBytes(f);
        String name = f.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            long start = Long.parseLong(m.group(1));
            long end = m.group(2).isEmpty() ? b.length - 1 : Math.min(Long.parseLong(m.group(2)), b.length - 1);
            if (start >= b.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
            send(ex, 206, type, Arrays.copyOfRange(b, (int) start, (int) end + 1));
            return;
        }
        send(ex, 200, type, b);
    }

    private static String newsPage(String id) throws Exception {
        JSONObject n;
        synchronized (api) { n = api.st.newsById(id.matches("\\d+") ? Long.parseLong(id) : -1); }
        if (n == null) return page("资讯不存在", "<p>该资讯不存在或已删除。</p>");
        return page(n.optString("title"), "<h2>" + n.optString("title") + "</h2><p style=\"color:#888\">"
                + n.optString("createTime") + "　" + n.optString("fm") + "</p>" + n.optString("content"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static void html(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) { return in.readAllBytes(); }
    }
}
