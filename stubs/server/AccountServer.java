// Stand-in for the game's account server, used by runs and tests: HTTP, dispatch and the Java API.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static server.ServerStore.empty;
import static server.ServerStore.nz;

/**
 * An in-process HTTP server on 127.0.0.1 (a free port) that answers the SDK's calls from the
 * apps, users, tokens and codes it stores. Start it, register an app, add users, then point the
 * SDK at {@link #getHost()}.
 */
public class AccountServer {

    private static final String JSON = "application/json; charset=UTF-8";

    /** Paths that act on an account: they all need a matching userId + token. */
    private static final Set<String> ACCOUNT_PATHS = Set.of(
            "/user/queryAccount", "/login/verifyAccount", "/user/updateNickname", "/user/uploadAvatar",
            "/user/setPassword", "/user/verifyIdentity", "/user/devices", "/user/removeDevice",
            "/captcha/verifyType", "/bind/cellphone", "/bind/unbindCellphone", "/bind/changeCellphone",
            "/bind/changeEmail", "/bind/verifyCellphone", "/qr/confirm", "/qr/cancel",
            "/sdk/os", "/sdk/checkVersion", "/pay/queryOrder", "/passport/bind", "/passport/get",
            "/passport/agreement", "/passport/record", "/open/accountDetails", "/open/profile",
            "/open/updateProfile", "/open/authResult", "/open/realName", "/open/upload",
            "/community/info", "/share/weibo", "/message/sessions", "/message/history",
            "/theme/list", "/theme/detail", "/theme/like", "/theme/save", "/theme/onlyAuthor");

    /** The reply body: {"code":..,"message":..,"data":..}; a null data is left out. */
    record Reply(int code, String message, Object data) {
    }

    public volatile ServerStore.SdkConfig sdkConfig = new ServerStore.SdkConfig();
    public volatile ServerStore.ActivityConfig activityConfig = new ServerStore.ActivityConfig();
    /** The theme-detail script served at /m/themedetail*.js (point activityConfig.jsUrl there). */
    public volatile String forumScript = "";
    public volatile String updateVersion = "1.0.0";
    public final List<ServerStore.CountryCode> countryCodes = new CopyOnWriteArrayList<>(List.of(
            new ServerStore.CountryCode("1", "86", "中国大陆"),
            new ServerStore.CountryCode("2", "852", "中国香港"),
            new ServerStore.CountryCode("3", "853", "中国澳门"),
            new ServerStore.CountryCode("4", "886", "中国台湾"),
            new ServerStore.CountryCode("5", "1", "美国"),
            new ServerStore.CountryCode("6", "81", "日本"),
            new ServerStore.CountryCode("7", "82", "韩国")));
    /** The button the next real-name answers carry (0 none, 1 review failed, 2 under review). */
    public volatile int realNameButton;
    /** How long a QR session can be confirmed or cancelled after it is created. */
    public volatile long qrLifetimeMillis = 5 * 60 * 1000L;

    private final ServerStore store = new ServerStore();
    private HttpServer http;
    private ExecutorService pool;
    private String host;

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static AccountServer start() {
        System.setProperty("java.awt.headless", "true");
        AccountServer s = new AccountServer();
        s.serve(0);
        String ip = s.http.getAddress().getAddress().getHostAddress();
        s.host = "http://" + (ip.contains(":") ? "[" + ip + "]" : ip) + ":" + s.http.getAddress().getPort();
        return s;
    }

