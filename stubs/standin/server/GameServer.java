/*
 * Stand-in, not part of the product: a loopback HTTP stand-in for the game's own servers (the
 * account centre guc_new/do.php, the game world do.php, the manor server do.php and the notice
 * server noticeget.php), which cannot be had here. It reads each request as the client builds it
 * (app.protocol.ResponseRouter.buildRequestBody: m, a, p = Encryptor.encrypt(JSON), auth,
 * hf_sig_s, hf_sig_key; app.net.MultipartForm: p = plain Base64, with an "attach" file part),
 * dispatches on module/action/op and answers with the fields the client's handlers read, computed
 * from the request and from what it was told before (roles, buildings, coins, avatars, notices).
 *
 * Answered (module/action/op, request code): noticeget.php (10000); user/base getallmyroles (20),
 * syncLoginInsId (14), getMyUserBaseInfo (15), updateBaseInfo (567); giftbag/ios/receive (22);
 * manor/index (1000), refreshByDay (1109), friend (1029); manor/pet/allPet (1006, the seed
 * tables); villagecp/checkerror/myself (21); user/avatar (6000, multipart); cp/password (103);
 * manorcp/layout create/move/dismantle/uplevel/acceleration (1077-1079, 1087, 1089), a barrier's
 * dismantle and dismantleconfirm (1082, 1083), uplevelconfirm (1088);
 * manorcp/produce (1081); manorcp/pet claim/feed/clearcd/movetobuild and
 * petKnapsack/buy (1076, 1085, 1074, 1086, 1069, 1075); villagecp/user expend (6010), manaFree
 * (1090), loginReward (6504); village/heartbeat/newmsg (2502); villagecp/pm usernewpm/newpm/send
 * (3522-3526); user/friend search/nearestNoMap/nearest/baseInfo/getMyFriendInvite/inviteFriend/
 * acceptFriend/rejectFriend/removeFriend/rejectAllAddFriend (517, 560, 566, 561, 572, 571,
 * 573, 574, 577, 578); villagecp/mission updateMission/finishMission (5000-5003);
 * villagecp/dailytarget create/update/getReward (1091, 1092, 1094); villagecp/reward
 * getmyreward/receive (8600, 8601); villagecp/trade getmytrade/sendtrade/gettradeaward/
 * refreshNPC/clearcd/getmytradeInvite/accepttrade (5500-5506). Any other call gets code 1 and a message naming it.
 *
 * Start it and point the client at it:
 *     GameServer server = new GameServer();
 *     server.start();          // a free loopback port
 *     server.pointClient();    // compat.io.HttpClient.setHost for every host the client names
 * or pass server.hostsSetting() as the system property compat.io.hosts before the client starts.
 */
package standin.server;

import app.crypto.Encryptor;
import app.platform.Md5;

import com.sun.net.httpserver.HttpExchange;

