/*
 * Runs the main worship panel. initialize builds the layout, fills the labels and slides the panel
 * in, and refreshLabels rebuilds the statue image, name, experience and friend counters from the
 * shared worship state. updateTree treats userFlags as one-shot commands: 0 asks the server for
 * the player's worship data through a WorshipHandler bound to this scene, and 1 builds the reward
 * list and the friend statue list, whose clicks reach WorshipClickHandler modes 1 to 3. update
 * pops the resource pack pushed by the constructor and notifies onClose.
 */
package app.worship;

import app.config.ConfigNode;

import app.GameSession;
import app.GameState;
import app.WorshipState;
import app.dialog.PlainList;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.PageList;
import app.ordered.ListSorter;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.tip.TipPopup;
import app.village12.ManorApi;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class VillageWorshipScene extends Scene {

    public Rect2 bounds;

    public FinishHandler onClose;

    public PageList view;

    public app.layout.Sprite inventory;

    public TipPopup effect;

    public PlainList resultScene;

    public ButtonView nameText;

    public ButtonView friendText;

    public ButtonView timeText;

    public ButtonView idText;

    public ScrollableList battleScreen;

    public AnimationCursor cursor;

    public Text friendFormat;

    public Text timeFormat;

    public VillageWorshipScene() {
        /**
         * 村庄兽神参拜主面板，管理神像显示和参拜交互
         */
        this.game.serverLogic.pushPak();
        this.view = this.game.buildRenderInfo();
    }

    @Override
    public Sprite findChild(Text text, boolean flag) {
        return Scene.findSprite(this, text, flag);
    }

    @Override
    public Rect2 getImage(int t) {
        // Ids below 1000 resolve to layout node bounds through the cursor, and larger ids return
        // no rect.
        return t < 1000 ? this.cursor.boundsFor(t) : null;
    }

    @Override
    public void update() {
        this.view.clear();
        Scene.resetSprites(this);
        this.game.serverLogic.popPak();
        if (this.onClose != null) {
            this.onClose.detach(this);
        }
    }

    @Override
    public void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public void addSprite(Sprite sprite, Actor behavior) {
        Scene.addSprite(this, sprite, behavior);
    }

    @Override
    public void draw(Painter painter) {
        this.cursor.offsetX = (short) Sprite.getGlobalX(this);
        this.cursor.offsetY = (short) Sprite.getGlobalY(this);
        this.cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        // applyTimes configures the statue image once it has loaded, and refreshLabels clears
        // loaded whenever it swaps the image so this runs again.
        if (!this.inventory.loaded && this.inventory.image.model.isDone()) {
            WorshipState.applyTimes(this.game.worship, this.inventory.image);
            GameState.adjustViewCentered(this.inventory, this.bounds, 3);
            this.inventory.loaded = true;
        }
        if (this.game.worship.currentItem == null) {
            this.idText.visible = false;
        } else {
            this.idText.visible = true;
        }
        // The label is rebuilt every frame from the saved template, so the $0 count follows
        // remainingFriend without any refresh call.
        Text intText = Text.fromInt(this.game.worship.remainingFriend());
        Text time = this.timeFormat.replaceAll(this.game.tokenDollar0, intText);
        this.timeText.text = time;
        this.cursor.draw(painter);
        Scene.drawScene(this, painter);
    }

    @Override
    public void updateTree() {
        Scene.updateScene(this);
        // A non-negative userFlags value is moved to userData and reset to -1 before dispatch, so
        // each posted command runs only once.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;
            switch (this.userData) {
                case 0: {
                    // While hasActiveFlag is set, a day refresh of the manor is issued instead of
                    // the worship request.
                    if (this.game.hasActiveFlag()) {
                        this.game.stateMachine.buildingHandler.refreshManorByDay();
                        break;
                    }
                    WorshipHandler after = new WorshipHandler();
                    after.world = this;
                    ManorApi manorApi = this.game.stateMachine.buildingHandler;
                    GameState state = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text controller = new Text("worship");
                    Text action = new Text("getmyworship");
                    ConfigNode params = new ConfigNode();
                    // Request id 1098 is sent with empty params.
                    state.stateMachine.sendRequest(state.stateMachine.apiHost, module, controller, action, 1098, params, false, true, true, after);
                    break;
                }
                case 1: {
                    this.refreshLabels();
                    Rect2 layerBounds = this.cursor.boundsFor(13);
                    // This needs currentItem to be set; its pending list supplies the rows, and
                    // each row is drawn by a copy of the RewardPanel prototype.
                    ObjectList rewards = this.game.worship.currentItem.pending;
                    WorshipClickHandler onClick = new WorshipClickHandler();
                    onClick.bind(this, 1);
                    RewardPanel item = new RewardPanel();
                    // The prototype loads layout 112 into its own view, so its cursor is separate
                    // from the scene's cursor.
                    item.view = item.game.buildRenderInfo();
                    item.view.load(112, -1);
                    PageList list = item.view;

                    AnimationCursor cursor = list.createView(112);
                    item.setup(cursor, onClick);
                    this.battleScreen = new ScrollableList();
                    ScrollableList.setup(this.battleScreen, true, rewards, item, null);
                    this.battleScreen.scrollOffset = 0;
                    this.battleScreen.itemGap = 0;
                    Sprite.setBounds(this.battleScreen, layerBounds.x, layerBounds.y, layerBounds.width, layerBounds.height);
                    Scene.addSprite(this, this.battleScreen, null);
                    ObjectList worshipItems = new ObjectList();
                    // Only vuIdsFrom entries whose id parses to a current friend become rows; for
                    // example, three ids with one friend among them produce a single row.
                    int count = this.game.worship.vuIdsFrom.size();
                    if (count > 0) {
                        WorshipClickHandler second = new WorshipClickHandler();
                        second.bind(this, 2);
                        WorshipClickHandler first = new WorshipClickHandler();
                        first.bind(this, 3);
                        ObjectList keys = this.game.worship.vuIdsFrom.keys();
                        GameSession instance = GameSession.getInstance();
                        for (int j = 0; j < count; ++j) {
                            Text framedir = (Text) keys.get(j);
                            Text id = (Text) this.game.worship.vuIdsFrom.getEntry(framedir);
                            int fid = id.toInt();
                            boolean hasVu = instance.resources.hasFriend(fid);
                            if (hasVu) {
                                WorshipTarget item2 = new WorshipTarget();
                                item2.friendId = fid;
                                worshipItems.add(item2);
                            }
                        }
                        // Friends with the higher checkCost status are sorted first.
                        ListSorter.sort(worshipItems, new WorshipTargetComparator(), false);
                        Rect2 layerBounds2 = this.cursor.boundsFor(14);
                        WorshipScene result = new WorshipScene();
                        result.view = result.game.buildRenderInfo();
                        result.view.load(112, -1);
                        PageList list2 = result.view;
                        AnimationCursor cursor2 = list2.createView(112);
                        result.setup(cursor2, first, second);
                        this.resultScene = new PlainList();
                        PlainList.setup(this.resultScene, false, worshipItems, result, null);
                        this.resultScene.itemGap = 2;
                        Sprite.setBounds(this.resultScene, layerBounds2.x, layerBounds2.y, layerBounds2.width, layerBounds2.height);
                        Scene.addSprite(this, this.resultScene, null);
                    }
                    // Layer 16 is shown only when vuIdsFrom is empty; if it has entries but none
                    // of them are friends, the layer stays hidden and the list is empty.
                    GameLayer layer = (GameLayer) this.cursor.nodeAt(16);
                    if (count == 0) {
                        layer.visible = true;
                    } else {
                        layer.visible = false;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        int currentMessage = this.userData;
        // The pending tip popup is shown on the first frame the input mask reports down, then
        // dropped so it shows only once.
        if ((this.effect != null) && app.platform.GameState.isDownNow(134217728)) {
            this.effect.showPopup();
            this.effect = null;
        }
        // A processInput result of 5 runs openWorshipPanel, which slides this scene out and
        // removes it from its parent.
        switch (this.cursor.processInput()) {
            case 5: {
                this.game.playerStats.playSound(0);
                this.openWorshipPanel();
                break;
            }
            default:
                break;
        }
        // Both lists are re-anchored every frame to nodes 13 and 14, converted to scene-local
        // coordinates by subtracting posX and posY.
        if (this.battleScreen != null) {
            Rect2 layerBounds3 = this.cursor.boundsFor(13);
            layerBounds3.x -= this.posX;
            layerBounds3.y -= this.posY;
            Sprite.setBounds(this.battleScreen, layerBounds3.x, layerBounds3.y, layerBounds3.width, layerBounds3.height);
        }
        if (this.resultScene != null) {
            Rect2 layerBounds4 = this.cursor.boundsFor(14);
            layerBounds4.x -= this.posX;
            layerBounds4.y -= this.posY;
            Sprite.setBounds(this.resultScene, layerBounds4.x, layerBounds4.y, layerBounds4.width, layerBounds4.height);
        }
        Scene.handleInput(this);
    }

    @Override
    public void removeSprite(Sprite sprite, Actor behavior) {
        Scene.removeSprite(this, sprite, behavior);
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    public void refreshLabels() {
        // startValue picks the image pack: 1 or lower uses 3022, and higher values append an
        // underscore and the value, so 3 gives 3022_3.
        int tint = this.game.worship.currentItem.startValue;
        Text id = new Text("3022");
        if (tint > 1) {
            Text suffix = id.concat("_");
            id = suffix.appendInt(tint);
        }
        this.inventory.image = this.game.serverLogic.getPak(id, null);
        this.inventory.loaded = false;
        Text label1 = new Text("兽神[$0]");
        Text level = label1.replaceAll(this.game.tokenDollar0, this.game.worship.currentItem.text);
        this.nameText.text = level;
        int currentLevel = this.game.worship.getExp();
        Text intText = Text.fromInt(currentLevel);
        Text access = intText.concat("/");
        // The label reads current/needed; for example, 40 experience with remaining 100 gives
        // 40/100.
        Text label2 = access.concatText(Text.fromInt(this.game.worship.currentItem.remaining));
        this.idText.text = label2;
        int remaining = this.game.worship.getCurrentItemId();
        Text intText2 = Text.fromInt(remaining);
        // friendFormat holds the untouched template saved by initialize, so repeated refreshes
        // never substitute into text that was already filled.
        Text access2 = this.friendFormat.replaceAll(this.game.tokenDollar0, intText2);
        this.friendText.text = access2;
    }

    public void initialize() {
        this.onClose = null;
        this.view.load(112, -1);
        this.cursor = this.view.createView(112);
        // Frame 0 is the main panel, and refreshSize must run before any node bounds or sizes are
        // read.
        this.cursor.frameIndex = 0;
        this.cursor.refreshSize();
        this.bounds = this.cursor.boundsFor(26);
        this.inventory = (app.layout.Sprite) this.cursor.nodeAt(26);
        this.nameText = ((ButtonView) this.cursor.nodeAt(4));
        this.idText = ((ButtonView) this.cursor.nodeAt(20));
        this.timeText = ((ButtonView) this.cursor.nodeAt(19));
        // The original label texts are kept as templates because the labels themselves are
        // overwritten on every refresh.
        this.timeFormat = this.timeText.text;
        this.friendText = ((ButtonView) this.cursor.nodeAt(1));
        this.friendFormat = this.friendText.text;
        ButtonView npcName = ((ButtonView) this.cursor.nodeAt(15));
        npcName.text = this.game.npcNameData.getName(3022);
        this.refreshLabels();
        // The panel is centered with the top clamped to at least 28; for example, a 320 screen and
        // a 300 panel give a top of 10, raised to 28.
        int left = (this.screenWidth - this.cursor.width) / 2;
        int top = (this.screenHeight - this.cursor.height) / 2;
        if (top < 28) {
            top = 28;
        }
        MoveAnimation anim = new MoveAnimation();
        // The opening animation runs from 0 to 255, and openWorshipPanel plays the reverse range.
        MoveAnimation.start(anim, this, false, 6, 0, 255);
        Sprite.startDrag(this, anim, left, top, this.cursor.width, this.cursor.height);
    }


    public void openWorshipPanel() {
        MoveAnimation anim = new MoveAnimation();
        MoveAnimation.start(anim, this, true, 6, 255, 0);
        // Removal is handed to the parent together with the closing animation.
        this.parent.removeSprite(this, anim);
    }
}
