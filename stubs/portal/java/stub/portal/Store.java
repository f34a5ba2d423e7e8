// Stand-in for the game-portal back end (Constants.HOST), which can't be had: used by the tests and the
// start command. Holds the seed data loaded from stubs/portal/data.json and the in-memory state
// (accounts, sessions, messages, gift claims, counters), and builds the JSON shapes the app parses.
package stub.portal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    static final String BASE = "http://api.gameportal.example:8080";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RND = new SecureRandom();

    final Path root, filesDir;
    final String ckey;
    final JSONObject data;
    final List<JSONObject> games = new ArrayList<>(), news = new ArrayList<>(), wares = new ArrayList<>();
    final Map<String, JSONObject> gameById = new HashMap<>();
    final Map<String, Path> apkByName = new HashMap<>();
    final Map<String, String> md5ByGame = new HashMap<>();

    // state
    final Map<String, Account> accounts = new LinkedHashMap<>(); // by id
    final Map<String, Account> sessions = new HashMap<>();       // LKEY -> account
    final List<Message> messages = new ArrayList<>();
    final Map<Long, Deque<String>> stock = new HashMap<>();
    final Map<Long, Integer> stockTotal = new HashMap<>();
    final Map<String, String> claims = new HashMap<>();          // accountId/waresId -> serial
    final Map<String, Integer> counters = new HashMap<>();       // "download/<gameId>", "click/<pushId>", ...
    final Map<String, Set<String>> pushShown = new HashMap<>();  // device (imei) -> push ids delivered
    final Map<String, Integer> installIds = new HashMap<>();     // imei -> install id
    final Map<String, String[]> mailTokens = new HashMap<>();    // token -> {accountId, email}
    final Account agent;
    int nextAccount = 1001;
    long nextMessage = 1;

    static final class Account {
        String id, code, name, password, dealPassword = "", age = "", phone = "", email = "", cityName = "",
                provinceName = "", address = "", realName = "", lcd = "", updateTime, lastLoad, imei = "";
        int sex = -1, accountState, installId, lottery = 100;
        boolean emailVerified;
        final LinkedList<String> playGames = new LinkedList<>();
    }

    static final class Message {
        long id;
        String accountId, childType, createTime, sendId = "0", state = "0", text, type = "1", serialNum = "";
    }

    Store(Path dataFile) throws Exception {
        Path dataPath = dataFile.toAbsolutePath().normalize();
        root = dataPath.getParent().getParent().getParent();
        filesDir = dataPath.getParent().resolve("files");
        data = new JSONObject(new String(Files.readAllBytes(dataPath), StandardCharsets.UTF_8));
        ckey = loadCkey();
        JSONArray a = data.getJSONArray("games");
        for (int i = 0; i < a.length(); i++) {
            JSONObject g = a.getJSONObject(i);
            games.add(g);
            gameById.put(g.getString("id"), g);
            Path apk = filesDir.resolve("apk").resolve(g.getString("apk"));
            apkByName.put(apkName(g), apk);
            md5ByGame.put(g.getString("id"), md5(Files.readAllBytes(apk)));
        }
        a = data.getJSONArray("news");
        for (int i = 0; i < a.length(); i++) news.add(a.getJSONObject(i));
        news.sort((x, y) -> y.optString("createTime").compareTo(x.optString("createTime")));
        a = data.getJSONArray("wares");
        for (int i = 0; i < a.length(); i++) {
            JSONObject w = a.getJSONObject(i);
            wares.add(w);
            Deque<String> d = new ArrayDeque<>();
            JSONArray s = w.getJSONArray("serials");
            for (int j = 0; j < s.length(); j++) d.add(s.getString(j));
            stock.put(w.getLong("id"), d);
            stockTotal.put(w.getLong("id"), d.size());
        }
        JSONObject ag = data.getJSONObject("agent");
        agent = new Account();
        agent.id = ag.getString("id");
        agent.code = ag.getString("code");
        agent.name = ag.getString("name");
        agent.password = "1";
        agent.accountState = 1;
        agent.updateTime = agent.lastLoad = now();
        accounts.put(agent.id, agent);
    }

    /** The DES key is the app's string resource ckey (system property portal.ckey overrides). */
    private String loadCkey() throws Exception {
        String k = System.getProperty("portal.ckey");
        if (k != null) return k;
        Path strings = root.resolve("src/main/res/values/strings.xml");
        if (Files.exists(strings)) {
            Matcher m = Pattern.compile("<string\\s+name=\"ckey\"[^>]*>([^<]*)</string>")
                    .matcher(new String(Files.readAllBytes(strings), StandardCharsets.UTF_8));
            if (m.find()) return m.group(1).trim();
        }
        throw new IllegalStateException("portal stub: no <string name=\"ckey\"> in " + strings
                + " and no -Dportal.ckey; the login password cannot be decrypted");
    }

    // ---- helpers ----
    static String now() { return LocalDateTime.now().format(TIME); }
    static String file(String name) { return name == null || name.isEmpty() ? "" : BASE + "/files/" + name; }
    static String apkName(JSONObject g) { return g.optString("packageName") + "_" + g.optInt("versionCode") + ".apk"; }
    static String token() { byte[] b = new byte[16]; RND.nextBytes(b); return hex(b); }
    static String hex(byte[] b) { StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }
    static String md5(byte[] b) throws Exception { return hex(MessageDigest.getInstance("MD5").digest(b)); }
    static String digits(int n) { StringBuilder s = new StringBuilder(); for (int i = 0; i < n; i++) s.append(RND.nextInt(10)); return s.toString(); }

    int count(String key) { return counters.getOrDefault(key, 0); }
    void inc(String key) { counters.merge(key, 1, Integer::sum); }

    List<JSONObject> visibleGames() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : games) if (!g.optBoolean("hidden")) l.add(g);
        return l;
    }

    /** Most downloaded first: seed downloads plus downloads reported through /game/statistics. */
    List<JSONObject> popular() {
        List<JSONObject> l = visibleGames();
        l.sort((x, y) -> Integer.compare(pop(y), pop(x)));
        return l;
    }
    int pop(JSONObject g) { return g.optInt("downloads") + count("download/" + g.optString("id")); }

    /** Newest catalog entry of a package. */
    JSONObject byPackage(String pkg) {
        JSONObject best = null;
        for (JSONObject g : games)
            if (g.optString("packageName").equals(pkg) && (best == null || g.optInt("versionCode") > best.optInt("versionCode"))) best = g;
        return best;
    }

    String categoryName(int id) throws JSONException {
        JSONArray c = data.getJSONArray("categories");
        for (int i = 0; i < c.length(); i++) if (c.getJSONObject(i).getInt("id") == id) return c.getJSONObject(i).getString("name");
        return "";
    }

    // ---- JSON shapes (every key always present, never null) ----
    JSONObject game(JSONObject g) throws JSONException {
        String id = g.getString("id");
        boolean hasGift = false;
        for (JSONObject w : wares) hasGift |= w.optString("gameId").equals(id);
        return new JSONObject()
                .put("id", id).put("name", g.getString("name")).put("description", g.optString("description"))
                .put("logo", file(g.optString("logo"))).put("categoryName", categoryName(g.optInt("categoryId")))
                .put("url", BASE + "/files/apk/" + apkName(g)).put("size", g.optLong("size"))
                .put("versionName", g.optString("versionName")).put("versionCode", g.optInt("versionCode"))
                .put("packageName", g.optString("packageName")).put("stars", g.optInt("stars"))
                .put("tagStatus", g.optInt("tagStatus")).put("introduce", g.optString("introduce"))
                .put("backgroundPic", file(g.optString("backgroundPic"))).put("updateInfo", g.optString("updateInfo"))
                .put("hasOfficialSite", g.optBoolean("hasOfficialSite")).put("hasGift", hasGift).put("isRss", false)
                .put("md5", md5ByGame.get(id)).put("needUpgrade", false).put("officalScore", g.optString("officalScore", "0"));
    }

    JSONArray gameArray(List<JSONObject> l) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject g : l) a.put(game(g));
        return a;
    }

    List<JSONObject> newsOf(long gameId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject n : news) if (n.optLong("gameId") == gameId) l.add(n);
        return l;
    }

    JSONObject newsItem(JSONObject n) throws JSONException {
        List<JSONObject> same = newsOf(n.optLong("gameId"));
        int i = same.indexOf(n);
        String img = file(n.optString("img"));
        return new JSONObject()
                .put("id", n.getLong("id")).put("gameId", n.optLong("gameId")).put("type", n.optInt("type"))
                .put("childType", n.optInt("childType")).put("typeCn", n.optString("typeCn"))
                .put("childTypeCn", n.optString("childTypeCn")).put("icons", img).put("imgs", img)
                .put("title", n.optString("title"))
                .put("preContentURL", i > 0 ? pageUrl(same.get(i - 1)) : "")
                .put("nextContentURL", i + 1 < same.size() ? pageUrl(same.get(i + 1)) : "")
                .put("contentURL", pageUrl(n)).put("createTime", n.optString("createTime"))
                .put("tips", n.optString("tips")).put("flower", n.optInt("flower")).put("populor", n.optInt("populor"))
                .put("shoes", n.optInt("shoes")).put("subStatus", 0).put("backgroundPic", img)
                .put("wrapType", n.optInt("wrapType")).put("subState", false).put("typeId", n.optInt("type"))
                .put("personalCenterPic", "").put("fm", n.optString("fm")).put("content", n.optString("content"));
    }

    static String pageUrl(JSONObject n) { return BASE + "/service/news/page/" + n.optLong("id"); }

    JSONObject newsById(long id) {
        for (JSONObject n : news) if (n.optLong("id") == id) return n;
        return null;
    }

    JSONObject ware(JSONObject w) throws JSONException {
        long id = w.getLong("id");
        int total = stockTotal.get(id), left = stock.get(id).size();
        return new JSONObject().put("id", id).put("name", w.optString("name")).put("icon", file(w.optString("icon")))
                .put("introduce", w.optString("introduce")).put("lotteryType", w.optInt("lotteryType"))
                .put("percent", total == 0 ? 0 : left * 100 / total).put("color", w.optBoolean("color"));
    }

    JSONObject wareById(long id) {
        for (JSONObject w : wares) if (w.optLong("id") == id) return w;
        return null;
    }

    JSONObject account(Account a, boolean withPassword) throws JSONException {
        return new JSONObject()
                .put("id", a.id).put("age", a.age).put("sex", a.sex).put("installId", a.installId)
                .put("priorityId", a.dealPassword.isEmpty() ? 0 : 1).put("name", a.name).put("code", a.code)
                .put("password", withPassword ? a.password : "").put("updateTime", a.updateTime)
                .put("cityName", a.cityName).put("lcd", a.lcd).put("accountState", a.accountState)
                .put("phone", a.phone).put("email", a.email).put("state", true).put("realName", a.realName)
                .put("address", a.address).put("provinceName", a.provinceName).put("savepassword", true)
                .put("type", a.emailVerified ? 1 : 0);
    }

    JSONObject message(Message m) throws JSONException {
        return new JSONObject().put("id", String.valueOf(m.id)).put("childType", m.childType)
                .put("createTime", m.createTime).put("accountId", m.accountId).put("sendId", m.sendId)
                .put("state", m.state).put("text", m.text).put("type", m.type).put("serialNum", m.serialNum);
    }

    // ---- state changes ----
    Account newAccount(JSONObject body) throws JSONException {
        Account a = new Account();
        a.id = String.valueOf(nextAccount++);
        a.code = String.valueOf(10000000 + Integer.parseInt(a.id));
        do a.name = "玩家" + digits(6); while (byName(a.name) != null);
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder p = new StringBuilder();
        for (int i = 0; i < 8; i++) p.append(chars.charAt(RND.nextInt(chars.length())));
        a.password = p.toString();
        a.updateTime = a.lastLoad = now();
        a.imei = Api.s(body, "imei");
        a.installId = installIds.getOrDefault(a.imei, 0);
        setLocation(a, body);
        accounts.put(a.id, a);
        // seed messages, oldest first, one second apart so the createTime cursor orders them
        JSONArray t = data.getJSONArray("welcomeMessages");
        LocalDateTime time = LocalDateTime.now().minusSeconds(t.length());
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.getJSONObject(i);
            String serial = o.has("serialPrefix") ? o.getString("serialPrefix") + "-" + digits(4) + "-" + digits(4) : "";
            addMessage(a, o.getString("childType"),
                    o.getString("text").replace("{code}", a.code).replace("{name}", a.name).replace("{serial}", serial), serial, time.plusSeconds(i));
        }
        return a;
    }

    void setLocation(Account a, JSONObject body) {
        if (!Api.s(body, "provinceName").isEmpty()) a.provinceName = Api.s(body, "provinceName");
        if (!Api.s(body, "cityName").isEmpty()) a.cityName = Api.s(body, "cityName");
        if (!Api.s(body, "address").isEmpty()) a.address = Api.s(body, "address");
    }

    void addMessage(Account a, String childType, String text, String serial, LocalDateTime time) {
        Message m = new Message();
        m.id = nextMessage++;
        m.accountId = a.id;
        m.childType = childType;
        m.text = text;
        m.serialNum = serial;
        m.createTime = time.format(TIME);
        messages.add(m);
    }

    Account byName(String name) {
        for (Account a : accounts.values()) if (a.name.equals(name)) return a;
        return null;
    }

    Account byCode(String code) {
        for (Account a : accounts.values()) if (a.code.equals(code)) return a;
        return null;
    }

    String openSession(Account a) {
        String t = token();
        sessions.put(t, a);
        return t;
    }

    int unread(Account a) {
        int n = 0;
        for (Message m : messages) if (m.accountId.equals(a.id) && m.type.equals("1") && m.state.equals("0")) n++;
        return n;
    }

    static Path defaultDataFile() {
        String p = System.getProperty("portal.data");
        return Paths.get(p != null ? p : "stubs/portal/data.json");
    }
}
