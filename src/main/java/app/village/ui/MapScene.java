/*
 * Runs the location map screen: a button layer drawn over a MapController2 map, with one marker
 * for each nearby player, driven as a small state machine inside updateTree. Other code or a
 * button asks for a state by writing userFlags. On the next frame that value moves into userData,
 * the state's one-time entry step runs, and then the per-frame step for userData runs. State 0
 * checks location services and asks for 2; state 2 builds the map and waits for a centre fix;
 * states 3 and 4 open the capture and hunt screens; state 5 is the interactive map. reportArea
 * sends the visible corners to the server, and update tears the map down.
 */
package app.village.ui;

import app.GameState;
import app.action.VillageScene;
import app.player.PlayerEntry;
import app.config.ConfigNode;
import app.device.DeviceInfo;
import app.dialog.DialogBox;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.geo.GeoCoordinate;
import app.geo.LocationHelper;
import app.geo.MapController2;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.ImageDrawNode;
import app.layout.IndexedNode;
import app.layout.PageList;
import app.pet4.CaptureResultHandler;
import app.pet4.PetBacklightScene;
import app.pet4.PetCaptureScene;
import app.pet4.UpgradeView;
import app.hunt.HuntScene;
import app.pet.scene.PetScene;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Position;
import app.platform.Rect2;
import app.platform.Text;
import app.travel.radar.RadarLevel;
import app.travel.radar.RadarState;
import app.village12.CatchHandler;
import app.village12.UserInfoApi;
import battle.ColorFade;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/** 张开地图 */
public final class MapScene extends Scene {

    /**
     * Button layer drawn on top of the scene. Its processInput result picks the action in state 5,
     * and getImage reads node bounds from it.
     */
    public AnimationCursor background;

    /**
     * Live map. It is created when state 2 is entered and dropped in update, so per-frame code
     * checks it for null before using it.
     */
    public MapController2 route;
    /**
     * Last value passed to route.setActive, so setActive is called only on frames where mapActive
     * differs from it.
     */
    public boolean routeActive;
    /**
     * Map scale read when the map is built. It is put back before the capture and hunt screens
     * re-centre the map.
     */
    public int routeWidth;

    /**
     * Receives the list of player entries found under a tap on the map; while it is null, taps on
     * markers do nothing.
     */
    public FinishHandler pickListener;
    /**
     * Colour of the cooldown text whenever the radar cooldown is not flagged red.
     */
    public int baseColor;

    /**
     * Cooldown countdown text, rebuilt every frame by putting the formatted remaining time into
     * timeTemplate.
     */
    public ButtonView infoText;
    /**
     * Switched to its alternate mode while any cooldown time remains, and back when it reaches
     * zero.
     */
    public AnchoredNode cooldownPanel;
    /**
     * Radar level text, written by refreshTime from countTemplate.
     */
    public ButtonView titleLabel;
    /**
     * In alternate mode only while the rule table has an entry for the next radar level.
     */
    public AnchoredNode hintPanel;
    /**
     * Alternate mode is off while the cooldown is flagged red and on otherwise; moveIconAlt copies
     * this every frame.
     */
    public AnchoredNode moveIcon;
    public AnchoredNode moveIconAlt;
    public ButtonView statusLabel;
    public ButtonView detailLabel;

    /**
     * Template whose game.tokenDollar0 token is replaced by the formatted remaining cooldown.
     */
    public Text timeTemplate;
    public Text countTemplate;

    /**
     * When true, each new centre point re-centres the map; dragging the map clears it, and
     * capture, hunt and a normal locate set it again.
     */
    public boolean routeFollowing;
    /**
     * Frames spent without a centre fix in states 2, 3 or 4. Entering any of those states sets it
     * back to zero.
     */
    public int locateRetries;

    /**
     * Taken from current when the scene is constructed. Its subScreen decides whether the map may
     * take touches.
     */
    public VillageScene locationHandler = (VillageScene) current;

    public app.sprite.Sprite activeDialog = null;

    /**
     * Render data built with the scene and cleared again in update.
     */
    public PageList resources;

    // frames left until the visible area is reported again
    public int returnCountdown;

    /**
     * returnCountdown starts at -1, which means no area report is pending. Only a positive value
     * is counted down.
     */
    public MapScene() {
        tag = game.mapView;
        resources = game.buildRenderInfo();
        returnCountdown = -1;
    }

    /**
     * Called once per frame while a fix is missing. After more than 900 (30*30) frames it shows a
     * retry message and requests state 0. State 0 then requests 2, and entering 2 sets the counter
     * back to zero, so the wait starts over.
     */
    private void checkLocateTimeout() {
        locateRetries++;
        if (locateRetries > (30 * 30)) {
            Text message = new Text("定位失败，正在重试。");
            new MenuPanel().openAt(message, 1, null);
            userFlags = 0;
        }
    }

    @Override
    public final Sprite findChild(Text name, boolean searchSprites) {
        return Scene.findSprite(this, name, searchSprites);
    }

    @Override
    public final Rect2 getImage(int id) {
        // Bounds are looked up in the background button layer, not in the scene's sprites.
        return background.boundsFor(id);
    }

