/*
 * Runs the manor loading sequence as a frame-driven state machine inside updateTree. Writing a
 * state number to userFlags requests a transition. The next updateTree applies it by copying the
 * number into userData, setting userFlags to -1 and step to 0, and running that state's one-time
 * entry code. The states run 0 (short pause), 1 (index request, id 1000), 3 (seed cache check or
 * pet request, id 1006), 10 (apply server data, settle quest conditions, report inconsistencies)
 * and 11 (load notices, open the next scene). NetErrorHandler and RetryAction, holding this scene
 * as owner, move it between states on replies and retries.
 */
package game.manor;

import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.data.DataArray;
import app.platform.Rect2;
import app.platform.Text;

import app.GameSession;
import app.GameState;
import app.object.MapObject;
import app.object.ObjectManager;
import app.farm.PetItem;
import app.pet.PetStorage;
import app.quest.ConditionParser;
import app.quest.Mission;
import app.quest.QuestManager;
import app.quest2.QuestChain;
import e.ao.task.MembershipTask;
import e.ao.task.PlayGameTask;
import game.scene.ActionFactory;
import app.social.friends.FriendIndex;
import app.notice.order.NoticeBox;
import app.notice.Notice;
import app.notice.NoticeStore;
import app.stats.PlayerStats;
import app.sprite.Board;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.net.Request;
import app.platform.ByteBuffer;
import app.platform.Crc16;
import app.platform.IntList;
import app.platform.IntPair;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Painter;
import app.platform.PrefStore;
import app.platform.Sound;
import app.resource.ResourceFile;
import app.ordered.ListSorter;
import app.protocol.ResponseRouter;
import game.reply.ResponseParser;
import app.village12.ManorApi;
import app.village12.TextComparator;
import sprite.Scene;
import sprite.Actor;
import sprite.Sprite;

public final class ManorScene extends app.engine.Scene {

    /**
     * Set on the first updateTree; it gates the one-time setup there and all drawing in draw.
     */
    public boolean started;
    /**
     * Number of updates spent in the current state, reset to 0 on each transition and incremented
     * at the end of every updateTree.
     */
    public int step;
    /**
     * Loading animation view built from page 13 of stage; its frameIndex shows progress through
     * the states.
     */
    public AnimationCursor layer;
    public PageList stage;
    /**
     * Data of a successful index reply (id 1000), stored here by NetErrorHandler and applied to
     * the game on entering state 10.
     */
    public ConfigNode result;

    @Override
    public Sprite findChild(Text name, boolean recursive) { return Scene.findSprite(this, name, recursive); }

    @Override
    public Rect2 getImage(int id) { return null; }

