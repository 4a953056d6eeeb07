/*
 * Runs the game's main loop state. dispatchMessage and postClear turn platform events into
 * SessionInfo entries on game.emptyText2, while postRequest and postDrawWithCallback turn network
 * outcomes into tasks on game.emptyText. processMessages, driven by GameController.pump, applies
 * at most one SessionInfo per call by its code. It then rebuilds the game state if an errorMessage
 * is pending, advances the clock in mapHolder2, runs every queued task and flushes the UI. onDraw
 * and drawLoadingScreen paint, and onVisibilityChanged keeps the loadingCount that both use to
 * decide whether to show loading feedback.
 */
package app.game;

import app.platform.Flags;

import app.config.ConfigNode;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.GameSession;
import app.GameState;
import app.player.PlayerEntry;
import app.quest.ConditionParser;
import app.quest.Mission;
import app.quest.QuestManager;
import game.scene.ActionFactory;
import app.quest2.QuestChain;
import e.ao.task.InviteFriendGoal;
import e.ao.task.ShareGoal;
import app.shop.PurchaseItem;
import app.shop.ShopCatalog;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.model.SessionInfo;
import app.task.BaseTask;
import app.task.CancelTask;
import app.task.ResponseTask;
import app.platform.DateTime;
import app.platform.IntHolder;
import app.platform.Metrics;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Screen;
import app.platform.Sound;
import app.platform.Timestamp;
import app.device.DeviceInfo;
import app.geo.GeoCoordinate;
import app.net.Request;
import app.account.SdkConfig;
import app.sprite.Sprite;
import app.sprite.TileMap;
import platform.analytics.Analytics;
import platform.trade.TradeRecord;
import scene.BattleScene;

public final class MainState extends BaseState
{
    /**
     * Net count of visibility-on minus visibility-off events from onVisibilityChanged; a positive
     * value enables the download animation in onDraw and the second text line in
     * drawLoadingScreen.
     */
    public int loadingCount;
    /**
     * Frames drawn since the last visibility change while loading with no active request; reset to
     * 0 by onVisibilityChanged, and it stops growing at 181 because onDraw only increments it
     * while it is 180 or less.
     */
    public int loadingTicks;
    /**
     * Taken from the static current at construction; startGame and the errorMessage reset in
     * processMessages replace it with GameState.getInstance().
     */
    public GameState game = (GameState) current;
    /**
     * Created lazily from downloading.pak on the first frame that needs the download animation,
     * then reused on every later frame.
     */
    public Sprite downloadSprite = null;

    /**
     * Must run before processMessages or onDraw rely on game; GameController.init calls it right
     * after construction, and the metrics store is sized to 2 before the first scene is created.
     */
    public final void startGame()
    {
        Metrics.setMode();
        Metrics.getStore().setSize(2);
        game = GameState.getInstance();
        game.saveBase.createScene(0, 1, true);
        DeviceInfo.prepare();
    }

    /**
     * Wraps the event as a successful SessionInfo whose code is type and appends it to
     * game.emptyText2 for processMessages. Nothing is queued when game is null or when type is 16.
     * Types 8, 18 and 19 get extra handling first.
     */
    public final void dispatchMessage(int type, BaseState message)
    {
        if (game != null)
        {
            SessionInfo info = new SessionInfo();
            info.success = true;
            info.code = type;
            switch (type)
            {
            case 8:
                {
                    // mask every sensitive word with asterisks of the same length
                    Text text = (Text) message;
                    // Null or empty text skips masking and is queued as it came; for example, with
                    // one listed word of length 2, each occurrence in the text becomes two
                    // asterisks.
                    if (text != null && text.length() > 0)
                    {
                        int count = game.sensitiveWords.size();
                        for (int i = 0; i < count; i++)
                        {
                            Text word = (Text) game.sensitiveWords.get(i);
                            int len = word.length();
                            Text replacement = new Text();
                            for (int j = 0; j < len; j++)
                            {
                                replacement = replacement.concat("*");
                            }
                            text = text.replaceAll(word, replacement);
                        }
                    }
                    message = text;
                }
                break;
            case 16:
                {
                    // Type 16 is never queued: both branches return, whatever zoneOffset holds.
                    int mode = game.zoneOffset;
                    switch (mode)
                    {
                    case 2:
                        return;
                    default:
                        return;
                    }
                }
            case 18:
                {
                    // Sound is paused (18) or resumed (19) only when the player has sound on;
                    // either way the message is still queued afterwards.
                    if (game.playerStats.soundEnabled)
                    {
                        Sound.pauseSound();
                    }
                }
                break;
            case 19:
                {
                    if (game.playerStats.soundEnabled)
                    {
                        Sound.resumeSound();
                    }
                }
            // Case 19 reaches this default, which only breaks, so it is queued the same way as 18.
            default:
                break;
            }
            // Here message is the masked text for type 8 and the caller's object for every other
            // queued type.
            info.data = message;
            game.emptyText2.add(info);
        }
    }