    @Override
    public final void update() {
        // Tears the map down: location is switched back on, the locating flag is cleared, and the
        // map is removed if one exists.
        MapController2.setLocationEnabled(true);
        game.residenceInfoData.radar.locating = false;
        // The overlay is cleared and the location is pushed to the match handler before the map is
        // disabled and released. The next state 2 entry builds a new one.
        if (route != null) {
            MapController2.clearOverlay();
            game.stateMachine.matchHandler.updateLocation();
            route.setEnabled(false);
            route = null;
        }
        // Drops the render data and resets the scene's sprites, so player markers are recreated
        // from scratch on the next updateTree.
        resources.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite item, Actor anchor) {
        Scene.addSprite(this, item, anchor);
    }

    @Override
    public final void draw(Painter painter) {
        Scene.drawScene(this, painter);
        // The button layer follows the scene's global position each frame. The position is
        // narrowed to short, so it must stay inside the short range.
        background.offsetX = (short)Sprite.getGlobalX(this);
        background.offsetY = (short)Sprite.getGlobalY(this);
        // The layer's scale comes from combining zOrder with alpha through Painter.multiplyColor.
        background.scale = Painter.multiplyColor(zOrder, alpha);
        background.draw(painter);

        // States 0 and 2 are still waiting for a position fix, so a banner is drawn over the map.
        switch (userData) {
            case 0:
            case 2:
                // banner shown while the position is being located
                painter.fillColorRect(0, (screenHeight - 32) / 2, screenWidth, 32, Integer.MIN_VALUE);
                Painter.setTextSize(16);
                painter.drawTextAligned(new Text("正在定位"), -1, 0, 0, 0, screenWidth, screenHeight, 0, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Seconds of radar cooldown left, clamped at zero. Example: cdEndTime 1000 and now 940 give
     * 60; now 1200 gives 0 rather than -200.
     */
    public final int remainingAfter(int now) {
        int remaining = game.residenceInfoData.radar.cdEndTime - now;
        return remaining < 0 ? 0 : remaining;
    }

    @Override
    public final void updateTree() {
        // Keeps one VillageView in sprites for each entry in game.nearbyPlayers, matched by index.
        int count = sprites.size();
        int playerCount = game.nearbyPlayers.items.size();
        if (count != playerCount) {
            // Surplus views beyond the player count are cleared first when they are flagged
            // needsCleanup, and then the list is cut to size.
            for (int i = playerCount; i < count; i++) {
                VillageView player = (VillageView)sprites.get(i);
                if (player.needsCleanup) {
                    player.view.clear();
                }
            }

            sprites.setSize(playerCount);
        }

        for (int i = 0; i < playerCount; i++) {
            PlayerEntry pInfo = (PlayerEntry)game.nearbyPlayers.items.get(i);
            VillageView player = (VillageView)sprites.get(i);
            // An empty slot gets a new marker built from layout 37. Its size is copied from the
            // created view so later hit tests and placement can use it.
            if (player == null) {
                player = new VillageView();
                player.view.load(37, -1);
                player.stage = player.view.createView(37);
                player.stage.refreshSize();
                player.screenWidth = player.stage.width;
                player.screenHeight = player.stage.height;
                player.parent = this;
                player.config = pInfo;
                sprites.setAt(i, player);
            }
            else if (pInfo != player.config) {
                player.config = pInfo;
            }
        }

        // Stays false unless the default branch of state 5 finds that the map may take input. At
        // the end of the method this value switches the map on or off.
        boolean mapActive = false;
        if (route != null) {
            // The map is reset once per frame, before the scene's sprites update.
            route.reset();
        }

        Scene.updateScene(this);
        // The movement icons follow the red flag from the last frame, before the flag is cleared
        // below.
        if (game.residenceInfoData.radar.cdIsRed) {
            moveIcon.alternateMode = false;
        }
        else {
            moveIcon.alternateMode = true;
        }

        moveIconAlt.alternateMode = moveIcon.alternateMode;

        // Once the cooldown has run out, the red flag is cleared. The colour and icons then go
        // back to normal on this frame or the next.
        int remaining = remainingAfter(game.mapHolder2.currentTime());
        if (remaining <= 0) {
            game.residenceInfoData.radar.cdIsRed = false;
        }

        if (remaining > 0) {
            cooldownPanel.alternateMode = true;
        }
        else {
            cooldownPanel.alternateMode = false;
        }

        // formatTime turns the clamped seconds into text, and the template's game.tokenDollar0
        // token receives it.
        Text timeText = Text.formatTime(remaining);
        infoText.text = timeTemplate.replaceAll(game.tokenDollar0, timeText);
        if (game.residenceInfoData.radar.cdIsRed) {
            infoText.color = 0xFFFF0000;
        }
        else {
            infoText.color = this.baseColor;
        }

        // A non-negative userFlags is a pending state request. It becomes userData and is set back
        // to -1 so the entry step runs only once.
        if (userFlags >= 0) {
            userData = userFlags;
            userFlags = -1;
            switch (userData) {
                case 0: {
                    DeviceInfo.checkRooted();
                    break;
                }
                // Entering state 2 builds a new map centred on the stored player location, at the
                // map's own default scale, and records that scale in routeWidth.
                case 2: {
                    locateRetries = 0;
                    routeActive = true;
                    route = new MapController2();
                    routeWidth = route.scale;
                    route.initView(screenWidth, screenHeight, game.player.location.latitude, game.player.location.longitude, routeWidth);
                    // While game.saveFlag is set, the map is paused and does not follow the
                    // position. Entering state 5 clears the flag.
                    if (game.saveFlag) {
                        routeFollowing = false;
                        route.pause();
                    }

                    break;
                }
                // States 3 and 4 only restart the fix counter on entry; their work waits for a
                // centre point in the per-frame step below.
                case 3:
                case 4: {
                    locateRetries = 0;
                    break;
                }
                case 5:
                {
                    if (game.saveFlag)
                    {
                        game.saveFlag = false;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // Centre fix for this frame. It stays null while there is no map or the map has no fix,
        // and states 2 to 4 use that null to wait.
        GeoCoordinate point = null;
        if (route != null)
        {
            point = route.getCenter();
            if (point != null)
            {
                boolean needReportArea = false;
                // The stored player location changes only when the fix moves. A jump of more than
                // 500 in calcDistance units, the same units the travel prompts divide by 1000 to
                // get kilometres, also triggers an area report.
                if (!(point.latitude == game.player.location.latitude && point.longitude == game.player.location.longitude))
                {
                    if (MapController2.calcDistance(game.player.location.latitude, game.player.location.longitude, point.latitude, point.longitude) > 500)
                    {
                        needReportArea = true;
                    }
                    // The fix becomes the player's location. While following is on, the map is
                    // moved to it so the view tracks the player.
                    game.player.location = point;
                    if (routeFollowing)
                    {
                        route.setSize(point.latitude, point.longitude);
                    }
                }

                // Counts frames after a drag or a suspend. Example: set to 60 on a drag, it
                // reaches 0 sixty frames with a fix later and triggers one report. It then stays
                // at 0 until set again.
                if (returnCountdown > 0)
                {
                    returnCountdown--;
                    if (returnCountdown == 0)
                    {
                        needReportArea = true;
                    }
                }
                if (needReportArea)
                {
                    reportArea();
                }
            }
        }

        // Per-frame step for the current state, run after any entry step above.
        switch (userData) {
            case 0: {
                DeviceInfo.checkRooted();
                // When location services are not ready, the map's own location is switched off and
                // the radar is marked as locating. update and the first-time prompt later read
                // that mark.
                if (!LocationHelper.isLocationReady()) {
                    MapController2.setLocationEnabled(false);
                    game.residenceInfoData.radar.locating = true;
                }

                userFlags = 2;
                break;
            }
            case 2: {
                // State 2 does nothing until the map is ready. Then it either takes the fix,
                // reports the area, starts the nearby search and moves to state 5, or counts
                // another frame toward the timeout.
                if (route.isReady()) {
                    if (point != null) {
                        if (game.saveFlag) {
                            routeFollowing = false;
                        }
                        else {
                            route.setSize(point.latitude, point.longitude);
                            routeFollowing = true;
                        }

                        reportArea();

                        game.stateMachine.rankHandler.sendSearchRequest();
                        userFlags = 5;
                    }
                    else {
                        checkLocateTimeout();
                    }
                }

                break;
            }
            case 3: {
                // State 3 opens the capture screen once a fix exists. The map is first returned to
                // its recorded scale and centred on the fix.
                if (point != null) {
                    route.setScale(routeWidth);
                    route.setSize(point.latitude, point.longitude);
                    // The capture screen's nodes are read by fixed index from layout 42. The
                    // canvas nodes and the frame nodes come from two separate trees, so an index
                    // must match the tree it is read from.
                    final PetCaptureScene view = new PetCaptureScene();
                    view.game.serverLogic.pushPak();
                    Text scanPointName = new Text("scanPoint");
                    view.game.serverLogic.getPak(scanPointName);
                    view.tag = view.game.petTag;
                    view.mapLayer = view.game.buildRenderInfo();
                    view.monsterList = new ObjectList();
                    view.sceneId = view.game.playerStats.current;
                    view.itemList = new ObjectList();
                    view.game.playerStats.playSound(3);
                    view.exitHandler = null;
                    view.mapLayer.load(42, -1);
                    view.canvas = view.mapLayer.createView(42);
                    view.canvas.frameIndex = 4;
                    view.canvas.refreshSize();
                    view.canvas.scale = 0xFFFFFF;
                    view.frame = view.canvas.copy();
                    view.frame.width = (short)view.screenWidth;
                    view.frame.height = (short)view.screenHeight;
                    view.timerSprite = (app.layout.Sprite)view.frame.nodeAt(12);
                    view.timerSprite.image.loopCount = 0xFFFFFF;
                    view.backlightInfo = (ButtonView)view.frame.nodeAt(2);
                    view.targetCursor = (AnchoredNode)view.canvas.nodeAt(6);
                    view.nameInfo = (ButtonView)view.canvas.nodeAt(19);
                    view.ballSprite = (AnchoredNode)view.canvas.nodeAt(7);
                    view.indexSprite = (app.layout.Sprite)view.canvas.nodeAt(17);
                    view.captureLabel = (GameLayer)view.canvas.nodeAt(22);
                    view.iconSprite = (app.layout.Sprite)view.canvas.nodeAt(14);
                    view.levelInfo = (ButtonView)view.canvas.nodeAt(4);
                    view.nameLabel = (GameLayer)view.canvas.nodeAt(15);
                    view.petDetail = (ImageDrawNode)view.canvas.nodeAt(3);
                    view.petSprite = (app.layout.Sprite)view.canvas.nodeAt(13);
                    view.petNameText = view.captureLabel.text;
                    app.layout.Sprite backlight = (app.layout.Sprite)view.canvas.nodeAt(16);
                    Text backlightName = new Text("petbacklight");
                    view.game.serverLogic.getPak(backlightName);
                    backlight.image = view.game.serverLogic.getPak(backlightName, null);
                    Rect2 rc = view.canvas.boundsFor(16);
                    // The backlight image is scaled to fill node 16. Example: a slot 120 wide and
                    // an image 60 wide give 120*10000/60 = 20000; equal widths give 10000.
                    backlight.image.scaleW = rc.width * 10000 / backlight.image.bounds.width;
                    backlight.image.scaleH = rc.height * 10000 / backlight.image.bounds.height;
                    PetBacklightScene scene = new PetBacklightScene();
                    scene.target = scene.game.buildRenderInfo();
                    scene.target.load(42, -1);
                    scene.setView(scene.target.createView(42));
                    // The scroll list shows the capture screen's itemList, with the backlight
                    // scene as its item view. It fills frame node 18 with no gap, scroll offset or
                    // scrollbar.
                    ScrollableList scrollList = new ScrollableList();
                    ScrollableList.setup(scrollList, false, view.itemList, scene, null);
                    scrollList.scrollOffset = 0;
                    scrollList.itemGap = 0;
                    scrollList.scrollbarWidth = 0;
                    rc = view.frame.boundsFor(18);
                    Sprite.setBounds(scrollList, rc.x, rc.y, rc.width, rc.height);
                    Scene.addSprite(view, scrollList, null);
                    // The capture screen slides in and covers the whole screen.
                    MoveAnimation move = new MoveAnimation();
                    MoveAnimation.start(move, view, false, 6, 0, 0xFF);
                    Sprite.startDrag(view, move, 0, 0, view.screenWidth, view.screenHeight);
                    view.monsterList.clear();
                    ColorFade fade = new ColorFade();
                    fade.setup(view.timerSprite.image, 0, 0xFF);
                    Sprite.addPending(view, fade);
                    // Taking a capture adds rule.time to the cooldown. When the capture screen
                    // reports a count of zero or less, the end time is first restarted from now.
                    // Example: an end time in the past, now 5000 and rule.time 300 give 5300.
                    if (view.getRemainingCount() <= 0) {
                        view.game.residenceInfoData.radar.cdEndTime = view.game.mapHolder2.currentTime();
                    }
                    view.game.residenceInfoData.radar.cdEndTime = view.game.residenceInfoData.radar.cdEndTime + view.game.residenceInfoData.radar.rule.time;
                    // Once the count reaches rule.timeMax, the cooldown is flagged red. updateTree
                    // then colours the countdown red and switches the icons.
                    if (view.getRemainingCount() >= view.game.residenceInfoData.radar.rule.timeMax) {
                        view.game.residenceInfoData.radar.cdIsRed = true;
                    }

                    // The new cooldown end is synced to the server. The red flag is sent as 1 or
                    // 0, and lat and lng are added only when a location exists. The capture result
                    // handler gets the reply.
                    CaptureResultHandler handler = new CaptureResultHandler();
                    handler.scene = view;
                    CatchHandler catchHandler = view.game.stateMachine.rankHandler;
                    GeoCoordinate location = view.game.player.location;
                    GameState state = GameState.getInstance();
                    Text moduleName = new Text("villagecp");
                    Text actionName = new Text("catch");
                    Text commandName = new Text("synccd");
                    ConfigNode params = new ConfigNode();
                    params.put(new Text("cdEndTime"), state.residenceInfoData.radar.cdEndTime);
                    Text cdIsRedKey = new Text("cdIsRed");
                    if (state.residenceInfoData.radar.cdIsRed) {
                        params.put(cdIsRedKey, 1);
                    }
                    else {
                        params.put(cdIsRedKey, 0);
                    }
                    if (location != null) {
                        params.put(new Text("lat"), location.latitude);
                        params.put(new Text("lng"), location.longitude);
                    }
                    state.stateMachine.sendRequest(state.stateMachine.apiHost, moduleName, actionName, commandName, 1501, params, true, true, false, handler);
                    // After the capture screen opens, the map follows the player again, and state
                    // 5 takes over on the next frame.
                    routeFollowing = true;
                    userFlags = 5;
                }
                else {
                    checkLocateTimeout();
                }

                break;
            }
            case 4: {
                // State 4 opens the hunt screen once a fix exists, using layout 44. Each radar
                // flag is copied into the secondary mode of its node.
                if (point != null) {
                    route.setScale(routeWidth);
                    route.setSize(point.latitude, point.longitude);
                    HuntScene view = new HuntScene();
                    view.mapScene = this;
                    view.command = null;
                    view.ui.load(44, -1);
                    view.view = view.ui.createView(44);
                    view.view.refreshSize();
                    view.stateBox = (IndexedNode)view.view.nodeAt(7);
                    view.stateBox.nodeIndex = 1;
                    view.panel = (AnchoredNode)view.view.nodeAt(37);
                    view.panel.secondaryMode = view.game.residenceInfoData.radar.active;
                    view.headerPanel = (AnchoredNode)view.view.nodeAt(38);
                    view.headerPanel.secondaryMode = view.game.residenceInfoData.radar.visible;
                    view.leftButton = (AnchoredNode)view.view.nodeAt(33);
                    view.leftButton.secondaryMode = view.game.residenceInfoData.radar.unlocked;
                    view.rightButton = (AnchoredNode)view.view.nodeAt(19);
                    view.rightButton.secondaryMode = view.game.residenceInfoData.radar.enabled;
                    view.levelValue = (ButtonView)view.view.nodeAt(39);
                    view.levelLabel = (ButtonView)view.view.nodeAt(6);
                    view.levelFormat = view.levelLabel.text;
                    view.countValue = (ButtonView)view.view.nodeAt(34);
                    view.countLabel = (ButtonView)view.view.nodeAt(18);
                    view.countFormat = view.countLabel.text;
                    view.bonusValue = (ButtonView)view.view.nodeAt(27);
                    view.bonusLabel = (ButtonView)view.view.nodeAt(30);
                    view.bonusFormat = view.bonusLabel.text;
                    RadarLevel lvl = view.game.residenceInfoData.radar.rule.getRule(view.game.residenceInfoData.radar.level);

                    // A level cap below the current rule's minimum is moved to the middle of the
                    // rule's range. Example: pLevelMin 10 and pLevelMax 20 give 15.
                    if (view.game.residenceInfoData.radar.levelCap < lvl.pLevelMin) {
                        RadarState radar = view.game.residenceInfoData.radar;
                        radar.levelCap = (lvl.pLevelMax + lvl.pLevelMin) / 2;
                    }

                    MoveAnimation anim = new MoveAnimation();
                    MoveAnimation.start(anim, view, false, 6, 0, 0xFF);
                    // The hunt panel is centred but never starts above y = 28. Example:
                    // screenHeight 320 and a panel 300 high give 10, which is raised to 28.
                    int x = (view.screenWidth - view.view.width) / 2;
                    int y = (view.screenHeight - view.view.height) / 2;
                    if (y < 28) {
                        y = 28;
                    }

                    Sprite.startDrag(view, anim, x, y, view.view.width, view.view.height);
                    // A nearby search is started and the map follows the player again before
                    // control goes back to state 5.
                    view.game.stateMachine.rankHandler.sendSearchRequest();
                    routeFollowing = true;
                    userFlags = 5;
                }
                else {
                    checkLocateTimeout();
                }

                break;
            }
            case 5: {
                // Each marker is anchored by its bottom centre on the player's map pixel. Example:
                // pixel (100, 200) and a 40x50 marker give a box from (80, 150) to (120, 200). A
                // marker whose box lies wholly off screen is made inactive and keeps its old
                // position.
                for (int i = 0, count2 = sprites.size(); i < count2; ++i) {
                    VillageView view = (VillageView)sprites.get(i);
                    Position pixel = route.geoToPixel(view.config.location.latitude, view.config.location.longitude);
                    int x = pixel.x - view.screenWidth / 2;
                    int y = pixel.y - view.screenHeight;
                    int r = x + view.screenWidth;
                    int b = y + view.screenHeight;
                    if (r <= 0) {
                        view.active = false;
                    }
                    else if (x >= screenWidth) {
                        view.active = false;
                    }
                    else if (b <= 0) {
                        view.active = false;
                    }
                    else if (y >= screenHeight) {
                        view.active = false;
                    }
                    else {
                        view.active = true;
                        view.posX = x;
                        view.posY = y;
                    }
                }

                // The button layer returns the id of the button that was hit. Any other value
                // falls to the default branch, which handles touches on the map itself.
                switch (background.processInput()) {
                    // Radar upgrade. If there is no rule for the next level, a message is shown
                    // and the break leaves only the button switch; the first-time prompt check
                    // below still runs.
                    case 1: {
                        game.playerStats.playSound(0);
                        VillageActionHandler handler = new VillageActionHandler();
                        handler.setup(this, 9);
                        UpgradeView upgrade = new UpgradeView();
                        upgrade.game = GameState.getInstance();
                                                int nextLevel = upgrade.game.residenceInfoData.radar.level + 1;
                        RadarLevel next = upgrade.game.residenceInfoData.radar.rule.getRule(nextLevel);
                        if (next == null) {
                            Text fullMessage = new Text("雷达已经满级");
                            new MenuPanel().openAt(fullMessage, 1, null);
                            break;
                        }

                        upgrade.animator = upgrade.game.buildRenderInfo();
                        upgrade.animator.load(71, -1);
                        upgrade.sprite = upgrade.animator.createView(71);
                        upgrade.sprite.refreshSize();
                        upgrade.listener = handler;
                        RadarLevel current = upgrade.game.residenceInfoData.radar.rule.getRule(upgrade.game.residenceInfoData.radar.level);
                        GameLayer label = (GameLayer)upgrade.sprite.nodeAt(1);
                        Text template = label.text;
                        Text currentLevelText = Text.fromInt(upgrade.game.residenceInfoData.radar.level);
                        // The label template receives the current level, its player-level range,
                        // the next level, its range, the required user level and the price,
                        // through tokens $0 to $5 in that order.
                        Text text = template.replaceAll(upgrade.game.tokenDollar0, currentLevelText);
                        int currentMin = current.pLevelMin;
                        int currentMax = current.pLevelMax;
                        Text currentRange = Text.fromInt(currentMin);
                        // A range prints as one number when min equals max, otherwise as
                        // "min~max". Example: 5 and 5 give "5"; 5 and 10 give "5~10".
                        if (currentMin != currentMax) {
                            currentRange = currentRange.concat("~").appendInt(currentMax);
                        }

                        text = text.replaceAll(upgrade.game.tokenDollar1, currentRange);
                        Text nextLevelText = Text.fromInt(nextLevel);
                        text = text.replaceAll(upgrade.game.tokenDollar2, nextLevelText);
                        int nextMin = next.pLevelMin;
                        int nextMax = next.pLevelMax;
                        Text nextRange = Text.fromInt(nextMin);
                        if (nextMin != nextMax) {
                            nextRange = nextRange.concat("~").appendInt(nextMax);
                        }

                        text = text.replaceAll(upgrade.game.tokenDollar3, nextRange);
                        Text userLevelText = Text.fromInt(next.userLevel);
                        text = text.replaceAll(upgrade.game.tokenDollar4, userLevelText);
                        Text priceText = Text.fromInt(next.fbPrice);
                        label.text = text.replaceAll(upgrade.game.tokenDollar5, priceText);
                        MoveAnimation anim = new MoveAnimation();
                        MoveAnimation.start(anim, upgrade, false, 6, 0, 0xFF);
                        // The upgrade panel slides in, centred on the screen at its own size.
                        Sprite.startDrag(upgrade, anim, (upgrade.screenWidth - upgrade.sprite.width) / 2, (upgrade.screenHeight - upgrade.sprite.height) / 2, upgrade.sprite.width, upgrade.sprite.height);
                        break;
                    }
                    // Travel. While a trip is still running, that is when its start plus its
                    // duration is later than now, the player is instead asked whether to end it,
                    // with handler code 12.
                    case 4: {
                        game.playerStats.playSound(0);
                        int now = game.mapHolder2.currentTime();
                        if (game.residenceInfoData.travel.travelDateline + game.residenceInfoData.travel.travelDuration > now) {
                            VillageActionHandler endHandler = new VillageActionHandler();
                            endHandler.setup(this, 12);
                            Text endTitle = new Text("旅行");
                            Text endMessage = new Text("是否立即结束旅行？");
                            new DialogBox().open(endTitle, endMessage, 6, endHandler, null);
                            break;
                        }

                        VillageActionHandler tp = new VillageActionHandler();
                        tp.setup(this, 10);

                        Text title = new Text("旅行");
                        Text message = new Text("目的地离家$0千米。|花费$1钻石旅行可在目的地停留$2小时。|是否旅行？");
                        // The destination is the map point under the screen centre, as in
                        // VillageActionHandler, which sends the trip or move.
                        GeoCoordinate centre = MapController2.pixelToGeo(this.screenWidth / 2, this.screenHeight / 2);
                        // The distance from home to the screen-centre point is rounded up to whole
                        // kilometres. Example: 2500 gives (2500+999)/1000 = 3, and 3000 gives
                        // exactly 3.
                        int kmCount = (MapController2.calcDistance(centre.latitude, centre.longitude, game.residenceInfoData.travel.location.latitude, game.residenceInfoData.travel.location.longitude) + 1000 - 1) / 1000;
                        Text kmText = Text.fromInt(kmCount);
                        Text text = message.replaceAll(game.tokenDollar0, kmText);
                        // Cost is kilometres times the per-kilometre travel price, and the stay is
                        // shown in whole hours. Example: a duration of 7200 gives 2.
                        Text costText = Text.fromInt(kmCount * game.residenceInfoData.travel.travelFBPricePKM);
                        text = text.replaceAll(game.tokenDollar1, costText);
                        Text hoursText = Text.fromInt(game.residenceInfoData.travel.travelDuration / 3600);
                        text = text.replaceAll(game.tokenDollar2, hoursText);
                        new DialogBox().open(title, text, 6, tp, null);
                        break;
                    }
                    // Moving home is refused while a trip runs or while the last move's cooldown,
                    // moveDateline plus moveCDTime, has not passed.
                    case 5: {
                        game.playerStats.playSound(0);
                        int now = game.mapHolder2.currentTime();
                        if (game.residenceInfoData.travel.travelDateline + game.residenceInfoData.travel.travelDuration > now) {
                            Text travellingMessage = new Text("旅行时不可以搬家。");
                            new MenuPanel().openAt(travellingMessage, 1, null);
                            break;
                        }
                        if (game.residenceInfoData.travel.moveDateline + game.residenceInfoData.travel.moveCDTime > now) {
                            Text cooldownMessage = new Text("还不可以搬家。");
                            new MenuPanel().openAt(cooldownMessage, 1, null);
                            break;
                        }

                        VillageActionHandler moveHandler = new VillageActionHandler();
                        moveHandler.setup(this, 11);
                        Text title = new Text("搬家");
                        // A moveDateline of zero or less picks the first-move text. That text has
                        // no $1 token, so the cost substitution below leaves it unchanged.
                        Text message = game.residenceInfoData.travel.moveDateline > 0
                                ? new Text("目的地离家$0千米。|花费$1钻石搬家可永久移动至目的地。|搬家$2天后可以再次搬家。|是否搬家？")
                                : new Text("目的地离家$0千米。|搬家可永久移动至目的地。|搬家$2天后可以再次搬家。|首次搬家免费，是否搬家？");
                        // The destination is the map point under the screen centre, as in
                        // VillageActionHandler, which sends the trip or move.
                        GeoCoordinate centre = MapController2.pixelToGeo(this.screenWidth / 2, this.screenHeight / 2);
                        int kmCount = (MapController2.calcDistance(centre.latitude, centre.longitude, game.residenceInfoData.travel.location.latitude, game.residenceInfoData.travel.location.longitude) + 1000 - 1) / 1000;
                        Text kmText = Text.fromInt(kmCount);
                        Text text = message.replaceAll(game.tokenDollar0, kmText);
                        Text costText = Text.fromInt(kmCount * game.residenceInfoData.travel.moveFBPricePKM);
                        text = text.replaceAll(game.tokenDollar1, costText);
                        // The cooldown is shown in whole days. Example: 259200 seconds gives
                        // 259200/24/3600 = 3.
                        Text daysText = Text.fromInt(game.residenceInfoData.travel.moveCDTime / 24 / 3600);
                        text = text.replaceAll(game.tokenDollar2, daysText);
                        new DialogBox().open(title, text, 6, moveHandler, null);
                        break;
                    }
                    // Clearing the cooldown is priced by the cost table from the seconds left,
                    // which are zero once the cooldown has ended.
                    case 9: {
                        game.playerStats.playSound(0);
                        VillageActionHandler handler = new VillageActionHandler();
                        handler.setup(this, 6);
                        int cooldown = remainingAfter(game.mapHolder2.currentTime());
                        int cost = game.bookData.costTable.getRadarCost(cooldown);
                        Text message = new Text("是否花费$0钻石清除冷却时间");
                        Text costText = Text.fromInt(cost);
                        message = message.replaceAll(game.tokenDollar0, costText);
                        new DialogBox().open(new Text("清除冷却时间"), message, 6, handler, null);
                        break;
                    }
                    // The easy-catch button needs a VIP entry that allows it. If allowed, state 4
                    // is requested; if not, a refusal sound plays and a notice is shown.
                    case 12: {
                        if (game.vipConfig.getCurrentEntry().easyCatch) {
                            game.playerStats.playSound(0);
                            userFlags = 4;
                        }
                        else {
                            game.playerStats.playSound(13);
                            new MenuPanel().openAt(new Text("VIP等级不够"), 1, null);
                        }

                        break;
                    }
                    // Requests state 3, which opens the capture screen once a fix exists.
                    case 14: {
                        game.playerStats.playSound(0);
                        userFlags = 3;
                        break;
                    }
                    case 15: {
                        game.playerStats.playSound(0);
                        new PetScene().open();
                        break;
                    }
                    case 20: {
                        game.playerStats.playSound(0);
                        VillageActionHandler onOk = new VillageActionHandler();
                        VillageActionHandler onCancel = new VillageActionHandler();

                        Text buttonText;
                        // The OK and cancel handlers swap codes 1 and 2 with the current hidden
                        // state. OK always carries the code opposite to the one cancel would send.
                        if (game.player.hidden) {
                            buttonText = new Text("是否解除隐身状态");
                            onOk.setup(this, 2);
                            onCancel.setup(this, 1);
                        }
                        else {
                            buttonText = new Text("是否进入隐身状态");
                            onOk.setup(this, 1);
                            onCancel.setup(this, 2);
                        }
                        new DialogBox().open(null, buttonText, 6, onOk, onCancel);
                        break;
                    }
                    default: {
                        // the map only takes touches while no sub screen is attached
                        if (app.platform.GameState.isInputEnabled()) {
                            if (locationHandler.subScreen == null) {
                                mapActive = true;
                            }
                            else if (locationHandler.subScreen.parent == null) {
                                mapActive = true;
                            }
                            else {
                                mapActive = false;
                            }
                        }
                        else {
                            mapActive = false;
                        }

                        // While input is suspended, except in mode 10000, an area report is
                        // scheduled 60 frames ahead.
                        if (app.platform.GameState.isSuspended()) {
                            if (app.platform.GameState.getMode() != 10000) {
                                returnCountdown = 60;
                            }
                        }
                        else {
                            // A drag stops the map following the player and schedules a report 60
                            // frames later. The break skips the tap check for this frame.
                            if (app.platform.GameState.isMoved()) {
                                returnCountdown = 60;
                                routeFollowing = false;
                                break;
                            }
                            // A tap counts only if it started inside the scene. All active markers
                            // whose box holds the pointer are collected, and the pick listener
                            // receives them only when at least one was found.
                            if (app.platform.GameState.isFlicked()) {
                                int localStartX = Sprite.toLocalX(this, app.platform.GameState.getStartX());
                                int localStartY = Sprite.toLocalY(this, app.platform.GameState.getStartY());
                                if (Rect2.contains(0, 0, screenWidth, screenHeight, localStartX, localStartY)) {
                                    int pointX = Sprite.toLocalX(this, app.platform.GameState.getPointerX());
                                    int pointY = Sprite.toLocalY(this, app.platform.GameState.getPointerY());

                                    ObjectList resultList = new ObjectList();

                                    for (int i = 0, count2 = sprites.size(); i < count2; ++i) {
                                        VillageView player = (VillageView)sprites.get(i);
                                        if (player.active && Rect2.contains(player.posX, player.posY, player.screenWidth, player.screenHeight, pointX, pointY)) {
                                            resultList.add(player.config);
                                        }
                                    }

                                    if (resultList.size() > 0 && pickListener != null) {
                                        pickListener.detach(resultList);
                                    }
                                }
                            }
                        }

                        break;
                    }
                }

                // The location prompt is offered at most once, because the flag is set before the
                // check. It appears only if location services are off or the radar was marked as
                // locating.
                if (game.residenceInfoData.radar.promptShown == false) {
                    game.residenceInfoData.radar.promptShown = true;
                    if (!LocationHelper.isLocationReady() || game.residenceInfoData.radar.locating) {
                        DialogBox promptBox = new DialogBox();
                        Text promptTitle = new Text("提示");
                        DeviceInfo.checkRooted();
                        VillageActionHandler handler = new VillageActionHandler();
                        handler.setup(this, 13);
                        promptBox.open(promptTitle,
                                new Text("怪兽按照真实地理位置分布，如果想要抓到更多的怪兽，请打开位置服务并重启游戏。|现在是否打开？"),
                                6, handler, null);
                    }
                }

                break;
            }
            default:
                break;
        }

        // Input for the scene's sprites runs after the state step. The map is then switched on or
        // off only when mapActive differs from the value last applied, and in states other than 5
        // it is always switched off.
        Scene.handleInput(this);
        if (route != null && routeActive != mapActive) {
            routeActive = mapActive;
            route.setActive(routeActive);
        }
    }

    @Override
    public final void removeSprite(Sprite item, Actor anchor) {
        Scene.removeSprite(this, item, anchor);
    }

    @Override
    public final boolean isBusy() { return Sprite.hasChildren(this); }

    /**
     * Sends the visible map area to the server so it can return nearby users. Nothing is sent
     * while the player is hidden.
     */
    public final void reportArea()
    {
        if (!game.player.hidden)
        {
            ObjectList rects = new ObjectList();

            // The area is the one full-screen rectangle starting at the scene origin.
            Rect2 rc = new Rect2();
            rc.width = screenWidth;
            rc.height = screenHeight;
            rects.add(rc);

            UserInfoApi ui = game.stateMachine.matchHandler;
            MapController2 map = route;
            GameState state = GameState.getInstance();
            Text userName = new Text("user");
            Text friendName = new Text("friend");
            Text nearestName = new Text("nearest");
            ConfigNode params = new ConfigNode();
            ObjectList list = new ObjectList();
            for (int i = 0, count = rects.size(); i < count; i++)
            {
                Rect2 rect = (Rect2)rects.get(i);
                ConfigNode item = new ConfigNode();
                // The corners are converted clockwise from top left and stored under keys 1 to 4,
                // as "latitude,longitude" text. For a 320x480 screen these are (0,0), (320,0),
                // (320,480) and (0,480).
                GeoCoordinate point = MapController2.pixelToGeo(rect.x, rect.y);
                item.put(Text.fromInt(1), Text.fromInt(point.latitude).concat(",").appendInt(point.longitude));
                point = MapController2.pixelToGeo(rect.x + rect.width, rect.y);
                item.put(Text.fromInt(2), Text.fromInt(point.latitude).concat(",").appendInt(point.longitude));
                point = MapController2.pixelToGeo(rect.x + rect.width, rect.y + rect.height);
                item.put(Text.fromInt(3), Text.fromInt(point.latitude).concat(",").appendInt(point.longitude));
                point = MapController2.pixelToGeo(rect.x, rect.y + rect.height);
                item.put(Text.fromInt(4), Text.fromInt(point.latitude).concat(",").appendInt(point.longitude));
                list.add(item);
            }
            params.put(new Text("area"), list);
            // The request carries the corner list under "area" with code 566 and no result
            // handler.
            state.stateMachine.sendRequest(state.stateMachine.apiHost, userName, friendName, nearestName, 566, params, false, true, false, null);
        }
    }

    /**
     * Refreshes the radar level display. hintPanel shows its alternate mode only when the rule
     * table has a next level, and titleLabel gets the current level number.
     */
    public final void refreshTime() {
        int nextIndex = game.residenceInfoData.radar.level + 1;
        RadarLevel lv = game.residenceInfoData.radar.rule.getRule(nextIndex);
        if (lv == null) {
            hintPanel.alternateMode = false;
        }
        else {
            hintPanel.alternateMode = true;
        }
        Text text = Text.fromInt(game.residenceInfoData.radar.level);
        titleLabel.text = countTemplate.replaceAll(game.tokenDollar0, text);
    }
}
