/*
 * Turns numeric server reply codes into client state changes or Response objects, and runs the
 * outgoing HTTP request queue. handleResponse picks a branch by code range and either applies the
 * reply straight to the GameState and GameSession singletons (friends, pets, clocks, caches,
 * messages) or wraps it for the caller, stamping any returned Response with its code. sendRequest
 * fills in the request parameters, merges some repeated requests into the queued tail, appends to
 * outbox and calls startNextRequest, which moves one request at a time into pendingRequest.
 * buildRequestBody turns a Request into a signed form body, and nextRequestId supplies rid values
 * from messageSeq.
 */
package app.protocol;

import app.GameState;
import app.config.ConfigNode;

import app.ColorPalette;
import app.FriendManager;
import app.GameSession;
import app.MoreSaveData;
import app.SaveKeys;
import app.base.BaseState;
import app.object.MapObject;
import app.data.DataArray;
import app.dialog.MenuPanel;
import app.model3.ItemRecord;
import app.net.Request;
import app.net.RetryWorker;
import app.notice.Notice;
import app.notice.NoticeStore;
import app.notice.order.NoticeBox;
import app.notice.order.NoticeComparator;
import app.notice.order.NoticeEntry;
import app.ordered.ListSorter;
import app.player.PlayerEntry;
import app.pet.Pet;
import app.platform.Arrays;
import app.platform.ByteBuffer;
import app.platform.Crc16;
import app.platform.DateTime;
import app.platform.IndexSearcher;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.PrefStore;
import app.platform.RemoteImage;
import app.platform.Text;
import app.platform.Timestamp;
import app.platform.UiAction;
import app.player.AttrBonus;
import app.resource.ResourceFile;
import app.session2.Session;
import app.social.friends.FriendEntry;
import app.social.friends.VisitRequest;
import app.village12.ArenaDungeonSender;
import app.village12.AvatarUploader;
import app.village12.CaiShenHandler;
import app.village12.CatchHandler;
import app.village12.EmptyHolder;
import app.village12.EmptyHolderG;
import app.village12.EmptyMarker;
import app.village12.EmptyPlaceholder;
import app.village12.EmptyStub;
import app.village12.EscortHandler;
import app.village12.ExpendSender;
import app.village12.FBMoneyHandler;
import app.village12.FruitHandler;
import app.village12.ItemFactory;
import app.village12.ManorApi;
import app.village12.MissionSync;
import app.village12.MoneyHandler;
import app.village12.NotifyHandler;
import app.village12.PaymentHandler;
import app.village12.PetHandler;
import app.village12.PetHandler2;
import app.village12.PrivateMessageApi;
import app.village12.RankingApi;
import app.village12.Reserved;
import app.village12.ReservedA;
import app.village12.ReservedB;
import app.village12.ReservedC;
import app.village12.ReservedD;
import app.village12.ReservedE;
import app.village12.ReservedF;
import app.village12.ReservedG;
import app.village12.ReservedH;
import app.village12.RewardHandler;
import app.village12.ShoppingHandler;
import app.village12.StarPetHandler;
import app.village12.SuccessionHandler;
import app.village12.TextComparator;
import app.village12.TradeRequest;
import app.village12.UserInfoApi;
import app.village12.VillageStatsSender;
import game.reply.ResponseParser;
import game.replydata.DataResponse;
import game.replydata.ListResponse;
import game.replydata.TextResponse;

/**
 * Routes server responses to appropriate handlers
 */
public final class ResponseRouter extends BaseState {
    /**
     * Sequence counter for request ids; nextRequestId embeds it and then increments it, and
     * sendRequest rolls it back when a disconnected request is merged into one already queued.
     */
    public int messageSeq;
    /**
     * Written by selectGucHost together with gucDoHost and versionUrl, which are built from it, so
     * change the host only through that method to keep the three consistent.
     */
    public Text gucHost;
    public Text gucDoHost;
    public Text spareHost;
    public Text serviceHost;
    public Text versionUrl;
    /**
     * Background request worker; startNetwork creates and starts it only when null, and
     * stopNetwork stops and clears it so a later startNetwork can create a fresh one.
     */
    public RetryWorker localStore;
    /**
     * The single request taken off the outbox and sent; while it is non-null startNextRequest
     * starts nothing else, so it has to be set back to null before the next queued request can go
     * out.
     */
    public NetworkRetry pendingRequest;
    /**
     * Counter of requests sent with oneshot set; sendRequest raises it through
     * incrementRequestCount and decrementRequestCount lowers it.
     */
    public int requestCount;
    /**
     * Set true once startNetwork has created the worker; stopNetwork does not reset it.
     */
    public boolean initialized;
    // HTTP request outbox queue of NetworkRetry items
    public ObjectList outbox = null;
    // recent operation labels, newest first
    public ObjectList recentOps = null;
    public IndexSearcher session = new IndexSearcher();
    /**
     * Host for most game requests, including the system-message follow-up sent from
     * handleResponse; buildRequestBody turns keep-alive off for requests to this host.
     */
    public Text apiHost;
    /** The selected server's manor host (selected.url plus /do.php); set by server select. */
    public Text baseHost;
    /**
     * Notice host; buildRequestBody also sends requests to it without keep-alive.
     */
    public Text noticeUrl;
    /** While false (the retry dialog is up) the loading indicator is not drawn. */
    public boolean ready = true;
    /** The menu choice the menu page records (perform(1|2)) for the screen that opened it. */
    public UiAction action = new UiAction();
    /**
     * Instance created in the constructor; handleResponse itself calls ResponseParser's static
     * parseResponse and parseStatus.
     */
    public ResponseParser responseParser;
    /**
     * Handler objects, one per type, all built in the constructor; handleResponse reaches
     * paymentHandler through its field and startNextRequest checks seedHandler's uploadTask, while
     * other replies go through static methods on the handler types.
     */
    public ReservedC friendHandler;
    public UserInfoApi matchHandler;
    public NotifyHandler worldHandler;
    public PrivateMessageApi pmHandler;
    public EmptyMarker miscHandler;
    public ReservedD huntHandler;
    public ExpendSender storeHandler;
    public TradeRequest tradeHandler;
    public AvatarUploader seedHandler;
    public VillageStatsSender rankingHandler;
    public EmptyPlaceholder bossHandler;
    public ArenaDungeonSender roomHandler;
    public ReservedG pmInbox;
    public PaymentHandler paymentHandler;
    public EmptyStub emptyHolderD;
    public ManorApi buildingHandler;
    public CatchHandler rankHandler;
    public EscortHandler sceneHandler;
    public ReservedB eventHandler;
    public EmptyHolderG achievementHandler;
    public SuccessionHandler teamHandler;
    public MissionSync guildHandler;
    public ReservedE rewardHandler;
    public ReservedF reservedF;
    public FBMoneyHandler giftHandler;
    public ReservedH reservedH;
    public Reserved reserved;
    public ReservedA reservedA;
    public StarPetHandler starPetHandler;
    public EmptyHolder emptyHolderE;
    public CaiShenHandler caiShenHandler;
    public FruitHandler fruitHandler;
    public PetHandler petHandler;
    public MoneyHandler moneyHandler;
    public ShoppingHandler shoppingHandler;
    public ItemFactory itemFactory;
    public RankingApi rankingApi;
    public RewardHandler rewardResponseHandler;
    public PetHandler2 petHandler2;

