// Stand-in for the game's account server, used by runs and tests: the data it keeps in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Apps, users, tokens, codes, QR sessions and uploaded files. Not thread-safe by itself:
 * AccountServer only uses it while holding its own lock.
 */
public class ServerStore {

    public static class SdkConfig {
        public int kefuSwitch, communitySwitch, debugSwitch;
        public String qqAppId = "", backupQqAppId = "", sinaAppKey = "", weixinAppId = "";
        public int realNameType;
        public String realNameContent = "", extraConfig = "";
    }

    public static class ActivityConfig {
        public boolean enabled;
        public String jsUrl = "";
    }

    public static class CountryCode {
        public String id, code, name;

        public CountryCode(String id, String code, String name) {
            this.id = id; this.code = code; this.name = name;
        }
    }

    /** button: what the SDK shows after a submission (1 review-failed alert, 2 under-review alert). */
    public static class Identification {
        public String realName, idNumber;
        public int status, button;
    }

    public static class Device {
        public String deviceId, deviceName, deviceModel;
        public long loginTime;
    }

    /**
     * state is "created", "confirmed", "cancelled" or "used" (logged in); userId and appId (the
     * confirming app) are set on confirm, password (one login's) when the confirmed state is read.
     */
    public static class QrSession {
        public String value, state = "created", password;
        public long createdAt = System.currentTimeMillis(), userId;
        public int appId;
    }

    /** A post shared to weibo; picture is the uploaded file's URL, or null. */
    public static class WeiboPost {
        public long userId;
        public String text, picture;
    }

    /**
     * A message kept for a user. The messages of one sessionType make a session titled sessionTitle.
     * type: 0 text, 1 alert, 2 picture sent to the user, 3 picture the user sent; imgKey names the
     * picture. id and time (milliseconds; now when 0) are set when it is added.
     */
    public static class Message {
        public long id, time;
        public int sessionType, type;
        public String sessionTitle, title, content, imgKey;
    }

    /** A game of the game list; icon is the URL of its picture, url the URL of its page. */
    public static class Game {
        public String name, icon, status, url;
    }

    /** A community theme with its replies; who liked, saved it or shows only its author's replies. */
    static class Theme {
        int themeId;
        long authorId;
        String title, content;
        final List<Reply> replies = new ArrayList<>();
        final Set<Long> likers = new HashSet<>(), savers = new HashSet<>(), onlyAuthor = new HashSet<>();
    }

    record Reply(long userId, String content) {
    }

    record App(int appId, String appKey, int channelId, String appName) {
    }

    static class User {
        long userId;
        String username, phone, email, password, nick, avatar = "", sex = "0", profile = "";
        int platform;
        boolean oversea, gmAccount, needsVerification;
        Identification identification;
        final Map<Integer, String> third = new HashMap<>();
        final List<Device> devices = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
    }

    /** A live token: whose it is and the device it was issued on (null when issued from Java). */
    record Token(long userId, String deviceId) {
    }

    static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();
    final Map<Integer, App> apps = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Long> thirdIndex = new HashMap<>();
    final Map<String, String> liveCodes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    /** WeChat login codes and the WeChat user (openId) each stands for, until a login uses it. */
    final Map<String, String> weixinCodes = new HashMap<>();
    final Map<String, QrSession> qrSessions = new HashMap<>();
    String lastQrValue;
    final Map<String, HttpUtil.Upload> files = new HashMap<>();
    final List<Game> games = new ArrayList<>();
    private long nextMessageId = 1;
    final List<WeiboPost> weiboPosts = new ArrayList<>();
    final Map<Integer, Theme> themes = new LinkedHashMap<>();
    int nextThemeId = 1;
    private long nextUserId = 100001;

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    User addUser(String username, String phone, String email, String password, int platform) {
        User u = new User();
        u.userId = nextUserId++;
        u.username = empty(username) ? null : username;
        u.phone = empty(phone) ? null : phone;
        u.email = empty(email) ? null : email;
        u.password = empty(password) ? null : password;
        u.platform = platform;
        u.nick = u.username != null ? u.username : "用户" + u.userId;
        users.put(u.userId, u);
        return u;
    }

