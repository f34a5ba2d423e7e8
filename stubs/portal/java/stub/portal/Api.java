// Stand-in for the game-portal back end (Constants.HOST), which can't be had: used by the tests and the
// start command. The API endpoints under /service, one method per path, as the app's code sends and
// parses them (see /work/shared/reference/server-protocol.md §4).
package stub.portal;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class Api {
    static final String NOT_LOGIN_MSG = "请先登录";
    final Store st;

    Api(Store st) { this.st = st; }

    /** Lenient string read: absent, JSON null and the text "null" all give "". */
    static String s(JSONObject b, String k) {
        Object v = b.opt(k);
        if (v == null || v == JSONObject.NULL) return "";
        String t = String.valueOf(v).trim();
        return t.equals("null") ? "" : t;
    }

    static long n(JSONObject b, String k, long def) {
        Object v = b.opt(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try { return Long.parseLong(s(b, k)); } catch (NumberFormatException e) { return def; }
    }

    static JSONObject ok() throws Exception { return new JSONObject().put("success", true).put("msg", ""); }
    static JSONObject fail(String msg) throws Exception { return new JSONObject().put("success", false).put("msg", msg); }
    static JSONObject notLogin() throws Exception { return fail(NOT_LOGIN_MSG).put("errCode", "NOT_LOGIN"); }

    static <T> List<T> page(List<T> all, JSONObject b, int defPs) {
        int ps = (int) Math.max(1, n(b, "ps", defPs)), pn = (int) Math.max(1, n(b, "pn", 1));
        int from = Math.min(all.size(), (pn - 1) * ps);
        return all.subList(from, Math.min(all.size(), from + ps));
    }

    /** Dispatch by path (below /service); acct is the session's account or null. */
    synchronized JSONObject call(String path, JSONObject b, Store.Account acct, String lkey) throws Exception {
        switch (path) {
            case "/platform/validate": return validate(b);
            case "/platform/upgrade": return platformUpgrade(b);
            case "/auth/reg": return register(b);
            case "/auth/login": return login(b);
            case "/account/online_log": if (acct != null) acct.lastLoad = Store.now(); return ok();
            case "/game/upgrade_list": return upgradeList(b);
            case "/game/recommend_list": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject g : st.visibleGames()) if (g.optBoolean("recommend")) l.add(g);
                return ok().put("totalCnt", l.size()).put("gameList", st.gameArray(page(l, b, 20)));
            }
            case "/game/category_list": {
                long cat = n(b, "categoryId", -1);
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject g : st.visibleGames()) if (g.optLong("categoryId") == cat) l.add(g);
                return ok().put("totalCnt", l.size()).put("gameList", st.gameArray(page(l, b, 20)));
            }
            case "/game/game_category": {
                JSONArray c = st.data.getJSONArray("categories");
                List<JSONObject> l = new ArrayList<>();
                for (int i = 0; i < c.length(); i++) {
                    JSONObject o = c.getJSONObject(i);
                    l.add(new JSONObject().put("id", o.getLong("id")).put("icon", Store.file(o.optString("icon"))).put("name", o.getString("name")));
                }
                return ok().put("totalCnt", l.size()).put("list", new JSONArray(page(l, b, 20)));
            }
            case "/game/top_popular_list": {
                List<JSONObject> l = st.popular();
                return ok().put("gameList", st.gameArray(l.subList(0, (int) Math.min(l.size(), Math.max(0, n(b, "threshold", 4))))));
            }
            case "/game/statistics": return statistics(b, acct);
            case "/push/sdklist": return pushList(b);
            case "/push/sdkgame": return pushGame(b);
            case "/push/push_click": case "/push/push_download": {
                String kind = path.endsWith("click") ? "click" : "pushdownload";
                if (!s(b, "id").isEmpty()) st.inc(kind + "/push/" + s(b, "id"));
                if (!s(b, "refId").isEmpty()) st.inc(kind + "/game/" + s(b, "refId"));
                return ok();
            }
            case "/news/news_site_three": return site(b);
            case "/news/list": return newsList(b);
            case "/news/get_widget": return widget(acct);
            case "/pageAdv/list": return advList(b);
            case "/pageAdv/three_list": return threeList(b);
            case "/lottery/package_list": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject w : page(st.wares, b, 20)) l.add(st.ware(w));
                return ok().put("totalCnt", st.wares.size()).put("list", new JSONArray(l));
            }
            case "/lottery/wares_detail": {
                JSONObject w = st.wareById(n(b, "waresId", -1));
                return w == null ? fail("礼包不存在") : ok().put("lotteryWares", st.ware(w));
            }
            case "/lottery/get_gift": return getGift(b, acct);
            case "/message/message_list": return messageList(b, acct);
            case "/message/new_message": return newMessages(b, acct);
            case "/message/message_updateState": return messageUpdate(b, acct, false);
            case "/message/message_delete": return messageUpdate(b, acct, true);
            case "/account/info_three": return info(acct);
            case "/account/resetInfo": return resetInfo(b, acct);
            case "/account/resetPassword": return resetPassword(b, acct, lkey);
            case "/account/isValidateMail":
                if (acct == null) return notLogin().put("code", "0");
                return ok().put("code", acct.emailVerified ? "1" : "0");
            case "/account/validateMail": return validateMail(acct, lkey);
            case "/account/getBackCode": return getBackCode(b);
            case "/account/getBackDealPassword": return getBackDealPassword(b, acct);
            case "/account/custom": return ok().put("account", st.account(st.agent, false));
            case "/help/get": return help(b);
            default: return fail("接口不存在").put("errCode", "NOT_FOUND");
        }
    }

    // ---- platform ----
    JSONObject validate(JSONObject b) throws Exception {
        String imei = s(b, "imei");
        if (!imei.isEmpty()) st.installIds.putIfAbsent(imei, st.installIds.size() + 1);
        return ok().put("isModified", false);
    }

    JSONObject platformUpgrade(JSONObject b) throws Exception {
        String pkg = s(b, "packageName").isEmpty() ? "com.dralefen" : s(b, "packageName");
        JSONObject g = st.byPackage(pkg);
        JSONObject r = ok();
        if (g != null && g.optInt("versionCode") > n(b, "versionCode", 0))
            r.put("platform", new JSONObject().put("packageName", pkg).put("renewal", g.optString("renewal"))
                    .put("revised", g.optString("revised")).put("url", Store.BASE + "/files/apk/" + Store.apkName(g))
                    .put("versionCode", g.optInt("versionCode")).put("versionName", g.optString("versionName")));
        return r;
    }

    // ---- account ----
    JSONObject register(JSONObject b) throws Exception {
        Store.Account a = st.newAccount(b);
        PortalServer.accountCreated(a.code, a.name);
        return ok().put("msg", "注册成功").put("LKEY", st.openSession(a)).put("account", st.account(a, true));
    }

    JSONObject login(JSONObject b) throws Exception {
        Store.Account a = !s(b, "code").isEmpty() ? st.byCode(s(b, "code")) : st.byName(s(b, "name"));
        String pwd;
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(st.ckey.getBytes(StandardCharsets.UTF_8))));
            pwd = new String(c.doFinal(Base64.getMimeDecoder().decode(s(b, "password"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            pwd = null;
        }
        if (a == null || a == st.agent || !a.password.equals(pwd)) return fail("账号或密码错误");
        st.setLocation(a, b);
        a.lastLoad = Store.now();
        if (!s(b, "imei").isEmpty()) a.imei = s(b, "imei");
        return ok().put("msg", "登录成功").put("LKEY", st.openSession(a)).put("account", st.account(a, false));
    }

    JSONObject info(Store.Account a) throws Exception {
        if (a == null) return notLogin();
        JSONArray played = new JSONArray();
        for (String id : a.playGames) {
            JSONObject g = st.gameById.get(id);
            played.put(new JSONObject().put("id", Integer.parseInt(id)).put("logo", Store.file(g.optString("logo")))
                    .put("name", g.optString("name")).put("packageName", g.optString("packageName")));
        }
        JSONObject stat = new JSONObject().put("accountId", Integer.parseInt(a.id)).put("badComment", 0)
                .put("lastLoad", a.lastLoad).put("lottery", a.lottery).put("lotteryTotal", a.lottery)
                .put("niceComment", 0).put("state", true).put("vSpecie", 0).put("vSpecieTotal", 0)
                .put("nicePriority", 0).put("badPriority", 0);
        return ok().put("openPayment", 0).put("messageCount", st.unread(a)).put("account", st.account(a, false))
                .put("accountStat", stat).put("playGames", played);
    }

    JSONObject resetInfo(JSONObject b, Store.Account a) throws Exception {
        if (a == null) return notLogin();
        if (!s(b, "accountId").isEmpty() && !s(b, "accountId").equals(a.id)) return fail("账号信息不一致");
        if (b.has("name")) {
            String name = s(b, "name");
            if (name.isEmpty()) return fail("昵称不能为空");
            if (name.length() > 8) return fail("昵称长度不能超过8位");
            Store.Account other = st.byName(name);
            if (other != null && other != a) return fail("该昵称已被使用");
            a.name = name;
        }
        if (b.has("sex")) {
            long sex = n(b, "sex", a.sex);
            if (sex >= -1 && sex <= 1) a.sex = (int) sex;
        }
        if (b.has("age")) a.age = s(b, "age");
        if (!s(b, "cityName").isEmpty()) a.cityName = s(b, "cityName");
        if (!s(b, "provinceName").isEmpty()) a.provinceName = s(b, "provinceName");
        if (!s(b, "lcd").isEmpty()) a.lcd = s(b, "lcd");
        if (!s(b, "phone").isEmpty()) a.phone = s(b, "phone");
        if (!s(b, "address").isEmpty()) a.address = s(b, "address");
        if (!s(b, "realName").isEmpty()) a.realName = s(b, "realName");
        a.updateTime = Store.now();
        return ok().put("msg", "资料修改成功");
    }

    static boolean pwdOk(String p) { return p.length() >= 6 && p.length() <= 12; }

    JSONObject resetPassword(JSONObject b, Store.Account a, String lkey) throws Exception {
        if (a == null) return notLogin().put("LKEY", "").put("code", "0");
        long act = n(b, "act", 0);
        String code = a.code;
        JSONObject err = null;
        if (act == 11) {
            String np = s(b, "newPassword");
            if (!pwdOk(np)) err = fail("登录密码须为6-12位");
            else if (a.accountState == 1 && !a.password.equals(s(b, "password"))) err = fail("原登录密码错误");
            else { a.password = np; a.accountState = 1; }
        } else if (act == 12) {
            String np = s(b, "newDealPassword");
            if (!pwdOk(np)) err = fail("交易密码须为6-12位");
            else if (!a.dealPassword.isEmpty() && !a.dealPassword.equals(s(b, "dealPassword"))) err = fail("原交易密码错误");
            else a.dealPassword = np;
        } else if (act == 131) {
            String email = s(b, "email");
            code = "0";
            if (email.indexOf('@') < 1) err = fail("邮箱格式不正确");
            else if (!a.email.isEmpty() && !a.password.equals(s(b, "password"))) err = fail("登录密码错误");
            else if (!s(b, "oldEmail").isEmpty() && !s(b, "oldEmail").equals(a.email)) err = fail("原邮箱不正确");
            else { a.email = email; a.emailVerified = false; sendVerifyMail(a); }
        } else if (act == 132) {
            String phone = s(b, "phone");
            if (!phone.matches("\\d{11}")) err = fail("手机号码位数不正确");
            else if (!a.phone.isEmpty() && !a.password.equals(s(b, "password"))) err = fail("登录密码错误");
            else a.phone = phone;
        } else err = fail("未知操作");
        if (err != null) return err.put("LKEY", "").put("code", code);
        a.updateTime = Store.now();
        return ok().put("msg", act == 131 ? "验证邮件已发送，请登录邮箱完成验证" : "修改成功").put("LKEY", lkey).put("code", code);
    }

    void sendVerifyMail(Store.Account a) throws Exception {
        String t = Store.token();
        st.mailTokens.put(t, new String[] {a.id, a.email});
        String link = Store.BASE + "/service/account/confirmMail?token=" + t;
        PortalServer.mail(a.email, "掌上游戏大厅邮箱验证", "请点击链接完成邮箱验证：" + link, link);
    }

    /** GET /service/account/confirmMail?token=…: the link in the verification mail. */
    synchronized boolean confirmMail(String token) {
        String[] t = st.mailTokens.remove(token);
        Store.Account a = t == null ? null : st.accounts.get(t[0]);
        if (a == null || !a.email.equals(t[1])) return false;
        a.emailVerified = true;
        return true;
    }

    JSONObject validateMail(Store.Account a, String lkey) throws Exception {
        if (a == null) return notLogin().put("LKEY", "").put("code", "0");
        if (a.email.isEmpty()) return fail("尚未绑定邮箱").put("LKEY", "").put("code", "0");
        if (a.emailVerified) return ok().put("msg", "邮箱已验证").put("LKEY", lkey).put("code", "1");
        sendVerifyMail(a);
        return ok().put("msg", "验证邮件已重新发送").put("LKEY", lkey).put("code", "0");
    }

    JSONObject getBackCode(JSONObject b) throws Exception {
        String key = s(b, "email");
        List<String> codes = new ArrayList<>();
        for (Store.Account a : st.accounts.values())
            if (a != st.agent && !key.isEmpty() && (key.equals(a.email) || key.equals(a.phone))) codes.add(a.code + "（" + a.name + "）");
        if (codes.isEmpty()) return fail("该邮箱未绑定任何账号");
        PortalServer.mail(key, "找回账号", "您绑定的账号：" + String.join("，", codes), "");
        return ok().put("msg", "账号信息已发送至 " + key + "，请注意查收");
    }

    JSONObject getBackDealPassword(JSONObject b, Store.Account a) throws Exception {
        if (a == null) return notLogin();
        if (a.email.isEmpty() || !a.email.equals(s(b, "email"))) return fail("邮箱与绑定邮箱不一致");
        if (!a.emailVerified) return fail("邮箱尚未验证");
        a.dealPassword = Store.digits(6);
        PortalServer.mail(a.email, "找回交易密码", "您的新交易密码：" + a.dealPassword, "");
        return ok().put("msg", "新的交易密码已发送至您的邮箱");
    }

    // ---- games ----
    JSONObject upgradeList(JSONObject b) throws Exception {
        JSONArray in = b.optJSONArray("upgradeList"), out = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject p = in.optJSONObject(i);
            JSONObject g = p == null ? null : st.byPackage(s(p, "packageName"));
            if (g == null) continue;
            out.put(st.game(g).put("needUpgrade", g.optInt("versionCode") > n(p, "versionCode", 0)).put("updateGame", st.game(g)));
        }
        // none matched: no list (ManagerCenter.updateGameData counts a check done only when upgradeList is null)
        return ok().put("totalCnt", out.length()).put("upgradeList", out.length() == 0 ? null : out);
    }

    JSONObject statistics(JSONObject b, Store.Account a) throws Exception {
        long type = n(b, "statisticsType", 0);
        JSONObject g = st.gameById.get(s(b, "id"));
        if (g == null && !s(b, "packageName").isEmpty()) g = st.byPackage(s(b, "packageName"));
        if (g != null && type >= 1 && type <= 3) {
            String id = g.getString("id");
            st.inc((type == 1 ? "download/" : type == 2 ? "install/" : "uninstall/") + id);
            if (a != null && type != 3 && !g.optBoolean("hidden")) {
                a.playGames.remove(id);
                a.playGames.addFirst(id);
                if (a.playGames.size() > 8) a.playGames.removeLast();
            }
        }
        return ok();
    }

    JSONObject site(JSONObject b) throws Exception {
        JSONObject g = st.gameById.get(s(b, "id"));
        if (g == null) return fail("游戏不存在");
        JSONArray news = new JSONArray(), shots = new JSONArray(), gifts = new JSONArray();
        List<JSONObject> l = st.newsOf(g.optLong("id"));
        for (JSONObject x : l.subList(0, Math.min(2, l.size()))) news.put(st.newsItem(x));
        JSONArray sn = g.optJSONArray("snapshots");
        for (int i = 0; sn != null && i < sn.length(); i++) shots.put(Store.file(sn.getString(i)));
        for (JSONObject w : st.wares) if (w.optString("gameId").equals(g.getString("id"))) gifts.put(st.ware(w));
        List<JSONObject> pop = new ArrayList<>(st.popular());
        pop.remove(g);
        return ok().put("game", st.game(g)).put("newsList", news).put("snapshotList", shots)
                .put("popularList", st.gameArray(pop.subList(0, Math.min(4, pop.size())))).put("lotteryList", gifts);
    }

    // ---- news ----
    JSONObject newsList(JSONObject b) throws Exception {
        long gameId = n(b, "gameId", 0), type = n(b, "type", 0), child = n(b, "childType", 0);
        String cursor = s(b, "requestTime");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject x : st.news)
            if ((gameId <= 0 || x.optLong("gameId") == gameId) && (type <= 0 || x.optInt("type") == type)
                    && (child == 0 || x.optInt("childType") == child)) all.add(x);
        JSONArray out = new JSONArray();
        int ps = (int) Math.max(1, n(b, "ps", 16));
        for (JSONObject x : all)
            if (out.length() < ps && (cursor.isEmpty() || cursor.equals("-1") || x.optString("createTime").compareTo(cursor) < 0))
                out.put(st.newsItem(x));
        return ok().put("totalCnt", all.size()).put("newsList", out);
    }

    JSONObject widget(Store.Account a) throws Exception {
        String gid = a != null && !a.playGames.isEmpty() ? a.playGames.getFirst() : st.data.getJSONObject("widget").getString("gameId");
        JSONObject g = st.gameById.get(gid);
        return ok().put("gameIcons", Store.file(g.optString("logo"))).put("gameName", g.optString("name"))
                .put("topNews", st.news.isEmpty() ? "" : st.news.get(0).optString("title"))
                .put("topTopic", st.data.getJSONObject("widget").optString("topTopic"))
                .put("unreadMsg", a == null ? 0 : st.unread(a)).put("unfriendReq", 0);
    }

    // ---- adv ----
    JSONObject advList(JSONObject b) throws Exception {
        JSONArray src = st.data.getJSONArray("advList"), out = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject o = src.getJSONObject(i);
            JSONObject g = st.gameById.get(o.optString("gameId"));
            if (o.optLong("position") != n(b, "advPostionId", 1) || g == null) continue;
            out.put(new JSONObject().put("id", o.optString("id")).put("icon", Store.file(o.optString("icon")))
                    .put("title", o.optString("title")).put("gameData", st.game(g)));
        }
        return ok().put("advList", out);
    }

    JSONObject threeList(JSONObject b) throws Exception {
        JSONArray src = st.data.getJSONArray("recommendGroups"), out = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject o = src.getJSONObject(i);
            if (o.optLong("position") != n(b, "advPostionId", 8)) continue;
            JSONArray items = o.getJSONArray("items"), advs = new JSONArray();
            for (int j = 0; j < items.length(); j++) {
                JSONObject it = items.getJSONObject(j);
                advs.put(new JSONObject().put("id", it.optString("id")).put("icon", Store.file(it.optString("icon")))
                        .put("gameId", it.optString("gameId")).put("title", it.optString("title")));
            }
            out.put(new JSONObject().put("size", o.optString("size")).put("advList", advs));
        }
        return ok().put("list", out);
    }

    // ---- push ----
    JSONObject pushInfo(JSONObject p) throws Exception {
        JSONObject g = st.gameById.get(p.optString("gameId"));
        JSONObject r = new JSONObject().put("id", p.optString("id")).put("type", p.optString("type"))
                .put("pushLogo", g == null ? "" : Store.file(g.optString("logo")))
                .put("identifyIcon", Store.file(p.optString("identifyIcon"))).put("pushTitle", p.optString("pushTitle"))
                .put("pushAD", p.optString("pushAD")).put("platformUrl", "")
                .put("gameBannerIcon", Store.file(p.optString("gameBannerIcon")));
        if (g != null) r.put("game", st.game(g));
        JSONObject news = st.newsById(p.optLong("newsId", -1));
        if (news != null) r.put("news", st.newsItem(news));
        return r;
    }

    JSONObject pushList(JSONObject b) throws Exception {
        Set<String> seen = new HashSet<>(Arrays.asList(s(b, "ids").split(",")));
        Set<String> shown = st.pushShown.computeIfAbsent(s(b, "imei"), k -> new HashSet<>());
        long ps = Math.max(1, n(b, "ps", 1));
        JSONArray src = st.data.getJSONArray("pushes"), out = new JSONArray();
        for (int i = 0; i < src.length() && out.length() < ps; i++) {
            JSONObject p = src.getJSONObject(i);
            String id = p.getString("id");
            if (seen.contains(id) || shown.contains(id)) continue;
            shown.add(id);
            st.inc("delivered/push/" + id);
            out.put(pushInfo(p));
        }
        return ok().put("list", out).put("gameList", st.gameArray(top(5)));
    }

    JSONObject pushGame(JSONObject b) throws Exception {
        JSONObject g = st.gameById.get(s(b, "refId"));
        if (g == null) return fail("游戏不存在");
        JSONObject p = null;
        JSONArray src = st.data.getJSONArray("pushes");
        for (int i = 0; i < src.length(); i++)
            if (src.getJSONObject(i).optString("gameId").equals(g.getString("id"))) p = src.getJSONObject(i);
        if (p == null)
            p = new JSONObject().put("id", "").put("type", "2").put("gameId", g.getString("id"))
                    .put("pushTitle", g.getString("name")).put("pushAD", g.optString("updateInfo"));
        JSONObject r = pushInfo(p);
        JSONObject out = ok();
        for (Iterator<String> k = r.keys(); k.hasNext(); ) { String key = k.next(); out.put(key, r.get(key)); }
        return out.put("gameList", st.gameArray(top(5)));
    }

    List<JSONObject> top(int k) { List<JSONObject> l = st.popular(); return l.subList(0, Math.min(k, l.size())); }

    // ---- gifts ----
    JSONObject getGift(JSONObject b, Store.Account a) throws Exception {
        // success stays true for refusals: the app shows msg only when success is true (GameGiftActivity)
        if (a == null) return ok().put("errCode", "NOT_LOGIN").put("result", 0).put("msg", NOT_LOGIN_MSG).put("serialNum", "");
        long wid = n(b, "waresId", -1);
        JSONObject w = st.wareById(wid);
        if (w == null) return ok().put("result", 4).put("msg", "礼包不存在").put("serialNum", "");
        String key = a.id + "/" + wid, had = st.claims.get(key);
        if (had != null) return ok().put("result", 2).put("msg", "您已领取过该礼包，礼包码：" + had).put("serialNum", had);
        String serial = st.stock.get(wid).poll();
        if (serial == null) return ok().put("result", 3).put("msg", "礼包已被领完").put("serialNum", "");
        st.claims.put(key, serial);
        st.addMessage(a, "105", "您已成功领取“" + w.optString("name") + "”，礼包码：" + serial, serial, LocalDateTime.now());
        return ok().put("result", 1).put("msg", "领取成功，请尽快在游戏内兑换").put("serialNum", serial);
    }

    // ---- messages ----
    JSONObject messageList(JSONObject b, Store.Account a) throws Exception {
        if (a == null) return notLogin().put("totalCnt", 0).put("list", new JSONArray());
        String type = s(b, "type").isEmpty() ? "1" : s(b, "type"), cursor = s(b, "lastTime");
        List<Store.Message> l = new ArrayList<>();
        for (Store.Message m : st.messages)
            if (m.accountId.equals(a.id) && m.type.equals(type)
                    && (cursor.isEmpty() || cursor.equals("-1") || m.createTime.compareTo(cursor) < 0)) l.add(m);
        l.sort((x, y) -> x.createTime.equals(y.createTime) ? Long.compare(y.id, x.id) : y.createTime.compareTo(x.createTime));
        JSONArray out = new JSONArray();
        for (Store.Message m : l.subList(0, (int) Math.min(l.size(), Math.max(1, n(b, "ps", 15))))) out.put(st.message(m));
        return ok().put("totalCnt", l.size()).put("list", out);
    }

    /** GameService's newest messages: all of the session account's messages newer than lastTime ("-1": all), newest first. */
    JSONObject newMessages(JSONObject b, Store.Account a) throws Exception {
        if (a == null) return notLogin().put("totalCnt", 0).put("list", new JSONArray());
        String cursor = s(b, "lastTime");
        List<Store.Message> l = new ArrayList<>();
        for (Store.Message m : st.messages)
            if (m.accountId.equals(a.id) && (cursor.isEmpty() || cursor.equals("-1") || m.createTime.compareTo(cursor) > 0)) l.add(m);
        l.sort((x, y) -> x.createTime.equals(y.createTime) ? Long.compare(y.id, x.id) : y.createTime.compareTo(x.createTime));
        JSONArray out = new JSONArray();
        for (Store.Message m : l) out.put(st.message(m));
        return ok().put("totalCnt", l.size()).put("list", out);
    }

    JSONObject messageUpdate(JSONObject b, Store.Account a, boolean delete) throws Exception {
        if (a == null) return notLogin();
        JSONArray ids = b.optJSONArray("list");
        Set<String> want = new HashSet<>();
        for (int i = 0; ids != null && i < ids.length(); i++) want.add(String.valueOf(ids.opt(i)).replaceAll("\\.0$", ""));
        int hit = 0;
        for (Iterator<Store.Message> it = st.messages.iterator(); it.hasNext(); ) {
            Store.Message m = it.next();
            if (!m.accountId.equals(a.id) || !want.contains(String.valueOf(m.id))) continue;
            hit++;
            if (delete) it.remove(); else m.state = "1";
        }
        if (hit == 0) return fail(delete ? "删除失败" : "消息不存在");
        return ok().put("msg", delete ? "删除成功" : "");
    }

    // ---- help ----
    JSONObject help(JSONObject b) throws Exception {
        JSONObject doc = st.data.getJSONObject("help").optJSONObject(s(b, "id").isEmpty() ? "1" : s(b, "id"));
        if (doc == null) return fail("帮助文档不存在").put("totalCnt", 0);
        JSONArray pages = doc.getJSONArray("pages");
        long pn = n(b, "pn", 1);
        if (pn < 1 || pn > pages.length()) return fail("没有更多内容").put("totalCnt", pages.length());
        return ok().put("content", pages.getString((int) pn - 1)).put("totalCnt", pages.length());
    }
}