import compat.io.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    /** The hosts written in the client's code that this stand-in answers for. */
    public static final String[] CLIENT_HOSTS = {
        "mon91.game.example", "203.0.113.10", "mv.game.example", "notice.game.example",
        "notice.publisher.example", "10.0.0.172"
    };

    /** The player's values by index, as app.player.PlayerEntry reads them from "values". */
    public static final int DIAMONDS = 0;
    public static final int EXP = 1;
    public static final int FOOD = 2;
    public static final int GOLD = 3;
    /** The value the client's GameState.addMana adds to. */
    public static final int MANA = 5;
    /** Strength, which the village HUD regenerates up to the cap (value 19). */
    public static final int STRENGTH = 4;
    public static final int STRENGTH_CAP = 19;
    public static final int LEVEL = 9;
    /** The pet bag's size (app.player.PlayerEntry value 10). */
    public static final int BAG_CAPACITY = 10;
    /** The stuff (materials) bag's size (app.Inventory.isBagFull reads value 17). */
    public static final int STUFF_BAG = 17;
    public static final int VALUE_COUNT = 20;

    /** One game server of the server list, inside a world (wId). */
    public static class ServerEntry {
        public final int serverId;
        public final int worldId;
        public String name;
        /** 1 open, 2 recommended, 3 maintenance (as ServerSelectState reads it). */
        public int status;

        ServerEntry(int serverId, int worldId, String name, int status) {
            this.serverId = serverId;
            this.worldId = worldId;
            this.name = name;
            this.status = status;
        }
    }

    /** One building on a role's manor. */
    public static class Building {
        public final int id;
        public int configId;
        public int type;
        public int x;
        public int y;
        public int level = 1;
        /** When the running build, upgrade or crop is done (server seconds); 0 when nothing runs. */
        public int readyAt;
        public int influence;
        public int cropId;
        public boolean harvested;
        public boolean producing;
        public int settlementDate;
        public int settlementMoney;
        public int choice = -1;
        /**
         * Whether the player has confirmed the finished work (manorcp/layout/createconfirm,
         * uplevelconfirm, dismantleconfirm); a template whose StartLevel is 0 is placed
         * unconfirmed, as the client places it, and an upgrade or a clearing leaves it unconfirmed.
         */
        public boolean confirmed = true;
        public final List<Integer> petIds = new ArrayList<Integer>();

        Building(int id) {
            this.id = id;
        }
    }

    /** One pet a role owns. */
    public static class Pet {
        public final int myPetId;
        public final int petId;
        public int level = 1;
        public int exp;
        public int createTime;
        public int cdEndTime;
        public int cdIsRed;

        Pet(int myPetId, int petId) {
            this.myPetId = myPetId;
            this.petId = petId;
        }
    }

    /** A role: one account's player on one server. */
    public static class Role {
        public final int uid;
        public final String account;
        public final int serverId;
        public String name;
        public String avatar = "";
        public String area = "";
        public String nation = "";
        public int sex;
        public boolean hidden;
        public int createTime;
        /** Up to when the HUD's strength regeneration has credited (user/manaFree's opdate). */
        public int manaTime;
        public int lastLogin;
        /** The God of Wealth draws kept when the client's state was last built (its manor load, 1000): its draws count from there. */
        int caiShenFrom;
        public String auth;
        public String device = "";
        public String password = "";
        int loginRewardDay;
        public final int[] values = new int[VALUE_COUNT];
        public final Map<Integer, Building> buildings = new LinkedHashMap<Integer, Building>();
        public final Map<Integer, Pet> pets = new LinkedHashMap<Integer, Pet>();
        /** When the role last bought from the pet shop (server seconds, 0 before any; PetCalls). */
        int lastPetTrade;
        /** The player's own state of the seed tables ("myTech", "myBreed", ...), kept as sent. */
        public final JSONObject tables = new JSONObject();
        /** Reports of villagecp/checkerror/myself, oldest first. */
        public final List<JSONObject> errorReports = new ArrayList<JSONObject>();
        /** Where the player is (as the client sends it: degrees x 1e6), and its friends. */
        public int lat;
        public int lng;
        public final List<Integer> friends = new ArrayList<Integer>();
        public final List<Integer> finishedMissions = new ArrayList<Integer>();
        /** Players who asked to become this role's friend, oldest first. */
        public final List<Integer> invites = new ArrayList<Integer>();
        /** The caravan (villagecp/trade) and the invites of friends' caravans. */
        public final JSONObject trade = new JSONObject();
        public JSONArray tradeInvites = new JSONArray();
        /** Rewards waiting for the player (what the heartbeat's "reward" counts). */
        public final JSONArray rewards = new JSONArray();
        public byte[] avatarImage;
        public int avatarVersion;
        int nextBuildingId = 1;
        int nextPetId = 1;
        int nextRewardId = 1;
        /** The server day the role's day counts belong to (GameServer.newDay starts them again). */
        int countsDay;

        Role(int uid, String account, int serverId) {
            this.uid = uid;
            this.account = account;
            this.serverId = serverId;
        }

        /** The rows of one of the role's tables, an empty table made and kept at first use. */
        public JSONArray table(String name) throws JSONException {
            JSONArray rows = tables.optJSONArray(name);
            if (rows == null) {
                rows = new JSONArray();
                tables.put(name, rows);
            }
            return rows;
        }
    }

    /** A private message (from > 0) or a system message (from 0) to a role. */
    public static class Message {
        public final int from;
        public final int to;
        public final String text;
        public final int dateline;
        public boolean read;

        Message(int from, int to, String text, int dateline) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.dateline = dateline;
        }
    }

    /** One notice of noticeget.php. */
    public static class Notice {
        public final int id;
        public final int startTime;
        public final int endTime;
        /** Translations: mLang, mSubject, mImg, mLink. */
        public final JSONArray texts = new JSONArray();

        Notice(int id, int startTime, int endTime) {
            this.id = id;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * The calls of one part of the game, answered in a file of their own: answer returns null for a
     * call the part does not serve. Each keeps its state in the role (values, tables).
     */
    public interface Calls {
        JSONObject answer(GameServer server, Role role, String name, JSONObject p) throws JSONException;

        /** Adds the seed tables the part's screens read (manor/pet/allPet); none by default. */
        default void seed(JSONObject seed) throws JSONException {
        }
    }

    /** The arena (its challenges of the day go with the manor load). */
    private final BattleCalls battle = new BattleCalls();
    /** The parts asked in turn after the calls this file answers itself. */
    private final List<Calls> calls = new ArrayList<Calls>(Arrays.<Calls>asList(
            new TreasureCalls(),
            new TowerCalls(),
            new PetCalls(),
            battle,
            new SocialCalls(),
            new MenuCalls(),
            new MapCalls(),
            new VillageCalls(),
            new ArtifactCalls(),
            new BuildingCalls()
    ));

    private static final String SIG_SALT = "&SIG_SALT_PLACEHOLDER";

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, ServerEntry> servers = new LinkedHashMap<Integer, ServerEntry>();
    private final Map<Integer, String> worlds = new LinkedHashMap<Integer, String>();
    private final Map<Integer, Role> roles = new LinkedHashMap<Integer, Role>();
    private final Map<String, Role> byAuth = new HashMap<String, Role>();
    private final Map<String, JSONObject> doneRequests = new HashMap<String, JSONObject>();
    private final List<Notice> notices = new ArrayList<Notice>();
    private final List<Message> messages = new ArrayList<Message>();
    /** Broadcasts of villagecp/pm/newpm with fromuid -1: showType, message, dateline, endDateline, showCount. */
    private final List<JSONObject> broadcasts = new ArrayList<JSONObject>();
    private final List<String> callLog = new ArrayList<String>();
    private final List<String> dropped = new ArrayList<String>();
    private String dropCall;
    private int dropping;
    private final Map<String, String> giftBags = new HashMap<String, String>();
    /** What each gift bag (by package id, "*" for any) holds, in the reward text form. */
    private final Map<String, String> giftBagContents = new HashMap<String, String>();
    private final JSONObject seed = new JSONObject();
    private final int[] startValues = new int[VALUE_COUNT];
    private final Loopback http = new Loopback();
    private String address;
    private int nextUid = 100001;
    private int nextNoticeId = 1;
    private long clockOffset;
    private int minClientVersion = 0;
    private String downloadUrl = "";
    /** The optional "Forum" node of getallmyroles ({url, maxVersion}); none while maxVersion < 0. */
    private String forumUrl;
    private int forumMaxVersion = -1;
    private int maxFriends = 50;

    public GameServer() {
        worlds.put(1, "一区");
        servers.put(1, new ServerEntry(1, 1, "一服", 2));
        startValues[DIAMONDS] = 100;
        startValues[GOLD] = 5000;
        startValues[FOOD] = 100;
        startValues[LEVEL] = 1;
        startValues[BAG_CAPACITY] = 20;
        startValues[STUFF_BAG] = 20;
        startValues[STRENGTH_CAP] = 100;
        try {
            defaultSeed();
            for (Calls part : calls) {
                part.seed(seed);
            }
            String file = System.getProperty("standin.server.seed");
            if (file != null) {
                loadSeed(new File(file));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- start, stop, how the client reaches it ----

    /** Starts on a free loopback port and returns "127.0.0.1:port". */
    public synchronized String start() throws IOException {
        address = "127.0.0.1:" + http.start(this::serve);
        return address;
    }

    /** Stops without holding this lock, so a request still being served can finish. */
    public void stop() {
        http.stop();
    }

    public synchronized String getAddress() {
        return address;
    }

    /** The value for the system property compat.io.hosts that sends every client host here. */
    public synchronized String hostsSetting() {
        StringBuilder sb = new StringBuilder();
        for (String host : CLIENT_HOSTS) {
            sb.append(host).append('=').append(address).append(',');
        }
        return sb.append("*=").append(address).toString();
    }

    /** Points every host the client names at this server through compat.io.HttpClient. */
    public synchronized void pointClient() {
        for (String host : CLIENT_HOSTS) {
            HttpClient.setHost(host, address);
        }
        HttpClient.setHost("*", address);
    }

    // ---- what a test may set or read ----

    /** The server clock is the machine's clock plus this many seconds. */
    public synchronized void setClockOffset(long seconds) {
        clockOffset = seconds;
    }

    public synchronized int now() {
        return (int) (System.currentTimeMillis() / 1000L + clockOffset);
    }

    /** The server day of a time in seconds, in the device's zone as the client counts it. */
    static int day(int time) {
        return (time + app.platform.DateTime.getTimezoneOffsetHours() * 3600) / 86400;
    }

    /** The first second of a server day (as day counts them). */
    static int dayStart(int day) {
        return day * 86400 - app.platform.DateTime.getTimezoneOffsetHours() * 3600;
    }

    public synchronized void putServer(int serverId, int worldId, String name, int status) {
        servers.put(serverId, new ServerEntry(serverId, worldId, name, status));
    }

    /** Clients older than version are sent to downloadUrl (the forced-update page). */
    public synchronized void setMinClientVersion(int version, String url) {
        minClientVersion = version;
        downloadUrl = url;
    }

    /**
     * Sends getallmyroles' "Forum" node: the forum's address (null: this server's /forum) and the
     * version the client takes as its session version (GameSession.index; from 11 the HUD shows the
     * forum entry and the daily targets the VIP reward rows). maxVersion < 0 sends none again.
     */
    public synchronized void setForum(String url, int maxVersion) {
        forumUrl = url;
        forumMaxVersion = maxVersion;
    }

    /**
     * What the gift bag of a package id ("*" for any) holds, e.g. "diamond:50|gold:1000"; none at
     * first. While one is set, getallmyroles tells a device no bag went to yet that one waits
     * ("giftBag").
     */
    public synchronized void setGiftBag(String packageId, String reward) {
        giftBagContents.put(packageId, reward);
    }

    /** What a new role starts with, by value index (DIAMONDS, GOLD, ...). */
    public synchronized void setStartValue(int index, int value) {
        startValues[index] = value;
    }

    public synchronized void setMaxFriends(int max) {
        maxFriends = max;
    }

    /** Puts one seed table (a JSONObject or JSONArray) that manor/pet/allPet sends. */
    public synchronized void putSeed(String name, Object table) throws JSONException {
        seed.put(name, table);
    }

    /** Reads seed tables from a JSON file: one object whose keys are the table names. */
    public synchronized void loadSeed(File file) throws IOException, JSONException {
        JSONObject tables = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Iterator<?> keys = tables.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            seed.put(key, tables.get(key));
        }
    }

    public synchronized JSONObject seed() {
        return seed;
    }

    /** Adds a notice shown from startTime to endTime (server seconds); returns its mId. */
    public synchronized int addNotice(String lang, String subject, String image, String link, int startTime,
            int endTime) throws JSONException {
        Notice notice = new Notice(nextNoticeId++, startTime, endTime);
        notice.texts.put(new JSONObject().put("mLang", lang).put("mSubject", subject).put("mImg", image)
                .put("mLink", link));
        notices.add(notice);
        return notice.id;
    }

    public synchronized List<Message> messages() {
        return new ArrayList<Message>(messages);
    }

    public synchronized Role role(int uid) {
        return roles.get(uid);
    }

    public synchronized List<Role> roles() {
        return new ArrayList<Role>(roles.values());
    }

    /** The calls answered so far ("module/action/op"), in order; notices are "noticeget.php". */
    public synchronized List<String> callLog() {
        return new ArrayList<String>(callLog);
    }

    /** How many times a call ("module/action/op") was answered. */
    public synchronized int callCount(String name) {
        int count = 0;
        for (String call : callLog) {
            if (call.equals(name)) {
                count++;
            }
        }
        return count;
    }

    /** The next count requests of the call ("module/action/op") fail: HTTP 503, no reply. */
    public synchronized void dropNext(String call, int count) {
        dropCall = call;
        dropping = count;
    }

    /** The requests lost so far by dropNext. */
    public synchronized List<String> dropped() {
        return new ArrayList<String>(dropped);
    }

    /** Ends the role's login on the server (its token no longer works), as an expired session. */
    public synchronized void endLogin(int uid) {
        Role role = roles.get(uid);
        if (role != null && role.auth != null) {
            byAuth.remove(role.auth);
            role.auth = null;
        }
    }

    /** The gift bags given out: package id + device -> "serverId:uid". */
    public synchronized Map<String, String> giftBags() {
        return new HashMap<String, String>(giftBags);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/avatar/")) {
                byte[] image = avatarFile(path.substring("/avatar/".length()));
                if (image == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                Loopback.send(exchange, "image/png", image);
                return;
            }
            byte[] body = Loopback.readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Call call;
            if (type != null && type.startsWith("multipart/form-data")) {
                call = Call.fromMultipart(body, type);
            } else {
                call = Call.fromForm(new String(body, StandardCharsets.UTF_8), exchange.getRequestURI().getRawQuery());
            }
            call.path = path;
            JSONObject answer;
            synchronized (this) {
                String name = call.module() + "/" + call.action() + "/" + call.op();
                if (dropping > 0 && name.equals(dropCall)) {
                    // A failed exchange (503, no reply): nothing is applied. Not a closed
                    // connection, which Java's HTTP client would silently send again.
                    dropping--;
                    dropped.add(name);
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
                answer = answer(call);
            }
            Loopback.send(exchange, "application/json; charset=UTF-8", answer.toString());
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private synchronized byte[] avatarFile(String name) {
        int dot = name.indexOf('.');
        try {
            Role role = roles.get(Integer.parseInt(dot < 0 ? name : name.substring(0, dot)));
            return role == null ? null : role.avatarImage;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One request as read off the wire. */
    static final class Call {
        String path;
        final Map<String, String> fields = new HashMap<String, String>();
        JSONObject params = new JSONObject();
        byte[] file;
        String fileName;
        boolean plainPayload;

        String module() {
            return fields.get("m");
        }

        String action() {
            return fields.get("a");
        }

        String op() {
            return params.optString("op", "");
        }

        static Call fromForm(String body, String query) throws JSONException {
            Call call = new Call();
            // The client sends the Base64 payload unescaped, so '+' is kept as it is.
            call.fields.putAll(Loopback.form(query, body, Call::unescape));
            call.readPayload();
            return call;
        }

        static Call fromMultipart(byte[] body, String type) throws JSONException {
            Call call = new Call();
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String[] parts = text.split("-*" + java.util.regex.Pattern.quote(boundary.replaceAll("^-+", "")) + "(--)?");
            for (String part : parts) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                if (fileName != null) {
                    call.file = content.getBytes(StandardCharsets.ISO_8859_1);
                    call.fileName = fileName;
                } else if (name != null) {
                    call.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            call.plainPayload = true;
            call.readPayload();
            return call;
        }

        private static String attribute(String head, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static String unescape(String value) {
            if (value.indexOf('%') < 0) {
                return value;
            }
            try {
                return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                return value;
            }
        }

        /** False when p was sent but could not be read. */
        boolean payloadRead = true;

        /** p is JSON, encrypted (game calls), plain Base64 (uploads) or plain JSON. */
        private void readPayload() {
            String p = fields.get("p");
            if (p == null || p.length() == 0) {
                return;
            }
            try {
                decodePayload(p);
            } catch (JSONException e) {
                payloadRead = false;
            } catch (IllegalArgumentException e) {
                payloadRead = false;
            }
        }

        private void decodePayload(String p) throws JSONException {
            if (p.startsWith("{")) {
                params = new JSONObject(p);
                return;
            }
            byte[] first = plainPayload ? Base64.getDecoder().decode(p.replaceAll("\\s", ""))
                    : Encryptor.decrypt(p.getBytes(StandardCharsets.US_ASCII));
            String json = new String(first, StandardCharsets.UTF_8).trim();
            if (!json.startsWith("{")) {
                // The other of the two encodings.
                byte[] second = plainPayload ? Encryptor.decrypt(p.getBytes(StandardCharsets.US_ASCII))
                        : Base64.getDecoder().decode(p.replaceAll("\\s", ""));
                json = new String(second, StandardCharsets.UTF_8).trim();
            }
            params = new JSONObject(json);
        }
    }

    // ---- dispatch ----

    private JSONObject answer(Call call) throws JSONException {
        if (call.path.endsWith("noticeget.php")) {
            callLog.add("noticeget.php");
            // The notice request's fields come in p or, where p is absent, as form fields.
            JSONObject p = call.params;
            if (!p.has("start") && call.fields.containsKey("start")) {
                p.put("start", call.fields.get("start"));
            }
            return notices(p);
        }
        if (call.module() == null || call.action() == null || !call.payloadRead) {
            return fail(-4, "缺少参数");
        }
        String sigS = call.fields.get("hf_sig_s");
        String sigKey = call.fields.get("hf_sig_key");
        if (sigS != null
                && !Md5.md5Hex("&hf_sig_s=" + sigS + SIG_SALT).equals(sigKey)) {
            return fail(-3, "请求签名错误");
        }
        String name = call.module() + "/" + call.action() + "/" + call.op();
        callLog.add(name);
        // A request sent again after a lost reply (same rid) gets the first reply; nothing is
        // applied twice.
        String rid = call.params.optString("rid", "");
        if (rid.length() > 0 && doneRequests.containsKey(rid)) {
            return doneRequests.get(rid);
        }
        JSONObject answer;
        if (name.equals("user/base/getallmyroles")) {
            answer = allMyRoles(call.params);
        } else if (name.equals("user/base/syncLoginInsId")) {
            answer = syncLogin(call.params);
        } else if (name.equals("giftbag/ios/receive")) {
            answer = giftBag(call.params);
        } else {
            Role role = byAuth.get(call.fields.get("auth"));
            if (role == null) {
                return fail(-1, "登录已失效");
            }
            if (call.params.has("uid") && call.params.optInt("uid", -1) != role.uid) {
                return fail(-1, "用户不符");
            }
            answer = game(role, name, call);
        }
        answer.put("serverTime", now());
        if (rid.length() > 0) {
            doneRequests.put(rid, answer);
        }
        return answer;
    }

    private JSONObject game(Role role, String name, Call call) throws JSONException {
        JSONObject p = call.params;
        newDay(role);
        if (name.equals("user/base/getMyUserBaseInfo")) {
            JSONObject answer = ok();
            answer.put("userBase", userBase(role));
            answer.put("friends", friendList(role));
            answer.put("FriendsSeed", new JSONObject().put("MaxNum", maxFriends));
            return answer;
        }
        if (name.equals("manor/index/")) {
            role.caiShenFrom = role.table("myCaiShen").length();
        }
        if (name.equals("manor/index/") || name.equals("manor/index/refreshByDay")) {
            return manorIndex(role, p);
        }
        if (name.equals("manor/index/friend")) {
            return visit(role, p);
        }
        // The pets' fusion (manorcp/pet/strengthen, 1086) and addPetsOnce (1110) are PetCalls'.
        if ((name.startsWith("manorcp/pet/") && !name.equals("manorcp/pet/strengthen")
                && !name.equals("manorcp/pet/addPetsOnce"))
                || name.startsWith("manorcp/petKnapsack/")) {
            return pet(role, call.action() + "/" + call.op(), p);
        }
        if (name.equals("manor/pet/allPet")) {
            JSONObject answer = ok();
            Iterator<?> keys = seed.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                answer.put(key, seed.get(key));
            }
            return answer;
        }
        if (name.equals("villagecp/checkerror/myself")) {
            return checkError(role, p);
        }
        if (name.equals("user/base/updateBaseInfo")) {
            return updateBaseInfo(role, p);
        }
        if (call.module().equals("user") && call.action().equals("avatar")) {
            return avatar(role, call);
        }
        if (name.startsWith("manorcp/layout/")) {
            return layout(role, call.op(), p);
        }
        if (name.startsWith("manorcp/produce/")) {
            return produce(role, p);
        }
        if (name.equals("villagecp/user/expend")) {
            return expend(role, p);
        }
        if (name.equals("villagecp/user/monBall")) {
            return monBall(role, p);
        }
        if (name.equals("villagecp/user/manaFree")) {
            int income = p.optInt("income", 0);
            if (income < 0) {
                return fail(-2, "数据错误");
            }
            // Strength grows up to its cap; opdate is the time the client has credited up to.
            role.values[STRENGTH] = Math.max(role.values[STRENGTH],
                    Math.min(role.values[STRENGTH] + income, role.values[STRENGTH_CAP]));
            role.manaTime = Math.min(p.optInt("opdate", role.manaTime), now());
            return ok().put("userBase", userBase(role));
        }
        if (name.equals("villagecp/user/loginReward")) {
            // Once a day (server days); the reward is the seed's "LoginReward" row of the
            // days since the role was made, as the client counts them (PriceStore.findTodayEntry):
            // none past the last row.
            int day = day(now());
            if (role.loginRewardDay == day) {
                return fail(1, "今天的奖励已经领取过了。");
            }
            role.loginRewardDay = day;
            int days = day - day(role.createTime);
            JSONArray rows = seed.optJSONArray("LoginReward");
            if (rows != null && days < rows.length()) {
                grant(role, rows.optJSONObject(days));
            }
            return ok().put("userBase", userBase(role)).put("loginDays", days + 1);
        }
        if (name.equals("village/heartbeat/newmsg")) {
            return ok().put("newPM", unread(role, -2)).put("reward", role.rewards.length());
        }
        if (name.equals("villagecp/reward/getmyreward")) {
            return ok().put("myReward", role.rewards);
        }
        if (name.equals("villagecp/reward/receive")) {
            return receiveReward(role, p.optInt("id", -1));
        }
        if (name.equals("villagecp/mission/updateMission")) {
            JSONObject update = p.optJSONObject("myMission");
            JSONObject mine = role.tables.optJSONObject("myMission");
            if (mine == null) {
                mine = new JSONObject();
                role.tables.put("myMission", mine);
            }
            if (update != null) {
                Iterator<?> keys = update.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (!role.finishedMissions.contains(parseInt(key))) {
                        mine.put(key, update.get(key));
                    }
                }
            }
            return ok();
        }
        if (name.equals("villagecp/mission/finishMission")) {
            int mid = p.optInt("mid", -1);
            if (role.finishedMissions.contains(mid)) {
                return fail(1, "任务已经完成了");
            }
            role.finishedMissions.add(mid);
            JSONObject mine = role.tables.optJSONObject("myMission");
            if (mine != null) {
                mine.remove(String.valueOf(mid));
            }
            if (p.has("enable")) {
                role.tables.put("myFeatures", role.tables.optString("myFeatures", "")
                        + (role.tables.optString("myFeatures", "").length() > 0 ? "," : "") + p.optString("enable"));
            }
            grant(role, p.optJSONObject("reward"));
            return ok().put("userBase", userBase(role));
        }
        if (name.equals("cp/password/")) {
            // The role's own game password; empty until first set.
            if (role.password.length() > 0 && !role.password.equals(p.optString("password", ""))) {
                return fail(1, "原密码错误。");
            }
            String first = p.optString("newpasswd1", "");
            if (first.length() < 6 || !first.equals(p.optString("newpasswd2", ""))) {
                return fail(1, "两次输入的新密码不一致或太短。");
            }
            role.password = first;
            return ok().put("message", "密码修改成功。");
        }
        if (name.startsWith("villagecp/dailytarget/")) {
            return dailyTarget(role, call.op(), p);
        }
        if (name.startsWith("villagecp/trade/")) {
            return trade(role, call.op(), p);
        }
        if (name.startsWith("user/friend/")) {
            return friend(role, call.op(), p);
        }
        if (name.startsWith("villagecp/pm/")) {
            return pm(role, call.op(), p);
        }
        for (Calls part : calls) {
            JSONObject answer = part.answer(this, role, name, p);
            if (answer != null) {
                return answer;
            }
        }
        // Not served by this stand-in: a message, not a forced re-login.
        return fail(1, "测试服务器不支持 " + name);
    }

    // ---- account centre: roles, gift bags, game login ----

    private static String account(JSONObject p) {
        return p.optString("bp", "") + ":" + p.optString("bpaccount", "");
    }

    private JSONObject allMyRoles(JSONObject p) throws JSONException {
        if (p.optString("bpaccount", "").length() == 0) {
            return fail(2, "请先登录");
        }
        JSONObject answer = ok();
        if (p.optInt("clientver", 0) < minClientVersion) {
            answer.put("clientVerMin", minClientVersion);
            answer.put("download", downloadUrl);
            return answer;
        }
        answer.put("clientVerMin", minClientVersion);
        if (forumMaxVersion >= 0) {
            answer.put("Forum", new JSONObject().put("url", forumUrl != null ? forumUrl : address + "/forum")
                    .put("maxVersion", forumMaxVersion));
        }
        JSONArray worldList = new JSONArray();
        for (Map.Entry<Integer, String> world : worlds.entrySet()) {
            worldList.put(new JSONObject().put("wId", world.getKey()).put("name", world.getValue())
                    .put("url", address + "/w" + world.getKey()).put("status", 1));
        }
        answer.put("world", worldList);
        JSONObject serverMap = new JSONObject();
        for (ServerEntry entry : servers.values()) {
            serverMap.put(String.valueOf(entry.serverId), new JSONObject().put("serverId", entry.serverId)
                    .put("name", entry.name).put("url", address + "/s" + entry.serverId)
                    .put("status", entry.status).put("wId", entry.worldId));
        }
        answer.put("servers", serverMap);
        String account = account(p);
        JSONArray mine = new JSONArray();
        for (Role role : roles.values()) {
            if (role.account.equals(account)) {
                mine.put(new JSONObject().put("uId", role.uid).put("uName", role.name).put("uAvatar", role.avatar)
                        .put("serverId", role.serverId).put("level", role.values[LEVEL])
                        .put("lastLogin", role.lastLogin));
            }
        }
        answer.put("myRoles", mine);
        // A gift bag waits for the device while one is set (setGiftBag) and none went from it yet.
        String device = "/" + p.optString("dId", "");
        boolean given = false;
        for (String key : giftBags.keySet()) {
            given = given || key.endsWith(device);
        }
        if (!giftBagContents.isEmpty() && !given) {
            answer.put("giftBag", new JSONObject().put("dId", p.optString("dId", "")));
        }
        return answer;
    }

    private Role findRole(String account, int serverId) {
        for (Role role : roles.values()) {
            if (role.account.equals(account) && role.serverId == serverId) {
                return role;
            }
        }
        return null;
    }

    private JSONObject syncLogin(JSONObject p) throws JSONException {
        // Refusals come with a negative code: the client's login scene (SyncResponseHandler) takes
        // any code >= 0 as a synced role and shows the message of a negative one.
        if (p.optString("bpaccount", "").length() == 0) {
            return fail(-2, "请先登录");
        }
        int serverId = p.optInt("sid", 0);
        ServerEntry entry = servers.get(serverId);
        if (entry == null) {
            return fail(-3, "服务器不存在");
        }
        if (entry.status == 3) {
            return fail(-4, "该服务器正在维护中。");
        }
        String account = account(p);
        Role role = findRole(account, serverId);
        if (role == null) {
            role = new Role(nextUid++, account, serverId);
            role.name = "玩家" + role.uid;
            role.createTime = now();
            role.manaTime = role.createTime;
            role.countsDay = day(role.createTime);
            System.arraycopy(startValues, 0, role.values, 0, VALUE_COUNT);
            // The level rush (the HUD's entry 27 and its page) runs for the role's first week.
            JSONObject week = new JSONObject().put("start", role.createTime).put("end", role.createTime + 7 * 86400);
            role.tables.put("activityTime", new JSONObject().put("build", week).put("rush", week));
            roles.put(role.uid, role);
        }
        if (role.auth != null) {
            byAuth.remove(role.auth);
        }
        role.auth = newToken();
        role.device = p.optString("dId", "");
        role.lastLogin = now();
        byAuth.put(role.auth, role);
        JSONObject answer = ok();
        answer.put("auth", role.auth);
        answer.put("userBase", new JSONObject().put("uId", role.uid).put("serverId", String.valueOf(role.serverId)));
        return answer;
    }

    private JSONObject giftBag(JSONObject p) throws JSONException {
        Role role = roles.get(p.optInt("uid", 0));
        if (role == null || role.serverId != p.optInt("sid", -1)) {
            return fail(1, "未建角色");
        }
        String key = p.optString("iosbId", "") + "/" + p.optString("dId", "");
        if (giftBags.containsKey(key)) {
            return fail(1, "礼包已经分配过了。");
        }
        String contents = giftBagContents.get(p.optString("iosbId", ""));
        if (contents == null) {
            contents = giftBagContents.get("*");
        }
        // None for the package: nothing is given (a negative code, which the client's
        // SceneReturnHandler takes as a failure: the popup stays).
        if (contents == null) {
            return fail(-2, "没有礼包。");
        }
        giftBags.put(key, role.serverId + ":" + role.uid);
        int rewardId = role.nextRewardId++;
        role.rewards.put(new JSONObject().put("id", rewardId).put("reward", contents).put("desc", "礼包")
                .put("dateline", now()));
        messages.add(new Message(0, role.uid, "礼包已分配到您的角色，请在“奖励”界面领取。", now()));
        JSONObject answer = ok();
        answer.put("message", "礼包已分配给“" + role.name + "”，进入游戏后在“奖励”界面领取。");
        return answer;
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    // ---- game login: user base, manor, seed, error report, profile ----

    JSONObject userBase(Role role) throws JSONException {
        JSONObject base = new JSONObject();
        base.put("uId", role.uid);
        base.put("uName", role.name);
        base.put("uAvatar", role.avatar);
        base.put("serverId", String.valueOf(role.serverId));
        base.put("area", role.area);
        base.put("nation", role.nation);
        base.put("sex", role.sex);
        base.put("level", role.values[LEVEL]);
        base.put("createTime", role.createTime);
        base.put("manaTime", role.manaTime);
        base.put("lastLogin", role.lastLogin);
        base.put("online", 1);
        base.put("hidden", role.hidden ? 1 : 0);
        JSONArray values = new JSONArray();
        for (int value : role.values) {
            values.put(value);
        }
        base.put("values", values);
        return base;
    }

    private JSONObject manorIndex(Role role, JSONObject p) throws JSONException {
        if (p.has("uName") && role.name.startsWith("玩家") && p.optString("uName", "").length() > 0) {
            role.name = p.optString("uName");
        }
        if (p.has("uAvatar") && p.optString("uAvatar", "").length() > 0 && role.avatarImage == null) {
            role.avatar = p.optString("uAvatar");
        }
        JSONObject answer = ok();
        answer.put("SeedVersion", seedVersion());
        answer.put("userBase", userBase(role));
        answer.put("mybuildings", buildings(role));
        answer.put("mypet", pets(role));
        // The pet shop's last adoption (tradepet/buyPet 1096), which its wait counts from.
        answer.put("lastPetTrade", role.lastPetTrade);
        // Each VIP tier's reward flag ('1' unclaimed, '0' claimed), kept by MenuCalls.
        answer.put("myVipReward", MenuCalls.myVipReward(this, role));
        // The server day the role last claimed the login reward (loginReward, 6504).
        answer.put("loginRewardDay", role.loginRewardDay);
        // The arena's challenges of the day (the daily target "arena" counts them).
        answer.put("arenaTimes", battle.dayTimes(this, role));
        // The missions the role finished (app.quest QuestManager.loadMissions restores them).
        answer.put("myFinishMission", new JSONArray(role.finishedMissions));
        // Every role has its radar (level 1 to begin with): the geo map reads its level rule.
        VillageCalls.radarState(role);
        Iterator<?> keys = role.tables.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            answer.put(key, role.tables.get(key));
        }
        return answer;
    }

    /** Changes whenever the seed tables change, so the client fetches them again. */
    String seedVersion() {
        String text = seed.toString();
        return Md5.md5Hex(text).substring(0, 8);
    }

    private JSONArray buildings(Role role) throws JSONException {
        JSONArray list = new JSONArray();
        for (Building b : role.buildings.values()) {
            list.put(building(b));
        }
        return list;
    }

    private JSONObject building(Building b) throws JSONException {
        JSONObject node = new JSONObject();
        node.put("mybId", b.id);
        node.put("b", b.configId);
        node.put("bType", b.type);
        node.put("c", b.x + "," + b.y);
        node.put("level", b.level);
        // What MapObject.loadFrom reads: a building whose build the player confirmed and whose
        // upgrade is done (a crop's time is its ripening, not a build) is confirmed (bit 1 of
        // isConfirm); cropRipeTime is when the running build, upgrade or crop is done.
        node.put("isConfirm", b.cropId > 0 || b.confirmed && b.readyAt <= now() ? 1 : 0);
        node.put("cropRipeTime", b.readyAt);
        node.put("totalInfluRatio", b.influence);
        StringBuilder ids = new StringBuilder();
        for (int id : b.petIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        node.put("petIds", ids.toString());
        node.put("settlementMoney", b.settlementMoney);
        node.put("settlementDate", b.settlementDate);
        if (b.cropId > 0) {
            node.put("cropId", b.cropId);
            node.put("isHarvest", b.harvested ? 1 : 0);
        }
        // Until the player confirms it, the client shows a building at the stage before (stage 0
        // to be built, the old stage during an upgrade: app.state.walk.UpgradeTask) and steps it
        // up when confirmed.
        if (!b.confirmed) {
            node.put("level", b.level - 1);
        }
        return node;
    }

    private JSONArray pets(Role role) throws JSONException {
        JSONArray list = new JSONArray();
        for (Pet pet : role.pets.values()) {
            list.put(petNode(role, pet));
        }
        return list;
    }

    /**
     * The client's report of what it found wrong in its own state: pets missing from buildings
     * ("lossPetInBuilding": building id -> "petId,petId") or formations, overlapping buildings. The
     * report is kept, and pets the role does not own are taken out of its buildings.
     */
    private JSONObject checkError(Role role, JSONObject p) throws JSONException {
        JSONObject data = p.optJSONObject("data");
        if (data == null) {
            return ok();
        }
        role.errorReports.add(data);
        JSONObject lost = data.optJSONObject("lossPetInBuilding");
        if (lost != null) {
            Iterator<?> keys = lost.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Building b = role.buildings.get(parseInt(key));
                if (b == null) {
                    continue;
                }
                for (String id : lost.optString(key, "").split(",")) {
                    int petId = parseInt(id.trim());
                    if (!role.pets.containsKey(petId)) {
                        b.petIds.remove(Integer.valueOf(petId));
                    }
                }
            }
        }
        return ok();
    }

    /** user/base/updateBaseInfo (567): name (unique on the server), nation, hidden flag. */
    private JSONObject updateBaseInfo(Role role, JSONObject p) throws JSONException {
        if (!p.has("uName")) {
            return updateOtherInfo(role, p);
        }
        String name = p.optString("uName", role.name).trim();
        if (name.length() == 0) {
            return fail(1, "名字不能为空。");
        }
        if (name.length() > 12) {
            return fail(1, "名字太长了。");
        }
        for (Role other : roles.values()) {
            if (other != role && other.serverId == role.serverId && name.equals(other.name)) {
                return fail(1, "这个名字已经有人用了。");
            }
        }
        role.name = name;
        if (p.has("nation")) {
            role.nation = p.optString("nation");
            role.area = role.nation;
        }
        if (p.has("isHide")) {
            role.hidden = p.optInt("isHide", 0) != 0;
        }
        if (p.has("sex")) {
            role.sex = p.optInt("sex", role.sex);
        }
        if (p.has("lat") && p.has("lng")) {
            role.lat = p.optInt("lat", role.lat);
            role.lng = p.optInt("lng", role.lng);
        }
        if (p.has("level")) {
            role.values[LEVEL] = Math.max(role.values[LEVEL], p.optInt("level", 0));
        }
        JSONObject answer = ok();
        answer.put("userBase", userBase(role));
        return answer;
    }

    /** updateBaseInfo without a name: the location, sex or hidden flag alone. */
    private JSONObject updateOtherInfo(Role role, JSONObject p) throws JSONException {
        if (p.has("isHide")) {
            role.hidden = p.optInt("isHide", 0) != 0;
        }
        if (p.has("sex")) {
            role.sex = p.optInt("sex", role.sex);
        }
        if (p.has("lat") && p.has("lng")) {
            role.lat = p.optInt("lat", role.lat);
            role.lng = p.optInt("lng", role.lng);
        }
        return ok().put("userBase", userBase(role));
    }

    /** user/avatar (6000): the uploaded picture becomes the role's avatar, served under /avatar/. */
    private JSONObject avatar(Role role, Call call) throws JSONException {
        if (call.file == null || call.file.length == 0) {
            return fail(-5, "头像上传失败");
        }
        role.avatarImage = call.file;
        role.avatarVersion++;
        role.avatar = "http://" + address + "/avatar/" + role.uid + ".png?v=" + role.avatarVersion;
        JSONObject answer = ok();
        answer.put("uAvatar", role.avatar);
        return answer;
    }

    // ---- the world: layout and produce ----

    /** A building template of the seed's five building tables (rows with Id), or null. */
    JSONObject template(int configId) {
        for (String table : new String[] { "custombuild", "habitats", "buildings", "farms", "ornamental" }) {
            JSONArray rows = seed.optJSONArray(table);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null && row.optInt("Id", -1) == configId) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Takes gold and diamonds; false (and nothing taken) when the role has too little. */
    static boolean pay(Role role, int gold, int diamonds) {
        if (gold < 0 || diamonds < 0 || role.values[GOLD] < gold || role.values[DIAMONDS] < diamonds) {
            return false;
        }
        role.values[GOLD] -= gold;
        role.values[DIAMONDS] -= diamonds;
        return true;
    }

    private static int[] coordinate(JSONObject p) {
        String[] parts = p.optString("coordinate", "").split(",");
        if (parts.length != 2) {
            return null;
        }
        return new int[] { parseInt(parts[0].trim()), parseInt(parts[1].trim()) };
    }

    private boolean occupied(Role role, int x, int y, Building except) {
        for (Building b : role.buildings.values()) {
            if (b != except && b.x == x && b.y == y) {
                return true;
            }
        }
        return false;
    }

    /** The influence ratios the client sends for its neighbours: building id -> ratio. */
    private static void applyInfluence(Role role, JSONObject p) {
        Object influence = p.opt("influmybuilding");
        if (influence instanceof JSONObject) {
            JSONObject map = (JSONObject) influence;
            Iterator<?> keys = map.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Building b = role.buildings.get(parseInt(key));
                if (b != null) {
                    b.influence = map.optInt(key, b.influence);
                }
            }
        }
    }

    private JSONObject layout(Role role, String op, JSONObject p) throws JSONException {
        int now = now();
        if (op.equals("create")) {
            int configId = p.optInt("id", -1);
            JSONObject row = template(configId);
            if (row == null) {
                return fail(-2, "没有这种建筑");
            }
            if (role.values[LEVEL] < row.optInt("Level", 0)) {
                return fail(-2, "等级不足");
            }
            int[] at = coordinate(p);
            if (at == null || occupied(role, at[0], at[1], null)) {
                return fail(-2, "这里不能建造");
            }
            if (!pay(role, row.optInt("Price", 0), row.optInt("FBPrice", 0))) {
                return fail(-2, "金币不足");
            }
            Building b = new Building(role.nextBuildingId++);
            b.configId = configId;
            b.type = p.optInt("bType", row.optInt("Kind", 0) + 1);
            b.x = at[0];
            b.y = at[1];
            b.influence = p.optInt("totalInfluRatio", 0);
            int buildTime = row.optInt("BuildTime", 0);
            b.readyAt = buildTime > 0 ? now + buildTime : 0;
            // A template of kind 1-3 that starts at stage 0 (StartLevel) is to be built: confirmed
            // by a tap once done (app.city.ManorScene places it so; kind 0's clearing is confirmed
            // by its own dismantleconfirm, kind 4 never).
            int kind = row.optInt("Kind", 0);
            b.confirmed = row.optInt("StartLevel", 0) != 0 || kind == 0 || kind == 4;
            role.buildings.put(b.id, b);
            applyInfluence(role, p);
            JSONObject answer = ok();
            JSONObject mine = building(b);
            mine.put("tempbuilding", p.optInt("tempbuilding", 0));
            answer.put("mybuilding", mine);
            answer.put("userBase", userBase(role));
            return answer;
        }
        Building b = role.buildings.get(p.optInt("id", -1));
        if (b == null) {
            return fail(-2, "建筑不存在");
        }
        if (op.equals("move")) {
            int[] at = coordinate(p);
            if (at == null || occupied(role, at[0], at[1], b)) {
                return fail(-2, "这里不能放置");
            }
            b.x = at[0];
            b.y = at[1];
            b.influence = p.optInt("totalInfluRatio", b.influence);
            applyInfluence(role, p);
            return ok().put("mybuilding", building(b));
        }
        if (op.equals("dismantle") && isBarrier(b)) {
            return clearBarrier(role, b, now);
        }
        if (op.equals("dismantle")) {
            // Nothing comes back, as on the client (CityAction).
            role.buildings.remove(b.id);
            applyInfluence(role, p);
            return ok().put("userBase", userBase(role));
        }
        if (op.equals("dismantleconfirm") || op.equals("uplevelconfirm")) {
            // The client times the work on its own clock, which runs within 120 s of this one (a
            // larger drift ends its session): work done by then counts as done.
            return confirmWork(role, b, op, Math.min(p.optInt("opdate", now), now) + 120);
        }
        if (op.equals("uplevel")) {
            JSONObject row = template(b.configId);
            int maxLevel = row == null ? 1 : row.optInt("MaxLevel", 1);
            if (b.level >= maxLevel) {
                return fail(-2, "已经是最高等级");
            }
            if (b.readyAt > now) {
                return fail(-2, "建筑还在施工中");
            }
            // The next stage's row of the template's Stage rows (clamped to the last, as
            // ObjectConfig.getStageAt; app.farm.PetItem): its gold, diamonds and build seconds.
            String[] stages = row.optString("Stage", "").split(";");
            String[] stage = stages[Math.min(b.level, stages.length - 1)].split(",");
            if (stage.length < 8) {
                return fail(-2, "已经是最高等级");
            }
            if (!pay(role, parseInt(stage[6]), parseInt(stage[7]))) {
                return fail(-2, "金币不足");
            }
            b.level++;
            // The client shows the old stage until the player confirms the upgrade (ManorScene
            // unconfirms the building it upgrades): manorcp/layout/uplevelconfirm.
            b.confirmed = false;
            int upTime = parseInt(stage[4]);
            b.readyAt = upTime > 0 ? now + upTime : 0;
            b.influence = p.optInt("totalInfluRatio", b.influence);
            return ok().put("mybuilding", building(b)).put("userBase", userBase(role));
        }
        if (op.equals("acceleration")) {
            int remaining = b.readyAt - now;
            if (remaining <= 0) {
                return ok().put("mybuilding", building(b));
            }
            int cost = speedUpCost("build", remaining);
            if (!pay(role, 0, cost)) {
                return fail(-2, "钻石不足");
            }
            b.readyAt = now;
            return ok().put("mybuilding", building(b)).put("userBase", userBase(role));
        }
        if (op.equals("createconfirm")) {
            // A finished build the player tapped (ManorApi.createLayoutConfirm, from BuildOrder,
            // UpgradeTask, ScriptedAction; opdate within the clock drift the client keeps): it is
            // confirmed and, as BuildOrder and UpgradeTask do (tryLevelUp(config.exp)), a kind 1 or
            // 2 building adds its template's StartLevel to the experience.
            if (b.confirmed || b.readyAt > Math.min(p.optInt("opdate", now), now + 120)) {
                return fail(-2, "建筑还没有建好");
            }
            b.confirmed = true;
            JSONObject row = template(b.configId);
            int kind = row == null ? -1 : row.optInt("Kind", 0);
            role.values[EXP] += kind == 1 || kind == 2 ? Math.max(0, row.optInt("StartLevel", 0)) : 0;
            return ok().put("mybuilding", building(b)).put("userBase", userBase(role));
        }
        return fail(1, "测试服务器不支持的操作 " + op);
    }

    /** A barrier (a template of Kind 0: app.farm.EmptyItem, cleared by app.state.walk.DismantleTask). */
    private boolean isBarrier(Building b) {
        JSONObject row = template(b.configId);
        return row != null && row.optInt("Kind", -1) == 0;
    }

    /**
     * manorcp/layout/dismantle (1082) of a barrier: DismantleTask's clearing, which the client
     * allows from the template's Level and charges its Price gold and FBPrice diamonds; the barrier
     * stays, unconfirmed, for BuildTime seconds.
     */
    private JSONObject clearBarrier(Role role, Building b, int now) throws JSONException {
        JSONObject row = template(b.configId);
        if (!b.confirmed) {
            return fail(-2, "正在清除");
        }
        if (role.values[LEVEL] < row.optInt("Level", 0)) {
            return fail(-2, "主角等级不足。");
        }
        if (!pay(role, row.optInt("Price", 0), row.optInt("FBPrice", 0))) {
            return fail(-2, "金币不足。");
        }
        b.confirmed = false;
        b.readyAt = now + Math.max(0, row.optInt("BuildTime", 0));
        return ok().put("mybuilding", building(b)).put("userBase", userBase(role));
    }

    /**
     * The player's tap on finished work: dismantleconfirm (1083, DismantleTask) takes away a
     * barrier whose clearing (or build) is done, uplevelconfirm (1088, UpgradeTask) confirms a
     * done upgrade; each adds the experience the client adds (tryLevelUp): a barrier its
     * template's StartLevel, an upgrade to stage 1 the same, to a later stage the sixth field of
     * the Stage row before (the client's getStageAt(stage - 2).frameB).
     */
    private JSONObject confirmWork(Role role, Building b, String op, int at) throws JSONException {
        JSONObject row = template(b.configId);
        boolean barrier = isBarrier(b);
        if (row == null || barrier != op.equals("dismantleconfirm") || b.readyAt > at || !barrier && b.confirmed) {
            return fail(-2, "还没有完成");
        }
        int exp = row.optInt("StartLevel", 0);
        if (barrier) {
            role.buildings.remove(b.id);
        } else {
            b.confirmed = true;
            if (b.level > 1) {
                String[] stages = row.optString("Stage", "").split(";");
                String[] stage = stages[Math.max(0, Math.min(b.level - 2, stages.length - 1))].split(",");
                exp = stage.length > 5 ? parseInt(stage[5]) : 0;
            }
        }
        role.values[EXP] += Math.max(0, exp);
        JSONObject answer = ok().put("userBase", userBase(role));
        return barrier ? answer : answer.put("mybuilding", building(b));
    }

    /**
     * Diamonds for skipping seconds of a timer: the seed's "SpeedUp" row of that name gives a
     * block length (Time) and the price per started block (FBPrice).
     */
    private int speedUpCost(String name, int seconds) {
        JSONObject table = seed.optJSONObject("SpeedUp");
        JSONObject row = table == null ? null : table.optJSONObject(name);
        int block = row == null ? 600 : Math.max(1, row.optInt("Time", 600));
        int price = row == null ? 1 : row.optInt("FBPrice", 1);
        return (seconds + block - 1) / block * price;
    }

    /** manorcp/produce (1081): each entry of "ops" is start, stop, settle, select, speedup or confirm. */
    private JSONObject produce(Role role, JSONObject p) throws JSONException {
        JSONArray ops = p.optJSONArray("ops");
        if (ops == null) {
            return fail(-4, "缺少 ops");
        }
        JSONArray done = new JSONArray();
        for (int i = 0; i < ops.length(); i++) {
            JSONObject op = ops.getJSONObject(i);
            Building b = role.buildings.get(op.optInt("mybId", -1));
            if (b == null) {
                return fail(-2, "建筑不存在");
            }
            String name = op.optString("op", "");
            int date = op.optInt("opdate", now());
            if (name.equals("start")) {
                b.producing = true;
                b.settlementDate = date;
            } else if (name.equals("stop")) {
                b.producing = false;
            } else if (name.equals("settle")) {
                // The collect: the money the pets earned up to the client's settlementDate, as
                // income counts it.
                int at = settlementDate(op);
                role.values[GOLD] += income(role, b, at);
                b.settlementMoney = 0;
                b.settlementDate = at;
            } else if (name.equals("select")) {
                int choice = op.optInt("cId", -1);
                JSONObject crop = crop(Math.max(0, choice));
                if (crop != null && !pay(role, crop.optInt("Price", 0), 0)) {
                    return fail(-2, "金币不足");
                }
                b.choice = choice;
                b.cropId = Math.max(0, choice);
                b.harvested = false;
                int grow = crop == null ? 0 : crop.optInt("GrowTime", 0);
                b.readyAt = grow > 0 ? date + grow : 0;
            } else if (name.equals("speedup")) {
                int remaining = b.readyAt - now();
                if (remaining > 0) {
                    if (!pay(role, 0, speedUpCost("produce", remaining))) {
                        return fail(-2, "钻石不足");
                    }
                    b.readyAt = now();
                }
            } else if (name.equals("confirm")) {
                JSONObject crop = crop(b.cropId);
                if (crop != null && !b.harvested && b.readyAt <= now()) {
                    role.values[GOLD] += crop.optInt("Yield", 0);
                    role.values[EXP] += crop.optInt("FarmPoint", 0);
                    b.harvested = true;
                }
            } else {
                return fail(1, "测试服务器不支持的操作 " + name);
            }
            done.put(building(b));
        }
        return ok().put("mybuildings", done).put("userBase", userBase(role));
    }

    /** A settlement's time: the client's settlementDate (else opdate), no later than now. */
    private int settlementDate(JSONObject p) {
        return Math.min(p.optInt("settlementDate", p.optInt("opdate", now())), now() + 120);
    }

    /**
     * What a pet building holds at the time at, as app.pet.PetStorage.calcIdleReward counts it:
     * the money kept at its last settlement plus what its pets earned since, each hour their
     * power and a started hour its share, for no more hours than fill the building, at most the
     * building's output (the third field of its Stage row). A pet's power is its template's Power
     * grown PetMoney LevelRate percent a level, taken at the StarRate percent of its star level
     * (PetCalls.extra starLevel, at least 1) and RepeatRate percent less for each other pet of
     * its template working in the role's buildings (down to 50 percent); the pets' sum grows by
     * the building's influence percent.
     */
    private int income(Role role, Building b, int at) throws JSONException {
        JSONObject figures = seed.optJSONObject("PetMoney");
        JSONObject row = template(b.configId);
        String[] stages = (row == null ? "" : row.optString("Stage", "")).split(";");
        String[] stage = stages[Math.max(0, Math.min(b.level - 1, stages.length - 1))].split(",");
        int output = stage.length > 2 ? parseInt(stage[2]) : 0;
        int power = 0;
        for (int id : b.petIds) {
            Pet pet = role.pets.get(id);
            JSONObject template = pet == null || figures == null ? null : PetCalls.template(seed.optJSONArray("pet"), pet.petId);
            if (template == null) {
                continue;
            }
            int star = Math.max(1, PetCalls.extra(role, id).optInt("starLevel", 1));
            int base = template.optInt("Power") * (figures.optInt("LevelRate") * pet.level + 100) / 100;
            base = base * figures.getJSONArray("StarRate").getInt(star) / 100;
            int same = 0;
            for (Building other : role.buildings.values()) {
                for (int otherId : other.petIds) {
                    Pet working = role.pets.get(otherId);
                    same += working != null && working.petId == pet.petId ? 1 : 0;
                }
            }
            power += base * Math.max(50, 100 - (Math.max(1, same) - 1) * figures.optInt("RepeatRate")) / 100;
        }
        int money = 0;
        if (power > 0) {
            power += power * b.influence / 100;
            int seconds = Math.min(at - b.settlementDate, (output + power - 1) / power * 3600);
            money = seconds / 3600 * power + seconds % 3600 * power / 3600;
        }
        return Math.max(0, Math.min(output, money + b.settlementMoney));
    }

    private JSONObject crop(int id) {
        JSONArray rows = seed.optJSONArray("crops");
        if (rows == null || id <= 0) {
            return null;
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optInt("Id", -1) == id) {
                return row;
            }
        }
        return null;
    }

    /** villagecp/user/expend (6010): the client spends gold (Amt) and diamonds (FBAmt) for a reason. */
    private JSONObject expend(Role role, JSONObject p) throws JSONException {
        if (!pay(role, p.optInt("Amt", 0), p.optInt("FBAmt", 0))) {
            return fail(-2, "余额不足");
        }
        return ok().put("userBase", userBase(role));
    }

    /**
     * villagecp/user/monBall (6502): the spirit-ball shop (app.village8.SpiritBallPurchase) sells
     * income balls for FBAmt diamonds, one of the offers of the seed's "LifeSkill" rows ({num,
     * FBPrice}, the shop's list as app.GameState reads it), to a role that has the diamonds.
     */
    private JSONObject monBall(Role role, JSONObject p) throws JSONException {
        int num = p.optInt("income", 0);
        int price = p.optInt("FBAmt", -1);
        JSONArray offers = seed.optJSONArray("LifeSkill");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject offer = offers.optJSONObject(i);
            if (offer != null && offer.optInt("num") == num && offer.optInt("FBPrice") == price) {
                if (!pay(role, 0, price)) {
                    return fail(-2, "钻石不足");
                }
                role.values[MANA] += num;
                return ok().put("userBase", userBase(role));
            }
        }
        return fail(-2, "没有这种精灵球");
    }

    /** manor/index/friend (1029): another role's manor as its owner left it. */
    private JSONObject visit(Role role, JSONObject p) throws JSONException {
        Role owner = roles.get(p.optInt("ownerid", -1));
        if (owner == null || !String.valueOf(owner.serverId).equals(p.optString("ownersid", ""))) {
            return fail(1, "该玩家不存在");
        }
        JSONObject answer = ok();
        answer.put("userBase", userBase(owner));
        answer.put("mybuildings", buildings(owner));
        answer.put("mypet", pets(owner));
        if (owner.tables.has("myWorship")) {
            answer.put("myWorship", owner.tables.get("myWorship"));
        }
        return answer;
    }

    /** A price of the seed's "Prices" table (gold under name, diamonds under name + "FB"). */
    int price(String name, int otherwise) {
        JSONObject table = seed.optJSONObject("Prices");
        return table == null ? otherwise : table.optInt(name, otherwise);
    }

    private static List<Integer> idList(String text) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String part : text.split(",")) {
            if (part.trim().length() > 0) {
                ids.add(parseInt(part.trim()));
            }
        }
        return ids;
    }

    /**
     * Settlement fields sent along with pet moves: the building keeps what its pets earned up to
     * then (income), as the client keeps it, until the collect pays it. The client settles
     * whenever it sends settlementDate; settlementMoney is left out when it is 0 (a feed, a fusion).
     */
    void settle(Role role, Building b, JSONObject p) throws JSONException {
        if (b != null && p.has("settlementDate")) {
            int at = settlementDate(p);
            b.settlementMoney = income(role, b, at);
            b.settlementDate = at;
        }
    }

    /** manorcp/pet/... and manorcp/petKnapsack/buy: the role's pets. */
    private JSONObject pet(Role role, String op, JSONObject p) throws JSONException {
        int now = now();
        if (op.equals("petKnapsack/buy")) {
            int slots = role.values[BAG_CAPACITY];
            int cost = price("PetKnapsackFB", 10);
            if (!pay(role, 0, cost)) {
                return fail(-2, "钻石不足");
            }
            role.values[BAG_CAPACITY] = slots + 1;
            return ok().put("userBase", userBase(role));
        }
        Pet pet = role.pets.get(p.optInt("id", -1));
        if (op.equals("pet/claim")) {
            // A temporary pet of the role (PetCalls.extra pStatusTemp 1, kept PetSetting TempTime
            // seconds from its dateline) becomes the player's own for TempCost diamonds, when the
            // bag (value 10) has room beside the pets the player owns already.
            JSONObject setting = seed.optJSONObject("PetSetting");
            JSONObject kept = pet == null ? null : PetCalls.extra(role, pet.myPetId);
            if (kept == null || kept.optInt("pStatusTemp") != 1 || setting == null
                    || pet.createTime + setting.optInt("TempTime") <= now) {
                return fail(-2, "宠物不存在");
            }
            int owned = 0;
            for (Pet other : role.pets.values()) {
                if (PetCalls.extra(role, other.myPetId).optInt("pStatusTemp") != 1) {
                    owned++;
                }
            }
            if (owned >= role.values[BAG_CAPACITY]) {
                return fail(-2, "怪兽空间不足");
            }
            if (!pay(role, 0, setting.optInt("TempCost"))) {
                return fail(-2, "钻石不足");
            }
            kept.put("pStatusTemp", 0);
            return ok().put("userBase", userBase(role));
        }
        if (op.equals("pet/movetobuild")) {
            Building b = role.buildings.get(p.optInt("mybId", -1));
            if (b == null) {
                return fail(-2, "建筑不存在");
            }
            settle(role, b, p);
            for (int id : idList(p.optString("removeids", ""))) {
                b.petIds.remove(Integer.valueOf(id));
            }
            for (int id : idList(p.optString("addids", ""))) {
                if (!role.pets.containsKey(id)) {
                    return fail(-2, "宠物不存在");
                }
                for (Building other : role.buildings.values()) {
                    // The building it leaves keeps what it earned, as the client settles one.
                    if (other != b && other.petIds.contains(id)) {
                        settle(role, other, p);
                    }
                    other.petIds.remove(Integer.valueOf(id));
                }
                b.petIds.add(id);
            }
            return ok().put("mybuilding", building(b));
        }
        if (pet == null) {
            return fail(-2, "宠物不存在");
        }
        if (op.equals("pet/feed")) {
            JSONArray levels = seed.optJSONArray("petLevel");
            JSONObject row = levels == null ? null : levels.optJSONObject(pet.level - 1);
            int food = row == null ? 0 : row.optInt("FeedFood", 0);
            if (role.values[FOOD] < food) {
                return fail(-2, "饲料不足");
            }
            // As on the client (app.pet2.PetScene action 24), a pet eats while it digests until its
            // digestion turns red; a digestion that has run out is none (Pet.clearCooldown).
            int at = Math.min(p.optInt("opdate", now), now + 120);
            if (pet.cdIsRed == 1 && pet.cdEndTime > at) {
                return fail(-2, "正在消化，请稍后再喂。");
            }
            // A feed that levels up a pet working in a building (app.pet2.PetScene action 24)
            // settles the building first, at the level the pet had (settlementDate).
            for (Building b : role.buildings.values()) {
                if (b.petIds.contains(pet.myPetId)) {
                    settle(role, b, p);
                }
            }
            // The client feeds locally and reports how many feeds it made ("times"); each costs
            // the food and gives the experience of the level the pet is at when fed.
            int times = Math.max(1, p.optInt("times", 1));
            for (int i = 0; i < times; i++) {
                food = row == null ? 0 : row.optInt("FeedFood", 0);
                if (role.values[FOOD] < food) {
                    return fail(-2, "饲料不足");
                }
                role.values[FOOD] -= food;
                pet.exp += row == null ? 0 : row.optInt("FeedExp", 0);
                while (row != null && row.optInt("UpExp", 0) > 0 && pet.exp >= row.optInt("UpExp")) {
                    pet.exp -= row.optInt("UpExp");
                    pet.level++;
                    row = levels.optJSONObject(pet.level - 1);
                }
            }
            // Each feed adds PetSetting FeedCd seconds to the digestion: to its end while it runs,
            // else from the first feed's time (no earlier than that end, no later than the
            // report's opdate). The client's end is kept within that, so the clear-wait
            // (pet/clearcd) is priced from the timer the client prices it from.
            JSONObject setting = seed.optJSONObject("PetSetting");
            int added = times * (setting == null ? 0 : setting.optInt("FeedCd", 0));
            int start = p.optInt("cdEndTime", at) - added;
            start = Math.max(pet.cdEndTime, Math.min(start, Math.max(pet.cdEndTime, at)));
            pet.cdEndTime = start + added;
            pet.cdIsRed = p.optInt("cdIsRed", 0);
            return ok().put("mypet", petNode(role, pet)).put("userBase", userBase(role));
        }
        if (op.equals("pet/clearcd")) {
            // The time left when the client asked (opdate, within the clock drift the client
            // keeps), which the client prices.
            int remaining = pet.cdEndTime - Math.min(p.optInt("opdate", now), now + 120);
            if (remaining > 0 && !pay(role, 0, speedUpCost("feed", remaining))) {
                return fail(-2, "钻石不足");
            }
            pet.cdEndTime = 0;
            pet.cdIsRed = 0;
            return ok().put("mypet", petNode(role, pet)).put("userBase", userBase(role));
        }
        return fail(1, "测试服务器不支持的操作 " + op);
    }

    private JSONObject petNode(Role role, Pet pet) throws JSONException {
        // app.pet.Pet.load reads pLevel, pLevelExp, pUpLevelExp (the experience the level needs,
        // petLevel row UpExp) and dateline.
        JSONArray levels = seed.optJSONArray("petLevel");
        JSONObject row = levels == null ? null : levels.optJSONObject(pet.level - 1);
        JSONObject node = new JSONObject().put("mypId", pet.myPetId).put("pId", pet.petId).put("level", pet.level)
                .put("exp", pet.exp).put("createTime", pet.createTime).put("cdEndTime", pet.cdEndTime)
                .put("cdIsRed", pet.cdIsRed).put("pLevel", pet.level).put("pLevelExp", pet.exp)
                .put("pUpLevelExp", row == null ? 0 : row.optInt("UpExp", 0)).put("dateline", pet.createTime);
        // A pet of the saved formation (BattleCalls keeps myFormation) comes flagged as such: Pet.load
        // reads pStatusFormation bit 0 when pStatusTemp (1 = dead) is there.
        for (String id : role.tables.optString("myFormation", "").split(",")) {
            if (parseInt(id.trim()) == pet.myPetId) {
                node.put("pStatusTemp", 0).put("pStatusFormation", 1);
            }
        }
        // What PetCalls keeps per pet (trained stats, gifts, inheritance), which Pet.load reads too.
        JSONObject extra = PetCalls.extra(role, pet.myPetId);
        Iterator<?> keys = extra.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            node.put(key, extra.get(key));
        }
        return node;
    }

    /**
     * The value index each reward type adds to, as the client's RewardDispatcher applies it
     * ("diamond:5|gold:100|pet:3,1").
     */
    static int rewardIndex(String type) {
        String[] names = { "diamond", "gold", "reputation", "food", "yueli", "mana", "soul", "monball", "vipexp" };
        int[] indices = { DIAMONDS, GOLD, 6, FOOD, 7, 4, 8, MANA, 13 };
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(type)) {
                return indices[i];
            }
        }
        return -1;
    }

    /** Gives a role a reward to collect in its reward list; returns the reward id. */
    public synchronized int addReward(int uid, String reward, String desc) throws JSONException {
        Role role = roles.get(uid);
        if (role == null) {
            throw new IllegalArgumentException("no role " + uid);
        }
        int id = role.nextRewardId++;
        role.rewards.put(new JSONObject().put("id", id).put("reward", reward).put("desc", desc).put("dateline", now()));
        return id;
    }

    private JSONObject receiveReward(Role role, int id) throws JSONException {
        for (int i = 0; i < role.rewards.length(); i++) {
            JSONObject reward = role.rewards.getJSONObject(i);
            if (reward.optInt("id") != id) {
                continue;
            }
            role.rewards.remove(i);
            JSONObject answer = ok();
            for (String item : reward.optString("reward", "").split("\\|")) {
                String[] parts = item.split(":");
                if (parts.length < 2) {
                    continue;
                }
                int index = rewardIndex(parts[0]);
                if (index >= 0) {
                    role.values[index] += parseInt(parts[1]);
                } else if (parts[0].equals("pet")) {
                    String[] pet = parts[1].split(",");
                    Pet created = new Pet(role.nextPetId++, parseInt(pet[0]));
                    created.createTime = now();
                    role.pets.put(created.myPetId, created);
                    answer.put("newPets", petNode(role, created));
                }
            }
            return answer.put("userBase", userBase(role));
        }
        return fail(1, "奖励已经领取过了");
    }

    /**
     * Adds a reward node as the client sends it (exp, Amt, goods, FBAmt, mana, reputation,
     * monBall) to the values the client adds each to (MissionSync.buildItemBundle).
     */
    static void grant(Role role, JSONObject reward) {
        if (reward == null) {
            return;
        }
        String[] keys = { "exp", "Amt", "goods", "FBAmt", "mana", "reputation", "monBall" };
        int[] indices = { EXP, GOLD, FOOD, DIAMONDS, 4, 6, MANA };
        for (int i = 0; i < keys.length; i++) {
            role.values[indices[i]] += Math.max(0, reward.optInt(keys[i], 0));
        }
    }

    /**
     * At the role's first call of a new server day, whichever call it is (the manor load and the
     * day refresh included), the day's counts start again: the day lottery's turns, the gold and
     * mana trades, the worship's, the escort's, the meditation's, the mine's, the magic space's
     * helper refreshes, the trial's door and floor, the treasure map's entries, the gem lucky
     * draw's draws, and the daily targets (the day's record, each target of the seed at 0).
     */
    private void newDay(Role role) throws JSONException {
        int day = day(now());
        if (role.countsDay == day) {
            return;
        }
        role.countsDay = day;
        role.values[MapCalls.DAY_LOTTERY_COUNT] = 0;
        role.values[VillageCalls.GOLD_TRADES] = 0;
        role.values[VillageCalls.MANA_TRADES] = 0;
        String[][] counts = { { "myWorship", "wTimes" }, { "myEscort", "escortTimes", "robTimes" },
                { "myMeditation", "meditationTimes", "changeTimes" }, { "myMine", "mineTimes", "mineNum", "resetMapTimes" },
                { "myMagicSpace", "refNPCTimes" }, { "myFurnace", "doorId", "floorId" },
                { "myTreasure", "enterTimes" }, { "myGemMachine", "drawTimes" } };
        for (String[] table : counts) {
            JSONObject mine = role.tables.optJSONObject(table[0]);
            for (int i = 1; mine != null && i < table.length; i++) {
                mine.put(table[i], 0);
            }
        }
        JSONObject statue = role.tables.optJSONObject("myWorship");
        if (statue != null) {
            statue.put("vuId", "").put("vuIdFrom", "");
        }
        JSONObject record = new JSONObject().put("rewardProgress", 0).put("createDate", now());
        JSONObject targets = seed.optJSONObject("DailyTarget");
        JSONArray items = targets == null ? null : targets.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            record.put(items.getJSONObject(i).getString("name"), 0);
        }
        role.tables.put("myDailyTarget", record);
    }

    /**
     * villagecp/dailytarget: create starts the day's record (as a new day's first call does), update keeps the progress of each
     * target (items: key -> count), getReward pays a reward tier once (rewardProgress grows).
     * The record is sent back as "myDailyTarget" with manor/index.
     */
    private JSONObject dailyTarget(Role role, String op, JSONObject p) throws JSONException {
        JSONObject mine = role.tables.optJSONObject("myDailyTarget");
        if (op.equals("create") || mine == null) {
            mine = new JSONObject().put("rewardProgress", 0).put("createDate", p.optInt("opdate", now()));
            role.tables.put("myDailyTarget", mine);
            if (op.equals("create")) {
                return ok().put("myDailyTarget", mine);
            }
        }
        if (op.equals("update")) {
            JSONObject items = p.optJSONObject("items");
            if (items != null) {
                Iterator<?> keys = items.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (!key.equals("rewardProgress")) {
                        mine.put(key, Math.max(mine.optInt(key, 0), items.optInt(key, 0)));
                    }
                }
            }
            return ok();
        }
        if (op.equals("getReward")) {
            int progress = p.optInt("rewardProgress", 0);
            if (progress <= mine.optInt("rewardProgress", 0)) {
                return fail(1, "奖励已经领取过了");
            }
            mine.put("rewardProgress", progress);
            JSONObject reward = p.optJSONObject("reward");
            if (reward != null) {
                role.values[GOLD] += Math.max(0, reward.optInt("Amt", 0));
                role.values[7] += Math.max(0, reward.optInt("YueLi", 0));
            }
            return ok().put("userBase", userBase(role));
        }
        return fail(1, "测试服务器不支持的操作 " + op);
    }

    // ---- friends ----

    private JSONArray friendList(Role role) throws JSONException {
        JSONArray list = new JSONArray();
        for (int uid : role.friends) {
            Role friend = roles.get(uid);
            if (friend != null) {
                list.put(userBase(friend));
            }
        }
        return list;
    }

    /** A row of the nearby lists (UserInfoApi.loadNearestUsers). */
    private JSONObject nearbyEntry(Role role, Role other) throws JSONException {
        JSONObject node = userBase(other);
        node.put("isFriend", role.friends.contains(other.uid) ? 1 : 0);
        node.put("lat", other.lat);
        node.put("lng", other.lng);
        return node;
    }

    private static int[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        return new int[] { parseInt(parts[0].trim()), parseInt(parts[1].trim()) };
    }

    private JSONObject friend(Role role, String op, JSONObject p) throws JSONException {
        if (op.equals("search")) {
            String name = p.optString("name", "").trim();
            JSONArray found = new JSONArray();
            for (Role other : roles.values()) {
                if (other != role && name.length() > 0 && other.name.contains(name)) {
                    found.put(userBase(other));
                }
            }
            return ok().put("matchUser", found);
        }
        if (op.equals("nearestNoMap")) {
            int[] at = latLng(p.optString("latlng", ""));
            if (at != null) {
                role.lat = at[0];
                role.lng = at[1];
            }
            List<Role> others = new ArrayList<Role>();
            for (Role other : roles.values()) {
                if (other != role && !other.hidden && other.serverId == role.serverId) {
                    others.add(other);
                }
            }
            final Role me = role;
            java.util.Collections.sort(others, new java.util.Comparator<Role>() {
                @Override
                public int compare(Role a, Role b) {
                    return Long.compare(distance(me, a), distance(me, b));
                }
            });
            JSONArray list = new JSONArray();
            for (int i = 0; i < others.size() && i < 20; i++) {
                list.put(nearbyEntry(role, others.get(i)));
            }
            return ok().put("nearestUser", list);
        }
        if (op.equals("nearest")) {
            // The players inside any of the areas (four corners "lat,lng" under keys 1 to 4).
            JSONArray areas = p.optJSONArray("area");
            JSONArray list = new JSONArray();
            for (Role other : roles.values()) {
                if (other == role || other.hidden || other.serverId != role.serverId || areas == null) {
                    continue;
                }
                for (int i = 0; i < areas.length(); i++) {
                    JSONObject area = areas.optJSONObject(i);
                    if (area != null && inside(area, other)) {
                        list.put(nearbyEntry(role, other));
                        break;
                    }
                }
            }
            return ok().put("nearestUser", list);
        }
        if (op.equals("baseInfo")) {
            JSONArray list = new JSONArray();
            for (int uid : idList(p.optString("fuids", ""))) {
                Role other = roles.get(uid);
                if (other != null) {
                    list.put(userBase(other));
                }
            }
            return ok().put("friends", list);
        }
        if (op.equals("getMyFriendInvite")) {
            JSONArray list = new JSONArray();
            for (int uid : role.invites) {
                Role other = roles.get(uid);
                if (other != null) {
                    list.put(new JSONObject().put("uId", other.uid).put("uName", other.name)
                            .put("uAvatar", other.avatar).put("serverId", String.valueOf(other.serverId)));
                }
            }
            return ok().put("myFriendInvite", list);
        }
        if (op.equals("rejectAllAddFriend")) {
            role.invites.clear();
            return ok();
        }
        Role other = roles.get(p.optInt("fuid", -1));
        if (other == null || other == role) {
            return fail(1, "该玩家不存在");
        }
        if (op.equals("inviteFriend")) {
            if (role.friends.contains(other.uid)) {
                return fail(1, "你们已经是好友了");
            }
            if (role.friends.size() >= maxFriends) {
                return fail(1, "好友数量不能超过" + maxFriends + "。");
            }
            if (!other.invites.contains(role.uid)) {
                other.invites.add(role.uid);
            }
            return ok();
        }
        if (op.equals("acceptFriend")) {
            if (!role.invites.remove(Integer.valueOf(other.uid))) {
                return fail(1, "没有这个好友请求");
            }
            if (role.friends.size() >= maxFriends || other.friends.size() >= maxFriends) {
                return fail(1, "好友数量不能超过" + maxFriends + "。");
            }
            if (!role.friends.contains(other.uid)) {
                role.friends.add(other.uid);
                other.friends.add(role.uid);
            }
            return ok().put("friends", friendList(role));
        }
        if (op.equals("rejectFriend")) {
            role.invites.remove(Integer.valueOf(other.uid));
            return ok();
        }
        if (op.equals("removeFriend")) {
            role.friends.remove(Integer.valueOf(other.uid));
            other.friends.remove(Integer.valueOf(role.uid));
            return ok();
        }
        return fail(1, "测试服务器不支持的操作 " + op);
    }

    private static long distance(Role a, Role b) {
        long dLat = a.lat - b.lat;
        long dLng = a.lng - b.lng;
        return dLat * dLat + dLng * dLng;
    }

    /** Whether a player lies in the box spanned by an area's corners. */
    private static boolean inside(JSONObject area, Role role) {
        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
        for (int corner = 1; corner <= 4; corner++) {
            int[] at = latLng(area.optString(String.valueOf(corner), ""));
            if (at == null) {
                return false;
            }
            minLat = Math.min(minLat, at[0]);
            maxLat = Math.max(maxLat, at[0]);
            minLng = Math.min(minLng, at[1]);
            maxLng = Math.max(maxLng, at[1]);
        }
        return role.lat >= minLat && role.lat <= maxLat && role.lng >= minLng && role.lng <= maxLng;
    }

    // ---- caravan trade ----

    /** The seed's "Trade" settings, as getmytrade sends them under myTrade.settings. */
    private JSONObject tradeSettings() {
        JSONObject settings = seed.optJSONObject("Trade");
        return settings == null ? new JSONObject() : settings;
    }

    private JSONObject myTrade(Role role) throws JSONException {
        JSONObject trade = role.trade;
        JSONObject node = new JSONObject();
        node.put("settings", tradeSettings());
        node.put("isAward", trade.optInt("isAward", 1));
        node.put("endDate", trade.optInt("endDate", 0));
        node.put("tradeTimes", trade.optInt("tradeTimes", 0));
        node.put("NPCId", trade.optInt("NPCId", 161));
        node.put("refreshNPCTimes", trade.optInt("refreshNPCTimes", 0));
        node.put("tradeuIds", trade.optString("tradeuIds", ""));
        return node;
    }

    private boolean isTradeNpc(int id) {
        JSONArray npcs = tradeSettings().optJSONArray("TradeNPC");
        for (int i = 0; npcs != null && i < npcs.length(); i++) {
            if (npcs.optJSONObject(i) != null && npcs.optJSONObject(i).optInt("Id") == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * villagecp/trade: a caravan goes out for TradeTime seconds with up to TradeInviteUserNum
     * friends invited; each invited friend gets an invite (getmytradeInvite) to accept until
     * TradeInviteTime has passed. Income is counted by the client and kept here.
     */
    private JSONObject trade(Role role, String op, JSONObject p) throws JSONException {
        int now = now();
        JSONObject trade = role.trade;
        JSONObject settings = tradeSettings();
        if (op.equals("getmytrade")) {
            return ok().put("myTrade", myTrade(role));
        }
        if (op.equals("sendtrade")) {
            if (trade.optInt("endDate", 0) > now || trade.optInt("isAward", 1) == 0) {
                return fail(1, "商队还没有回来");
            }
            int invited = 0;
            // The trip's number, which its invites carry: a friend's acceptance counts for that trip only.
            trade.put("trip", trade.optInt("trip", 0) + 1);
            for (String entry : p.optString("fuids", "").split(",")) {
                String[] parts = entry.split(":");
                Role friend = roles.get(parseInt(parts[0].trim()));
                if (friend == null || !role.friends.contains(friend.uid)
                        || invited >= settings.optInt("TradeInviteUserNum", 5)) {
                    continue;
                }
                invited++;
                friend.tradeInvites.put(new JSONObject().put("fuId", role.uid)
                        .put("endDate", now + settings.optInt("TradeInviteTime", 3600))
                        .put("NPCId", trade.optInt("NPCId", 161)).put("fsId", role.serverId)
                        .put("trip", trade.optInt("trip")));
            }
            trade.put("endDate", now + settings.optInt("TradeTime", 3600));
            trade.put("isAward", 0);
            // The friends who trade with it (accepttrade) are listed as they accept.
            trade.put("tradeuIds", "");
            return ok().put("myTrade", myTrade(role));
        }
        if (op.equals("gettradeaward")) {
            if (trade.optInt("isAward", 1) != 0 || trade.optInt("endDate", 0) > now) {
                return fail(1, "商队还没有回来");
            }
            trade.put("isAward", 1);
            trade.put("tradeuIds", "");
            // TradePanel starts the multiple, the refresh count and the caravan again.
            trade.put("tradeTimes", 0).put("refreshNPCTimes", 0).put("NPCId", 161);
            role.values[GOLD] += Math.max(0, p.optInt("Amt", 0));
            role.values[6] += Math.max(0, p.optInt("reputation", 0));
            return ok().put("myTrade", myTrade(role)).put("userBase", userBase(role));
        }
        if (op.equals("refreshNPC")) {
            int npc = p.optInt("NPCId", -1);
            if (!isTradeNpc(npc)) {
                return fail(1, "没有这种商队");
            }
            if (!pay(role, 0, p.optInt("FBAmt", 0))) {
                return fail(-2, "钻石不足");
            }
            trade.put("NPCId", npc);
            // The giant caravan's refresh (165 at TradeFBPrice) leaves the client's count as it is.
            if (npc != 165 || p.optInt("FBAmt", 0) != tradeSettings().optInt("TradeFBPrice")) {
                trade.put("refreshNPCTimes", trade.optInt("refreshNPCTimes", 0) + 1);
            }
            return ok().put("myTrade", myTrade(role)).put("userBase", userBase(role));
        }
        if (op.equals("clearcd")) {
            int remaining = trade.optInt("endDate", 0) - now;
            if (remaining > 0) {
                if (!pay(role, 0, speedUpCost("trade", remaining))) {
                    return fail(-2, "钻石不足");
                }
                trade.put("endDate", now);
            }
            return ok().put("myTrade", myTrade(role)).put("userBase", userBase(role));
        }
        if (op.equals("getmytradeInvite")) {
            JSONArray open = new JSONArray();
            for (int i = 0; i < role.tradeInvites.length(); i++) {
                JSONObject invite = role.tradeInvites.getJSONObject(i);
                if (invite.optInt("endDate") > now) {
                    open.put(invite);
                }
            }
            role.tradeInvites = open;
            return ok().put("myTradeInvite", open).put("tradeInviteTimes", trade.optInt("inviteTimes", 0));
        }
        if (op.equals("accepttrade")) {
            int from = p.optInt("fuid", -1);
            // The friend's device drops every invite from that inviter; the acceptance counts for the
            // inviter's trip that is out and not yet collected, when an open invite is for that trip.
            boolean open = false;
            boolean forTrip = false;
            JSONArray others = new JSONArray();
            for (int i = 0; i < role.tradeInvites.length(); i++) {
                JSONObject invite = role.tradeInvites.getJSONObject(i);
                if (invite.optInt("fuId") != from) {
                    others.put(invite);
                } else if (invite.optInt("endDate") > now) {
                    open = true;
                    JSONObject sent = roles.get(from).trade;
                    forTrip |= sent.optInt("trip") == invite.optInt("trip") && sent.optInt("isAward", 1) == 0;
                }
            }
            if (!open) {
                return fail(1, "通商邀请已过期");
            }
            role.tradeInvites = others;
            role.values[GOLD] += Math.max(0, p.optInt("Amt", 0));
            trade.put("inviteTimes", trade.optInt("inviteTimes", 0) + 1);
            if (forTrip) {
                JSONObject sent = roles.get(from).trade;
                sent.put("tradeTimes", sent.optInt("tradeTimes", 0) + 1);
                String joined = sent.optString("tradeuIds", "");
                sent.put("tradeuIds", joined.isEmpty() ? String.valueOf(role.uid) : joined + "," + role.uid);
            }
            return ok().put("tradeInviteTimes", trade.optInt("inviteTimes")).put("userBase", userBase(role));
        }
        return fail(1, "测试服务器不支持的操作 " + op);
    }

    // ---- private and system messages ----

    /** Unread messages to role from one sender, or from anyone when from is -2. */
    private int unread(Role role, int from) {
        int count = 0;
        for (Message m : messages) {
            if (m.to == role.uid && !m.read && (from == -2 || m.from == from)) {
                count++;
            }
        }
        return count;
    }

    private JSONObject pm(Role role, String op, JSONObject p) throws JSONException {
        if (op.equals("send")) {
            Role to = roles.get(p.optInt("touid", -1));
            if (to == null || !String.valueOf(to.serverId).equals(p.optString("tosid", String.valueOf(to.serverId)))) {
                return fail(1, "该玩家不存在");
            }
            String text;
            try {
                text = new String(Encryptor.decrypt(p.optString("message", "").getBytes(StandardCharsets.US_ASCII)),
                        StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return fail(1, "消息无法读取");
            }
            if (text.trim().length() == 0) {
                return fail(1, "消息不能为空");
            }
            messages.add(new Message(role.uid, to.uid, text, now()));
            return ok();
        }
        if (op.equals("usernewpm")) {
            JSONArray senders = new JSONArray();
            List<Integer> seen = new ArrayList<Integer>();
            for (Message m : messages) {
                if (m.to == role.uid && !m.read && !seen.contains(m.from)) {
                    seen.add(m.from);
                    senders.put(new JSONObject().put("uId", m.from));
                }
            }
            return ok().put("usernewpm", senders);
        }
        if (op.equals("newpm")) {
            int from = p.optInt("fromuid", -1);
            JSONArray list = new JSONArray();
            if (from < 0) {
                int now = now();
                for (JSONObject b : broadcasts) {
                    if (b.optInt("endDateline") > now) {
                        list.put(b);
                    }
                }
                return ok().put("newpm", list);
            }
            for (Message m : messages) {
                if (m.to == role.uid && !m.read && m.from == from) {
                    m.read = true;
                    JSONObject node = new JSONObject().put("dateline", m.dateline);
                    if (from > 0) {
                        // Chats decode the text from Base64; the system tab shows it as it is.
                        node.put("fromuId", m.from);
                        node.put("message", Base64.getEncoder().encodeToString(m.text.getBytes(StandardCharsets.UTF_8)));
                    } else {
                        node.put("message", m.text);
                    }
                    list.put(node);
                }
            }
            return ok().put("newpm", list);
        }
        return fail(1, "测试服务器不支持的操作 " + op);
    }

    // ---- notices ----

    private JSONObject notices(JSONObject p) throws JSONException {
        int start = parseInt(p.optString("start", "0"));
        int now = now();
        JSONArray list = new JSONArray();
        for (Notice notice : notices) {
            if (notice.id >= start && notice.endTime >= now) {
                list.put(new JSONObject().put("mId", notice.id).put("startTime", notice.startTime)
                        .put("endTime", notice.endTime).put("notices", notice.texts));
            }
        }
        return ok().put("cNotice", list);
    }

    // ---- the seed tables sent by manor/pet/allPet ----

    /**
     * A small consistent seed: building templates, crops, pets and their levels, nations. A test
     * replaces or adds tables with putSeed or the file named by standin.server.seed.
     */
    private void defaultSeed() throws JSONException {
        JSONArray buildings = new JSONArray();
        buildings.put(buildingRow(1, "农田", 0, 100, 0, 1, 0, 60, 3, 20));
        buildings.put(buildingRow(2, "宠物小屋", 1, 500, 0, 1, 300, 600, 5, 50));
        buildings.put(buildingRow(3, "仓库", 2, 800, 0, 2, 600, 900, 5, 0));
        buildings.put(buildingRow(4, "花坛", 3, 200, 0, 1, 0, 0, 1, 0));
        buildings.put(buildingRow(5, "水晶塔", 4, 0, 20, 5, 1800, 3600, 3, 0));
        seed.put("buildings", buildings);
        JSONArray crops = new JSONArray();
        crops.put(new JSONObject().put("Id", 1).put("GrowTime", 300).put("Yield", 60).put("FarmPoint", 2)
                .put("Price", 20).put("Level", 1).put("Product", 1));
        crops.put(new JSONObject().put("Id", 2).put("GrowTime", 3600).put("Yield", 400).put("FarmPoint", 10)
                .put("Price", 100).put("Level", 3).put("Product", 2));
        seed.put("crops", crops);
        JSONArray pets = new JSONArray();
        pets.put(petRow(1, "火狐", 101, 1, 120, 30, 10, 20));
        pets.put(petRow(2, "水灵", 102, 2, 150, 20, 25, 30));
        pets.put(petRow(3, "木精", 103, 1, 180, 25, 15, 15));
        seed.put("pet", pets);
        JSONArray levels = new JSONArray();
        for (int level = 1; level <= 100; level++) {
            levels.put(new JSONObject().put("FeedExp", 10 * level).put("FeedFood", 5 * level)
                    .put("UpExp", 100 * level * level));
        }
        seed.put("petLevel", levels);
        seed.put("Nation", new JSONObject().put("cn", "中国").put("us", "美国").put("jp", "日本"));
        // Read by app.GameState.applySeedData (hub3): shortfall prices, the day lottery pool and
        // the mana regeneration.
        seed.put("UpgradePrice", new JSONObject().put("LevelPrice", 5).put("ItemPrice", 2));
        JSONArray dayLottery = new JSONArray();
        for (int i = 1; i <= 12; i++) {
            dayLottery.put(new JSONObject().put("Name", "奖品" + i).put("Bonus", i % 3).put("Num", 10 * i));
        }
        seed.put("DayLottery", dayLottery);
        seed.put("ManaRegen", new JSONObject().put("Interval", 600).put("Amount", 1));
        // Read by app.GameState.applySeedData (knotd): the free strength gift (income, cap and the
        // gift times as second offsets within a day), the extra arena challenge price, the trial
        // badge's reward text and the land plot price.
        seed.put("ExtraMana", new JSONObject().put("income", 20).put("limit", 200)
                .put("time", new JSONArray().put(12 * 3600).put(18 * 3600)));
        seed.put("ArenaBuy", new JSONObject().put("FBPrice", 2));
        seed.put("TrialReward", new JSONObject().put("Text", "通关奖励"));
        seed.put("LandPrice", new JSONObject().put("Price", 5000));
        seed.put("SpeedUp", new JSONObject().put("build", new JSONObject().put("Time", 600).put("FBPrice", 1))
                .put("produce", new JSONObject().put("Time", 900).put("FBPrice", 1))
                .put("feed", new JSONObject().put("Time", 1800).put("FBPrice", 1))
                .put("trade", new JSONObject().put("Time", 600).put("FBPrice", 1)));
        JSONArray loginRewards = new JSONArray();
        for (int day = 1; day <= 7; day++) {
            loginRewards.put(new JSONObject().put("Day", day).put("exp", 10 * day).put("Amt", 100 * day)
                    .put("FBAmt", day == 7 ? 10 : 0));
        }
        seed.put("LoginReward", loginRewards);
        JSONArray tradeNpcs = new JSONArray();
        int[] probability = { 50, 25, 15, 7, 3 };
        for (int i = 0; i < 5; i++) {
            tradeNpcs.put(new JSONObject().put("Id", 161 + i).put("probability", probability[i])
                    .put("incomeRatio_money", 100 + 50 * i).put("incomeRatio_rep", 100 + 50 * i));
        }
        seed.put("Trade", new JSONObject().put("TradeTime", 3600).put("TradeInviteUserNum", 5)
                .put("TradeBaseMoney", 1000).put("TradeBaseReputation", 10).put("TradeFBPrice", 1)
                .put("TradeInviteTime", 7200)
                .put("TradeRefreshNPC", new JSONObject().put("FBPrice", 2).put("FBPriceSpan", 1).put("FBPriceHighNPC", 20))
                .put("TradeNPC", tradeNpcs));
        seed.put("Prices", new JSONObject().put("PetKnapsackFB", 10));
        // The spirit-ball shop's offers (app.GameState reads "LifeSkill" into the list of
        // app.village8.VillageScreen): num balls for FBPrice diamonds.
        JSONArray balls = new JSONArray();
        balls.put(new JSONObject().put("num", 1).put("FBPrice", 5));
        balls.put(new JSONObject().put("num", 3).put("FBPrice", 12));
        balls.put(new JSONObject().put("num", 10).put("FBPrice", 35));
        seed.put("LifeSkill", balls);
    }

    private static JSONObject buildingRow(int id, String name, int kind, int price, int fbPrice, int level,
            int buildTime, int upTime, int maxLevel, int produce) throws JSONException {
        return new JSONObject().put("Id", id).put("Name", name).put("Kind", kind).put("Price", price)
                .put("FBPrice", fbPrice).put("Level", level).put("BuildTime", buildTime).put("UpTime", upTime)
                .put("UpPrice", price).put("MaxLevel", maxLevel).put("Produce", produce);
    }

    private static JSONObject petRow(int id, String name, int race, int star, int hp, int wuLi, int jueJi,
            int faShu) throws JSONException {
        return new JSONObject().put("ResId", id).put("Race", race).put("Star", star).put("Power", wuLi + jueJi + faShu)
                .put("Exp", 0).put("Image", "pet" + id).put("Kind", 1).put("Sort", id).put("Group", race)
                .put("Level", 1).put("Price", 100 * star).put("NameId", id).put("Desc", name).put("Name", name)
                .put("ZhiYe", 1).put("pFamilyId", race).put("JueZhaoId", id).put("HP", hp).put("WuLi", wuLi)
                .put("JueJi", jueJi).put("FaShu", faShu).put("BaoJi", 5).put("MingZhong", 90).put("ShanBi", 5)
                .put("GeDang", 5).put("RenXing", 5).put("PoJi", 5).put("BiSha", 5);
    }

    // ---- helpers ----

    static JSONObject ok() throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("message", "");
        return answer;
    }

    /**
     * code < 0 makes the client log in again (and re-read its state from here); code > 0 is shown
     * as a message.
     */
    static JSONObject fail(int code, String message) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