    /**
     * The two lists are created first so the queue exists when startNetwork runs; the guc URLs
     * come from selectGucHost with the named host, and the request worker is started before the
     * parser and handlers are built.
     */
    public ResponseRouter() {
        this.recentOps = new ObjectList();
        this.outbox = new ObjectList();
        this.selectGucHost(false);
        this.apiHost = new Text("mv.game.example/do.php");
        this.noticeUrl = new Text("notice.game.example/more.php");
        this.startNetwork();
        this.responseParser = new ResponseParser();
        this.friendHandler = new ReservedC();
        this.matchHandler = new UserInfoApi();
        this.worldHandler = new NotifyHandler();
        this.pmHandler = new PrivateMessageApi();
        this.miscHandler = new EmptyMarker();
        this.huntHandler = new ReservedD();
        this.storeHandler = new ExpendSender();
        this.tradeHandler = new TradeRequest();
        this.seedHandler = new AvatarUploader();
        this.rankingHandler = new VillageStatsSender();
        this.bossHandler = new EmptyPlaceholder();
        this.roomHandler = new ArenaDungeonSender();
        this.pmInbox = new ReservedG();
        this.paymentHandler = new PaymentHandler();
        this.emptyHolderD = new EmptyStub();
        this.buildingHandler = new ManorApi();
        this.rankHandler = new CatchHandler();
        this.sceneHandler = new EscortHandler();
        this.eventHandler = new ReservedB();
        this.achievementHandler = new EmptyHolderG();
        this.teamHandler = new SuccessionHandler();
        this.guildHandler = new MissionSync();
        this.rewardHandler = new ReservedE();
        this.reservedF = new ReservedF();
        this.giftHandler = new FBMoneyHandler();
        this.reservedH = new ReservedH();
        this.reserved = new Reserved();
        this.reservedA = new ReservedA();
        this.starPetHandler = new StarPetHandler();
        this.emptyHolderE = new EmptyHolder();
        this.caiShenHandler = new CaiShenHandler();
        this.fruitHandler = new FruitHandler();
        this.petHandler = new PetHandler();
        this.moneyHandler = new MoneyHandler();
        this.shoppingHandler = new ShoppingHandler();
        this.itemFactory = new ItemFactory();
        this.rankingApi = new RankingApi();
        this.rewardResponseHandler = new RewardHandler();
        this.petHandler2 = new PetHandler2();
    }

    /**
     * Returns a new Text holding a fixed channel tag on every call, so one caller's changes to it
     * do not reach another.
     */
    public static Text channelTag() {
        return new Text("ACME");
    }

    /**
     * Reads baseHost from the router held by the GameState singleton's stateMachine field rather
     * than from a given instance, so it reflects whichever server was selected last.
     */
    public static Text getCurrentHost() {
        return GameState.getInstance().stateMachine.baseHost;
    }

