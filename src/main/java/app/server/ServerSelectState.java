/*
 * Server selection scene run through updateTree, where a one-shot userFlags value selects the
 * state stored in userData. State 0 sends a getallmyroles request to ServerListHandler. State 1
 * picks a default server, labels it and waits for input: result 5 opens a picker of worlds, role
 * servers and per-world server grids, and result 6 enters the selected server through applyServer.
 * State 2 leaves for scene 14, and state 3 shows an optional link. chooseServer sets the next
 * state. update() pops the pak that the first updateTree pushed.
 */
package app.server;

import app.GameSession;
import app.GameState;
import app.config.ConfigNode;
import app.device.DeviceInfo;
import app.dialog.MenuPanel;
import app.dialog.ScrollGridView;
import app.dialog.ScrollableList;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.missionstate.MissionEntry;
import app.net.Request;
import app.ordered.KeyedList;
import app.ordered.ListSorter;
import app.platform.AppUtil;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Sound;
import app.platform.Text;
import app.stats.PlayerStats;
import app.game.handler.BattleScene;
import app.game.handler.ErrorDialogHandler;
import app.game.handler.ItemDetailPage;
import app.game.handler.RankComparator;
import app.game.handler.ShopPage;
import app.game.handler.ServerStatusPage;
import app.server.scene.ServerSelectScene;
import game.Partner;
import game.animation.MoveAnimation;
import game.reply.ResponseParser;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class ServerSelectState extends app.engine.Scene {

    public boolean started;
    public AnimationCursor cursor;
    public PageList pages;
    public ServerInfo selected;
    public Text url;

    public static Text buildServerLabel(ServerInfo server, RoleEntry role, boolean highlighted) {
        Text label;
        if (server == null) {
            label = new Text("所有服务器正在维护");
        } else {
            Text color;
            if (highlighted) {
                color = new Text("ffff00");
            } else {
                color = new Text("473713");
            }

            Text serverName = server.name;
            label = serverName.concat("　").concat("`c").concatText(color);
            if (role == null) {
                label = label.concat("未建角色");
            } else if (GameState.isEmptyText(role.name)) {
                label = label.concat("未建角色");
            } else {
                label = label.concatText(role.name);
            }
        }

        return label;
    }

    /**
     * Goes through the roles in order and looks up each role's serverId, as decimal text, in
     * lastVisit. The first role whose server is listed wins. Roles whose server is not listed are
     * skipped. The result is null when no role matches or there are no roles.
     */
    private static ServerInfo findFirstServer() {
        GameSession session = GameSession.getInstance();
        int roleCount = session.setting.entries.size();

        ServerInfo server;
        for (int i = 0; i < roleCount; ++i) {
            RoleEntry role = (RoleEntry) session.setting.entries.get(i);
            Text key = Text.fromInt(role.serverId);
            server = (ServerInfo) session.setting.lastVisit.getByKey(key);
            if (server != null) {
                return server;
            }
        }

        server = null;
        return server;
    }

    /**
     * Points the state machine at the selected server. apiHost comes from the mission subtitle;
     * baseHost and session.nameOne come from the server url, each with /do.php appended. The
     * player's serverId is set as text. selected and selected.mission are dereferenced, so both
     * must be set.
     */
    private void applyServer() {
        Text host = this.selected.mission.subtitle;
        game.stateMachine.apiHost = host.concat("/do.php");
        host = this.selected.url;
        game.player.serverId = Text.fromInt(this.selected.serverId);
        GameSession session = GameSession.getInstance();
        session.nameOne = host.concat("/do.php");
        game.stateMachine.baseHost = session.nameOne;
    }

    @Override
    public final Sprite findChild(Text name, boolean recursive) {
        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    /**
     * Teardown pairs with the first updateTree: the loaded pages and sprites are dropped and the
     * pak pushed there is popped.
     */
    @Override
    public final void update() {
        this.pages.clear();
        Scene.resetSprites(this);
        game.serverLogic.popPak();
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {
        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter p) {
        // Nothing is drawn until the first updateTree has loaded cursor.
        if (this.started) {
            TransformedNode node = (TransformedNode) this.cursor.nodeAt(3);
            if (node != null) {
                int imageHeight = node.image.getHeight();
                // Both fields get screenHeight*10000/imageHeight; for example, a 480-pixel screen
                // and a 960-pixel image give 5000.
                node.offsetX = node.offsetY = this.screenHeight * 10000 / imageHeight;
            }
            this.cursor.draw(p);
            Scene.drawScene(this, p);
        }
    }

    @Override
    public final void updateTree() {
        // One-time setup: the pak push, page 2 and the full-screen cursor view. It runs before the
        // login check, so update() always has a pak to pop.
        if (!this.started) {
            this.started = true;
            game.serverLogic.pushPak();
            // -1 matches no case in the per-frame switch, so no state input runs until a state is
            // requested through userFlags.
            this.userData = -1;
            pages = game.buildRenderInfo();
            pages.load(2, -1);
            this.cursor = this.pages.createView(2);
            this.cursor.frameIndex = 1;
            this.cursor.setBounds(0, 0, this.screenWidth, this.screenHeight);
            PlayerStats callback = game.playerStats;
            Sound.stopSound();
        }

        // Checked every frame: losing the login resets zoneOffset, sends the game to scene 2 and
        // skips the rest of this frame.
        if (!game.accountState.isLoggedIn()) {
            game.zoneOffset = 0;
            game.saveBase.createScene(2, 0, true);
            return;
        }

        Scene.updateScene(this);
        // A non-negative userFlags is a one-shot request. It is copied into userData and reset to
        // -1, so each state's entry work runs once.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;

            switch (this.userData) {
                case 0:
                    this.cursor.frameIndex = 1;
                    // The reply goes to ServerListHandler, which gets this scene as its view.
                    ServerListHandler rolesCallback = new ServerListHandler();
                    rolesCallback.view = this;

                    ResponseParser parser = game.stateMachine.responseParser;
                    GameState gameState = GameState.getInstance();
                    GameSession session = GameSession.getInstance();
                    Request request = new Request();
                    request.host = gameState.stateMachine.gucDoHost;

                    request.version = 20;
                    request.listener = rolesCallback;
                    Text module = (new Text()).setValue("user");
                    Text action = (new Text()).setValue("base");
                    Text nonce = Text.fromInt(parser.random.nextInt(0, 65535));
                    // Module user, action base and a random nonce from the parser's generator make
                    // up the request parameters.
                    request.setParams(module, action, nonce);
                    // The op value getallmyroles and the account and device fields go into a
                    // ConfigNode. bpauth is included only when the session's nameThree is not
                    // empty.
                    request.response = new ConfigNode();
                    Text key = (new Text()).setValue("op");
                    Text value = new Text("getallmyroles");
                    request.response.put(key, value);
                    key = (new Text()).setValue("bp");
                    value = Partner.partnerId();
                    request.response.put(key, value);
                    key = (new Text()).setValue("bpaccount");
                    value = Partner.partnerAccount();
                    request.response.put(key, value);
                    DeviceInfo device = DeviceInfo.getInstance();
                    key = (new Text()).setValue("dModel");
                    value = device.platform;
                    request.response.put(key, value);
                    key = (new Text()).setValue("system");
                    DeviceInfo systemDevice = DeviceInfo.getInstance();
                    value = systemDevice.osLabel;
                    request.response.put(key, value);
                    key = (new Text()).setValue("clientver");
                    request.response.put(key, 11);
                    key = (new Text()).setValue("bpauth");
                    value = session.nameThree;
                    if (!GameState.isEmptyText(value)) {
                        request.response.put(key, value);
                    }

                    key = (new Text()).setValue("dId");
                    value = device.deviceId;
                    request.response.put(key, value);
                    DeviceInfo.checkRooted();
                    // The body is built from the filled ConfigNode, so every put must come before
                    // this call. The request is then queued.
                    gameState.stateMachine.buildRequestBody(request);
                    gameState.stateMachine.localStore.enqueue(request);
                    break;
                case 1:
                    GameSession roleSession = GameSession.getInstance();
                    this.cursor.frameIndex = 2;
                    int roleCount = roleSession.setting.entries.size();
                    RoleEntry firstRole;
                    ServerInfo chosen;
                    // With no roles, a random server that update() accepts is chosen, preferring
                    // status 2. For example, if 3 servers are accepted and 1 has status 2, that
                    // one is always chosen. If none is accepted, selected becomes null.
                    if (roleCount == 0) {
                        GameSession serverSession = GameSession.getInstance();
                        ObjectList preferred = new ObjectList();
                        ObjectList available = new ObjectList();
                        int serverCount = serverSession.setting.lastVisit.items.size();

                        for (int i = 0; i < serverCount; ++i) {
                            ServerInfo server = (ServerInfo) serverSession.setting.lastVisit.get(i);
                            if (server.update()) {
                                if (server.status == 2) {
                                    preferred.add(server);
                                }

                                // Status-2 servers also go into available, which is used only when
                                // preferred is empty.
                                available.add(server);
                            }
                        }

                        serverCount = preferred.size();
                        if (serverCount > 0) {
                            chosen = (ServerInfo) preferred.get(game.random.nextInt(0, serverCount));
                        } else {
                            serverCount = available.size();
                            if (serverCount > 0) {
                                chosen = (ServerInfo) available.get(game.random.nextInt(0, serverCount));
                            } else {
                                chosen = null;
                            }
                        }

                        this.selected = chosen;
                    } else {
                        // With roles, the default is the first role's listed server.
                        this.selected = findFirstServer();
                    }

                    // Finds the role on the chosen server for the label. The loop is skipped when
                    // selected is null, and the label then shows the maintenance text.
                    firstRole = null;
                    for (int i = 0; i < roleCount && this.selected != null; ++i) {
                        RoleEntry role = (RoleEntry) roleSession.setting.entries.get(i);
                        if (role.serverId == this.selected.serverId) {
                            firstRole = role;
                            break;
                        }
                    }

                    Text label = buildServerLabel(this.selected, firstRole, true);
                    ((GameLayer) this.cursor.nodeAt(4)).text = label;
                    break;
                case 2:
                    // State 2 goes to scene 14, the same scene that input 6 enters after
                    // applyServer.
                    game.saveBase.createScene(14, 0, true);
                    break;
                case 3:
                    this.cursor.frameIndex = 5;
                    AnchoredNode linkButton = (AnchoredNode) this.cursor.nodeAt(15);
                    // The link button (node 15) shows only when url is not empty; result 15 below
                    // opens that url.
                    if (GameState.isEmptyText(this.url)) {
                        linkButton.visible = false;
                    } else {
                        linkButton.visible = true;
                    }
                    break;
            }
        }

        // Per-frame input for the current state; results are compared with node indices of the
        // page.
        switch (this.userData) {
            case 1:
                switch (this.cursor.processInput()) {
                    case 5: {
                        game.playerStats.playSound(0);
                        // Mode 0 makes a pick in the dialog update selected and label node 4.
                        ServerSelectHandler handler = new ServerSelectHandler();
                        handler.init(this, 0);
                        BattleScene picker = new BattleScene();
                        picker.listener = handler;
                        picker.model = this;
                        picker.timer.load(2, -1);
                        picker.view = picker.timer.createView(2);
                        GameSession.getInstance().setting.nextVisit.items.size();
                        picker.view.frameIndex = 3;
                        picker.view.refreshSize();
                        GameSession session = GameSession.getInstance();
                        picker.dialog = new KeyedList();
                        // The world list holds one title per nextVisit mission and is built only
                        // when the picker has no pageDefault yet.
                        if (picker.pageDefault == null) {
                            Rect2 missionBounds = picker.view.boundsFor(20);
                            ErrorDialogHandler missionHandler = new ErrorDialogHandler();
                            missionHandler.setup(picker, 2);
                            ObjectList titles = new ObjectList();
                            int missionCount = session.setting.nextVisit.items.size();

                            for (int i = 0; i < missionCount; ++i) {
                                MissionEntry mission = (MissionEntry) session.setting.nextVisit.get(i);
                                Text title = mission.title;
                                titles.add(title);
                            }

                            ItemDetailPage missionPage = new ItemDetailPage();
                            missionPage.timer = missionPage.game.buildRenderInfo();
                            missionPage.timer.load(2, -1);
                            AnimationCursor missionView = missionPage.timer.createView(2);
                            missionPage.setView(missionView);
                            picker.pageDefault = new ScrollableList();
                            ScrollableList.setup(picker.pageDefault, true, titles, missionPage, missionHandler);
                            // The first world's servers show first: the grids below are keyed
                            // by list position from 0, as the list's rows are.
                            picker.pageDefault.selectedIndex = 0;
                            picker.pageDefault.itemGap = 0;
                            Sprite.setBounds(picker.pageDefault, missionBounds.x, missionBounds.y, missionBounds.width, missionBounds.height);
                            Scene.addSprite(picker, picker.pageDefault, null);
                            picker.pageDefault.scrollOffset = 0;
                            picker.pageDefault.updateTree();
                        }

                        ObjectList roleServers = new ObjectList();
                        KeyedList groups = new KeyedList();
                        int missionTotal = session.setting.nextVisit.items.size();

                        // One empty group is made per mission, keyed by mission.index in nextVisit
                        // order, so group i lines up with list row i. A server whose group key has
                        // no mission adds a new group at the end.
                        for (int i = 0; i < missionTotal; ++i) {
                            MissionEntry mission = (MissionEntry) session.setting.nextVisit.get(i);
                            Text groupKey = Text.fromInt(mission.index);
                            ObjectList groupList = new ObjectList();
                            groups.add(groupList, groupKey);
                        }

                        int serverTotal = session.setting.lastVisit.items.size();

                        // Only servers that update() accepts are listed. Each one joins its group.
                        // A server with a role also joins roleServers.
                        for (int i = 0; i < serverTotal; ++i) {
                            ServerInfo server = (ServerInfo) session.setting.lastVisit.get(i);
                            if (server.update()) {
                                int roleTotal = session.setting.entries.size();
                                int roleIndex = 0;
                                int hasRole;

                                // 查找该服务器上的角色，并记录其等级
                                while (true) {
                                    if (roleIndex >= roleTotal) {
                                        hasRole = 0;
                                        break;
                                    }

                                    RoleEntry role = (RoleEntry) session.setting.entries.get(roleIndex);
                                    if (server.serverId == role.serverId) {
                                        // The role's level is stored in the server's index before
                                        // roleServers is sorted below.
                                        server.index = role.level;
                                        hasRole = 1;
                                        break;
                                    }

                                    ++roleIndex;
                                }

                                if (hasRole != 0) {
                                    roleServers.add(server);
                                }

                                Text groupKey = Text.fromInt(server.group);
                                ObjectList groupList = (ObjectList) groups.getByKey(groupKey);
                                if (groupList == null) {
                                    groupList = new ObjectList();
                                    groups.add(groupList, groupKey);
                                }

                                groupList.add(server);
                            }
                        }

                        // The servers that hold a role are sorted with RankComparator and shown as
                        // a list at bounds 12.
                        ListSorter.sort(roleServers, new RankComparator(), false);
                        Rect2 roleBounds = picker.view.boundsFor(12);
                        ErrorDialogHandler roleHandler = new ErrorDialogHandler();
                        roleHandler.setup(picker, 1);
                        ShopPage rolePage = new ShopPage();
                        rolePage.timer = rolePage.game.buildRenderInfo();
                        rolePage.timer.load(2, -1);
                        AnimationCursor rolePageView = rolePage.timer.createView(2);
                        rolePage.setView(rolePageView);
                        picker.pageDef = new ScrollableList();
                        ScrollableList.setup(picker.pageDef, false, roleServers, rolePage, roleHandler);
                        picker.pageDef.selectedIndex = 0;
                        picker.pageDef.itemGap = 0;
                        Sprite.setBounds(picker.pageDef, roleBounds.x, roleBounds.y, roleBounds.width, roleBounds.height);
                        Scene.addSprite(picker, picker.pageDef, null);
                        Rect2 gridBounds = picker.view.boundsFor(9);
                        ErrorDialogHandler gridHandler = new ErrorDialogHandler();
                        gridHandler.setup(picker, 1);
                        int groupCount = groups.items.size();

                        // Each group becomes a ScrollGridView at bounds 9, sorted by
                        // ServerIdComparator. It is stored in picker.dialog under its position i
                        // as text, not under its group key.
                        for (int i = 0; i < groupCount; ++i) {
                            ObjectList groupServers = (ObjectList) groups.get(i);
                            ListSorter.sort(groupServers, new ServerIdComparator(), false);
                            ServerStatusPage statusPage = new ServerStatusPage();
                            statusPage.timer = statusPage.game.buildRenderInfo();
                            statusPage.timer.load(2, -1);
                            AnimationCursor statusView = statusPage.timer.createView(2);
                            statusPage.setView(statusView);
                            ScrollGridView grid = new ScrollGridView();
                            ScrollGridView.setUp(grid, false, groupServers, statusPage, gridHandler);
                            grid.spacingH = 2;
                            grid.spacingV = 0;
                            grid.scrollOffset = 0;
                            Sprite.setBounds(grid, gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);
                            Text gridKey = Text.fromInt(i);
                            picker.dialog.add(grid, gridKey);
                        }

                        // The picker is shown centred. For example, an 800-pixel screen and a
                        // 600-pixel view give left 100. It then starts its MoveAnimation.
                        picker.switchTo();
                        int left = (picker.screenWidth - picker.view.width) / 2;
                        int top = (picker.screenHeight - picker.view.height) / 2;
                        MoveAnimation animation = new MoveAnimation();
                        MoveAnimation.start(animation, picker, false, 6, 0, 255);
                        Sprite.startDrag(picker, animation, left, top, picker.view.width, picker.view.height);
                        break;
                    }
                    case 6:
                        if (this.selected != null) {
                            // Status 3 refuses entry with a notice. A null selection only plays
                            // sound 13.
                            if (this.selected.status == 3) {
                                game.playerStats.playSound(13);
                                Text notice = new Text("该服务器正在维护中。");
                                new MenuPanel().openAt(notice, 1, null);
                            } else {
                                game.playerStats.playSound(0);
                                // applyServer must run before scene 14 so that the hosts and
                                // serverId are set for it.
                                this.applyServer();
                                game.saveBase.createScene(14, 0, true);
                            }
                        } else {
                            game.playerStats.playSound(13);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (this.cursor.processInput()) {
                    case 15:
                        AppUtil.openUrl(this.url);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Input is passed on to child sprites such as the picker after this scene's own handling.
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {
        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * Sets the next state. With pendingData and at least one role, it opens ServerSelectScene with
     * a mode-3 handler, which calls back here with pendingData cleared. With roles and flowStage
     * 1, it applies the first role's listed server and requests state 2. In every other case,
     * including when no listed server is found, it requests state 1.
     */
    public final void chooseServer() {
        GameSession session = GameSession.getInstance();
        int roleCount = session.setting.entries.size();
        boolean hasPending;
        if (game.pendingData != null && roleCount > 0) {
            hasPending = true;
        } else {
            hasPending = false;
        }

        if (hasPending) {
            ServerSelectHandler handler = new ServerSelectHandler();
            handler.init(this, 3);
            new ServerSelectScene().setListener(handler);
        } else if (roleCount != 0 && game.flowStage == 1) {
            this.selected = findFirstServer();
            if (this.selected != null) {
                this.applyServer();
                this.userFlags = 2;
                return;
            }

            this.userFlags = 1;
        } else {
            this.userFlags = 1;
        }

    }
}
