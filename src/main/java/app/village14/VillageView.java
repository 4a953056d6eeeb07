/*
 * Runs a village scene that paints the normal sprites, a looping busy overlay and a scrollable
 * notice popup, and advances that popup and the daily rollover once per tick. The popup's
 * requested mode goes in its state field, and updateTree copies it into count. That tick does the
 * entry work for the mode, and later ticks repeat the work for that mode. Mode 2 sends the notice
 * request and parses the replies, mode 4 sizes the rows once their pictures are ready, and mode 1
 * lays out, scrolls and closes the list. draw reads the same NoticeScreen, list and entries that
 * updateTree builds, and draws rows only while count is 1.
 */
package app.village14;

import app.GameState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.net.Request;
import app.platform.AppUtil;
import app.platform.Arrays;
import app.platform.DateTime;
import app.platform.ObjectList;
import app.platform.Painter;
import app.dialog.MenuPanel;
import app.notice2.NoticeEntry;
import app.notice2.NoticeItem;
import app.notice2.NoticeList;
import app.notice2.NoticeScreen;
import app.activity2.ActivityManager;
import app.quest.ConditionParser;
import app.quest.MissionRewardAction;
import app.quest.QuestManager;
import game.flow.SceneTaskRunner;
import game.scene.ActionFactory;
import app.village12.ManorApi;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * Passes the usual scene work to the static Scene and Sprite helpers and adds the notice popup and
 * day-change handling on top.
 */
