/*
 * Runs a timed paid draw: the player pays diamonds on a four-step cost cycle, five digit wheels
 * spin, the server's reward fills in the digits, and that reward is then counted down into the
 * player's total. buildScene must run first. It lays out the panel, the wheel list drawn by
 * StoneRowView and the record list drawn by VillageScene. updateTree drives a five-state machine:
 * userFlags holds a requested state and userData the current one, and each request runs an entry
 * step once before the per-frame step. draw rebuilds the time-left and attempts text every frame
 * from the shared caiShenData.
 */
package game.village3;

import app.GameState;
import app.dialog.MenuPanel;
import app.dialog.PlainList;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.Group;
import app.layout.PageList;
import app.layout.Screen;
import app.config.ConfigNode;
import app.platform.Arrays;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.CaiShenHandler;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class MainScene extends Scene {

    /**
     * The five DigitSlot wheels, read left to right as a decimal number; this list view,
     * MiningTask and RewardHandler all write to these same objects.
     */
    public ObjectList slots;
    public PageList display;

    public ButtonView sidebar;
    public GameLayer layer;
    public Group group;
    public FinishHandler dialog;
    public AnimationCursor stage;

    /**
     * Template texts captured in buildScene before the sidebar and layer texts are overwritten, so
     * each refresh can substitute $0 and $1 into the untouched originals.
     */
    public Text hint;
    public Text offset;

    /**
     * Frames left in state 3 before the count-down into the player's total begins.
     */
    public int countdown;
    /**
     * Wheel value read on entering state 3 and shown in the final message.
     */
    public int reward;

    /**
     * Leaves slots null until buildScene runs, and sets userFlags to 1 so the first updateTree
     * enters the idle state.
     */
    public MainScene() {
        this.slots = null;

        game.serverLogic.pushPak();

        this.display = game.buildRenderInfo();
        this.userFlags = 1;
    }

    @Override
    public final Sprite findChild(Text value, boolean ensureAttached) {
        return Scene.findSprite(this, value, ensureAttached);
    }

    @Override
    public final Rect2 getImage(int sheet) {
        return null;
    }

    @Override
    public final void update() {
        this.display.clear();
        Scene.resetSprites(this);
        // Mirrors the pushPak call made in the constructor.
        game.serverLogic.popPak();

        // The dialog handler is detached only if one is set; buildScene sets it to null.
        if (this.dialog != null) {
            this.dialog.detach(null);
        }
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite parent, Actor actor) {
        Scene.addSprite(this, parent, actor);
    }

    @Override
    public final void draw(Painter g) {
        // Places the layout at the scene's global origin and fades it with the scene's alpha each
        // frame.
        this.stage.offsetX = (short) Sprite.getGlobalX(this);
        this.stage.offsetY = (short) Sprite.getGlobalY(this);
        this.stage.scale = Painter.multiplyColor(this.zOrder, this.alpha);

        int level = game.mapHolder2.currentTime();
        // Time left is login time plus base minus now, clamped at 0; e.g. lastLogin 1000, base
        // 3600 and now 4000 give 600.
        int remaining = game.player.lastLogin + game.caiShenData.base - level;

        if (remaining < 0) {
            remaining = 0;
        }

        Text timeLeft = Text.formatTime(remaining);
        // $0 takes the formatted time left and $1 the attempts left, max minus used.
        Text message = this.offset.replaceAll(game.tokenDollar0, timeLeft);
        Text attempts = Text.fromInt(game.caiShenData.max - game.caiShenData.used);

        message = message.replaceAll(game.tokenDollar1, attempts);
        this.layer.text = message;

        this.stage.draw(g);

        Scene.drawScene(this, g);

        // Widget 6 is drawn into node 8's rectangle after the child sprites, so it sits over the
        // wheel list placed in that same rectangle.
        Rect2 rect = this.stage.boundsFor(8);
        Screen pane = (Screen) this.stage.owner.widgets.get(6);

        pane.draw(g, rect.x, rect.y, rect.width, rect.height, this.stage.scale);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);

        // A non-negative userFlags is a pending state change: it becomes userData and is reset to
        // -1, so the entry step below runs only once per request.
        if (this.userFlags >= 0) {
            this.userData = this.userFlags;
            this.userFlags = -1;

            switch (this.userData) {
                case 1:
                    CaiShenHandler caiShen = game.stateMachine.caiShenHandler;
                    GameState state = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text service = new Text("caishen");
                    Text action = new Text("getHistory");
                    ConfigNode params = new ConfigNode();

                    // Requests the record history (code 7900) with empty parameters each time the
                    // idle state is entered.
                    state.stateMachine.sendRequest(state.stateMachine.apiHost, module, service, action, 7900, params, false, true, false, null);

                    if (game.caiShenData.used >= game.caiShenData.max) {
                        this.sidebar.text = new Text();
                    } else {
                        // The price cycles through four cost steps by attempts used; e.g. used 5
                        // picks costs[1]. With no attempts left, the sidebar is blanked instead.
                        int cost = game.caiShenData.used % 4;

                        Text price = Text.fromInt(game.caiShenData.costs.get(cost));

                        this.sidebar.text = this.hint.replaceAll(game.tokenDollar0, price);
                    }

                    this.group.visible = true;
                    this.sidebar.visible = true;
                    break;

                case 2:
                    this.group.visible = false;
                    this.sidebar.visible = false;
                    break;

                case 3:
                    // Entering state 3 starts a 30-frame hold and reads the wheels as one decimal
                    // number; e.g. digits 0,1,2,5,0 give 1250.
                    this.countdown = 30;

                    int count = this.slots.size();
                    int total = 0;

                    for (int i = 0; i < count; i++) {
                        total = total * 10 + ((DigitSlot) this.slots.get(i)).digit;
                    }

                    this.reward = total;
                    this.group.visible = false;
                    this.sidebar.visible = false;
                    break;

                case 4:
                    this.group.visible = false;
                    this.sidebar.visible = false;
                    break;

                case 5:
                    Text text = new Text("恭喜您迎财神获得$0钻石。");
                    Text rewardText = Text.fromInt(this.reward);
                    Text picked = text.replaceAll(game.tokenDollar0, rewardText);

                    // Shows the value that state 4 credited, with $0 replaced by reward.
                    new MenuPanel().openAbove(picked, 1, null);

                    this.group.visible = false;
                    this.sidebar.visible = false;
                    break;
            }
        }

        switch (this.userData) {
            case 1:
                // Input result 1 plays a sound, fades the dialog out and removes it. Result 2
                // tries a paid draw.
                switch (this.stage.processInput()) {
                    case 1:
                        game.playerStats.playSound(0);

                        MoveAnimation container = new MoveAnimation();

                        MoveAnimation.start(container, this, true, 6, 255, 0);
                        this.parent.removeSprite(this, container);
                        break;

                    case 2:
                        int level = game.mapHolder2.currentTime();
                        int remaining = game.player.lastLogin + game.caiShenData.base - level;

                        // A draw needs time left, attempts left and enough diamonds, checked in
                        // that order. Each failure only shows a message and changes no state.
                        if (remaining <= 0) {
                            Text message = new Text("财神已经离开了。");

                            new MenuPanel().openAt(message, 1, null);
                            break;
                        } else if (game.caiShenData.used >= game.caiShenData.max) {
                            Text message = new Text("已经没有机会了。");

                            new MenuPanel().openAt(message, 1, null);
                            break;
                        } else {
                            int roll = game.caiShenData.used % 4;
                            int cost = game.caiShenData.costs.get(roll);

                            if (game.getDiamonds() >= cost) {
                                game.playerStats.playSound(0);
                                // On payment the scene requests state 2, counts the attempt and
                                // credits minus the cost.
                                this.userFlags = 2;
                                game.caiShenData.used += 1;
                                game.addFarmPoints(0 - cost);

                                int slots = this.slots.size();

                                for (int i = 0; i < slots; i++) {
                                    DigitSlot current = (DigitSlot) this.slots.get(i);
                                    // -1 marks the digit as unknown, so MiningTask keeps the wheel
                                    // rolling until RewardHandler writes the server's digit.
                                    current.digit = -1;

                                    MiningTask mover = new MiningTask();
                                    // The start delay and the minimum roll time both come from the
                                    // slot index via Arrays.interpolate, and each wheel gets a
                                    // random per-tick increment, so the wheels start and stop at
                                    // different times.
                                    int start = Arrays.interpolate(i, 0, slots, slots, 0);
                                    int stop = Arrays.interpolate(i, 0, 90, slots, 45);
                                    int speed = game.random.nextInt(2000, 3800);

                                    mover.finishHandler = null;
                                    mover.stones = current;
                                    mover.stepTicks = start;
                                    mover.minTicks = stop - start;
                                    mover.increment = speed;
                                    mover.state = 1;

                                    Sprite.addPending(this, mover);
                                }

                                // RewardHandler fills in the wheel digits when the code 7901 reply
                                // arrives.
                                RewardHandler receiver = new RewardHandler();

                                receiver.owner = this;

                                CaiShenHandler caiShen = game.stateMachine.caiShenHandler;
                                GameState state = GameState.getInstance();
                                Text module = new Text("villagecp");
                                Text service = new Text("caishen");
                                Text action = new Text("getReward");
                                ConfigNode params = new ConfigNode();
                                Text key = new Text("opdate");

                                // getReward carries the current time as opdate and the player's
                                // name as uname.
                                params.put(key, level);
                                key.setValue("uname");
                                params.put(key, state.player.name);
                                state.stateMachine.sendRequest(state.stateMachine.apiHost, module, service, action, 7901, params, true, true, false, receiver);
                            } else {
                                game.playerStats.playSound(13);

                                Text message = new Text("钻石不足。");

                                new MenuPanel().openAt(message, 1, null);
                            }
                        }
                }
                break;

            case 2:
                // Waits until Sprite.hasChildren returns false before moving on to the 30-frame
                // hold.
                if (!Sprite.hasChildren(this)) {
                    this.userFlags = 3;
                }
                break;

            case 3:
                this.countdown -= 1;
                if (this.countdown <= 0) {
                    this.userFlags = 4;
                }
                break;

            case 4:
                // Count the shown reward down, crediting the difference each frame
                int slots = this.slots.size();
                int total = 0;

                for (int i = 0; i < slots; i++) {
                    total = total * 10 + ((DigitSlot) this.slots.get(i)).digit;
                }

                // Each frame keeps 18/19 of the total and credits the rest; e.g. 1250 keeps 1184
                // and credits 66. For any positive total the kept value is smaller by at least 1,
                // so it reaches 0 and state 5 follows.
                int smaller = total * 18 / 19;
                game.addFarmPoints(total - smaller);

                if (smaller <= 0) {
                    this.userFlags = 5;
                }

                // Writes the kept value back into the wheels, last slot first, with packed set to
                // the digit alone so no roll is drawn.
                for (int i = slots - 1; i >= 0; i--) {
                    DigitSlot current = (DigitSlot) this.slots.get(i);
                    current.digit = smaller % 10;
                    current.packed = current.digit * 10000;
                    smaller /= 10;
                }
                break;

            case 5:
                // Going back to state 1 re-runs its entry step, which fetches the history again
                // and refreshes the price.
                this.userFlags = 1;
                break;
        }

        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite parent, Actor actor) {
        Scene.removeSprite(this, parent, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    /**
     * Must run before the scene is drawn or updated, because it sets stage, slots and both
     * template texts.
     */
    public final void buildScene() {
        this.dialog = null;
        this.display.load(125, -1);
        this.stage = this.display.createView(125);
        // Sidebar and group are read with frame 6. Frame 0 is then restored and the size
        // recomputed before node 3 is read.
        this.stage.frameIndex = 6;
        this.sidebar = (ButtonView) this.stage.nodeAt(4);
        this.hint = this.sidebar.text;
        this.group = (Group) this.stage.nodeAt(7);
        this.stage.frameIndex = 0;
        this.stage.refreshSize();
        this.layer = (GameLayer) this.stage.nodeAt(3);
        this.offset = this.layer.text;

        Rect2 bounds = this.stage.boundsFor(8);

        this.slots = new ObjectList();

        // There are five wheels, so a value above 99999 loses its leading digits.
        for (int i = 0; i < 5; i++) {
            DigitSlot current = new DigitSlot();

            this.slots.add(current);
        }

        // A StoneRowView with its own loaded layout serves as the template that the list copies
        // for each wheel through createItem.
        StoneRowView rendererFactory = new StoneRowView();

        rendererFactory.sprite = rendererFactory.game.buildRenderInfo();
        rendererFactory.sprite.load(125, -1);

        AnimationCursor view = rendererFactory.sprite.createView(125);

        rendererFactory.setStage(view);

        ScrollableList slotList = new ScrollableList();

        ScrollableList.setup(slotList, true, this.slots, rendererFactory, null);
        slotList.scrollOffset = 0;
        slotList.itemGap = 0;
        Sprite.setBounds(slotList, bounds.x, bounds.y, bounds.width, bounds.height);
        Scene.addSprite(this, slotList, null);

        Rect2 informationRect = this.stage.boundsFor(5);
        VillageScene itemFactory = new VillageScene();

        itemFactory.sprite = itemFactory.game.buildRenderInfo();
        itemFactory.sprite.load(125, -1);

        AnimationCursor cursor = itemFactory.sprite.createView(125);

        itemFactory.setStage(cursor);

        PlainList infoList = new PlainList();

        // The record list is built over caiShenData.records, with a VillageScene as its item
        // template.
        PlainList.setup(infoList, false, this.game.caiShenData.records, itemFactory, null);
        infoList.offset = 0;
        infoList.itemGap = 2;
        Sprite.setBounds(infoList, informationRect.x, informationRect.y, informationRect.width, informationRect.height);
        Scene.addSprite(this, infoList, null);

        // Centres the panel but keeps its top at least 28 down; e.g. screen height 480 and panel
        // height 460 give 10, which is raised to 28.
        int baseX = (this.screenWidth - this.stage.width) / 2;
        int baseY = (this.screenHeight - this.stage.height) / 2;

        if (baseY < 28) {
            baseY = 28;
        }

        this.stage.offsetX = (short) baseX;
        this.stage.offsetY = (short) baseY;

        MoveAnimation tween = new MoveAnimation();

        // Fades in from 0 to 255, the reverse of the close animation in updateTree.
        MoveAnimation.start(tween, this, false, 6, 0, 255);
        Sprite.startDrag(this, tween, baseX, baseY, this.stage.width, this.stage.height);
    }
}
