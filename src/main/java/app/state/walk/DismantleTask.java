/*
 * Drives one removable map item through a numbered state machine. decideNext sends a confirmed
 * item to state 1, where a tap opens a ring menu with the removal price and level, and an
 * unconfirmed one to state 3, which counts down to ripeTime. Entering state 2 charges coins and
 * farm points, restarts the timer and sends a dismantle request. State 4 shows the effect until a
 * tap on column 5 leads to state 5, which grants experience and sends the confirm request. Each
 * update first handles a pending tap, then runs transitions in a loop until no nextState is left.
 */
package app.state.walk;

import app.city.ManorScene;
import app.farm.EmptyItem;
import app.object.MapObject;
import app.platform.Arrays;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.GameState;
import app.platform.Text;
import app.sprite.Sprite;
import app.village12.ManorApi;
import app.config.ConfigNode;
import app.village.ring.RingLayout;
import app.city.CityAction;

public final class DismantleTask extends UnitAction {
    // ticks spent in the current state
    public int stateTicks;

    /**
     * Loads the item's sprite from its config index and also sets up a hidden effect animation at
     * the task's origin; init calls this before the tasks are added, so the animation exists
     * before any state entry shows it.
     */
    @Override
    public final Sprite createSprite(MapObject mapObject) {
        app.GameState client = app.GameState.getInstance();
        Sprite sprite = client.serverLogic.getPak(mapObject.config.index, client.nullDb);
        this.moving = false;
        this.battle.panel.load(1, -1);
        this.animation = this.battle.createEffect(1);
        this.animation.setPosition(this.originX, this.originY, 0);
        this.animation.visible = false;
        return sprite;
    }

    /**
     * Setting nextState to 0 makes the first update enter state 0, whose entry calls decideNext to
     * pick state 1 or 3.
     */
    @Override
    public final void init(ManorScene selectScene, MapObject object) {
        this.battle = selectScene;
        this.data = object;
        this.tasks = new ObjectList();
        this.sprite = createSprite(object);
        UnitAction.addTasks(this);
        this.nextState = 0;
    }

    /**
     * Taps are taken only when the scene is in mode 0 and not busy, and never in states 2, 5, 6 or
     * 8.
     */
    @Override
    public final boolean canAct() {
        if (this.battle.mode != 0 || !this.battle.isNotBusy()) {
            return false;
        }
        switch (this.state) {
            case 2:
            case 5:
            case 6:
            case 8:
                return false;
            default:
                return true;
        }
    }