    /** The first user whose username, phone or e-mail (any case) is value, among the fields asked for. */
    User find(String value, boolean byName, boolean byPhone, boolean byEmail) {
        if (empty(value)) return null;
        for (User u : users.values()) {
            if (byName && value.equals(u.username) || byPhone && value.equals(u.phone)
                    || byEmail && value.equalsIgnoreCase(nz(u.email))) return u;
        }
        return null;
    }

    /** The user for platform+openId; created[0] says whether it was made now. */
    User thirdPartyUser(int platform, String openId, boolean[] created) {
        Long id = thirdIndex.get(platform + ":" + openId);
        if (id != null && users.containsKey(id)) return users.get(id);
        User u = addUser(null, null, null, null, platform);
        u.third.put(platform, openId);
        thirdIndex.put(platform + ":" + openId, u.userId);
        created[0] = true;
        return u;
    }

    String newToken(User u, String deviceId) {
        String value = randomHex(16);
        tokens.put(value, new Token(u.userId, deviceId));
        return value;
    }

    /** The user whose live token this is, or null when userId and token do not match. */
    User userFor(String userId, String token) {
        if (empty(userId) || empty(token)) return null;
        Token t = tokens.get(token);
        if (t == null || !userId.equals(Long.toString(t.userId()))) return null;
        return users.get(t.userId());
    }

    void recordDevice(User u, String deviceId, String model, String name) {
        if (empty(deviceId)) return;
        u.devices.removeIf(d -> deviceId.equals(d.deviceId));
        Device d = new Device();
        d.deviceId = deviceId;
        d.deviceModel = model;
        d.deviceName = empty(name) ? model : name;
        d.loginTime = System.currentTimeMillis();
        u.devices.add(d);
    }

    /** Drops the device and every token of this user that was issued on it. */
    boolean removeDevice(User u, String deviceId) {
        if (empty(deviceId) || !u.devices.removeIf(d -> deviceId.equals(d.deviceId))) return false;
        for (Iterator<Token> it = tokens.values().iterator(); it.hasNext(); ) {
            Token t = it.next();
            if (t.userId() == u.userId && deviceId.equals(t.deviceId())) it.remove();
        }
        return true;
    }

    String issueCode(String target) {
        String code = String.format("%06d", random.nextInt(1000000));
        liveCodes.put(target, code);
        lastCodes.put(target, code);
        return code;
    }

    /** True when the code is the live one for target; it is used up then. */
    boolean useCode(String target, String code) {
        if (empty(target) || empty(code) || !code.equals(liveCodes.get(target))) return false;
        liveCodes.remove(target);
        return true;
    }

    QrSession newQrSession() {
        QrSession s = new QrSession();
        s.value = randomHex(16);
        qrSessions.put(s.value, s);
        lastQrValue = s.value;
        return s;
    }

    /** True when password is the one-time password of a confirmed QR session of u; it is used up then. */
    boolean useQrPassword(User u, String password) {
        for (QrSession s : qrSessions.values()) {
            if ("confirmed".equals(s.state) && s.userId == u.userId && s.password != null && s.password.equals(password)) {
                s.state = "used";
                return true;
            }
        }
        return false;
    }

    String storeFile(HttpUtil.Upload f) {
        if (empty(f.type)) f.type = "application/octet-stream";
        String id = randomHex(12);
        files.put(id, f);
        return id;
    }

    void addMessage(User u, Message m) {
        m.id = nextMessageId++;
        if (m.time == 0) m.time = System.currentTimeMillis();
        u.messages.add(m);
    }

    /** The user's messages of a session type (all types when null), the newest first. */
    private List<Message> messages(User u, Integer sessionType) {
        List<Message> list = new ArrayList<>();
        for (Message m : u.messages) if (sessionType == null || m.sessionType == sessionType) list.add(m);
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
        return list;
    }