    @Override
    public void update() {
        // Tear-down: clears the loaded pages and sprites, and popPak balances the pushPak made on
        // the first updateTree, so setup must have run first (stage is null until then).
        stage.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    @Override
    public void addChild(Actor action) { Sprite.addPending(this, action); }

    @Override
    public void addSprite(Sprite sprite, Actor parent) { Scene.addSprite(this, sprite, parent); }

    @Override
    public void draw(Painter g) {
        if (started && layer != null) {
            // Node 3 of the layer is expected to be a TransformedNode; a node of another type
            // would fail the cast.
            TransformedNode sprite = (TransformedNode) layer.nodeAt(3);
            if (sprite != null) {
                int width = sprite.image.getWidth();
                // Both offsets get screenHeight * 10000 divided by the image width, so a height of
                // 720 with a width of 1440 gives 5000; the width must be non-zero.
                sprite.offsetY = screenHeight * 10000 / width;
                sprite.offsetX = sprite.offsetY;
            }
            layer.draw(g);
        }
    }

    @Override
    public void updateTree() {
        // One-time setup; setting userFlags to 0 makes the block below enter state 0 on this same
        // call.
        if (!started) {
            started = true;
            game.serverLogic.pushPak();
            userData = 0;
            userFlags = 0;
            stage = game.buildRenderInfo();
            stage.load(13, 100);
            layer = stage.createView(13);
            layer.setBounds(0, 0, screenWidth, screenHeight);

            PlayerStats data = game.playerStats;
            Sound.stopSound();
        }
        // -1 means no transition is pending; any other value is the state to enter now, and its
        // entry code runs exactly once.
        if (userFlags != -1) {
            userData = userFlags;
            userFlags = -1;
            step = 0;

            switch (userData) {
                // State 0 only shows frame 0; the per-update switch below requests state 1 once
                // step passes 1.
                case 0:
                    layer.frameIndex = 0;
                    break;
                case 1: {
                    layer.frameIndex = 1;
                    // The handler reports the outcome of request 1000 back to this scene through
                    // owner.
                    final NetErrorHandler handler = new NetErrorHandler();
                    handler.owner = this;

                    ManorApi api = game.stateMachine.buildingHandler;
                    GameState client = GameState.getInstance();

                    final Text module = new Text("manor");
                    final Text func = new Text("index");
                    final ConfigNode params = new ConfigNode();

                    // A single key Text is reused, changed with setValue before each put.
                    Text key = new Text();

                    key.setValue("uName");
                    params.put(key, client.player.name);
                    key.setValue("islogin");
                    params.put(key, 1);
                    key.setValue("uAvatar");
                    params.put(key, client.player.avatarUrl);
                    key.setValue("serverId");
                    params.put(key, client.player.serverId);
                    key.setValue("bp");
                    params.put(key, ResponseRouter.channelTag());

                    // Sends manor/index as request 1000; on success NetErrorHandler stores the
                    // reply in result and requests state 3, and on failure it offers a retry that
                    // re-enters state 1.
                    client.stateMachine.sendRequest(client.stateMachine.baseHost, module, func, null, 1000, params, false, true, false, handler);
                }

                break;
                case 3: {
                    layer.frameIndex = 2;
                    // true when the local seed files are missing or fail their checksums
                    boolean isMatch = true;

                    // The local cache is checked only when newLabel contains oldLabel; otherwise
                    // the flag stays true.
                    if (game.seedVersion.newLabel.contains(game.seedVersion.oldLabel)) {

                        Text savePath = new Text("seednames.sav");
                        if (!ResourceFile.exists(savePath)) {
                            isMatch = true;
                        } else {

                            GameState client = GameState.getInstance();
                            if (!ResourceFile.exists(client.buildingList.path)) {
                                isMatch = true;
                            } else {
                                ResourceFile listFile = new ResourceFile();
                                listFile.mode = 2;
                                listFile.loadResource(savePath);
                                PrefStore listStore = new PrefStore();
                                listStore.read(listFile);
                                // The names of the cached seed files are the keys of the
                                // seednames.sav preference store; each key's value is the parse
                                // type used further down.
                                ObjectList names = listStore.keys();
                                int nameCount = names.size();
                                ObjectMap checksums = new ObjectMap();

                                ResourceFile checksumFile = new ResourceFile();
                                checksumFile.mode = 2;
                                checksumFile.loadResource(client.buildingList.path);
                                // The checksum list file holds one encrypted line of
                                // comma-separated checksum texts.
                                Text checksumText = Text.fromUtf8(Encryptor.decrypt(checksumFile.readLongName()));
                                ObjectList checksumList = checksumText.split(',');
                                int checksumCount = checksumList.size();

                                // Differing counts mean the name list and the checksum list
                                // disagree, so the cache is refetched.
                                if (checksumCount != nameCount) {
                                    isMatch = true;
                                } else {
                                    // Sorting lets the i-th sorted name pair with the i-th
                                    // checksum: names b, a with checksums 11,22 give a=11 and
                                    // b=22, so the checksum file must follow sorted name order.
                                    ListSorter.sort(names, new TextComparator(), false);

                                    int i;
                                    for (i = 0; i < checksumCount; ++i) {
                                        checksums.putEntry((Text) names.get(i), (Text) checksumList.get(i));
                                    }

                                    // A match is assumed from here until a file is missing or its
                                    // checksum differs; either case sets the flag and stops the
                                    // loop.
                                    isMatch = false;

                                    for (i = 0; i < nameCount; ++i) {
                                        Text name = (Text) names.get(i);
                                        Text fileName = name.concat(".sav");
                                        if (!ResourceFile.exists(fileName)) {
                                            isMatch = true;
                                            break;
                                        }

                                        Text expected = (Text) checksums.getEntry(name);
                                        ResourceFile dataFile = new ResourceFile();
                                        dataFile.mode = 2;
                                        dataFile.loadResource(fileName);

                                        ByteBuffer bytes = dataFile.readLongName().toByteBuffer();

                                        // The CRC16 covers the raw stored text, before any
                                        // decryption, and is compared as the text Text.fromInt
                                        // makes from it.
                                        int crc = Crc16.crcOf(bytes, bytes.size());
                                        Text actual = Text.fromInt(crc);
                                        if (!actual.equalsText(expected)) {
                                            isMatch = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }


                    // Stale or missing cache: request all pets as request 1006. Success moves the
                    // scene to state 10; failure offers a retry that re-enters state 3 and repeats
                    // this check.
                    if (isMatch) {
                        final NetErrorHandler handler = new NetErrorHandler();
                        handler.owner = this;

                        ManorApi api = game.stateMachine.buildingHandler;
                        GameState client = GameState.getInstance();

                        Text mod = new Text("manor");
                        Text func = new Text("pet");
                        Text options = new Text("allPet");
                        ConfigNode args = new ConfigNode();
                        client.stateMachine.sendRequest(client.stateMachine.baseHost, mod, func, options, 1006, args, false, true, false, handler);
                    } else {
                        // Valid cache: rebuild the seed data locally, keyed by name, without any
                        // request.
                        Text savePath = new Text("seednames.sav");
                        ConfigNode data = new ConfigNode();
                        ResourceFile saveFile = new ResourceFile();
                        saveFile.mode = 2;
                        saveFile.loadResource(savePath);
                        PrefStore prefStore = new PrefStore();
                        prefStore.read(saveFile);

                        ObjectList keys = prefStore.keys();
                        int keyCount = keys.size();

                        for (int i = 0; i < keyCount; ++i) {
                            Text key = (Text) keys.get(i);
                            Text fileName = key.concat(".sav");
                            if (ResourceFile.exists(fileName)) {
                                ResourceFile file = new ResourceFile();
                                file.mode = 2;
                                file.loadResource(fileName);
                                Text raw = file.readLongName();

                                // Unlike the checksum step, the content here is decrypted before
                                // it is parsed.
                                Text content = Text.fromUtf8(Encryptor.decrypt(raw));
                                // The value stored under the name picks the parser: 0 gives a
                                // ConfigNode, 1 a DataArray, and any other value leaves the name
                                // out of data.
                                int parseType = prefStore.getText(key).toInt();

                                switch (parseType) {
                                    case 0: {
                                        ConfigNode node = new ConfigNode();
                                        node.parse(content);
                                        data.put(key, node);
                                    }
                                    break;
                                    case 1: {
                                        DataArray arr = new DataArray();
                                        arr.parse(content);
                                        data.put(key, arr);
                                    }
                                }
                            }
                        }

                        // The cached data is applied, and the jump to state 10 takes effect on the
                        // next update.
                        game.applySeedData(data);
                        userFlags = 10;
                    }
                }

                break;
                case 10: {
                    GameState client = game;
                    // Applies the index reply kept in result; state 3 is only reached after a
                    // successful 1000 reply has set it.
                    client.applyServerData(result);

                    QuestManager taskModule = client.missionData;
                    int mainTaskSize = taskModule.tasks.size();
                    int index1;
                    Mission task;
                    int conditionCount;

                    // First pass: every task condition with index 190 is cast to PlayGameTask and
                    // advanced, and the task is marked completed when advance returns true. All
                    // lists are walked from the last element down.
                    for (index1 = mainTaskSize - 1; index1 >= 0; --index1) {
                        task = (Mission) taskModule.tasks.get(index1);
                        conditionCount = task.conditions.size();

                        for (int j = 0; j < conditionCount; ++j) {
                            ConditionParser condition = (ConditionParser) task.conditions.get(j);
                            if (condition.index == 190) {
                                boolean done = ((PlayGameTask) condition).advance();
                                if (done) {
                                    task.completed = true;
                                }
                            }
                        }
                    }

                    mainTaskSize = taskModule.viewList.size();

                    for (index1 = mainTaskSize - 1; index1 >= 0; --index1) {
                        // Conditions in the view list are advanced as well, but their results are
                        // ignored.
                        ActionFactory view = (ActionFactory) taskModule.viewList.get(index1);
                        conditionCount = view.sprites.size();

                        for (int j = 0; j < conditionCount; ++j) {
                            ConditionParser condition = (ConditionParser) view.sprites.get(j);
                            if (condition.index == 190) {
                                ((PlayGameTask) condition).advance();
                            }
                        }
                    }

                    mainTaskSize = taskModule.dialogList.size();

                    int stepCount;
                    for (index1 = mainTaskSize - 1; index1 >= 0; --index1) {
                        QuestChain chain = (QuestChain) taskModule.dialogList.get(index1);
                        boolean anyDone = false;
                        stepCount = chain.steps.size();

                        for (int j = 0; j < stepCount; ++j) {
                            ConditionParser condition = (ConditionParser) chain.steps.get(j);
                            if (condition.index == 190 && ((PlayGameTask) condition).advance()) {
                                anyDone = true;
                            }
                        }

                        // A chain reports progress once if at least one of its index 190 steps
                        // returned true, no matter how many did.
                        if (anyDone) {
                            chain.reportProgress(true);
                        }
                    }

                    taskModule.refreshType150();
                    taskModule = client.missionData;
                    // Second pass: the same three walks over tasks, views and chains, now for
                    // index 140 conditions cast to MembershipTask and settled by join.
                    mainTaskSize = taskModule.tasks.size();

                    for (index1 = mainTaskSize - 1; index1 >= 0; --index1) {
                        task = (Mission) taskModule.tasks.get(index1);
                        conditionCount = task.conditions.size();

                        for (int j = 0; j < conditionCount; ++j) {
                            ConditionParser condition = (ConditionParser) task.conditions.get(j);
                            if (condition.index == 140) {
                                boolean done = ((MembershipTask) condition).join();
                                if (done) {
                                    task.completed = true;
                                }
                            }
                        }
                    }

                    mainTaskSize = taskModule.viewList.size();

                    for (index1 = mainTaskSize - 1; index1 >= 0; --index1) {
                        ActionFactory view = (ActionFactory) taskModule.viewList.get(index1);
                        conditionCount = view.sprites.size();

                        for (int j = 0; j < conditionCount; ++j) {
                            ConditionParser condition = (ConditionParser) view.sprites.get(j);
                            if (condition.index == 140) {
                                ((MembershipTask) condition).join();
                            }
                        }
                    }

                    mainTaskSize = taskModule.dialogList.size();

                    for (index1 = mainTaskSize - 1; index1 >= 0; --index1) {
                        QuestChain chain = (QuestChain) taskModule.dialogList.get(index1);
                        boolean anyDone = false;
                        stepCount = chain.steps.size();

                        for (int j = 0; j < stepCount; ++j) {
                            ConditionParser condition = (ConditionParser) chain.steps.get(j);
                            if (condition.index == 140 && ((MembershipTask) condition).join()) {
                                anyDone = true;
                            }
                        }

                        if (anyDone) {
                            chain.reportProgress(true);
                        }
                    }

                    client.missionData.showReadyDialog();
                    client.computeExpireTime();
                    client.zoneOffset = 2;
                    // savePath is reused as the key Text for each entry of the error report below.
                    Text savePath = new Text();


                    ObjectManager nodeManager = client.farmNpcs;
                    GameState gameState = GameState.getInstance();
                    int objSize;

                    ConfigNode errorNode = null;
                    objSize = nodeManager.objects.size();

                    // For each crop object, gathers the ids in livePets that the pet bag cannot
                    // find; object 42 with pets 5 and 9 missing gives the entry 42 -> 5,9.
                    for (index1 = 0; index1 < objSize; ++index1) {
                        MapObject vegObj = (MapObject) nodeManager.objects.get(index1);
                        if (MapObject.isCrop(vegObj)) {
                            PetItem veg = (PetItem) vegObj;
                            if (veg.livePets != null) {
                                int petCount = veg.livePets.size();
                                Text errPets = null;

                                for (int j = 0; j < petCount; ++j) {
                                    int petId = veg.livePets.get(j);
                                    if (gameState.pets.bag.getPet(petId) == null) {
                                        if (errPets == null) {
                                            errPets = Text.fromInt(petId);
                                        } else {
                                            Text prefix = errPets.concat(",");
                                            errPets = prefix.appendInt(petId);
                                        }
                                    }
                                }

                                if (errPets != null) {
                                    if (errorNode == null) {
                                        errorNode = new ConfigNode();
                                    }

                                    Text objectKey = Text.fromInt(veg.objectId);
                                    errorNode.put(objectKey, errPets);
                                }
                            }
                        }
                    }

                    // data stays null unless some check below finds a problem, so nothing is
                    // reported when all is consistent.
                    ConfigNode data = null;
                    if (errorNode != null) {
                        data = new ConfigNode();
                        savePath.setValue("lossPetInBuilding");
                        data.put(savePath, errorNode);
                    }

                    nodeManager = client.farmNpcs;
                    Text overlapIds = null;
                    objSize = nodeManager.objects.size();

                    // Each pair is tested once, since j starts after index1, using position plus
                    // the size getPoint gives for the object's stage. The later object's id is
                    // appended, so an id can repeat when it overlaps several earlier objects.
                    for (index1 = 0; index1 < objSize; ++index1) {
                        MapObject first = (MapObject) nodeManager.objects.get(index1);
                        int nextIndex = index1 + 1;

                        for (int j = nextIndex; j < objSize; ++j) {
                            MapObject expand = (MapObject) nodeManager.objects.get(j);
                            int x1 = first.x;
                            int y1 = first.y;
                            IntPair r1 = first.getPoint(first.getStage());
                            int w1 = r1.first;
                            int h1 = r1.second;
                            int x2 = expand.x;
                            int y2 = expand.y;
                            IntPair r2 = expand.getPoint(expand.getStage());
                            int w2 = r2.first;
                            int h2 = r2.second;
                            boolean overlaps = Board.rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2);
                            if (overlaps) {
                                if (overlapIds == null) {
                                    overlapIds = Text.fromInt(expand.objectId);
                                } else {
                                    Text prefix = overlapIds.concat(",");
                                    overlapIds = prefix.appendInt(expand.objectId);
                                }
                            }
                        }
                    }

                    // Only the flag 1 goes into the report under buildingOverlap, not the
                    // collected ids.
                    int overlapFlag = overlapIds == null ? 0 : 1;
                    if (overlapFlag > 0) {
                        if (data == null) {
                            data = new ConfigNode();
                        }

                        savePath.setValue("buildingOverlap");
                        data.put(savePath, overlapFlag);
                    }

                    PetStorage myBag = client.pets.bag;
                    IntList deadList = new IntList();
                    int deadCount = myBag.tempBag.size();

                    // Non-zero ids in tempBag that bagPets lacks, looked up by their text form,
                    // count as lost pets; a zero id is skipped.
                    for (int idx = 0; idx < deadCount; ++idx) {
                        int tempId = myBag.tempBag.get(idx);
                        Text tempKey = Text.fromInt(tempId);
                        if (tempId != 0 && !myBag.bagPets.containsKey(tempKey)) {
                            deadList.add(tempId);
                        }
                    }

                    int deadPets = deadList.size();
                    if (deadPets > 0) {
                        Text deadStr = null;

                        for (int k = 0; k < deadPets; ++k) {
                            int deadId = deadList.get(k);
                            if (deadStr == null) {
                                deadStr = Text.fromInt(deadId);
                            } else {
                                // Ids are joined with commas, so lost pets 3 and 8 give 3,8.
                                deadStr = deadStr.concat(",").appendInt(deadId);
                            }
                        }

                        if (deadStr != null) {
                            if (data == null) {
                                data = new ConfigNode();
                            }

                            savePath.setValue("lossPetInFormation");
                            data.put(savePath, deadStr);
                        }
                    }

                    // The report is sent as a villagecp/checkerror request with a random parameter
                    // and a body of uid, op, sid, data and a fresh rid. It is queued on localStore
                    // with no listener instead of going through a handler.
                    if (data != null) {
                        ResponseParser logic = client.stateMachine.responseParser;
                        GameState state = GameState.getInstance();
                        Request req = new Request();
                        req.host = state.stateMachine.baseHost;
                        req.version = 21;
                        req.listener = null;

                        Text modName = new Text();
                        modName.setValue("villagecp");
                        Text funcName = new Text();
                        funcName.setValue("checkerror");
                        Text rand = Text.fromInt(logic.random.nextInt(0, 65535));
                        req.setParams(modName, funcName, rand);

                        req.response = new ConfigNode();
                        Text uidKey = new Text();
                        uidKey.setValue("uid");
                        req.response.put(uidKey, state.player.uid);

                        Text opKey = new Text();
                        opKey.setValue("op");
                        Text opVal = new Text("myself");
                        req.response.put(opKey, opVal);

                        Text sidKey = new Text();
                        sidKey.setValue("sid");
                        req.response.put(sidKey, state.player.serverId);

                        Text dataKey = new Text("data");
                        req.response.put(dataKey, data);

                        Text ridKey = new Text();
                        ridKey.setValue("rid");
                        Text rid = state.stateMachine.nextRequestId();
                        req.response.put(ridKey, rid);

                        state.stateMachine.buildRequestBody(req);

                        state.stateMachine.localStore.enqueue(req);
                    }

                    // State 11 follows whether or not a report was queued.
                    userFlags = 11;
                }
                break;
                case 11: {
                    FriendIndex friendList = game.arenaData.friendIndex;
                    NoticeBox mailStore = game.arenaData.friendSorter;
                    NoticeStore eventStore = game.arenaData.friendMap;

                    // Notices saved earlier are read back from eventStore's save file and
                    // appended; if loading fails, the store is left as it was.
                    Text eventFileName = eventStore.saveFileName();
                    ResourceFile eventFile = new ResourceFile();
                    eventFile.mode = 2;

                    boolean loaded = eventFile.loadResource(eventFileName);
                    if (loaded) {
                        Text content = eventFile.readLongName();
                        DataArray noticeArr = new DataArray();
                        noticeArr.parse(content);
                        int count = noticeArr.size();

                        for (int i = 0; i < count; ++i) {
                            Notice notice = Notice.read(noticeArr.get(i));
                            eventStore.notices.add(notice);
                        }
                    }

                    GameSession session = GameSession.getInstance();
                    session.changed = false;

                    // Frame 10 is the last frame the state 3 animation can reach.
                    layer.frameIndex = 10;

                    // Hands over to the next scene; nothing in this class requests another state
                    // after 11.
                    this.game.saveBase.createScene(4, 1, true);
                }
                break;
            }
        }
        // Per-update work of the current state, run on every call, including the call that just
        // entered it.
        switch (userData) {
            case 0: {

                // Trace: step is 0, 1, 2 on the first three calls in state 0, so the third call
                // requests state 1 and the fourth enters it.
                if (step > 1) {
                    userFlags = 1;
                }
            }
            break;
            case 1:
                // The frame advances when step is 0, 10, 20 and so on, so entering state 1 shows
                // frame 2 at once and frame 6 is reached at step 40.
                if (step % 10 == 0) {
                    if (layer.frameIndex < 6) {
                        layer.frameIndex++;
                    }
                }
                break;
            case 3:
                // Same pacing from frame 2: it shows 3 on entry and stops at 10 from step 70
                // onward.
                if (step % 10 == 0) {
                    if (layer.frameIndex < 10) {
                        layer.frameIndex++;
                    }
                }
                break;
        }
        ++step;
    }

    @Override
    public void removeSprite(Sprite sprite, Actor parent) { Scene.removeSprite(this, sprite, parent); }

    @Override
    public boolean isBusy() { return Sprite.hasChildren(this); }
}