    @Override
    public final void update() {
        EmptyItem b = (EmptyItem) this.data;
        // A tap is handled at most once: active is cleared on every path, and if canAct refuses,
        // the tap is dropped without effect.
        if (this.active) {
            if (!canAct()) {
                this.active = false;
            } else {
                // While the effect is shown and the pointer has not moved, reaching column 5,
                // matching the setFrame(5, 0) made on entering state 4, queues state 5.
                if (!(this.animation == null || !this.animation.visible)) {
                    this.battle.refreshTile(this);
                    if (!app.platform.GameState.isMoved()) {
                        switch (this.animation.column) {
                            case 5:
                                this.nextState = 5;
                                break;
                        }
                    }
                }
                // Menu and battle actions run only when the tap did not already queue a
                // transition.
                if (this.nextState < 0) {
                    EmptyItem b2 = (EmptyItem) this.data;
                    switch (this.state) {
                        case 1:
                            // An open menu is left alone so repeated taps don't stack menus;
                            // otherwise a ring menu with item 6 is built at the item's screen
                            // position with actions 13 and 9, and its text gets the sale price for
                            // $0 and the required level for $1.
                            if (this.battle.buildMenu != null) {
                                break;
                            } else {
                                ObjectList arrayList = new ObjectList();
                                IntHolder intHolder = new IntHolder();
                                intHolder.value = 6;
                                arrayList.add(intHolder);
                                CityAction action = new CityAction();
                                action.configure(this.battle, 9);
                                CityAction action2 = new CityAction();
                                action2.configure(this.battle, 13);
                                this.battle.buildMenu = new RingLayout();
                                int pixelX = this.battle.camera.toScreenX(this.originX);
                                int pixelY = this.battle.camera.toScreenY(this.originY);
                                Text name = this.battle.game.npcNameData.getName(b2.config.index);
                                Text text = new Text("铲除需要`cffff00$0`C金币|`cffff00$1`C级可清除");
                                Text replaceAll = text.replaceAll(this.battle.game.tokenDollar0, Text.fromInt(b2.config.sellPrice));
                                Text replaceAll2 = replaceAll.replaceAll(this.battle.game.tokenDollar1, Text.fromInt(b2.config.requiredLevel));
                                this.battle.buildMenu.build(name, replaceAll2, arrayList, pixelX, pixelY, action2, action, true, true);
                                this.battle.ready = false;
                                break;
                            }
                        case 3:
                            UnitAction.ensureBattle(this);
                            break;
                    }
                }
                this.active = false;
            }
        }
        // Transitions chain within one update: each entry may set nextState again (0 to 1 to 3, or
        // 5 to 8), and the loop runs until a pass ends with nextState at -1.
        do {
            if (this.nextState != -1) {
                // Leaving state 3 switches task 5 off, pairing with the entry of state 3 that
                // switches it on.
                switch (this.state) {
                    case 3:
                        UnitAction.setTaskActive(this, 5, false);
                        break;
                }
                this.state = this.nextState;
                this.nextState = -1;
                // stateTicks restarts at 0 on every transition and is bumped once after the loop,
                // so it reads 1 after the first full update in a new state.
                this.stateTicks = 0;
                switch (this.state) {
                    case 0:
                        decideNext();
                        break;
                    // An unconfirmed item is sent on to state 3 through nextState, so the entry
                    // action of state 3 (task 5 on) runs as well.
                    case 1:
                        if (!b.confirmed) {
                            this.nextState = 3;
                            break;
                        } else {
                            break;
                        }
                    // Entering state 2 starts removal: the item is disabled, its timer set to now
                    // plus growTime (growTime 300 at time 1000 gives ripeTime 1300), its sale
                    // price taken from coins and its harvestYield from farm points, then the
                    // server gets a dismantle request with the time, object id and kind + 1.
                    case 2:
                        this.data.enabled = false;
                        this.order = this.state;
                        int stage = b.getStage();
                        b.ripeTime = this.battle.game.mapHolder2.currentTime() + b.config.growTime;
                        b.confirmed = false;
                        this.nextState = 3;
                        int i5 = 0 - b.config.sellPrice;
                        this.battle.game.addCoins(i5);
                        int i6 = 0 - b.config.harvestYield;
                        this.battle.game.addFarmPoints(i6);
                        if (this.animation != null) {
                            this.animation.visible = false;
                        }
                        ManorApi api = this.battle.game.stateMachine.buildingHandler;
                        app.GameState client = app.GameState.getInstance();
                        Text module = new Text("manorcp");
                        Text group = new Text("layout");
                        Text command = new Text("dismantle");
                        ConfigNode params = new ConfigNode();
                        Text text = new Text();
                        text.setValue("opdate");
                        params.put(text, client.mapHolder2.currentTime());
                        text.setValue("id");
                        params.put(text, b.objectId);
                        text.setValue("bType");
                        params.put(text, b.config.kind + 1);
                        client.stateMachine.sendRequest(client.stateMachine.apiHost, module, group, command, 1082, params, true, true, false, null);
                        break;
                    case 3:
                        UnitAction.setTaskActive(this, 5, true);
                        break;
                    // Showing the effect at frame (5, 0) lets a later tap, seen in the active
                    // branch above, move on to state 5.
                    case 4:
                        this.animation.visible = true;
                        this.animation.setFrame(5, 0);
                        break;
                    // Entering state 5 marks the item confirmed, spawns workers and offers the
                    // config's exp to tryLevelUp, sends dismantleconfirm with id and time,
                    // refreshes the city only on a level-up, then goes straight to state 8 and
                    // sets the scene's userFlags to 1.
                    case 5:
                        this.order = this.state;
                        b.confirmed = true;
                        int stage2 = b.getStage();
                        int reward = b.config.exp;
                        this.battle.spawnWorkers(2, reward, this.originX, this.originY, 0, this.battle, 6);
                        boolean tryLevelUp = this.battle.game.tryLevelUp(b.config.exp);
                        this.battle.game.playerStats.playSound(3);
                        ManorApi api2 = this.battle.game.stateMachine.buildingHandler;
                        app.GameState client2 = app.GameState.getInstance();
                        Text module2 = new Text("manorcp");
                        Text group2 = new Text("layout");
                        Text command2 = new Text("dismantleconfirm");
                        ConfigNode params2 = new ConfigNode();
                        Text text2 = new Text();
                        text2.setValue("id");
                        params2.put(text2, b.objectId);
                        text2.setValue("opdate");
                        params2.put(text2, client2.mapHolder2.currentTime());
                        client2.stateMachine.sendRequest(client2.stateMachine.apiHost, module2, group2, command2, 1083, params2, true, true, false, null);
                        if (tryLevelUp) {
                            this.battle.game.refreshCity();
                        }
                        this.nextState = 8;
                        this.battle.userFlags = 1;
                        break;
                    case 8:
                        this.animation.visible = false;
                        break;
                }
            }
            // Per-state work runs after any transition, so a freshly entered state is also ticked
            // in the same update.
            switch (this.state) {
                case 3:
                    // Progress comes from elapsed time, growTime minus the time left: for growTime
                    // 300 with ripeTime 120 ahead of now, 180 is passed to Arrays.clamp with 0,
                    // growTime and 100. Once now reaches ripeTime the menu is closed if this task
                    // is selected and state 4 follows.
                    int time = this.battle.game.mapHolder2.currentTime();
                    int stage3 = b.getStage();
                    int size = b.config.growTime;
                    int i8 = b.ripeTime - time;
                    this.progress = Arrays.clamp(size - i8, 0, 0, size, 100);
                    UnitAction.showCursor(this, i8);
                    if (time >= b.ripeTime) {
                        if (this.battle.isSelected(this)) {
                            this.battle.hideMenu();
                        }
                        this.nextState = 4;
                    }
                    break;
                case 6:
                    // State 6 waits until the item has a non-negative objectId, then goes to state
                    // 1.
                    if (this.data.objectId >= 0) {
                        this.nextState = 1;
                        break;
                    } else {
                        break;
                    }
                case 8:
                    // applyResult is called on each update spent in state 8.
                    UnitAction.applyResult(this);
                    break;
            }
        } while (this.nextState >= 0);
        this.stateTicks++;
    }

    @Override
    public final void initTasks() {
        UnitAction.addTasks(this);
    }

    /**
     * Confirmed items wait in state 1 for a tap and unconfirmed ones go to the countdown in state
     * 3; in scene mode 1 the effect is hidden whatever the choice.
     */
    @Override
    public final void decideNext() {
        if (((EmptyItem) this.data).confirmed) {
            this.nextState = 1;
        } else {
            this.nextState = 3;
        }
        if (this.battle.mode == 1) {
            this.animation.visible = false;
        }
    }

    @Override
    public final boolean isDone() {
        return true;
    }

    @Override
    public final Text getTarget() {
        return null;
    }

    @Override
    public final void requestRetreat() {
    }

    @Override
    public final void requestEnd() {
    }

    /**
     * Only state 6, the wait for a non-negative objectId, counts as waiting.
     */
    @Override
    public final boolean isWaiting() {
        return this.state == 6;
    }

    @Override
    public final boolean isMoving() {
        return false;
    }

    @Override
    public final boolean isFinishing() {
        return false;
    }
}