    /**
     * Draws the UI every frame. When no request is active and loadingCount is positive, it lets
     * 181 frames pass before showing a looping download animation, so short loads show nothing
     * extra.
     */
    public final void onDraw(Painter painter)
    {
        int activeReq;
        int width;

        if (game != null)
        {
            game.uiEngine.draw(painter);
            // A request counts as active only when requestCount is positive and the state machine
            // is ready; if either condition fails, the loading path is taken.
            if (game.stateMachine.requestCount <= 0 || !game.stateMachine.ready)
            {
                activeReq = 0;
            }
            else
            {
                activeReq = 1;
            }
            if (activeReq == 0)
            {
                if (loadingCount > 0)
                {
                    // Once loadingTicks passes 180 it no longer changes, so the sprite keeps
                    // drawing every frame until onVisibilityChanged resets the count.
                    if (loadingTicks > 180)
                    {
                        if (downloadSprite == null)
                        {
                            Text name = new Text("downloading.pak");
                            TileMap map = new TileMap();
                            map.loadByName(name);
                            downloadSprite = Sprite.create(map);
                        }
                        // The sprite is stretched from the origin over the size given by
                        // Screen.getCellCount() and Screen.getTileSize(), and advanceLooped is
                        // called once per drawn frame.
                        width = Screen.getCellCount();
                        int height = Screen.getTileSize();
                        downloadSprite.drawAt(painter, 0, 0, width, height);
                        downloadSprite.advanceLooped();
                    }
                    else
                    {
                        loadingTicks++;
                    }
                }
            }
        }
        else
        {
            // Without a game, the whole screen is filled with opaque black (ARGB 0xff000000).
            painter.fillScreen(0xff000000);
        }
    }

    /**
     * Queues a CancelTask for the failed request; it runs during a later processMessages call
     * under GameController's lock, not inside this call.
     */
    public final void postRequest(Request obj)
    {
        // A worker that stopNetwork stopped reports for the network it had, not for this one.
        if (obj.worker != null && obj.worker.isStopped())
        {
            return;
        }
        CancelTask task = new CancelTask();
        task.request = obj;
        game.emptyText.add(task);
    }

    /**
     * Queues a ResponseTask carrying the request and its parsed ConfigNode, executed by
     * processMessages in the same pass as postRequest's tasks.
     */
    public final void postDrawWithCallback(Request result, ConfigNode obj)
    {
        // As in postRequest: a stopped worker's reply is dropped.
        if (result.worker != null && result.worker.isStopped())
        {
            return;
        }
        ResponseTask task = new ResponseTask();
        task.request = result;
        task.parser = obj;
        game.emptyText.add(task);
    }

    /**
     * Each true adds one to loadingCount and each false removes one, so paired calls cancel out;
     * any call restarts onDraw's 180-frame delay by zeroing loadingTicks. Example: true, true,
     * false leaves loadingCount at 1.
     */
    @Override
    public final void onVisibilityChanged(boolean visible)
    {
        if (visible)
        {
            loadingCount++;
        }
        else
        {
            loadingCount--;
        }
        loadingTicks = 0;
    }