    /**
     * Route response based on command code.
     * Returns various response types based on command range; the response's
     * code is set to the command code.
     */
    public final Response handleResponse(int code, ConfigNode data) {
        // Codes are split into ranges by an if-else chain, and each range has its own switch. resp
        // stays null unless a branch sets it, so codes with no branch (6100 to 6199, 8800 and
        // above, or negative codes, which land in the first range's default) yield null. Null
        // means the reply was fully applied to client state; a non-null result goes back to the
        // caller with its code set at the end.
        Response resp = null;
        DataResponse dataResp;

        if (code < 100) {
            switch (code) {
                // Generic result wrapper: type holds the server code and message its text, and the
                // raw data is attached only when the code is zero or positive, so on an error
                // data2 is left unset.
                case 10: {
                    dataResp = new DataResponse();
                    resp = dataResp;
                    Text key = new Text("code");
                    int errCode = dataResp.type = data.getInt(key);
                    key.setValue("message");
                    dataResp.message = data.getText(key);
                    if (errCode >= 0) {
                        dataResp.data2 = data;
                    }
                    break;
                }
                case 11: {
                    // Refreshes the cached list of other games only when the server's ver differs
                    // from the stored one; with the same version nothing is touched. On a change
                    // the old save file and every cached icon are deleted before the list is
                    // rebuilt, so old icons do not outlive their entries.
                    MoreSaveData more = GameState.getInstance().moreGames;
                    Text version = data.getText(new Text("ver"));
                    if (!more.saveData.equalsText(version)) {
                        GameState client = GameState.getInstance();
                        ResourceFile.delete(more.saveName);
                        int oldCount = more.list.size();
                        for (int i = 0; i < oldCount; i++) {
                            ResourceFile.delete(((ItemRecord) more.list.get(i)).iconUrl);
                        }
                        more.list.clear();
                        more.saveData = version;
                        DataArray list = data.getArray(new Text("more"));
                        int count = list.size();
                        // Each entry's icon is loaded even for the entry matching this game's
                        // appId, which is then left out of the list.
                        for (int i = 0; i < count; i++) {
                            ConfigNode node = list.get(i);
                            ItemRecord app = new ItemRecord();
                            GameState owner = GameState.getInstance();
                            app.appId = node.getInt(new Text("appid"));
                            app.iconUrl = node.getText(new Text("iconURL"));
                            app.name0 = node.getText(new Text("name0"));
                            app.name1 = node.getText(new Text("name1"));
                            app.url = node.getText(new Text("url"));
                            app.icon = new RemoteImage();
                            app.icon.load(app.iconUrl, more.iconFolder);
                            // the running game itself is not listed
                            if (app.appId != client.appId) {
                                more.list.add(app);
                            }
                        }
                        // Persists the new version and the list under indexed keys, e.g. the
                        // second app's id goes under appid_1, with count telling a reader how many
                        // indexes to read back.
                        PrefStore pref = new PrefStore();
                        pref.putText(new Text("ver"), more.saveData);
                        Text countKey = new Text("count");
                        int saved = more.list.size();
                        pref.putInt(countKey, saved);
                        for (int i = 0; i < saved; i++) {
                            ItemRecord app = (ItemRecord) more.list.get(i);
                            pref.putInt(new Text("appid_").appendInt(i), app.appId);
                            pref.putText(new Text("iconURL_").appendInt(i), app.iconUrl);
                            pref.putText(new Text("name0_").appendInt(i), app.name0);
                            pref.putText(new Text("name1_").appendInt(i), app.name1);
                            pref.putText(new Text("url_").appendInt(i), app.url);
                        }
                        ResourceFile file = new ResourceFile();
                        file.mode = 2;
                        pref.write(file);
                        file.save(more.saveName);
                    }
                    resp = null;
                    break;
                }
                // Codes 13 and 17 share parseResponse, and 16 and 18 share parseStatus.
                case 13:
                    resp = ResponseParser.parseResponse(data);
                    break;
                // Login reply: on success the auth value becomes GameSession.nameTwo, which
                // buildRequestBody sends as the auth parameter for every request version not
                // listed in its switch, and the user id and server id come from userBase. userBase
                // is read without a null check, so a success reply has to carry it.
                case 14: {
                    resp = new Response();
                    Text key = new Text("code");
                    int errCode = resp.type = data.getInt(key);
                    key.setValue("message");
                    resp.message = data.getText(key);
                    if (errCode >= 0) {
                        GameState client = GameState.getInstance();
                        key.setValue("auth");
                        GameSession.getInstance().nameTwo = data.getText(key);
                        key.setValue("userBase");
                        ConfigNode userBase = data.getNode(key);
                        key.setValue("uId");
                        client.player.uid = userBase.getInt(key);
                        key.setValue("serverId");
                        client.player.serverId = userBase.getText(key);
                    }
                    break;
                }
                // Full user load on success: the player is rebuilt from userBase, the friend list
                // is cleared before an optional friends array is reloaded (a reply without it
                // leaves the list empty), maxFriends changes only when FriendsSeed has MaxNum, and
                // the whole reply is kept as the session config.
                case 15: {
                    resp = new Response();
                    Text key = new Text("code");
                    int errCode = resp.type = data.getInt(key);
                    key.setValue("message");
                    resp.message = data.getText(key);
                    if (errCode >= 0) {
                        GameState client = GameState.getInstance();
                        GameSession gameSession = GameSession.getInstance();
                        Text userKey = new Text();
                        userKey.setValue("userBase");
                        ConfigNode userBase = data.getNode(userKey);
                        client.player.load(userBase);
                        FriendManager friendManager = gameSession.resources;
                        friendManager.friends.clear();
                        Text listKey = new Text();
                        listKey.setValue("friends");
                        DataArray friends = data.getArray(listKey);
                        if (friends != null) {
                            friendManager.loadFriends(friends);
                        }
                        listKey.setValue("FriendsSeed");
                        ConfigNode seed = data.getNode(listKey);
                        if (seed != null) {
                            listKey.setValue("MaxNum");
                            if (seed.has(listKey)) {
                                friendManager.maxFriends = seed.getInt(listKey);
                            }
                        }
                        gameSession.config = data;
                    }
                    break;
                }
                case 16:
                    resp = ResponseParser.parseStatus(data);
                    break;
                case 17:
                    resp = ResponseParser.parseResponse(data);
                    break;
                case 18:
                    resp = ResponseParser.parseStatus(data);
                    break;
                // Unlike case 10, codes 20 and 22 attach the raw data whatever the server code is.
                case 20: {
                    dataResp = new DataResponse();
                    resp = dataResp;
                    Text key = new Text("code");
                    dataResp.type = data.getInt(key);
                    key.setValue("message");
                    dataResp.message = data.getText(key);
                    dataResp.data2 = data;
                    break;
                }
                case 21:
                    resp = null;
                    break;
                case 22: {
                    dataResp = new DataResponse();
                    resp = dataResp;
                    Text key = new Text("code");
                    dataResp.type = data.getInt(key);
                    key.setValue("message");
                    dataResp.message = data.getText(key);
                    dataResp.data2 = data;
                    break;
                }
                default:
                    resp = null;
                    break;
            }
        } else if (code < 500) {
            switch (code) {
                // Only 103 acts in this range: it opens a MenuPanel with the server message. Every
                // code here returns null.
                case 103: {
                    // show message dialog
                    Text message = data.getText(new Text("message"));
                    new MenuPanel().openAt(message, 1, null);
                    break;
                }
                default:
                    break;
            }
            resp = null;
        } else if (code < 1000) {
            resp = null;
            switch (code) {
                // Rebuilds the matched-user list only when matchUser is present, otherwise the
                // previous list stays; users already found in the friend list are dropped, so the
                // list holds only players who are not yet friends.
                case 517: {
                    DataArray matchUsers = data.getArray(new Text("matchUser"));
                    if (matchUsers != null) {
                        GameSession state = GameSession.getInstance();
                        GameState client = GameState.getInstance();
                        client.arenaData.sentList.clear();
                        int n = matchUsers.size();
                        for (int i = 0; i < n; ++i) {
                            ConfigNode node = matchUsers.get(i);
                            PlayerEntry entry = new PlayerEntry();
                            entry.load(node);
                            // skip users that are already friends
                            if (state.resources.findFriend(entry.uid) == null) {
                                client.arenaData.sentList.add(entry);
                            }
                        }
                    }
                    break;
                }
                // Codes 560 and 566 share the same nearest-user loader.
                case 560:
                    UserInfoApi.loadNearestUsers(data);
                    break;
                // Returns the friends as PlayerEntry items in server order, with the list sized
                // first and filled by index; the friends array is not checked for null, so the
                // reply has to carry it.
                case 561: {
                    ListResponse listResp = new ListResponse();
                    resp = listResp;
                    DataArray friends = data.getArray(new Text("friends"));
                    int count = friends.size();
                    listResp.list.setSize(count);
                    for (int i = 0; i < count; ++i) {
                        ConfigNode node = friends.get(i);
                        PlayerEntry entry = new PlayerEntry();
                        entry.load(node);
                        listResp.list.setAt(i, entry);
                    }
                    break;
                }
                case 566:
                    UserInfoApi.loadNearestUsers(data);
                    break;
                case 568:
                    resp = UserInfoApi.toUserInfo(data);
                    break;
                // Codes 571 and 573 replace the friend list only when friends is present; a reply
                // without it leaves the current list as is, unlike case 15, which clears first.
                case 571: {
                    Text friendsKey = new Text("friends");
                    if (data.has(friendsKey)) {
                        GameSession state = GameSession.getInstance();
                        state.resources.friends.clear();
                        DataArray array = data.getArray(friendsKey);
                        state.resources.loadFriends(array);
                    }
                    break;
                }
                // Pending invites replace the previous list; each entry is built from four fields
                // rather than PlayerEntry.load, and the limit counter is reset to zero afterwards.
                case 572: {
                    GameState client = GameState.getInstance();
                    client.arenaData.pendingList.clear();
                    DataArray invites = data.getArray(new Text("myFriendInvite"));
                    int count = invites.size();
                    for (int i = 0; i < count; ++i) {
                        ConfigNode node = invites.get(i);
                        PlayerEntry entry = new PlayerEntry();
                        entry.uid = node.getInt(new Text("uId"));
                        entry.name = node.getText(new Text("uName"));
                        entry.avatarUrl = node.getText(new Text("uAvatar"));
                        entry.serverId = node.getText(new Text("serverId"));
                        client.arenaData.pendingList.add(entry);
                    }
                    client.arenaData.limit = 0;
                    break;
                }
                case 573: {
                    Text friendsKey = new Text("friends");
                    if (data.has(friendsKey)) {
                        GameSession state = GameSession.getInstance();
                        state.resources.friends.clear();
                        DataArray array = data.getArray(friendsKey);
                        state.resources.loadFriends(array);
                    }
                    break;
                }
                case 580:
                    resp = UserInfoApi.toUserInfo(data);
                    break;
                default:
                    break;
            }
        } else if (code < 1500) {
            switch (code) {
                // Seed version check: the locally saved label goes into oldLabel only if the save
                // file exists and holds the key, the server's SeedVersion goes into newLabel, and
                // the raw data is returned to the caller.
                case 1000: {
                    DataResponse saveVersionData = new DataResponse();
                    resp = saveVersionData;
                    GameState client = GameState.getInstance();
                    SaveKeys state = client.seedVersion;
                    ResourceFile file = new ResourceFile();
                    file.mode = 2;
                    if (ResourceFile.exists(state.fileName)) {
                        file.loadFile(state.fileName);
                        PrefStore pref = new PrefStore();
                        pref.read(file);
                        if (pref.containsKey(state.versionKey)) {
                            state.oldLabel = pref.getText(state.versionKey);
                        }
                    }

                    SaveKeys keys = client.seedVersion;
                    Text versionKey = new Text("SeedVersion");
                    if (data.has(versionKey)) {
                        keys.newLabel = data.getText(versionKey);
                    }

                    saveVersionData.data2 = data;

                    Text servertimeKey = new Text();
                    servertimeKey.setValue("serverTime");
                    // serverTime is stored in pendingCount, which nextRequestId also embeds in
                    // each rid.
                    client.pendingCount = data.getInt(servertimeKey);

                    int currentTimeUnix = client.mapHolder2.currentTime();

                    // The clock is rebuilt when none exists yet or when local time is more than
                    // one second from the server's: server 1000 and local 1002 differ by 2, so a
                    // resync happens, while 1001 would not.
                    boolean needtoSync = false;
                    if (client.calendar == null) {
                        needtoSync = true;
                    } else if (Arrays.abs(currentTimeUnix - client.pendingCount) > 1) {
                        needtoSync = true;
                    }

                    if (needtoSync) {
                        client.calendar = new DateTime();
                        // Seconds become milliseconds by appending three zeros to the decimal
                        // text, e.g. 1234 becomes 1234000, before it is parsed as a timestamp;
                        // case 1109 does the same.
                        Text timeMillis = Text.fromInt(client.pendingCount).concatText(new Text("000"));
                        Timestamp timestamp = Timestamp.parse(timeMillis);
                        client.calendar.setTimestamp(timestamp);

                        client.mapHolder = new DateTime();
                    }
                    break;
                }
                // Seed data cache: each top-level key of the reply is written to its own encrypted
                // file, with its kind and checksum recorded. The index file at buildingList.path
                // is deleted up front and rewritten only after every seed file is saved.
                case 1006: {
                    GameState client = GameState.getInstance();
                    if (ResourceFile.exists(client.buildingList.path)) {
                        ResourceFile.delete(client.buildingList.path);
                    }
                    ObjectMap sizeForID = new ObjectMap();
                    PrefStore pref = new PrefStore();
                    ObjectList keys = data.keys();
                    ObjectList validKeys = new ObjectList();

                    int keyCount = keys.size();
                    for (int i = 0; i < keyCount; ++i) {
                        Text key = (Text) keys.get(i);
                        Text name = null;

                        // A key whose value is an object is recorded as 0 and one holding an array
                        // as 1; keys of any other kind get no file, no flag and no checksum.
                        ConfigNode node = data.getNode(key);
                        if (node != null) {
                            name = node.toText();
                            pref.putInt(key, 0);
                            validKeys.add(key);
                        } else {
                            DataArray array = data.getArray(key);
                            if (array != null) {
                                name = array.toText();
                                pref.putInt(key, 1);
                                validKeys.add(key);
                            }
                        }

                        if (name != null) {
                            Text saveName = key.concat(".sav");
                            // ManorScene reads the cache back with readLongName (an int length) and
                            // Encryptor.decrypt, and checks the CRC over the same encrypted text.
                            Text encoded = app.crypto.Encryptor.encrypt(name);
                            ByteBuffer content = encoded.toByteBuffer();
                            // The checksum covers the encrypted bytes, not the plain text, and is
                            // kept per key for the index built below.
                            int crc = Crc16.crcOf(content, content.size());
                            IntHolder holder = new IntHolder();
                            holder.value = crc;
                            sizeForID.putEntry(key, holder);
                            ResourceFile seedFile = new ResourceFile();
                            seedFile.mode = 2;
                            seedFile.writeName(encoded);
                            seedFile.save(saveName);
                        }
                    }

                    // seednames.sav holds the 0 or 1 kind flag for each stored key and is written
                    // once, after the loop.
                    Text savename = new Text("seednames.sav");
                    ResourceFile saveFile = new ResourceFile();
                    saveFile.mode = 2;
                    pref.write(saveFile);
                    saveFile.save(savename);

                    ResourceFile serverFile = new ResourceFile();
                    serverFile.mode = 2;
                    // Keys are sorted so the index does not depend on the reply's key order: keys
                    // b and a with checksums 5 and 9 give the text 9,5, a first, then b.
                    ListSorter.sort(validKeys, new TextComparator(), false);
                    Text serverName = new Text();

                    int validCount = validKeys.size();
                    for (int i = 0; i < validCount; ++i) {
                        Text key = (Text) validKeys.get(i);
                        if (i > 0) {
                            serverName = serverName.concat(",");
                        }
                        serverName = serverName.appendInt(((IntHolder) sizeForID.getEntry(key)).value);
                    }

                    // The comma-joined checksum list is encrypted and written to
                    // buildingList.path, the file deleted at the start of this case.
                    serverFile.writeName(app.crypto.Encryptor.encrypt(serverName));
                    serverFile.save(client.buildingList.path);

                    // newLabel is copied to oldLabel and saved only after the cache is rewritten,
                    // so the next 1000 reply with an unchanged server version finds matching
                    // labels.
                    SaveKeys stats = client.seedVersion;
                    stats.oldLabel = stats.newLabel;
                    PrefStore pref2 = new PrefStore();
                    pref2.putText(stats.versionKey, stats.oldLabel);
                    ResourceFile resourceFile = new ResourceFile();
                    resourceFile.mode = 2;
                    pref2.write(resourceFile);
                    resourceFile.save(stats.fileName);

                    // The seed data is then applied to game state, and no Response is returned.
                    client.applySeedData(data);
                    resp = null;
                    break;
                }
                // Codes 1029, 1069, 1074, 1075 and 1076 return the raw data without reading code
                // or message.
                case 1029:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                case 1047: {
                    // Returns only the statement text.
                    TextResponse statementResp = new TextResponse();
                    resp = statementResp;
                    statementResp.text = data.getText(new Text("statement"));
                    break;
                }
                case 1069:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                case 1074:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                case 1075:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                case 1076:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                // Confirms a building placement: on success the building found under the temporary
                // id takes the owned id from mybId and is enabled. findById's result is used
                // without a check, so the temporary building has to still exist.
                case 1077: {
                    GameState client = GameState.getInstance();
                    Text key = new Text("code");
                    if (data.getInt(key) >= 0) {
                        key.setValue("mybuilding");
                        ConfigNode node = data.getNode(key);
                        key.setValue("tempbuilding");
                        int tempId = node.getInt(key);
                        key.setValue("mybId");
                        int ownedId = node.getInt(key);
                        MapObject building = client.farmNpcs.findById(tempId);
                        building.objectId = ownedId;
                        building.enabled = true;
                    }
                    resp = null;
                    break;
                }
                case 1081: {
                    data.getInt(new Text("code"));
                    resp = null;
                    break;
                }
                // On success with newPets, one pet is created at level 1 from mypId and pId,
                // loaded, stamped with the current local time and added to the bag, and a dialog
                // announces it.
                case 1096:
                    if (data.getInt(new Text("code")) >= 0) {
                        GameState client = GameState.getInstance();
                        Text key = new Text("newPets");
                        if (data.has(key)) {
                            ConfigNode node = data.getNode(key);
                            key.setValue("mypId");
                            int myPetId = node.getInt(key);
                            key.setValue("pId");
                            int petId = node.getInt(key);
                            Pet pet = client.pets.createPet(myPetId, petId, 1);
                            pet.load(node);
                            pet.createTime = client.mapHolder2.currentTime();
                            client.pets.bag.addPet(pet, true);
                            int starLevel = pet.getStarLevel();
                            // The template's $0 and $1 markers are replaced by the star level and
                            // by the pet's name coloured for its rank, using the tokens held on
                            // GameState.
                            Text title = new Text("获得$0星$1。");
                            Text starStr = Text.fromInt(starLevel);
                            Text withStars = title.replaceAll(client.tokenDollar0, starStr);
                            Text starColor = ColorPalette.colorForRank(pet.template.rank);
                            Text coloredName = client.npcNameData.formatName(pet.template.id, starColor);
                            Text message = withStars.replaceAll(client.tokenDollar1, coloredName);
                            new MenuPanel().openAt(message, 1, null);
                        }
                    }
                    resp = null;
                    break;
                // Worship state is loaded only on success with myWorship present, but a Response
                // carrying the server code and message is returned either way, so callers can show
                // errors.
                case 1098: {
                    int errCode = data.getInt(new Text("code"));
                    if (errCode >= 0) {
                        GameState client = GameState.getInstance();
                        Text worshipKey = new Text("myWorship");
                        if (data.has(worshipKey)) {
                            ConfigNode node = data.getNode(worshipKey);
                            client.worship.loadState(node);
                        }
                    }
                    Text msgKey = new Text("message");
                    resp = new Response();
                    resp.type = errCode;
                    resp.message = data.getText(msgKey);
                    break;
                }
                // Unconditional clock sync, unlike the drift check in 1000, followed by expiry and
                // server data updates; networkFlag becomes 3, which stops the day refresh in
                // sendRequest, since that needs flag 1.
                case 1109: {
                    GameState client = GameState.getInstance();
                    Text timeKey = new Text();
                    timeKey.setValue("serverTime");
                    client.pendingCount = data.getInt(timeKey);
                    client.calendar = new DateTime();
                    Text timeMillis = Text.fromInt(client.pendingCount).concatText(new Text("000"));
                    Timestamp timestamp = Timestamp.parse(timeMillis);
                    client.calendar.setTimestamp(timestamp);
                    client.mapHolder = new DateTime();
                    client.computeExpireTime();
                    client.applyServerData(data);
                    client.networkFlag = 3;
                    resp = null;
                    break;
                }
                // Any other code from 1000 to 1499 becomes a generic DataResponse carrying the
                // server code as type, the message and the raw data.
                default: {
                    DataResponse genericServiceResponse = new DataResponse();
                    resp = genericServiceResponse;
                    Text key = new Text("code");
                    genericServiceResponse.type = data.getInt(key);
                    genericServiceResponse.code = code;
                    key.setValue("message");
                    genericServiceResponse.message = data.getText(key);
                    genericServiceResponse.data2 = data;
                    break;
                }
            }
        } else if (code < 2000) {
            switch (code) {
                // Replaces the catch pool with the ids from the comma-separated pIds text, e.g.
                // 3,7,12 adds 3, 7 and 12 in that order, then reads the cooldown end and the
                // cdIsRed flag, raising it to 0 when negative.
                case 1500: {
                    GameState client = GameState.getInstance();
                    Text key = new Text("pets");
                    ConfigNode node = data.getNode(key);
                    key.setValue("pIds");
                    ObjectList petIds = node.getText(key).split(',');
                    client.catchPool.ids.clear();
                    client.catchPool.entries.clear();
                    int count = petIds.size();
                    for (int i = 0; i < count; ++i) {
                        int petId = ((Text) petIds.get(i)).toInt();
                        client.catchPool.add(petId);
                    }
                    key.setValue("cdEndTime");
                    client.catchPool.cdEndTime = node.getInt(key);
                    key.setValue("cdIsRed");
                    int cdIsRed = node.getInt(key);
                    client.catchPool.cdIsRed = Arrays.max(cdIsRed, 0);
                    break;
                }
                // The same pool refresh as 1500, but only when pets is present and without the
                // cooldown fields; without pets the pool stays as it was.
                case 1501: {
                    GameState client = GameState.getInstance();
                    Text key = new Text("pets");
                    if (data.has(key)) {
                        ConfigNode node = data.getNode(key);
                        key.setValue("pIds");
                        ObjectList petIds = node.getText(key).split(',');
                        client.catchPool.ids.clear();
                        client.catchPool.entries.clear();
                        int count = petIds.size();
                        for (int i = 0; i < count; ++i) {
                            int petId = ((Text) petIds.get(i)).toInt();
                            client.catchPool.add(petId);
                        }
                    }
                    break;
                }
                // Each entry of newPets becomes a Pet loaded straight from its node, without
                // createPet, and is added to the bag.
                case 1503: {
                    GameState client = GameState.getInstance();
                    DataArray newPets = data.getArray(new Text("newPets"));
                    int size = newPets.size();
                    for (int i = 0; i < size; ++i) {
                        ConfigNode node = newPets.get(i);
                        Pet pet = new Pet();
                        pet.load(node);
                        client.pets.bag.addPet(pet, true);
                    }
                    break;
                }
                default:
                    break;
            }
            resp = null;
        } else if (code < 2500) {
            // Every code from 2000 to 2499, listed or not, returns the raw data wrapped in a
            // DataResponse.
            switch (code) {
                case 2002:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                case 2003:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                case 2004:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                case 2005:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                case 2006:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                case 2007:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
                default:
                    dataResp = new DataResponse();
                    resp = dataResp;
                    dataResp.data2 = data;
                    break;
            }
        } else if (code < 3000) {
            switch (code) {
                // Polling result: a positive new-message count plays a sound cue, and a positive
                // reward value sets hasTasks; this branch never clears hasTasks.
                case 2502: {
                    GameState client = GameState.getInstance();
                    Text key = new Text("newPM");
                    client.arenaData.count = data.getInt(key);
                    if (client.arenaData.count > 0) {
                        client.playerStats.playSound(100);
                    }
                    key.setValue("reward");
                    if (data.getInt(key) > 0) {
                        client.myRewards.hasTasks = true;
                    }
                    break;
                }
                default:
                    break;
            }
            resp = null;
        } else if (code < 4000) {
            switch (code) {
                // Walks the senders of new messages: a positive id sets that friend entry's online
                // flag, creating the entry if needed, and id 0 asks the server for the system
                // messages. Negative ids are ignored.
                case 3522: {
                    GameState client = GameState.getInstance();
                    DataArray senders = data.getArray(new Text("usernewpm"));
                    int count = senders.size();
                    if (count > 0) {
                        for (int i = 0; i < count; ++i) {
                            int fId = senders.get(i).getInt(new Text("uId"));
                            if (fId > 0) {
                                client.arenaData.friendIndex.getOrCreate(fId).online = true;
                            } else {
                                switch (fId) {
                                    case 0: {
                                        // system messages are fetched with a follow-up request
                                        GameState owner = GameState.getInstance();
                                        // apiHost, villagecp and pm fill the first three slots,
                                        // newpm becomes the op parameter, and callback 3525 routes
                                        // the reply to the case below; no rid is added,
                                        // disconnected is set and oneshot is not.
                                        Text module = new Text("villagecp");
                                        Text group = new Text("pm");
                                        Text action = new Text("newpm");
                                        ConfigNode params = new ConfigNode();
                                        params.put(new Text("fromuid"), 0);
                                        owner.stateMachine.sendRequest(owner.stateMachine.apiHost, module, group,
                                                action, 3525, params, false, true, false, null);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    // The count is zeroed and the online total recomputed after the loop, even
                    // when the sender list was empty.
                    client.arenaData.count = 0;
                    client.arenaData.friendIndex.updateOnlineCount();
                    break;
                }
                // Each new message is added, sorted, to its sender's entry as a VisitRequest.
                // Senders are collected once each as text ids, so three messages from friend 5 and
                // one from 8 give 5 and 8, and those entries' online flags are cleared afterwards.
                case 3523: {
                    GameState client = GameState.getInstance();
                    Text key = new Text("newpm");
                    DataArray messages = data.getArray(key);
                    int count = messages.size();
                    ObjectList strList = new ObjectList();
                    for (int i = 0; i < count; ++i) {
                        ConfigNode node = messages.get(i);
                        key.setValue("fromuId");
                        int fromId = node.getInt(key);
                        Text fIdStr = Text.fromInt(fromId);
                        key.setValue("message");
                        Text message = node.getText(key);
                        key.setValue("dateline");
                        int dateline = node.getInt(key);
                        FriendEntry entry = client.arenaData.friendIndex.getOrCreate(fromId);
                        GameState owner = GameState.getInstance();
                        VisitRequest req = new VisitRequest();
                        req.sendVisit(entry.friendId, owner.player.uid, VisitRequest.toDecoded(message), dateline, null);
                        entry.addAndSort(req);
                        if (strList.indexOf(fIdStr) < 0) {
                            strList.add(fIdStr);
                        }
                    }
                    int n = strList.size();
                    for (int i = 0; i < n; ++i) {
                        int fromId = ((Text) strList.get(i)).toInt();
                        client.arenaData.friendIndex.findById(fromId).online = false;
                    }
                    client.arenaData.friendIndex.updateOnlineCount();
                    break;
                }
                // System messages are inserted at the front of friendSorter's list as checked
                // entries ordered by dateline; the list is re-sorted after each insert, and
                // countChecked runs once at the end. An empty array changes nothing.
                case 3525: {
                    GameState client = GameState.getInstance();
                    Text key = new Text("newpm");
                    DataArray newPmArray = data.getArray(key);
                    int arrayLen = newPmArray.size();
                    if (arrayLen > 0) {
                        for (int i = 0; i < arrayLen; ++i) {
                            ConfigNode node = newPmArray.get(i);
                            key.setValue("message");
                            Text message = node.getText(key);
                            key.setValue("dateline");
                            int dateline = node.getInt(key);
                            NoticeBox noticeBox = client.arenaData.friendSorter;
                            NoticeEntry entry = new NoticeEntry();
                            entry.order = dateline;
                            entry.name = message;
                            entry.checked = true;
                            noticeBox.entries.insert(0, entry);
                            NoticeComparator cmp = new NoticeComparator();
                            ListSorter.sort(noticeBox.entries, cmp, true);
                        }
                        client.arenaData.friendSorter.countChecked();
                    }
                    break;
                }
                // Brings the stored notices in line with the server's list; an empty newpm array
                // skips the whole block, so stored notices are kept rather than cleared.
                case 3526: {
                    GameState client = GameState.getInstance();
                    DataArray newPm = data.getArray(new Text("newpm"));
                    int count = newPm.size();
                    if (count > 0) {
                        ObjectList incoming = new ObjectList();
                        incoming.setSize(count);
                        for (int i = 0; i < count; ++i) {
                            incoming.setAt(i, Notice.read(newPm.get(i)));
                        }

                        NoticeStore store = client.arenaData.friendMap;
                        boolean changed = false;
                        // drop stored notices the server no longer sends
                        for (int i = store.notices.size() - 1; i >= 0; i--) {
                            if (!NoticeStore.containsNotice(incoming, (Notice) store.notices.get(i))) {
                                store.notices.removeAt(i);
                                changed = true;
                            }
                        }

                        // New notices are added only when not already stored and still running,
                        // with endDateline later than now. Any removal marks the store changed,
                        // while an addition does so only for a once-only notice, and the store is
                        // saved only when changed.
                        int now = store.game.mapHolder2.currentTime();
                        int incomingCount = incoming.size();
                        for (int j = 0; j < incomingCount; j++) {
                            Notice notice = (Notice) incoming.get(j);
                            if (!NoticeStore.containsNotice(store.notices, notice) && notice.endDateline > now) {
                                store.notices.add(notice);
                                if (notice.isOnceOnly()) {
                                    changed = true;
                                }
                            }
                        }

                        if (changed) {
                            store.save();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            resp = null;
        } else if (code < 4500) {
            resp = null;
        } else if (code < 5000) {
            switch (code) {
                // Hunt state is replaced from myHunt.
                case 4500: {
                    GameState client = GameState.getInstance();
                    ConfigNode hunt = data.getNode(new Text("myHunt"));
                    client.huntData.loadState(hunt);
                    break;
                }
                // Like 1096, but the level comes from the reply and no dialog is shown.
                case 4501: {
                    GameState client = GameState.getInstance();
                    Text key = new Text("newPets");
                    if (data.has(key)) {
                        ConfigNode node = data.getNode(key);
                        key.setValue("mypId");
                        int myPetId = node.getInt(key);
                        key.setValue("pId");
                        int petId = node.getInt(key);
                        key.setValue("level");
                        int level = node.getInt(key);
                        Pet pet = client.pets.createPet(myPetId, petId, level);
                        pet.createTime = client.mapHolder2.currentTime();
                        pet.load(node);
                        client.pets.bag.addPet(pet, true);
                    }
                    break;
                }
                default:
                    break;
            }
            resp = null;
        } else if (code < 5500) {
            resp = null;
        } else if (code < 6000) {
            switch (code) {
                case 5500:
                    TradeRequest.applyTradeSettings(data);
                    break;
                case 5502: {
                    // The invite count is stored in tradeData.rank only when present.
                    Text key = new Text("tradeInviteTimes");
                    if (data.has(key)) {
                        GameState.getInstance().tradeData.rank = data.getInt(key);
                    }
                    break;
                }
                case 5506: {
                    // A present, non-null invite array replaces attrBonuses with a new list, each
                    // invite stored as AttrBonus fields: friend id in attr, end date in value, NPC
                    // id in min and server id in max.
                    Text key = new Text("myTradeInvite");
                    if (data.has(key)) {
                        DataArray invites = data.getArray(key);
                        if (invites != null) {
                            GameState client = GameState.getInstance();
                            client.tradeData.attrBonuses = new ObjectList();
                            Text friendKey = new Text("fuId");
                            Text endDateKey = new Text("endDate");
                            Text npcKey = new Text("NPCId");
                            Text serverKey = new Text("fsId");
                            int count = invites.size();
                            for (int i = 0; i < count; ++i) {
                                ConfigNode node = invites.get(i);
                                AttrBonus invite = new AttrBonus();
                                invite.attr = node.getInt(friendKey);
                                invite.value = node.getInt(endDateKey);
                                invite.min = node.getInt(npcKey);
                                // lowest valid NPC id
                                if (invite.min < 161) {
                                    invite.min = 161;
                                }
                                invite.max = node.getInt(serverKey);
                                client.tradeData.attrBonuses.add(invite);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            resp = null;
        } else if (code < 6010) {
            resp = null;
            switch (code) {
                case 6000:
                    resp = AvatarUploader.parseUploadResult(data);
                    break;
                default:
                    break;
            }
        } else if (code < 6100) {
            resp = null;
        } else if (code >= 6200) {
            if (code < 6300) {
                resp = null;
            } else if (code < 6400) {
                resp = null;
            } else if (code < 6500) {
                // The payment range is the one reached through the instance field paymentHandler
                // rather than a static call.
                resp = paymentHandler.handlePaymentResponse(code, data);
            } else if (code < 6600) {
                resp = null;
            } else if (code < 6700) {
                resp = EscortHandler.handleEscort(code, data);
            } else if (code < 6800) {
                resp = null;
            } else if (code < 6900) {
                resp = null;
            } else if (code < 7000) {
                switch (code) {
                    case 6900:
                        SuccessionHandler.handleSuccessionResponse(data);
                        break;
                    default:
                        break;
                }
                resp = null;
            } else if (code < 7100) {
                resp = null;
            } else if (code < 7200) {
                resp = null;
            } else if (code < 7300) {
                resp = null;
            } else if (code < 7400) {
                resp = FBMoneyHandler.handleFBMoney(code, data);
            } else if (code < 7500) {
                resp = null;
            } else if (code < 7600) {
                resp = null;
            } else if (code < 7700) {
                resp = null;
            } else if (code < 7800) {
                resp = StarPetHandler.handleStarPets(code, data);
            } else if (code < 7900) {
                resp = null;
            } else if (code < 8000) {
                resp = CaiShenHandler.handleCaiShen(code, data);
            } else if (code < 8100) {
                // 8000 applies fruit data and 8001 a fruit reward; every code in this range
                // returns null.
                switch (code) {
                    case 8000:
                        FruitHandler.applyFruit(data);
                        break;
                    case 8001:
                        FruitHandler.applyReward(data);
                        break;
                    default:
                        break;
                }
                resp = null;
            } else if (code < 8200) {
                resp = PetHandler.handlePetResponse(code, data);
            } else if (code < 8300) {
                resp = MoneyHandler.handleMoneyUpdate(code, data);
            } else if (code < 8400) {
                resp = ShoppingHandler.handleShoppingResponse(code, data);
            } else if (code < 8500) {
                resp = ItemFactory.createByType(code, data);
            } else if (code < 8600) {
                resp = RankingApi.handleRanking(code, data);
            } else if (code < 8700) {
                resp = RewardHandler.handleRewardResponse(code, data);
            } else if (code < 8800) {
                resp = PetHandler2.handlePets(code, data);
            }
        }

        // The code is stamped here, so each non-null Response carries the code it was routed by,
        // even when a handler built it.
        if (resp != null) {
            resp.code = code;
        }

        return resp;
    }

    /**
     * Create and start the request worker if it is not running yet.
     */
    public final void startNetwork() {
        // The null check makes repeated calls harmless while the worker runs; the worker gets
        // empty endpoint and path texts and priority 0.
        if (this.localStore == null) {
            Text endpoint = new Text();
            Text path = new Text();
            this.localStore = new RetryWorker();
            this.localStore.setEndpoint(endpoint, path);
            this.localStore.priority = 0;
            this.localStore.start();
            this.initialized = true;
        }
    }

    /**
     * Enqueue an outgoing HTTP request.
     * Requests 1081 and 6010 are merged into the last queued request with the same id.
     */
    public final void sendRequest(Text requestText, Text group, Text filename, Text responseTag, int callback, ConfigNode responseData, boolean addRid, boolean disconnected, boolean oneshot, Callback filecallback) {
        // messageSeq is saved first because nextRequestId advances it; if this request is merged
        // and disconnected is set, the counter is restored, e.g. from 8 back to 7, so the used rid
        // number is issued again.
        int saveIndex = this.messageSeq;
        NetworkRetry r1 = new NetworkRetry();
        GameState client = GameState.getInstance();

        r1.module = requestText;
        r1.group = group;
        r1.action = filename;
        r1.sendId = callback;
        r1.responseData = responseData;
        r1.disconnected = disconnected;
        r1.needsRelogin = oneshot;
        r1.callback = filecallback;
        // The caller's responseData node is filled with op, uid and optionally rid in place, and
        // the request keeps a reference to that same node.
        if (responseTag != null) {
            responseData.put(new Text("op"), responseTag);
        }

        responseData.put(new Text("uid"), client.player.uid);
        if (addRid) {
            responseData.put(new Text("rid"), client.stateMachine.nextRequestId());
        }

        // Only oneshot requests raise requestCount.
        if (oneshot) {
            client.stateMachine.incrementRequestCount();
        }

        // Merging checks only the last queued request, never the one already sent. A 1081 whose
        // tail is also 1081 has its ops entries appended to the tail's ops array, and a 6010 adds
        // its Amt and FBAmt into the tail's, e.g. tail Amt 10 plus new 5 leaves 15. The merged
        // request itself is not queued; any other pairing, or an empty outbox, just appends.
        int queued = this.outbox.size();
        if (queued > 0) {
            switch (callback) {
                case 1081:
                case 6010: {
                    queued--;
                    NetworkRetry last = (NetworkRetry) this.outbox.get(queued);
                    if (last.sendId == callback) {
                        switch (callback) {
                            case 1081: {
                                ConfigNode lastData = last.responseData;
                                ConfigNode newData = r1.responseData;
                                Text opsKey = new Text("ops");
                                DataArray lastOps = lastData.getArray(opsKey);
                                DataArray newOps = newData.getArray(opsKey);
                                // Both requests need an ops array, since neither lookup is checked
                                // for null.
                                int count = newOps.size();
                                for (int i = 0; i < count; ++i) {
                                    lastOps.add(newOps.get(i));
                                }
                                break;
                            }
                            case 6010: {
                                ConfigNode lastData = last.responseData;
                                ConfigNode newData = r1.responseData;
                                Text amountKey = new Text("Amt");
                                lastData.put(amountKey, lastData.getInt(amountKey) + newData.getInt(amountKey));
                                amountKey.setValue("FBAmt");
                                int lastAmount = lastData.getInt(amountKey);
                                lastData.put(amountKey, newData.getInt(amountKey) + lastAmount);
                                break;
                            }
                            default:
                                break;
                        }
                        if (disconnected) {
                            this.messageSeq = saveIndex;
                        }
                        break;
                    }
                    this.outbox.add(r1);
                    break;
                }
                default:
                    this.outbox.add(r1);
                    break;
            }
        } else {
            this.outbox.add(r1);
        }

        // startNextRequest runs after every call, so a request goes out at once when nothing is
        // pending.
        startNextRequest();
        // Except for the 1109 request, a day refresh of the manor is triggered when zoneOffset is
        // 2 and networkFlag is still 1; the 1109 reply sets networkFlag to 3, which ends these
        // refreshes.
        if (callback != 1109) {
            GameState localClient = GameState.getInstance();
            if (localClient.zoneOffset == 2) {
                switch (localClient.networkFlag) {
                    case 1:
                        ManorApi.refreshManorByDay();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Build form body from request parameters.
     * Constructs URL-encoded body: m=module&a=action&p=params&auth=token&hf_sig_s=sig&hf_sig_key=key
     */
    public final void buildRequestBody(Request request) {
        // Requests to the api or notice host are sent without keep-alive; others keep the
        // Request's own setting.
        if (request.host.equalsText(this.apiHost)) {
            request.keepAlive = false;
        } else if (request.host.equalsText(this.noticeUrl)) {
            request.keepAlive = false;
        }

        GameState client = GameState.getInstance();
        // The body starts as m=mode&a=action&p=payload from the Request's getters, in that order.
        Text prefix = new Text();
        prefix.setValue("m=");
        Text withModule = prefix.concatText(request.getMode());
        Text separator = new Text();
        separator.setValue("&a=");
        Text withAction = withModule.concatText(separator).concatText(request.getAction());
        separator.setValue("&p=");
        Text body = withAction.concatText(separator).concatText(request.getPayload());
        GameSession gameSession = GameSession.getInstance();
        // Versions 13 and 17 get no auth parameter. Versions 11, 14, 20 and 22 use
        // GameSession.nameThree, 16 an empty token, and all others nameTwo, the auth value stored
        // by the code 14 reply. The token is set on Session before being read back from it.
        if (request.version != 13 && request.version != 17) {
            switch (request.version) {
                case 11:
                case 14:
                case 20:
                case 22:
                    Session.setToken(gameSession.nameThree);
                    break;
                case 13:
                case 16:
                    Session.setToken(new Text());
                    break;
                default:
                    Session.setToken(gameSession.nameTwo);
                    break;
            }
            Text token = Session.currentToken();
            // An empty token leaves auth out of the body.
            if (!GameState.isEmptyText(token)) {
                separator.setValue("&auth=");
                body = body.concatText(separator).concatText(token);
            }
        }

        Text sigPrefix = new Text();
        sigPrefix.setValue("&hf_sig_s=");
        // A random nonce from 0 to 65535 is appended as hf_sig_s, e.g. &hf_sig_s=513. The key is
        // Request.unwrap applied to that same part followed by a fixed suffix and goes last as
        // hf_sig_key, so each body carries a fresh nonce with its matching key.
        Text sigValue = Text.fromInt(client.random.nextInt(0, 65535));
        Text sigPart = sigPrefix.concatText(sigValue);
        Text signedBody = body.concatText(sigPart);
        sigValue.setValue("&SIG_SALT_PLACEHOLDER");
        Text sigKey = Request.unwrap(sigPart.concatText(sigValue));
        sigValue.setValue("&hf_sig_key=");
        request.setBody(signedBody.concatText(sigValue).concatText(sigKey));
    }

    /**
     * Stop all networking.
     */
    public final void stopNetwork() {
        // Stops the worker and drops it so startNetwork can build a new one; initialized stays
        // true and queued requests stay in outbox.
        if (this.localStore != null) {
            this.localStore.stop();
            this.localStore = null;
        }
    }

    /**
     * The flag picks between a numeric-address host and a named host; gucDoHost and versionUrl are
     * rebuilt from the choice by appending /do.php and /getreqver.php.
     */
    public final void selectGucHost(boolean useIpHost) {
        if (useIpHost) {
            this.gucHost = new Text("203.0.113.10/guc_new");
        } else {
            this.gucHost = new Text("mon91.game.example/guc_new");
        }

        this.gucDoHost = this.gucHost.concat("/do.php");
        this.versionUrl = this.gucHost.concat("/getreqver.php");
    }

    /**
     * Generate request ID.
     * Format: "uid|serverTime|messageSeq"
     */
    public final Text nextRequestId() {
        // Joins the player uid, the last server time held in pendingCount and messageSeq with
        // bars, e.g. uid 42, time 1234 and sequence 7 give 42|1234|7 and leave messageSeq at 8.
        GameState client = GameState.getInstance();
        Text separator = new Text("|");
        Text requestId = Text.fromInt(client.player.uid).concatText(separator).appendInt(client.pendingCount).concatText(separator).appendInt(this.messageSeq);
        this.messageSeq++;
        return requestId;
    }

    /**
     * Start next queued HTTP request if none active.
     * Also manages operation log (max 5 entries before insert)
     */
    public final void startNextRequest() {
        // Only one request is active at a time. Nothing starts while a request is pending, while
        // an avatar upload is under way (seedHandler's worker started; cleared when it ends), or
        // while the outbox is empty.
        if (this.pendingRequest == null && (this.seedHandler == null || this.seedHandler.uploadTask == null) && this.outbox.size() > 0) {
            // The oldest queued request is removed and becomes the pending one before it is sent,
            // so the outbox never holds the active request.
            this.pendingRequest = (NetworkRetry) this.outbox.get(0);
            this.outbox.removeAt(0);
            this.pendingRequest.sendReconnectPacket();
            NetworkRetry current = this.pendingRequest;
            // The log label is the callback id, then the op value if present, then the op of the
            // first ops entry if present, e.g. 1081, x for a merged batch.
            Text label = Text.fromInt(current.sendId);
            Text opKey = new Text("op");
            if (current.responseData.has(opKey)) {
                label = label.concat(", ").concatText(current.responseData.getText(opKey));
            }

            Text opsKey = new Text("ops");
            if (current.responseData.has(opsKey)) {
                // When ops is present, its first entry has to exist and carry op.
                label = label.concat(", ").concatText(current.responseData.getArray(opsKey).get(0).getText(new Text("op")));
            }

            // The log is trimmed to five before the new label goes in front, so it holds at most
            // six labels: with six entries the oldest is dropped, and the new one makes six again.
            if (this.recentOps.size() > 5) {
                this.recentOps.setSize(5);
            }

            this.recentOps.insert(0, label);
        }
    }

    public final void incrementRequestCount() {
        this.requestCount++;
    }

    public final void decrementRequestCount() {
        this.requestCount--;
    }

    /**
     * Number of queued requests plus the active one, if any.
     */
    public final int getPendingRequestCount() {
        // Counts the outbox plus the pending request, e.g. two queued and one active gives 3.
        int count = this.outbox.size();
        return this.pendingRequest != null ? count + 1 : count;
    }
}