    private void serve(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Serves again, on the same port and with the same data, after stop(). */
    public void restart() {
        serve(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
    }

    /** For example "http://127.0.0.1:43121". */
    public String getHost() {
        return host;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The app's name (sent by APP_INFO_URL) is "App " + appId. */
    public synchronized void registerApp(int appId, String appKey, int channelId) {
        store.apps.put(appId, new ServerStore.App(appId, appKey, channelId, "App " + appId));
    }

    /** Adds an own-platform user; any of the four may be null. Returns the new userId. */
    public synchronized long addUser(String username, String phone, String email, String password) {
        for (String v : new String[]{username, phone, email}) {
            if (store.find(v, true, true, true) != null) throw new IllegalArgumentException("taken: " + v);
        }
        return store.addUser(username, phone, email, password, 0).userId;
    }

    /** A live token for the user, as a login would give. */
    public synchronized String issueToken(long userId) {
        return store.newToken(user(userId), null);
    }

    /** The code last issued to this phone or e-mail, or null. */
    public synchronized String lastCode(String target) {
        return store.lastCodes.get(target);
    }

    /** A one-time WeChat login code for the WeChat user openId, as WeChat gives the game once that user agreed. */
    public synchronized String weixinCode(String openId) {
        String code = store.randomHex(16);
        store.weixinCodes.put(code, openId);
        return code;
    }

    /** Records a login of the user on this device, as a login sent from it would. */
    public synchronized void recordDevice(long userId, String deviceId, String deviceName) {
        store.recordDevice(user(userId), deviceId, deviceName, deviceName);
    }

    /** When set, QUERY_ACCOUNT_URL and VERIFY_ACCOUNT_URL answer 12004 for this user until its phone is verified. */
    public synchronized void setNeedsVerification(long userId, boolean needs) {
        user(userId).needsVerification = needs;
    }

    /** The value of the QR code QR_INFO_URL handed out last (what a camera at that screen decodes). */
    public synchronized String lastQrValue() {
        return store.lastQrValue;
    }

    /** The weibo posts the user shared, oldest first. */
    public synchronized List<ServerStore.WeiboPost> weiboPosts(long userId) {
        List<ServerStore.WeiboPost> posts = new ArrayList<>();
        for (ServerStore.WeiboPost post : store.weiboPosts) if (post.userId == userId) posts.add(post);
        return posts;
    }

    /** Adds a message for the user (see ServerStore.Message) and returns its id. */
    public synchronized long addMessage(long userId, ServerStore.Message message) {
        store.addMessage(user(userId), message);
        return message.id;
    }

    /** Adds a game to the game list (GAME_LIST_URL), with an icon this server serves. */
    public synchronized ServerStore.Game addGame(String name, String status, String url) {
        ServerStore.Game game = new ServerStore.Game();
        game.name = name;
        game.status = status;
        game.url = url;
        HttpUtil.Upload icon = new HttpUtil.Upload();
        try {
            icon.bytes = HttpUtil.qrPng(name, 96, 96);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        icon.type = "image/png";
        game.icon = host + "/files/" + store.storeFile(icon);
        store.games.add(game);
        return game;
    }

    /** Adds a theme of the community written by the user; returns its id. */
    public synchronized int addTheme(long authorId, String title, String content) {
        ServerStore.Theme t = new ServerStore.Theme();
        t.themeId = store.nextThemeId++;
        t.authorId = user(authorId).userId;
        t.title = title;
        t.content = content;
        store.themes.put(t.themeId, t);
        return t.themeId;
    }

    /** Adds the user's reply to the theme. */
    public synchronized void addReply(int themeId, long userId, String content) {
        store.themes.get(themeId).replies.add(new ServerStore.Reply(user(userId).userId, content));
    }

    /** What the user did on the theme: any of "liked", "saved", "onlyAuthor". */
    public synchronized Set<String> themeMarks(int themeId, long userId) {
        ServerStore.Theme t = store.themes.get(themeId);
        Set<String> marks = new TreeSet<>();
        if (t.likers.contains(userId)) marks.add("liked");
        if (t.savers.contains(userId)) marks.add("saved");
        if (t.onlyAuthor.contains(userId)) marks.add("onlyAuthor");
        return marks;
    }

    private ServerStore.User user(long userId) {
        ServerStore.User u = store.users.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        return u;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, HttpUtil.Upload> files = new HashMap<>();
            HttpUtil.parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                HttpUtil.parseMultipart(body, type, p, files);
            } else {
                HttpUtil.parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("/files/")) {
                HttpUtil.Upload f;
                synchronized (this) {
                    f = store.files.get(path.substring("/files/".length()));
                }
                send(ex, f == null ? 404 : 200, f == null ? "text/plain" : f.type, f == null ? new byte[0] : f.bytes);
                return;
            }
            if (path.startsWith("/m/themedetail")) {
                send(ex, 200, "application/javascript", forumScript.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/m/bind")) { // the bind page for userId + token: type 2 binds Weibo, type 0 offers QQ and WeChat (platform 1, 13); the platform is kept once the user taps 绑定 (agree=1), and it ends on /m/home with the result
                String links = null;
                synchronized (this) {
                    ServerStore.User u = store.userFor(p.get("userId"), p.get("token"));
                    int platform = "2".equals(p.get("type")) ? 2 : toInt(p.get("platform"), -1);
                    if (u == null) {
                        links = "<a href=\"/m/home?error=10004&msg=" + java.net.URLEncoder.encode("登录已失效，请重新登录", StandardCharsets.UTF_8) + "\">绑定</a>";
                    } else if (platform > 0 && "1".equals(p.get("agree"))) {
                        u.third.putIfAbsent(platform, platform + "-" + u.userId);
                    } else if (platform > 0) {
                        links = "<a href=\"" + ex.getRequestURI() + "&agree=1\">绑定</a>";
                    } else {
                        String self = "/m/bind?type=0&userId=" + u.userId + "&token=" + p.get("token") + "&platform=";
                        links = "<a href=\"" + self + "1\">QQ</a><a href=\"" + self + "13\">微信</a>";
                    }
                }
                if (links == null) {
                    ex.getResponseHeaders().set("Location", host + "/m/home?error=0&msg=");
                    send(ex, 302, "text/html; charset=UTF-8", new byte[0]);
                    return;
                }
                send(ex, 200, "text/html; charset=UTF-8", ("<html><body>" + links + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/sdk/qrCode")) {
                boolean known;
                synchronized (this) {
                    known = p.get("appId") == null || store.apps.containsKey(toInt(p.get("appId"), -1));
                }
                String value = p.get("qrValue");
                byte[] png = empty(value) || !known ? new byte[0]
                        : HttpUtil.qrPng(value, toInt(p.get("width"), 240), toInt(p.get("height"), 240));
                send(ex, 200, "image/png", png);
                return;
            }
            if (path.equals("/message/image")) { // a message's picture, for its owner's userId + token
                byte[] png;
                synchronized (this) {
                    png = store.messageImage(store.userFor(p.get("userId"), p.get("token")), p.get("imgKey"),
                            "true".equals(p.get("avatar")));
                }
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                return;
            }
            Reply r;
            synchronized (this) {
                r = checkApp(p);
                if (r == null) r = dispatch(path, p, files);
            }
            int status = r == null ? 404 : 200;
            if (r == null) r = fail(1, "接口不存在");
            send(ex, status, JSON, ServerStore.GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            byte[] out = ServerStore.GSON.toJson(fail(1, "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
            send(ex, 500, JSON, out);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Known appId and a matching sign, when they are sent. */
    private Reply checkApp(Map<String, String> p) {
        String appId = p.get("appId"), sign = p.get("sign");
        if (appId == null && sign == null) return null;
        ServerStore.App app = store.apps.get(toInt(appId, -1));
        if (app == null) return fail(1, "应用不存在");
        if (sign != null && !sign.equals(HttpUtil.sign(p, app.appKey()))) return fail(1, "签名错误");
        return null;
    }

    private Reply dispatch(String path, Map<String, String> p, Map<String, HttpUtil.Upload> files) {
        if (ACCOUNT_PATHS.contains(path)) {
            ServerStore.User u = store.userFor(p.get("userId"), p.get("token"));
            return u == null ? fail(10004, "登录已失效，请重新登录") : onAccount(path, u, p, files);
        }
        switch (path) {
            case "/sdk/config": return ok(sdkConfig);
            case "/sdk/update": return ok(object("version", updateVersion));
            case "/sdk/countryCodes": return ok(new ArrayList<>(countryCodes));
            case "/sdk/activityConfig": return ok(activityConfig);
            case "/game/list": return ok(new ArrayList<>(store.games));
            case "/sdk/webviewConfig": return ok(object("bindUrl", host + "/m/bind"));
            case "/qr/info": { // a new login QR session for the app's game
                ServerStore.App app = store.apps.get(toInt(p.get("appId"), -1));
                return app == null ? fail(1, "应用不存在")
                        : ok(object("gameName", app.appName(), "url", store.newQrSession().value));
            }
            case "/qr/state": { // what became of a QR code; a confirmed one names its account and a one-time password
                ServerStore.QrSession s = store.qrSessions.get(nz(p.get("qrValue")));
                if (s == null) return fail(1, "二维码不存在");
                boolean expired = "created".equals(s.state) && System.currentTimeMillis() - s.createdAt > qrLifetimeMillis;
                if (!"confirmed".equals(s.state)) return ok(object("state", expired ? "expired" : s.state));
                ServerStore.User u = store.users.get(s.userId);
                if (s.password == null) s.password = store.randomHex(8);
                return ok(object("state", s.state, "userId", u.userId, "appId", s.appId, "password", s.password,
                        "account", u.username != null ? u.username : u.phone != null ? u.phone : nz(u.email)));
            }
            case "/open/appInfo": {
                ServerStore.App app = store.apps.get(toInt(p.get("appId"), -1));
                return app == null ? fail(1, "应用不存在")
                        : ok(object("appId", app.appId(), "channelId", app.channelId(), "appName", app.appName()));
            }
            case "/user/checkUsername": {
                String name = p.get("username");
                if (empty(name)) return fail(1, "账号不能为空");
                return store.find(name, true, true, true) != null ? fail(10008, "该账号已被注册") : ok(null);
            }
            case "/user/queryCellphone": {
                String phone = p.get("cellphone");
                if (empty(phone)) return fail(1, "手机号不能为空");
                return ok(object("cellphone", phone, "registered", store.find(phone, false, true, false) != null));
            }
            case "/login/username": return passwordLogin(store.find(p.get("username"), true, false, true), p);
            case "/login/cellphone": return passwordLogin(store.find(p.get("cellphone"), false, true, false), p);
            case "/login/captcha": {
                String phone = p.get("cellphone");
                if (!store.useCode(phone, p.get("captcha"))) return fail(1, "验证码错误");
                ServerStore.User u = store.find(phone, false, true, false);
                boolean created = u == null;
                return login(created ? store.addUser(null, phone, null, null, 0) : u, p, created);
            }
            case "/login/thirdParty": // WeChat (13) sends the code WeChat gave the game; it stands for the user weixinCode issued it to
                return thirdLogin(toInt(p.get("platform"), -1), "13".equals(p.get("platform"))
                        ? store.weixinCodes.remove(nz(p.get("accessToken"))) : p.get("openId"), p.get("accessToken"), p);
            case "/login/weibo": {
                String token = p.get("token");
                int dash = token == null ? -1 : token.indexOf('-');
                return thirdLogin(2, dash > 0 ? token.substring(0, dash) : token, token, p);
            }
            case "/captcha/send": case "/captcha/sendForAccount": return sendCode(p, p.get("cellphone"), "手机号不能为空");
            case "/captcha/sendEmail": case "/captcha/sendEmailForAccount": return sendCode(p, p.get("email"), "邮箱不能为空");
            case "/captcha/checkCellphone": return codeReply(store.useCode(p.get("cellphone"), p.get("captcha")));
            case "/captcha/checkEmail": return codeReply(store.useCode(p.get("email"), p.get("captcha")));
            case "/user/resetPassword": { // a new password for the user whose phone or e-mail got the code
                ServerStore.User u = store.find(p.get("account"), false, true, true);
                if (u == null) return fail(1, "账号不存在");
                if (empty(p.get("newPwd"))) return fail(1, "密码不能为空");
                if (!store.useCode(p.get("account"), p.get("captcha"))) return codeReply(false);
                u.password = p.get("newPwd");
                return ok(null);
            }
            default: return null;
        }
    }

    private Reply onAccount(String path, ServerStore.User u, Map<String, String> p, Map<String, HttpUtil.Upload> files) {
        String token = p.get("token");
        switch (path) {
            case "/user/queryAccount": case "/login/verifyAccount":
                return new Reply(u.needsVerification ? 12004 : 0, u.needsVerification ? "账号需要验证" : "成功",
                        store.account(u, token, false));
            case "/user/updateNickname": {
                String nick = nz(p.get("nickname")).trim();
                if (nick.isEmpty()) return fail(1, "昵称不能为空");
                u.nick = nick;
                return ok(store.account(u, token, false));
            }
            case "/user/uploadAvatar": case "/open/upload": {
                HttpUtil.Upload f = files.containsKey("avatar") ? files.get("avatar")
                        : files.values().stream().findFirst().orElse(null);
                if (f == null || f.bytes.length == 0) return fail(1, "文件为空");
                u.avatar = host + "/files/" + store.storeFile(f);
                return ok(path.equals("/open/upload") ? null : u.avatar); // the open API's reply has no data
            }
            case "/user/setPassword": {
                if (empty(p.get("newPwd"))) return fail(1, "密码不能为空");
                u.password = p.get("newPwd");
                return ok(null);
            }
            case "/user/verifyIdentity": case "/open/realName": {
                String name = nz(p.get("realName")).trim(), id = nz(p.get("idNumber")).trim();
                if (name.length() < 2 || (id.length() != 15 && id.length() != 18)) return fail(12104, "实名认证失败");
                u.identification = new ServerStore.Identification();
                u.identification.realName = name;
                u.identification.idNumber = id;
                u.identification.status = 1;
                u.identification.button = realNameButton;
                // The open API answers with the account, which carries the identification.
                return ok(path.equals("/open/realName") ? store.account(u, token, false) : u.identification);
            }
            case "/user/devices": return ok(new ArrayList<>(u.devices));
            case "/user/removeDevice":
                return store.removeDevice(u, p.get("offLineDeviceId")) ? ok(null) : fail(1, "设备不存在");
            case "/captcha/verifyType":
                return codeReply(store.useCode(u.phone, p.get("captcha")) || store.useCode(u.email, p.get("captcha")));
            case "/bind/cellphone": return setPhone(u, p.get("cellphone"), null, p.get("captcha"));
            case "/bind/changeCellphone": return setPhone(u, p.get("newCellphone"), p.get("oldCellphone"), p.get("captcha"));
            case "/bind/unbindCellphone": case "/bind/verifyCellphone": {
                String phone = p.get("cellphone");
                if (u.phone == null || (!empty(phone) && !phone.equals(u.phone))) return fail(1, "手机号与账号不符");
                if (!store.useCode(u.phone, p.get("captcha"))) return codeReply(false);
                if (path.equals("/bind/unbindCellphone")) u.phone = null;
                else u.needsVerification = false;
                return ok(null);
            }
            case "/bind/changeEmail": {
                String email = p.get("newEmail"), old = p.get("oldEmail");
                if (empty(email)) return fail(1, "邮箱不能为空");
                if (!empty(old) && !old.equalsIgnoreCase(nz(u.email))) return fail(1, "原邮箱与账号不符");
                ServerStore.User other = store.find(email, true, true, true);
                if (other != null && other != u) return fail(1, "该邮箱已被其他账号使用");
                if (!store.useCode(email, p.get("captcha"))) return codeReply(false);
                u.email = email;
                return ok(null);
            }
            case "/qr/confirm": case "/qr/cancel": {
                ServerStore.QrSession s = store.qrSessions.get(nz(p.get("qrValue")));
                if (s == null) return fail(1, "二维码不存在");
                if (System.currentTimeMillis() - s.createdAt > qrLifetimeMillis) return fail(1, "二维码已过期");
                if (!"created".equals(s.state)) return fail(1, "二维码已失效");
                boolean confirm = path.equals("/qr/confirm");
                s.state = confirm ? "confirmed" : "cancelled";
                s.userId = u.userId;
                s.appId = toInt(p.get("appId"), 0);
                return ok(confirm ? object("code", 1) : null);
            }
            case "/open/accountDetails": case "/open/profile": return ok(store.profile(u));
            case "/open/updateProfile": {
                if (!empty(p.get("nick"))) u.nick = p.get("nick");
                if (!empty(p.get("sex"))) u.sex = p.get("sex");
                if (p.get("profile") != null) u.profile = p.get("profile");
                return ok(null);
            }
            case "/open/authResult":
                return ok(u.identification != null ? u.identification : new ServerStore.Identification());
            case "/message/sessions": return ok(store.sessions(u, 20));
            case "/message/history": // pages of 10
                return ok(store.history(u, toInt(p.get("sessionType"), -1), toInt(p.get("page"), 1), 10));
            case "/community/info": // the app's community, as the float window's community entry reads it
                return ok(object("name", "App " + p.get("appId") + " 社区"));
            case "/share/weibo": { // a post to the account's weibo, at most 140 characters, with an optional "pic"
                String text = nz(p.get("text"));
                if (text.isEmpty() || text.length() > 140) return fail(1, text.isEmpty() ? "分享内容不能为空" : "分享内容不能超过140个字");
                ServerStore.WeiboPost post = new ServerStore.WeiboPost();
                post.userId = u.userId;
                post.text = text;
                if (files.containsKey("pic")) post.picture = host + "/files/" + store.storeFile(files.get("pic"));
                store.weiboPosts.add(post);
                return ok(post);
            }
            case "/theme/list": {
                List<JsonObject> themes = new ArrayList<>();
                for (ServerStore.Theme t : store.themes.values()) themes.add(store.theme(t, u, 0));
                return ok(themes);
            }
            case "/theme/detail": case "/theme/like": case "/theme/save": case "/theme/onlyAuthor": {
                // Like and only-author switch on and off; save stays on. Each answers with the theme.
                ServerStore.Theme t = store.themes.get(toInt(p.get("themeId"), -1));
                if (t == null) return fail(1, "帖子不存在");
                if (path.equals("/theme/like") && !t.likers.remove(u.userId)) t.likers.add(u.userId);
                if (path.equals("/theme/onlyAuthor") && !t.onlyAuthor.remove(u.userId)) t.onlyAuthor.add(u.userId);
                if (path.equals("/theme/save")) t.savers.add(u.userId);
                return ok(store.theme(t, u, Math.max(1, toInt(p.get("page"), 1))));
            }
            default: // /sdk/os, /sdk/checkVersion, /pay/queryOrder, /passport/*: the account check is all.
                return ok(null);
        }
    }

    private Reply setPhone(ServerStore.User u, String phone, String old, String code) {
        if (empty(phone)) return fail(1, "手机号不能为空");
        if (!empty(old) && !old.equals(u.phone)) return fail(1, "原手机号与账号不符");
        ServerStore.User other = store.find(phone, false, true, false);
        if (other != null && other != u) return fail(1, "该手机号已被其他账号绑定");
        if (!store.useCode(phone, code)) return fail(1, "验证码错误");
        u.phone = phone;
        return ok(null);
    }

    private Reply passwordLogin(ServerStore.User u, Map<String, String> p) {
        boolean byQrCode = u != null && store.useQrPassword(u, p.get("password"));
        if (!byQrCode && (u == null || u.password == null || !u.password.equals(p.get("password")))) {
            return fail(1, "用户名或密码错误");
        }
        return login(u, p, false);
    }

    private Reply thirdLogin(int platform, String openId, String accessToken, Map<String, String> p) {
        if (platform <= 0) return fail(1, "不支持的登录方式");
        if (empty(openId) || empty(accessToken)) return fail(1, "第三方授权失败");
        boolean[] created = new boolean[1];
        return login(store.thirdPartyUser(platform, openId, created), p, created[0]);
    }

    /** A new token for this device, the device recorded, and the account returned with the token. */
    private Reply login(ServerStore.User u, Map<String, String> p, boolean created) {
        String token = store.newToken(u, p.get("deviceId"));
        store.recordDevice(u, p.get("deviceId"), p.get("deviceModel"), p.get("deviceName"));
        return ok(store.account(u, token, created));
    }

    private Reply sendCode(Map<String, String> p, String target, String emptyMessage) {
        boolean withAccount = p.containsKey("userId") || p.containsKey("token");
        if (withAccount && store.userFor(p.get("userId"), p.get("token")) == null) {
            return fail(10004, "登录已失效，请重新登录");
        }
        if (empty(target)) return fail(1, emptyMessage);
        store.issueCode(target);
        return ok(null);
    }

    private static Reply codeReply(boolean valid) {
        return valid ? ok(null) : fail(1, "验证码错误");
    }

    /** A JSON object from key, value, key, value... (String, Number or Boolean values). */
    private static JsonObject object(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], ServerStore.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static Reply ok(Object data) {
        return new Reply(0, "成功", data);
    }

    private static Reply fail(int code, String message) {
        return new Reply(code, message, null);
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