    /**
     * Takes only the oldest SessionInfo from game.emptyText2 per call, so a burst of events is
     * applied over successive pumps. The remaining steps run on every call, even when the queue is
     * empty, and the method always returns 0.
     */
    public final int processMessages()
    {
        if (game.emptyText2.size() > 0)
        {
            SessionInfo info = (SessionInfo) game.emptyText2.get(0);
            game.emptyText2.removeAt(0);
            if (info.success)
            {
                int code = info.code;
                BaseState data = info.data;
                if (game != null)
                {
                    switch (code)
                    {
                    case 0:
                        // Only the first success moves stateCode to 2 and stores the location;
                        // later code-0 successes are ignored while stateCode stays 2.
                        if (game.stateCode != 2)
                        {
                            game.stateCode = 2;
                            app.geo.LocationHelper.sendSuccessMessage();
                            game.player.location = (GeoCoordinate) data;
                        }
                        break;
                    // Adds holder.value to every condition with index 0xe6 in three places. In
                    // mission tasks, a true result marks the mission completed. In viewList
                    // actions, the result is ignored. In dialogList chains, any true result
                    // reports progress once per chain. Null data skips all of it.
                    case 11:
                        if (data != null)
                        {
                            IntHolder holder = (IntHolder) data;
                            QuestManager quests = game.missionData;
                            int value = holder.value;
                            int i = quests.tasks.size();
                            --i;
                            for (; i >= 0;)
                            {
                                Mission mission = (Mission) quests.tasks.get(i);
                                int count = mission.conditions.size();
                                int k = 0;
                                for (; k < count; k++)
                                {
                                    ConditionParser condition = (ConditionParser) mission.conditions.get(k);
                                    // The index check guards the cast, so conditions of other
                                    // kinds are never cast to InviteFriendGoal.
                                    if (condition.index == 0xe6 && ((InviteFriendGoal) condition).addProgress(value))
                                    {
                                        mission.completed = true;
                                    }
                                }
                                i--;
                            }
                            i = quests.viewList.size() - 1;
                            // The loop walks viewList from its end. When i drops below zero, it
                            // runs the dialogList pass and the popup, then breaks, so both happen
                            // exactly once after viewList is done.
                            while (true)
                            {
                                if (i < 0)
                                {
                                    i = quests.dialogList.size() - 1;
                                    for (; i >= 0;)
                                    {
                                        QuestChain chain = (QuestChain) quests.dialogList.get(i);
                                        int size = chain.steps.size();
                                        int hit = 0;
                                        int j = 0;
                                        for (; j < size;)
                                        {
                                            ConditionParser condition = (ConditionParser) chain.steps.get(j);
                                            if (condition.index == 0xe6 && ((InviteFriendGoal) condition).addProgress(value))
                                            {
                                                hit = 1;
                                            }
                                            j++;
                                        }
                                        if (hit != 0)
                                        {
                                            chain.reportProgress(true);
                                        }
                                        i--;
                                    }

                                    // The popup text is inviteTemplate with countToken replaced by
                                    // the number added; a value of 3 puts 3 where the token stood.
                                    Text msg = game.textTable.messages.inviteTemplate.replaceAll(game.textTable.tokens.countToken, Text.fromInt(holder.value));
                                    MenuPanel loc = new MenuPanel();
                                    loc.openAt(msg, 1, null);
                                    break;
                                }
                                ActionFactory action = (ActionFactory) quests.viewList.get(i);
                                int count = action.sprites.size();
                                int j = 0;
                                for (; j < count; j++)
                                {
                                    ConditionParser condition = (ConditionParser) action.sprites.get(j);
                                    if (condition.index == 0xe6)
                                    {
                                        ((InviteFriendGoal) condition).addProgress(value);
                                    }
                                }
                                i--;
                            }
                        }
                        break;
                    // Updates shop entries in loginRewardData from the received TradeRecords.
                    // Records whose key has no PurchaseItem are skipped, and Analytics.track runs
                    // once after the loop, even for an empty list.
                    case 12:
                        {
                            ObjectList vector = (ObjectList) data;
                            ShopCatalog catalog = game.loginRewardData;
                            int count = vector.size();
                            for (int i = 0; i < count; i++)
                            {
                                TradeRecord record = (TradeRecord) vector.get(i);
                                PurchaseItem item = (PurchaseItem) catalog.catalog.getByKey(record.key);
                                if (item != null)
                                {
                                    item.name = record.name;
                                    // Only the text before the first newline is kept, so a
                                    // two-line description keeps just its first line; a
                                    // description without a newline is kept whole.
                                    item.desc = (Text) record.description.split('\n').get(0);
                                    item.priceDesc = record.priceDesc;
                                    item.price = record.price;
                                }
                            }
                            Analytics.track();
                        }
                        break;
                    case 13:
                        // The data is pushed unchanged onto the session stack.
                        GameSession.getInstance().stack.add(data);
                        break;
                    // Makes the same three passes as case 11, but for conditions with index 0xf0,
                    // each getting one advance() call, and with no popup afterwards.
                    case 15:
                        {
                            QuestManager quests = game.missionData;
                            int i = quests.tasks.size() - 1;
                            for (; i >= 0;)
                            {
                                Mission mission = (Mission) quests.tasks.get(i);
                                int count = mission.conditions.size();
                                for (int k = 0; k < count; k++)
                                {
                                    ConditionParser condition = (ConditionParser) mission.conditions.get(k);
                                    if (condition.index == 0xf0 && ((ShareGoal) condition).advance())
                                    {
                                        mission.completed = true;
                                    }
                                }
                                i--;
                            }

                            i = quests.viewList.size() - 1;
                            while (true)
                            {
                                if (i < 0)
                                {
                                    i = quests.dialogList.size() - 1;
                                    for (; i >= 0;)
                                    {
                                        QuestChain chain = (QuestChain) quests.dialogList.get(i);
                                        int size = chain.steps.size();
                                        boolean flag = false;
                                        int j = 0;
                                        for (; j < size;)
                                        {
                                            ConditionParser condition = (ConditionParser) chain.steps.get(j);
                                            if (condition.index == 0xf0 && ((ShareGoal) condition).advance())
                                            {
                                                flag = true;
                                            }
                                            j++;
                                        }
                                        if (flag)
                                        {
                                            chain.reportProgress(true);
                                        }
                                        i--;
                                    }
                                    break;
                                }
                                ActionFactory action = (ActionFactory) quests.viewList.get(i);
                                int count = action.sprites.size();
                                for (int j = 0; j < count; j++)
                                {
                                    ConditionParser condition = (ConditionParser) action.sprites.get(j);
                                    if (condition.index == 0xf0)
                                    {
                                        ((ShareGoal) condition).advance();
                                    }
                                }
                                i--;
                            }
                        }
                        break;
                    // Case 17 is consumed with no effect.
                    case 17:
                        break;
                    // Records the code only; nullBase keeps its previous value, unlike in the
                    // default case.
                    case 25:
                        game.stateIndex = code;
                        break;
                    // These codes store the SDK configuration; the code one above each of them
                    // (73, 82, 85, 88, 92, 96, 100) clears it.
                    case 72:
                    case 81:
                    case 84:
                    case 87:
                    case 91:
                    case 95:
                    case 99:
                        game.sdkConfig = (SdkConfig) data;
                        break;
                    case 73:
                    case 82:
                    case 85:
                    case 88:
                    case 92:
                    case 96:
                    case 100:
                        game.sdkConfig = null;
                        // Only zoneOffset 1 or 2 forces a logout. It marks the session changed,
                        // resets zoneOffset to 0 and sets errorMessage, which the reset block
                        // further down handles in this same call.
                        switch (game.zoneOffset)
                        {
                        case 2:
                        case 1:
                            GameSession.getInstance().changed = true;
                            game.zoneOffset = 0;
                            game.errorMessage = new Text("退出当前登录，需要重新登录");
                            break;
                        default:
                            break;
                        }
                        break;
                    // data is read as an IntHolder: 1 logs in, 2 records the code and data as the
                    // default case does, and other values do nothing.
                    case 83:
                        switch (((IntHolder) data).value)
                        {
                        case 1:
                            game.accountState.login();
                            break;
                        case 2:
                            game.stateIndex = code;
                            game.nullBase = data;
                            break;
                        default:
                            break;
                        }
                        break;
                    // Unlike the 73 group, only zoneOffset 2 triggers the logout here, and
                    // accountState.logout runs first.
                    case 103:
                        switch (game.zoneOffset)
                        {
                        case 2:
                            game.accountState.logout();
                            GameSession.getInstance().changed = true;
                            game.zoneOffset = 0;
                            game.errorMessage = new Text("退出当前登录，需要重新登录");
                            break;
                        default:
                            break;
                        }
                        break;
                    // Any other code is published as stateIndex, with its data in nullBase.
                    default:
                        game.stateIndex = code;
                        game.nullBase = data;
                        break;
                    }
                }
            }
            else
            {
                // A failed entry, such as the one postClear queues, always ends with stateIndex -2
                // and its data in nullBase. Code 0 also resets stateCode to 0, which lets the next
                // code-0 success store a location again.
                BaseState objs = info.data;
                int code = info.code;
                if (game != null)
                {
                    switch (code)
                    {
                    case 0:
                        game.stateCode = 0;
                        app.geo.LocationHelper.sendSuccessMessage();
                        break;
                    default:
                        break;
                    }
                    game.nullBase = objs;
                    game.stateIndex = -2;
                }
            }
        }
        // Flag 128 builds a battle scene centred on screen, each offset being half the leftover
        // space; for example, screenWidth 480 and map width 200 give x = 140.
        if (Flags.isSet(128))
        {
            BattleScene scene = new BattleScene();
            scene.dialog = null;
            scene.background.load(137, -1);
            scene.map = scene.background.createView(137);
            scene.map.frameIndex = 4;
            scene.map.refreshSize();
            MoveAnimation anim = new MoveAnimation();
            MoveAnimation.start(anim, scene, false, 6, 0, 255);
            sprite.Sprite.startDrag(scene, anim, (scene.screenWidth - scene.map.width) / 2, (scene.screenHeight - scene.map.height) / 2, scene.map.width, scene.map.height);
        }
        // A pending errorMessage tears the game down and rebuilds it; the text is copied first
        // because game is replaced below.
        if (game.errorMessage != null)
        {
            Text msg = new Text().concatText(game.errorMessage);
            // Stopping the network before replacing game means replies from the old workers are
            // dropped by postRequest and postDrawWithCallback.
            game.stateMachine.stopNetwork();
            game = null;
            Metrics.getStore().setAt(0, (BaseState) null);
            Metrics.setMode();
            game = GameState.getInstance();
            GameSession session = GameSession.getInstance();
            // Scene 1 is created when the account is not logged in or the session was marked
            // changed. Only an unchanged logged-in session reloads the player from the userBase
            // node, restores baseHost and creates scene 3.
            boolean logged = false;
            if (game.accountState.isLoggedIn())
            {
                logged = true;
            }
            if (!logged)
            {
                game.saveBase.createScene(1, 1, true);
            }
            else if (session.changed)
            {
                game.saveBase.createScene(1, 1, true);
            }
            else
            {
                PlayerEntry entry = game.player;
                Text key = new Text();
                key.setValue("userBase");
                entry.load(session.config.getNode(key));
                game.stateMachine.baseHost = session.nameOne;
                game.saveBase.createScene(3, 1, true);
            }
            // The popup is shown only for a non-empty message.
            if (msg.length() > 0)
            {
                new MenuPanel().open(msg);
            }
        }
        // mapHolder2 becomes calendar advanced by the time elapsed since mapHolder, or the current
        // time when calendar is null; for example, if calendar reads 10:00:00 and
        // Timestamp.compare yields 5000, mapHolder2 reads 10:00:05.
        GameState current = game;
        DateTime time = game.calendar;
        if (time == null)
        {
            time = new DateTime();
        }
        else
        {
            DateTime now = new DateTime();

            // calendar is copied into tmp so the addMillis below works on the copy, not on
            // game.calendar.
            DateTime tmp = new DateTime();
            tmp.setTimestamp(time.toTimestamp());

            time = tmp;
            time.addMillis(Timestamp.compare(now.toTimestamp(), game.mapHolder.toTimestamp()));
        }
        current.mapHolder2 = time;
        // The queue is copied and cleared before any task runs, so tasks queued while these
        // execute wait for the next call instead of running or being removed in this pass.
        int pending = game.emptyText.size();
        if (pending > 0)
        {
            ObjectList vector = new ObjectList();
            vector.addAll(game.emptyText);
            game.emptyText.clear();
            for (int i = 0; i < pending; i++)
            {
                ((BaseTask) vector.get(i)).execute();
            }
        }
        // The enabled flag is saved before flush and put back afterwards, so nothing flush does to
        // it outlasts this call.
        boolean snapshot = app.platform.GameState.isEnabled();
        game.uiEngine.flush();
        app.platform.GameState.setEnabled(snapshot);

        return 0;
    }

    /**
     * Used by GameController.drawDeferred: a black screen with one white loading line at text size
     * 14, plus a second line while loadingCount is positive.
     */
    public final void drawLoadingScreen(Painter painter)
    {
        painter.fillScreen(0xff000000);
        int tw = Screen.getCellCount();
        int th = Screen.getTileSize();
        Painter.setTextSize(14);
        painter.drawTextAligned(new Text("正在加载......"),
            0xffffffff, 0, 0, 0, tw, th, 0, 40);
        if (loadingCount > 0)
        {
            painter.drawTextAligned(new Text("正在加载新资源，请耐心等待"),
                0xffffffff, 0, 0, 0, tw, th, 0, 36);
        }
    }

    /**
     * Queues a failed SessionInfo with code 0 and no data; processMessages then resets stateCode
     * to 0, sets stateIndex to -2 and sets nullBase to null.
     */
    public final void postClear()
    {
        if (game != null)
        {
            SessionInfo info = new SessionInfo();
            info.success = false;
            info.code = 0;
            info.data = null;
            game.emptyText2.add(info);
        }
    }
}