    /** The user's sessions in session-type order, each with its newest messages (at most latest). */
    List<JsonObject> sessions(User u, int latest) {
        Map<Integer, List<Message>> byType = new TreeMap<>();
        for (Message m : messages(u, null)) byType.computeIfAbsent(m.sessionType, k -> new ArrayList<>()).add(m);
        List<JsonObject> sessions = new ArrayList<>();
        for (List<Message> list : byType.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("sessionType", list.get(0).sessionType);
            o.addProperty("sessionTitle", list.get(0).sessionTitle);
            o.add("messages", GSON.toJsonTree(list.subList(0, Math.min(latest, list.size()))));
            sessions.add(o);
        }
        return sessions;
    }

    /** Page (from 1) of a session's messages, the newest first; a page past the last is empty. */
    List<Message> history(User u, int sessionType, int page, int size) {
        List<Message> list = messages(u, sessionType);
        int from = Math.max(0, (page - 1) * size);
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** A PNG for a picture of one of the user's messages (or the sender's avatar); null when there is none. */
    byte[] messageImage(User u, String imgKey, boolean avatar) throws java.io.IOException {
        if (u == null || empty(imgKey)) return null;
        for (Message m : u.messages) {
            if (imgKey.equals(m.imgKey)) return HttpUtil.qrPng(avatar ? "avatar " + m.sessionType : imgKey, 120, 120);
        }
        return null;
    }

    JsonObject account(User u, String token, boolean createNew) {
        int score = (u.password != null ? 30 : 0) + (u.phone != null ? 30 : 0) + (u.email != null ? 20 : 0)
                + (u.identification != null ? 20 : 0);
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("token", token);
        o.addProperty("username", u.username);
        o.addProperty("nick", u.nick);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("avatar", u.avatar);
        o.addProperty("platform", u.platform);
        o.addProperty("hasPwd", u.password != null);
        o.addProperty("secureScore", Integer.toString(score));
        o.addProperty("sex", u.sex);
        o.addProperty("oversea", u.oversea);
        o.addProperty("gmAccount", u.gmAccount);
        o.addProperty("createNew", createNew);
        o.addProperty("setThirdCellphone", u.phone != null);
        if (u.identification != null) o.add("identification", GSON.toJsonTree(u.identification));
        JsonObject b = new JsonObject();
        b.addProperty("weiboBound", u.third.containsKey(2));
        b.addProperty("qqBound", u.third.containsKey(1));
        b.addProperty("wechatBound", u.third.containsKey(13));
        b.addProperty("taptapBound", u.third.containsKey(19));
        o.add("bindInfo", b);
        return o;
    }

    JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("nick", u.nick);
        o.addProperty("avatar", u.avatar);
        o.addProperty("sex", u.sex);
        o.addProperty("profile", u.profile);
        return o;
    }

    /**
     * The theme as u sees it, with its author and, for page > 0, that page of replies (10 a page;
     * only the author's when u chose so).
     */
    JsonObject theme(Theme t, User u, int page) {
        JsonObject o = new JsonObject();
        o.addProperty("themeId", t.themeId);
        o.addProperty("title", t.title);
        o.addProperty("content", t.content);
        o.add("author", profile(users.get(t.authorId)));
        o.addProperty("liked", t.likers.contains(u.userId));
        o.addProperty("saved", t.savers.contains(u.userId));
        o.addProperty("onlyAuthor", t.onlyAuthor.contains(u.userId));
        List<JsonObject> replies = new ArrayList<>();
        for (Reply r : t.replies) {
            if (t.onlyAuthor.contains(u.userId) && r.userId() != t.authorId) continue;
            JsonObject reply = new JsonObject();
            reply.add("author", profile(users.get(r.userId())));
            reply.addProperty("content", r.content());
            replies.add(reply);
        }
        if (page > 0) {
            o.add("replies", GSON.toJsonTree(replies.subList(Math.min(replies.size(), (page - 1) * 10),
                    Math.min(replies.size(), page * 10))));
        }
        return o;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