public final class VillageView extends Scene {
    /**
     * Reset to zero on any tick with no pending requests, and increased only while negative, so a
     * negative value counts up toward zero while requests stay pending.
     */
    public int idleTicks;
    /**
     * Busy animation, loaded from cache slot 7 on the first draw and kept for later frames.
     */
    public app.sprite.Sprite overlay = null;
    @Override
    public final Sprite findChild(Text id, boolean recursive) { return Scene.findSprite(this, id, recursive); }
    @Override
    public final Rect2 getImage(int index) { return null; }
    @Override
    public final void update() { Scene.resetSprites(this); }
    @Override
    public final void addChild(Actor child) { Sprite.addPending(this, child); }
    @Override
    public final void addSprite(Sprite sprite, Actor reader) { Scene.addSprite(this, sprite, reader); }
    @Override
    public final void draw(Painter g) {
        // A set pendingFlag is used up and keeps nullBuf2 through this frame's scene drawing;
        // otherwise nullBuf2 is cleared first. After drawing, nullBuf moves into nullBuf2, so a
        // buffer set during one frame can be seen between frames and lasts into the next drawScene
        // only when pendingFlag is raised.
        if (game.pendingFlag) { game.pendingFlag = false; } else { game.nullBuf2 = null; }
        Scene.drawScene(this, g);
        game.nullBuf2 = game.nullBuf;
        game.nullBuf = null;
        app.sprite.Sprite anim = overlay;
        // Loaded lazily so the cache is touched only once, unless overlay is cleared again.
        if (anim == null) {
            game.cacheDb.loadSprite(7);
            anim = game.cacheDb.getSprite(7);
            overlay = anim;
        }
        // The overlay covers the whole screen and moves on one frame each time it is drawn, but
        // only while the state machine is ready and at least one request is pending.
        if (game.stateMachine.ready && game.stateMachine.requestCount > 0) {
            anim.drawAt(g, 0, 0, screenWidth, screenHeight);
            anim.advanceLooped();
        }
        NoticeScreen act = game.noticeScreen;
        if (act != null) {
            // Only mode 1 has anything to paint; while a request or sizing is in progress the
            // popup stays invisible.
            switch (act.count) {
                case 1: {
                    // The frame is drawn outside the clip so its header and footer are never cut
                    // off by the list area.
                    act.closeView.draw(g);
                    NoticeList list = act.list;
                    g.saveClip();
                    // Clips to the list's content rectangle so rows scrolled partly out of view
                    // are cut at its edges; restoreClip below must pair with this saveClip.
                    g.intersectClip(list.contentX(), list.contentY(), list.defaultWidth, list.defaultHeight);
                    ObjectList items = list.children;
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        NoticeItem item = (NoticeItem) items.get(i);
                        if (item.visible) {
                            // Screen position is the item's layout position plus its inset. It is
                            // written into the host's short offsets so the host's bounds follow
                            // the scroll.
                            int x = item.acL + item.insetX;
                            int y = item.acT + item.insetY;
                            NoticeEntry row = item.entry;
                            row.host.offsetX = (short) x;
                            row.host.offsetY = (short) y;
                            row.host.setBounds(row.host.offsetX, row.host.offsetY, row.host.width, row.rowHeight);
                            row.host.draw(g);
                            // Host slot 1 is the content area. The picture is tiled at the entry's
                            // width and scaled height, and the image sits below it, indented by
                            // pad. For example, with bounds.y 100, pictureHeight 60 and pad 4,
                            // imgY is 164 and imgX is bounds.x + 4.
                            Rect2 bounds = row.host.boundsFor(1);
                            if (row.textView != null) {
                                g.drawPictureTiled(row.textView, bounds.x, bounds.y, row.width, row.pictureHeight, 0, true, true, -1);
                            }
                            if (row.imageView != null) {
                                int imgY = bounds.y + row.pictureHeight + row.pad;
                                int imgX = bounds.x + row.pad;
                                row.imageView.draw(g, imgX, imgY);
                            }
                        }
                    }
                    g.restoreClip();
                    break;
                }
                default:
                    break;
            }
        }
    }
    @Override
    public final void updateTree() {
        // The base scene updates before the popup and day-change logic, so those see this tick's
        // sprite state.
        Scene.updateScene(this);
        NoticeScreen popup = game.noticeScreen;
        if (popup != null) {
            int state = popup.state;
            // A non-negative state is a pending mode change. Copying it into count and resetting
            // state to -1 makes the entry work below run once per request.
            boolean consumed = state >= 0;
            if (consumed) {
                popup.count = state;
                popup.state = -1;
                switch (popup.count) {
                    case 1: {
                        // Size the popup to the header, footer and all due rows
                        Rect2 rect = popup.closeView.boundsFor(2);
                        // index is used as a height sum, and the header (slot 2), the footer (slot
                        // 4) and each queued row's height are added to whatever it already holds.
                        // For example, header 40, footer 30 and rows 100 and 120 add 290, and the
                        // sum is capped at the screen height.
                        int offset = popup.index;
                        popup.index = offset + rect.height;
                        rect = popup.closeView.boundsFor(4);
                        offset = popup.index;
                        popup.index = offset + rect.height;
                        int count = popup.queued.size();
                        for (int i = 0; i < count; i++) {
                            NoticeEntry entry = (NoticeEntry) popup.queued.get(i);
                            int offset2 = popup.index;
                            popup.index = entry.rowHeight + offset2;
                        }
                        if (popup.index > popup.screenHeight) {
                            popup.index = popup.screenHeight;
                        }
                        // Centres the box: screen 480x800, box width 400 and height 290 give boxX
                        // 40 and boxY 255.
                        int boxX = (popup.screenWidth - popup.closeView.width) / 2;
                        int boxY = (popup.screenHeight - popup.index) / 2;
                        popup.closeView.setBounds(boxX, boxY, popup.closeView.width, popup.index);
                        // A fresh list is made on every entry to mode 1. Its area is read from
                        // slot 3 after setBounds, so it follows the centred box, with border and
                        // animCur holding the area's x and y.
                        popup.list = new NoticeList();
                        Rect2 anchor = popup.closeView.boundsFor(3);
                        NoticeList node = popup.list;
                        node.border = anchor.x;
                        node.animCur = anchor.y;
                        node.defaultWidth = anchor.width;
                        node.defaultHeight = anchor.height;
                        NoticeItem seed = new NoticeItem();
                        seed.list = popup.list;
                        NoticeList target = popup.list;
                        // The queued entries become the list's pool, from which the per-tick step
                        // below rebuilds its items.
                        target.pool = popup.queued;
                        target.focused = seed;
                        break;
                    }
                    case 2: {
                        // Request the notice list from the server
                        GameState gs = GameState.getInstance();
                        Request request = new Request();
                        // Version 10000 makes ResponseTask hand the reply to the notice screen.
                        request.version = 10000;
                        // The connection closes after the reply, as for the router's notice requests.
                        request.keepAlive = false;
                        // The body is the p= prefix joined to getPayload's result, read after the
                        // five parameters have been put into request.response.
                        Text body = new Text();
                        body.setValue("p=");
                        request.response = new ConfigNode();
                        Text appIdKey = new Text();
                        new Text();
                        appIdKey.setValue("appid");
                        Text appIdValue = Text.fromInt(gs.appId);
                        request.response.put(appIdKey, appIdValue);
                        Text startKey = new Text();
                        new Text();
                        startKey.setValue("start");
                        // The start value is popup.startId; parsing separately raises
                        // store.startId past the highest mId received.
                        Text startValue = Text.fromInt(popup.startId);
                        request.response.put(startKey, startValue);
                        Text nationKey = new Text();
                        new Text();
                        nationKey.setValue("nation");
                        // nation, dmodel and lang are taken from the titleFont, bodyFont and
                        // linkFont fields. linkFont is also compared with each translation's mLang
                        // when parsing.
                        Text nation = popup.titleFont;
                        request.response.put(nationKey, nation);
                        Text modelKey = new Text();
                        new Text();
                        modelKey.setValue("dmodel");
                        Text model = popup.bodyFont;
                        request.response.put(modelKey, model);
                        Text langKey = new Text();
                        new Text();
                        langKey.setValue("lang");
                        Text lang = popup.linkFont;
                        request.response.put(langKey, lang);
                        request.setBody(body.concatText(request.getPayload()));
                        // Sending is only queued here; mode 2's per-tick step parses whatever
                        // replies have collected in popup.dismissed.
                        popup.http.enqueue(request);
                        break;
                    }
                    default:
                        break;
                }
            }
            int result;
            switch (popup.count) {
                case 1: {
                    NoticeList target = popup.list;
                    // The items list is resized to the pool size. Empty slots get a new item bound
                    // to the matching entry, and existing slots are rebound when the source is
                    // non-null.
                    int step = target.items.size();
                    int local6 = target.pool.size();
                    if (step != local6) {
                        target.items.setSize(local6);
                    }
                    for (int address = 0; address < local6; address++) {
                        BaseState src = target.pool.get(address);
                        NoticeItem dst = (NoticeItem) target.items.get(address);
                        if (dst == null) {
                            NoticeItem saved = target.focused;
                            NoticeItem repl = new NoticeItem();
                            repl.bindEntry(src);
                            target.items.setAt(address, repl);
                        } else if (src != null) {
                            dst.bindEntry(src);
                        }
                    }
                    // Origin for placing items: the list's inset plus its area position.
                    int bx = target.insetX + target.border;
                    int by = target.insetY + target.animCur;
                    ObjectList list = target.items;
                    int size = list.size();
                    // Walks the items from last to first so removeAt does not shift indices still
                    // to be visited. Items flagged visible are unlinked and dropped, the others
                    // are placed at the origin, and the rest of the step runs once when the index
                    // passes zero.
                    do {
                        if (--size < 0) {
                            // children becomes a copy of items, and total is the content height.
                            // For example, gap2 8, items of height 100 and 120 and spacing 6 give
                            // 8+100+6+120+8 = 242.
                            target.children.clear();
                            target.children.addAll(target.items);
                            target.total = target.gap2;
                            int total = target.items.size();
                            for (int k = 0; k < total; k++) {
                                NoticeItem item = (NoticeItem) target.items.get(k);
                                target.total += item.gradEnd;
                                if (k < total - 1) {
                                    target.total += target.spacing;
                                }
                            }
                            target.total += target.gap2;
                            // On a new press, records whether the gesture began inside the list
                            // area; only such gestures scroll the list when dragged.
                            if (app.platform.GameState.isDownNow(134217728)) {
                                target.animating = app.platform.GameState.isStartHit(target.contentX(), target.contentY(), target.defaultWidth, target.defaultHeight);
                            }
                            // While dragging, gap acts as the scroll offset and grows by the
                            // pointer's vertical delta, and items are laid out uncollapsed.
                            if (app.platform.GameState.isMoved()) {
                                if (target.animating) {
                                    target.toLocalX(app.platform.GameState.getStartX());
                                    target.toLocalY(app.platform.GameState.getStartY());
                                    target.gap += app.platform.GameState.getDeltaY();
                                    target.layoutItems();
                                    target.setItemsCollapsed(false);
                                }
                            } else if (app.platform.GameState.isFlicked()) {
                                int sx = target.toLocalX(app.platform.GameState.getStartX());
                                int sy = target.toLocalY(app.platform.GameState.getStartY());
                                if (Rect2.contains(0, 0, target.defaultWidth, target.defaultHeight, sx, sy)) {
                                    target.toLocalY(app.platform.GameState.getPointerY());
                                }
                                target.layoutItems();
                                target.setItemsCollapsed(true);
                                sx = target.toLocalX(app.platform.GameState.getStartX());
                                sy = target.toLocalY(app.platform.GameState.getStartY());
                                if (Rect2.contains(0, 0, target.defaultWidth, target.defaultHeight, sx, sy)) {
                                    int px = target.toLocalX(app.platform.GameState.getPointerX());
                                    int py = target.toLocalY(app.platform.GameState.getPointerY());
                                    int count2 = target.items.size();
                                    for (int i = 0; i < count2; i++) {
                                        NoticeItem item = (NoticeItem) target.items.get(i);
                                        if (Rect2.contains(item.acL, item.acT, item.padding, item.gradEnd, px, py)) {
                                            app.platform.GameState.disable();
                                            if (item.entry.linkUrl.length() > 0) {
                                                AppUtil.openUrl(item.entry.linkUrl);
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // With no press held, gap is pulled back toward its limit through
                                // Arrays.clamp. The limit is 0 when pulled down past the top, or
                                // when the content fits. Otherwise it is the bottom limit: with
                                // height 300, total 500 and gap -250, the sum 250 is below 300, so
                                // the limit is -200.
                                if (!app.platform.GameState.wasDown(134217728)) {
                                    if (target.gap > 0) {
                                        target.gap = Arrays.clamp(target.gap, 0, 20, Integer.MAX_VALUE, 1);
                                    } else if (target.total > target.defaultHeight) {
                                        if (target.gap + target.total < target.defaultHeight) {
                                            int allowed = target.defaultHeight - target.total;
                                            target.gap = Arrays.clamp(target.gap, allowed, 20, Integer.MAX_VALUE, 1);
                                        }
                                    } else if (target.gap != 0) {
                                        target.gap = Arrays.clamp(target.gap, 0, 20, Integer.MAX_VALUE, 1);
                                    }
                                }
                                target.layoutItems();
                                target.setItemsCollapsed(true);
                            }
                            ObjectList shown = target.children;
                            int originX = target.insetX + target.border;
                            int originY = target.insetY + target.animCur;
                            // Items that are not disabled are placed at the list origin again,
                            // last to first, after any layout change above.
                            for (int m = shown.size() - 1; m >= 0; m--) {
                                NoticeItem node2 = (NoticeItem) shown.get(m);
                                app.platform.GameState.isEnabled();
                                if (node2.disable) {
                                    boolean hidden = node2.collapsed;
                                } else {
                                    node2.setOffset(originX, originY);
                                }
                                if (app.platform.GameState.isEnabled() && node2.collapsed) {
                                    boolean hit = app.platform.GameState.isAnyActive(134217728);
                                    if (!hit && app.platform.GameState.isReleasedNow(134217728)) {
                                        hit = true;
                                    }
                                    if (hit) {
                                        int hx = app.platform.GameState.getStartX() - (node2.acL + node2.insetX);
                                        int hy = app.platform.GameState.getStartY() - (node2.acT + node2.insetY);
                                        Rect2.contains(0, 0, node2.padding, node2.gradEnd, hx, hy);
                                    }
                                }
                                boolean selected = node2.checked;
                            }
                            // processInput returning 1 closes the popup (result -1); any other
                            // value keeps it open (result 1). Either way platform input is turned
                            // off, so the popup takes all touches while shown.
                            result = popup.closeView.processInput() == 1 ? -1 : 1;
                            break;
                        }
                        NoticeItem row5 = (NoticeItem) list.get(size);
                        if (row5.visible) {
                            row5.list = null;
                            list.removeAt(size);
                        } else {
                            row5.setOffset(bx, by);
                        }
                    } while (true);
                    break;
                }
                case 2: {
                    // Parse the received notices and store them
                    int count2 = popup.dismissed.size();
                    for (int i = 0; i < count2; i++) {
                        ConfigNode ok = (ConfigNode) popup.dismissed.get(i);
                        new Text().setValue("code");
                        new Text().setValue("message");
                        Text noticesKey = new Text();
                        noticesKey.setValue("cNotice");
                        DataArray arr = ok.getArray(noticesKey);
                        if (arr != null) {
                            int size = arr.size();
                            for (int idx = 0; idx < size; idx++) {
                                ConfigNode item = arr.get(idx);
                                NoticeEntry row = new NoticeEntry();
                                Text key = new Text();
                                key.setValue("mId");
                                // mId becomes the entry's priority and moves the next start id:
                                // with store.startId 5, mId 7 sets it to 8, while mId 3 leaves it
                                // as is.
                                row.priority = item.getInt(key);
                                int nextId = popup.store.startId;
                                if (nextId <= row.priority) {
                                    popup.store.startId = row.priority + 1;
                                }
                                key.setValue("startTime");
                                row.showFrom = item.getInt(key);
                                key.setValue("endTime");
                                row.expireAt = item.getInt(key);
                                key.setValue("notices");
                                DataArray entries = item.getArray(key);
                                int total = entries.size();
                                ConfigNode first = entries.get(0);
                                // Prefer the translation in the current language, else the first one
                                ConfigNode pick;
                                // Starts at index 1 because entry 0 is used as the fallback
                                // whether or not its language matches.
                                int k = 1;
                                while (true) {
                                    if (k >= total) {
                                        pick = first;
                                        break;
                                    }
                                    pick = entries.get(k);
                                    key.setValue("mLang");
                                    if (pick.getText(key).equalsText(popup.linkFont)) {
                                        break;
                                    }
                                    k++;
                                }
                                key.setValue("mSubject");
                                row.lines = pick.getText(key);
                                key.setValue("mImg");
                                row.textLines = pick.getText(key);
                                key.setValue("mLink");
                                row.linkUrl = pick.getText(key);
                                // Only entries whose startTime has passed are attached to okView
                                // and queued for display; every parsed entry is still kept in
                                // shown and saved, and endTime is not checked here.
                                if (new DateTime().currentTime() >= row.showFrom) {
                                    row.attach(popup.okView);
                                    popup.queued.add(row);
                                }
                                popup.shown.add(row);
                            }
                        }
                        // Switches to row sizing on the next tick. The store is rebuilt from all
                        // shown entries, each as six texts in the order mId, startTime, endTime,
                        // mImg, mLink and mSubject, and then saved.
                        popup.state = 4;
                        popup.store.entries = new ObjectList();
                        int count3 = popup.shown.size();
                        int cursor = 0;
                        while (cursor < count3) {
                            NoticeEntry cn = (NoticeEntry) popup.shown.get(cursor);
                            ObjectList out = new ObjectList();
                            Text a1 = Text.fromInt(cn.priority);
                            Text a2 = Text.fromInt(cn.showFrom);
                            Text a3 = Text.fromInt(cn.expireAt);
                            out.add(a1);
                            out.add(a2);
                            out.add(a3);
                            out.add(cn.textLines);
                            out.add(cn.linkUrl);
                            out.add(cn.lines);
                            popup.store.entries.add((BaseState) out);
                            cursor++;
                        }
                        popup.store.save();
                    }
                    // With no replies yet, state stays -1, so mode 2 keeps polling each tick.
                    result = 0;
                    break;
                }
                case 4: {
                    int newCount = 0;
                    int qCount2 = popup.queued.size();
                    for (int qIdx = 0; qIdx < qCount2; qIdx++) {
                        NoticeEntry cn = (NoticeEntry) popup.queued.get(qIdx);
                        // A row can be sized only when it has no picture or its picture has
                        // finished loading. One row that is not ready stops the pass, and the next
                        // tick sizes all rows again.
                        boolean needFill = cn.textView == null || cn.textView.isDone();
                        if (needFill) {
                            cn.rowHeight = 0;
                            if (cn.textView != null) {
                                int picWidth = cn.textView.getWidth();
                                int picHeight = cn.textView.getHeight();
                                // Scales the picture to the row width keeping its aspect: 640x320
                                // at width 400 gives 200, so the row starts at 200 + 2*pad.
                                cn.pictureHeight = picHeight * cn.width / picWidth;
                                cn.rowHeight += cn.pictureHeight + cn.pad * 2;
                            }
                            int iconHeight = cn.height;
                            if (iconHeight > 0) {
                                cn.rowHeight += iconHeight + cn.pad * 2;
                            }
                            // Odd heights are rounded up by one to keep them even, for example 203
                            // becomes 204.
                            if (cn.rowHeight % 2 != 0) {
                                cn.rowHeight += 1;
                            }
                            newCount = 1;
                        } else {
                            newCount = 0;
                            break;
                        }
                    }
                    // Moves to display only when every queued row was sized. With no queued rows
                    // newCount stays 0, so the popup remains in mode 4.
                    if (newCount != 0) {
                        popup.state = 1;
                    }
                    result = 0;
                    break;
                }
                default:
                    result = 0;
                    break;
            }
            switch (result) {
                // Closing drops the popup from the game, and input is turned off for the rest of
                // the tick so the closing touch goes no further.
                case -1:
                    game.noticeScreen = null;
                    app.platform.GameState.disable();
                    break;
                case 1:
                    app.platform.GameState.disable();
                    break;
                default:
                    break;
            }
        }
        // The day-change handling runs only when zoneOffset is 2. In flag 0 it waits for the
        // current time to pass expireTime, then refreshes the missions and sets the flag to 1.
        if (game.zoneOffset == 2) {
            switch (game.networkFlag) {
                case 0:
                    int mapId = game.mapHolder2.currentTime();
                    int endId = game.expireTime;
                    if (mapId > endId) {
                        game.missionData.refreshType150();
                        game.networkFlag = 1;
                    }
                    break;
                default:
                    break;
            }
            // Quest rewards, daily targets and the flag 3 and 4 steps run only while saveBase has
            // no children.
            if (!Sprite.hasChildren(game.saveBase)) {
                QuestManager questMgr = game.missionData;
                // Handles at most one quest per tick: the first entry whose conditions all hold,
                // and an entry with no conditions counts as met. The manager is turned off, the
                // entry is removed and a reward runner with action 4 is started; the break right
                // after the remove keeps the loop index valid.
                if (questMgr.initialized && questMgr.enabled) {
                    int count = questMgr.viewList.size();
                    for (int i = 0; i < count; i++) {
                        ActionFactory entry = (ActionFactory) questMgr.viewList.get(i);
                        int conds = entry.sprites.size();
                        boolean ok = true;
                        for (int c = 0; c < conds; c++) {
                            ConditionParser cond = (ConditionParser) entry.sprites.get(c);
                            if (!cond.isSatisfied()) {
                                ok = false;
                                break;
                            }
                        }
                        if (ok) {
                            questMgr.setEnabled(false);
                            questMgr.player.farmNpcs.ready = false;
                            questMgr.viewList.remove(entry);
                            MissionRewardAction reward = new MissionRewardAction();
                            reward.target = questMgr;
                            reward.action = 4;
                            SceneTaskRunner runner = new SceneTaskRunner();
                            runner.scene = entry;
                            runner.callback = reward;
                            runner.runNext();
                            break;
                        }
                    }
                }
                if (game.features.feature17) {
                    ActivityManager activities = game.dailyTargetData;
                    GameState gs = GameState.getInstance();
                    // When loaded, activeCount is the time left until expireTime, floored at zero:
                    // expire 1000 and now 1040 give -40, stored as 0.
                    if (activities.loaded) {
                        int mapId2 = gs.mapHolder2.currentTime();
                        activities.activeCount = gs.expireTime - mapId2;
                        if (activities.activeCount < 0) {
                            activities.activeCount = 0;
                        }
                    } else {
                        ActivityManager mgr = gs.dailyTargetData;
                        GameState gs2 = GameState.getInstance();
                        if (gs2.hasActiveFlag()) {
                            ManorApi manor = gs2.stateMachine.buildingHandler;
                            ManorApi.refreshManorByDay();
                        } else {
                            // Create today's daily target on the server
                            mgr.loaded = true;
                            int mapId2 = gs2.mapHolder2.currentTime();
                            ManorApi api = gs2.stateMachine.buildingHandler;
                            GameState state3 = GameState.getInstance();
                            Text a = new Text("villagecp");
                            Text b = new Text("dailytarget");
                            Text c = new Text("create");
                            ConfigNode params = new ConfigNode();
                            Text k = new Text();
                            k.setValue("opdate");
                            params.put(k, mapId2);
                            state3.stateMachine.sendRequest(state3.stateMachine.apiHost, a, b, c, 1091, params, true, true, false, null);
                        }
                    }
                }
                switch (game.networkFlag) {
                    // Flag 3 rebuilds the scene once: lists are cleared, the pending-request count
                    // is reset and a message panel is shown. Flag 4 then returns to 0 on the next
                    // tick, so the expiry check starts again.
                    case 3: {
                        game.networkFlag = 4;
                        game.clearLists();
                        game.stateMachine.requestCount = 0;
                        game.saveBase.createScene(4, 1, true);
                        Text message = new Text("新的一天开始了，数据已经更新。");
                        new MenuPanel().open(message);
                        break;
                    }
                    case 4:
                        game.networkFlag = 0;
                        break;
                    default:
                        break;
                }
            }
        }
        // While requests are pending and the machine is ready, input is turned off every tick;
        // with none pending, idleTicks goes back to zero.
        if (game.stateMachine.requestCount > 0) {
            if (game.stateMachine.ready) {
                app.platform.GameState.disable();
                if (idleTicks < 0) { idleTicks += 1; }
            }
        } else {
            idleTicks = 0;
        }
        // Input handling runs last, after any disable call made earlier in this tick.
        Scene.handleInput(this);
    }
    @Override
    public final void removeSprite(Sprite sprite, Actor reader) { Scene.removeSprite(this, sprite, reader); }
    @Override
    public final boolean isBusy() { return Sprite.hasChildren(this); }
}
