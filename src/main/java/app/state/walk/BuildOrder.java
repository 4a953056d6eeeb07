/*
 * Runs a fixed functional building on the manor map as a small state machine. init picks the
 * sprite and the tasks for each building and queues state 0. Each update first swaps the sprite
 * when the worship level changes, then handles a pending tap, then applies state transitions until
 * none is pending. decideNext picks the next state from confirmation, object id, trade status or
 * crop readiness. Entry actions show or hide one effect icon, and the icon's frame column decides
 * what a later tap does, while ticks in states 12 and 16 refresh labels in the ring menu of a
 * selected building.
 */
package app.state.walk;

import app.platform.ObjectList;
import app.platform.Text;
import app.platform.IntHolder;
import app.sprite.Sprite;
import app.city.CityAction;
import app.city.ManorScene;
import app.city.ShineEffect;
import app.city.StageTask;
import app.player.PlayerStats;
import app.map2.TreasureManager;
import app.object.MapObject;
import app.village.ring.RingItem;
import app.village.ring.RingLayout;
import app.trade.TradePanel;
import app.breed.BreedIsland;
import app.farm.BasicItem;
import app.village12.ManorApi;
import app.WorshipState;
import app.GameState;

// 功能建筑 (不可拆除)
public final class BuildOrder extends UnitAction {
    /**
     * Number of updates since the last state change. It is reset to 0 on each transition and
     * incremented at the end of update, but not when the move in state 7 returns early.
     */
    public int updateCount;

    public BuildOrder() {
    }

    /**
     * Loads the building's sprite from the server pack. For worship building 3022 it first seeds
     * level 1 when the current item is missing (its own in mode 0, the peer's otherwise), so
     * counter takes that item's startValue. A counter above 1 selects the variant key
     * index_counter, so 3022 with counter 3 gives "3022_3"; otherwise the plain index is the key.
     * It also creates the hidden effect icon at the building origin, which later states show with
     * different frames.
     */
    @Override
    public final Sprite createSprite(MapObject data) {
        GameState viewData = GameState.getInstance();

        switch (data.config.index) {
            case 3022:
                if (battle.mode == 0) {
                    if (viewData.worship.currentItem == null) {
                        viewData.worship.setLevel(1);
                        viewData.worship.loadCurrentItem();
                        counter = viewData.worship.currentItem.startValue;
                    }
                } else {
                    if (battle.game.worship.peer.currentItem == null) {
                        viewData.worship.peer.setLevel(1);
                        viewData.worship.peer.loadCurrentItem();
                        counter = viewData.worship.peer.currentItem.startValue;
                    }
                }
                break;
        }

        Sprite o;
        if (counter > 1) {
            Text s = Text.fromInt(data.config.index).concat("_").appendInt(counter);
            o = viewData.serverLogic.getPak(s, viewData.nullDb);
        } else {
            o = viewData.serverLogic.getPak(data.config.index, viewData.nullDb);
        }

        moving = false;

        animation = battle.createEffect(1);
        animation.setPosition(originX, originY, 0);
        animation.visible = false;

        return o;
    }

    /**
     * Order matters here. battle and data must be set before createSprite and initTasks read
     * battle.mode and data.config, and tasks must exist before initTasks adds to it. nextState 0
     * makes the first update enter state 0, whose entry calls decideNext to pick the real starting
     * state.
     */
    @Override
    public final void init(ManorScene battle, MapObject buildData) {
        this.battle = battle;
        data = buildData;
        tasks = new ObjectList();

        sprite = createSprite(buildData);

        initTasks();

        nextState = 0;
    }

    /**
     * Blocks taps while the scene is busy or the state is 1, 3, 6, 8 or 9. Of these, decideNext
     * here chooses only state 1, for an unconfirmed building that has no object id yet.
     */
    @Override
    public final boolean canAct() {
        if (!battle.isNotBusy()) {
            return false;
        }

        switch (state) {
            case 1:
            case 3:
            case 6:
            case 8:
            case 9:
                return false;
        }

        return true;
    }

    /**
     * Runs in three phases: a sprite refresh for the worship level, then the pending tap while
     * active, then the state loop.
     */
    @Override
    public final void update() {
        BasicItem buildData = (BasicItem) data;

        int s;
        boolean ringMenuInteractive;

        // s starts at counter, so buildings other than 3022 never trigger a sprite reload.
        s = counter;
        switch (buildData.config.index) {
            case 3022:
                if (battle.mode == 0) {
                    s = battle.game.worship.currentItem.startValue;
                } else {
                    s = battle.game.worship.peer.currentItem.startValue;
                }
                break;
        }

        // When the worship item's startValue changes, for example from 1 to 2, the sprite is
        // reloaded under key 3022_2. It is placed on the old sprite's cell so the building keeps
        // its tile.
        if (s != counter) {
            counter = s;

            GameState viewData = battle.game;
            Sprite o;

            if (counter > 1) {
                Text s_temp = Text.fromInt(buildData.config.index).concat("_").appendInt(counter);
                o = viewData.serverLogic.getPak(s_temp, viewData.nullDb);
            } else {
                o = viewData.serverLogic.getPak(buildData.config.index, viewData.nullDb);
            }

            o.setCellPosition(sprite.cellX, sprite.cellZ);
            sprite = o;
        }

        buildData = (BasicItem) data;
        // In mode 1 only building 3022 stays interactive and every other id ignores taps. The
        // state 12 check sets the flag to the value it already has.
        ringMenuInteractive = true;
        if (battle.mode == 1) {
            switch (buildData.config.index) {
                case 3022:
                    if (state == 12) {
                        ringMenuInteractive = true;
                    }
                    break;
                default:
                    ringMenuInteractive = false;
                    break;
            }
        }

        // active marks a pending tap. It is cleared at the end of this block whether or not the
        // tap did anything, so each tap is handled at most once.
        if (active) {
            if (canAct() && ringMenuInteractive) {
                if (animation != null && animation.visible) {
                    battle.refreshTile(this);

                    // Taps on the visible icon act on its column, and only when isMoved reports
                    // false. Columns 4, 7 and 9 match the first setFrame argument used on entering
                    // states 10, 17 and 20. Column 8, set in state 18, has no action here.
                    if (!app.platform.GameState.isMoved()) {
                        switch (animation.column) {
                            // Confirms construction. Level 1, confirmed and enabled are set before
                            // decideNext so it takes the confirmed branch; for example, a 3008
                            // with trade status 0 moves to state 18. Workers are spawned for the
                            // building type held in config.exp, and the city is refreshed only
                            // when tryLevelUp reports a level-up.
                            case 4: {
                                battle.game.playerStats.playSound(3);
                                data.setLevel(1);
                                data.confirmed = true;
                                data.enabled = true;

                                decideNext();

                                int buildingType = data.config.exp;
                                battle.spawnWorkers(2, buildingType, originX, originY, 0, battle, 6);

                                boolean leveledUp = battle.game.tryLevelUp(buildingType);

                                ManorApi manorApi = battle.game.stateMachine.buildingHandler;
                                ManorApi.createLayoutConfirm(data);

                                battle.game.missionData.refreshByType40();

                                if (leveledUp) {
                                    battle.game.refreshCity();
                                }
                                break;
                            }
                            // The trade and breeding screens open only in mode 0; in mode 1 these
                            // columns do nothing.
                            case 7:
                                if (battle.mode == 0) {
                                    CityAction scene = new CityAction();
                                    scene.configure(battle, 16);

                                    TradePanel scene2 = new TradePanel();
                                    scene2.initScreen(scene);
                                }
                                break;
                            case 9:
                                if (battle.mode == 0) {
                                    new BreedIsland().openBreedIsland();
                                }
                                break;
                        }
                    }
                }

                // The ring menu opens only when no transition is pending and no menu is already
                // open, so repeated taps do not stack menus. A tap in state 7 calls ensureBattle
                // instead.
                if (nextState < 0) {
                    switch (state) {
                        case 7:
                            UnitAction.ensureBattle(this);
                            break;
                        case 12:
                        case 16:
                        case 18:
                        case 19:
                            if (battle.buildMenu == null) {
                                ObjectList scene = new ObjectList();

                                int id = buildData.config.index;

                                // Entry order in the ring is: 8 (mode 0 only), then 23 (id 3001
                                // with feature 5 unlocked), then one entry per building id.
                                if (battle.mode == 0) {
                                    IntHolder itemData2 = new IntHolder();
                                    itemData2.value = 8;
                                    scene.add(itemData2);
                                }
                                if (id == 3001 && battle.game.features.feature5) {
                                    IntHolder itemData2 = new IntHolder();
                                    itemData2.value = 23;
                                    scene.add(itemData2);
                                }

                                // The building's own entry is added before its value is set. The
                                // list holds that same IntHolder, so the switch below still fills
                                // it. An id missing from the switch leaves the value as
                                // constructed. For example, 3001 in mode 0 with feature 5 gives
                                // entries 8, 23, 15.
                                IntHolder itemData = new IntHolder();
                                scene.add(itemData);
                                switch (id) {
                                    case 3001:
                                        itemData.value = 15;
                                        break;
                                    case 3002:
                                        itemData.value = 14;
                                        break;
                                    case 3003:
                                        itemData.value = 29;
                                        break;
                                    case 3004:
                                        itemData.value = 22;
                                        break;
                                    case 3005:
                                        itemData.value = 30;
                                        break;
                                    case 3006:
                                        itemData.value = 16;
                                        break;
                                    case 3007:
                                        itemData.value = 17;
                                        break;
                                    case 3008:
                                        itemData.value = 21;
                                        break;
                                    case 3009:
                                        itemData.value = 18;
                                        break;
                                    case 3010:
                                        itemData.value = 20;
                                        break;
                                    case 3011:
                                        itemData.value = 33;
                                        break;
                                    case 3013:
                                        itemData.value = 31;
                                        break;
                                    case 3015:
                                        itemData.value = 19;
                                        break;
                                    case 3016:
                                        itemData.value = 25;
                                        break;
                                    case 3017:
                                        itemData.value = 28;
                                        break;
                                    case 3018:
                                        itemData.value = 26;
                                        break;
                                    case 3020:
                                        itemData.value = 32;
                                        break;
                                    case 3021:
                                        itemData.value = 27;
                                        break;
                                    case 3022:
                                        itemData.value = 24;
                                        break;
                                    case 3023:
                                        itemData.value = 34;
                                        break;
                                    default:
                                }

                                CityAction plusScene = new CityAction();
                                plusScene.configure(battle, 9);

                                CityAction homeScene = new CityAction();
                                homeScene.configure(battle, 13);

                                // The menu is placed at the building origin converted to screen
                                // coordinates and titled with the building's name from the text
                                // table. Its home and plus actions come from CityAction types 13
                                // and 9, and battle.ready is cleared once it is built.
                                battle.buildMenu = new RingLayout();

                                int pX = battle.camera.toScreenX(originX);
                                int pY = battle.camera.toScreenY(originY);

                                int nameId = buildData.config.index;

                                Text title = battle.game.textTable.getName(nameId);
                                Text v = new Text();
                                battle.buildMenu.build(title, v, scene, pX, pY, homeScene, plusScene, true, true);
                                battle.ready = false;
                            }
                            break;
                    }
                }
            }
            active = false;
        }

        // The loop applies transitions until none is pending, so a chain such as 0 to 12 settles
        // within one update. State 0's entry calls decideNext, which sets nextState again and
        // sends the loop round; any tick that calls decideNext loops back the same way. If
        // decideNext leaves nextState at -1, the loop ends.
        do {
            if (nextState != -1) {
                // Exit actions turn off the task that was enabled on entry: task 11 when leaving
                // states 1 and 11, task 5 when leaving state 7.
                switch (state) {
                    case 1:
                    case 11:
                        UnitAction.setTaskActive(this, 11, false);
                        break;
                    case 7:
                        UnitAction.setTaskActive(this, 5, false);
                        break;
                }

                state = nextState;
                nextState = -1;
                updateCount = 0;

                switch (state) {
                    case 0:
                        decideNext();
                        break;

                    case 1:
                        UnitAction.setTaskActive(this, 11, true);
                        break;

                    case 7:
                        // If the first move step reports true, update returns at once. That skips
                        // the worship refresh, the per-state tick and the updateCount increment,
                        // and task 5 is not enabled on this entry.
                        if (UnitAction.tickMove(this)) {
                            return;
                        }

                        UnitAction.setTaskActive(this, 5, true);
                        break;

                    // State 10 is requested through requestEnd. It shows the icon at column 4,
                    // which confirms the building when tapped.
                    case 10:
                        animation.visible = true;
                        animation.setFrame(4, 0);
                        break;

                    case 11:
                        UnitAction.setTaskActive(this, 11, true);
                        break;

                    case 12:
                        if (animation != null) {
                            animation.visible = false;
                        }

                        animation.visible = false;
                        break;

                    case 16:
                        animation.visible = false;
                        break;

                    // States 17 and 18 both enable task 8 but show different columns, and only
                    // column 7 has a tap action.
                    case 17:
                        animation.visible = true;
                        animation.setFrame(7, 0);
                        UnitAction.setTaskActive(this, 8, true);
                        break;

                    case 18:
                        animation.visible = true;
                        animation.setFrame(8, 0);
                        UnitAction.setTaskActive(this, 8, true);
                        break;

                    case 19:
                        animation.visible = false;
                        break;

                    case 20:
                        animation.visible = true;
                        animation.setFrame(9, 0);
                        break;
                }
            }

            // Worship times are applied to the 3022 sprite on every pass of the loop, from the own
            // or the peer data according to the mode.
            switch (buildData.config.index) {
                case 3022:
                    if (battle.mode == 0) {
                        WorshipState.applyTimes(battle.game.worship, sprite);
                    } else {
                        WorshipState.applyTimes(battle.game.worship.peer, sprite);
                    }
                    break;
            }

            switch (state) {
                case 1:
                    // A waiting building leaves state 1 once it has an object id, and decideNext
                    // then sends an unconfirmed building to state 7.
                    if (data.objectId >= 0) {
                        decideNext();
                    }
                    break;

                case 7:
                    UnitAction.tickMove(this);
                    break;

                case 9:
                    UnitAction.applyResult(this);
                    break;

                case 12:
                    // Ring labels are refreshed only while this building is selected. Each case
                    // looks up the entry with the value the menu build gave its id: 15, 17 or 32.
                    if (!battle.isSelected(this)) {
                        break;
                    }

                    switch (buildData.config.index) {
                        case 3001: {
                            int now = battle.game.mapHolder2.currentTime();

                            Text v;
                            int param;

                            // Remaining travel time is the deadline plus the duration minus now.
                            // For example, 1000 + 300 - 1200 gives 100, shown as a time; zero or
                            // less clears the label.
                            param = battle.game.residenceInfoData.travel.travelDateline + battle.game.residenceInfoData.travel.travelDuration - now;

                            v = new Text();

                            RingItem itemData = battle.buildMenu.findItemById(15);

                            if (param > 0) {
                                v = Text.formatTime(param);
                                // When the stage is urgent the item is moved to fixed constant
                                // coordinates; otherwise it is set back to its own x and y.
                                if (battle.game.stageData.stage.urgent) {
                                    itemData.setPosition(-65536, -16777216);
                                } else {
                                    itemData.setPosition(itemData.x, itemData.y);
                                }
                            } else {
                                v.setValue("");
                            }

                            itemData.setLabel(v);
                            break;
                        }

                        case 3007: {
                            Text v;
                            v = battle.game.residenceData.arenaData.rewardNote();

                            RingItem itemData = battle.buildMenu.findItemById(17);

                            // A null reward note clears the label. Otherwise the note is shown and
                            // the item is moved to the same fixed coordinates as above.
                            if (v == null) {
                                itemData.setLabel(new Text());
                            } else {
                                itemData.setLabel(battle.game.residenceData.arenaData.rewardNote());
                                itemData.setPosition(-65536, -16777216);
                            }
                            break;
                        }

                        case 3020: {
                            int count = battle.game.treasureData.getEnterTimes();
                            int n = battle.game.treasureData.getDailyCount();

                            RingItem itemData = battle.buildMenu.findItemById(32);

                            TreasureManager treasureManager = battle.game.treasureData;
                            // The countdown appears only when the session check fails and the
                            // enter times exceed the daily count, for example 3 entries against 2.
                            // Otherwise the label keeps its previous text.
                            if (!TreasureManager.isSessionValid() && count - n > 0) {
                                int restTime = battle.game.treasureData.getRemainingTime();

                                if (restTime > 0) {
                                    itemData.setLabel(Text.formatTime(restTime));
                                    itemData.setPosition(-65536, -16777216);
                                } else {
                                    itemData.setLabel(new Text());
                                }
                            }
                            break;
                        }
                    }
                    break;

                case 16:
                    if (battle.isSelected(this)) {
                        PlayerStats viewData = battle.game.tradeData;

                        int currentTime = GameState.getInstance().mapHolder2.currentTime();

                        // Remaining time is clamped at zero, so levelBase 500 at time 520 shows a
                        // zero time rather than a negative one.
                        int offset = viewData.levelBase - currentTime;

                        if (offset < 0) {
                            offset = 0;
                        }

                        Text remaining = Text.formatTime(offset);
                        battle.buildMenu.setRadarName(remaining);
                    }

                    // State 16 waits for trade status 1. decideNext then maps that status to state
                    // 17, whose column 7 icon opens the trade panel.
                    switch (battle.game.tradeData.getStatus()) {
                        case 1:
                            decideNext();
                            break;
                    }
                    break;

                // States 19 and 20 toggle on crop readiness: 19 waits for a ready crop and 20
                // waits until none is ready. decideNext then picks 20 or 19 in mode 0.
                case 19: {
                    int now = battle.game.mapHolder2.currentTime();
                    if (battle.game.plotManager.hasReadyCrop(now)) {
                        decideNext();
                    }
                    break;
                }

                case 20: {
                    int now = battle.game.mapHolder2.currentTime();
                    if (!battle.game.plotManager.hasReadyCrop(now)) {
                        decideNext();
                    }
                    break;
                }
            }
        } while (nextState >= 0);

        updateCount++;
    }

    /**
     * Adds a task for some building ids before registering the list. Kinds 8 and 10, for 3008 and
     * 3013, are bound through tickMove. 3022 gets a ShineEffect tied to this unit and to the
     * current worship item for the mode. Other ids add nothing before addTasks.
     */
    @Override
    public final void initTasks() {
        switch (data.config.index) {
            case 3008: {

                StageTask task = StageTask.create(8);
                task.tickMove(this);
                tasks.add(task);
                break;
            }
            case 3013: {

                StageTask task = StageTask.create(10);
                task.tickMove(this);
                tasks.add(task);
                break;
            }
            case 3022: {
                ShineEffect mood = (ShineEffect) StageTask.create(9);

                mood.context = this;

                if (battle.mode == 0) {
                    mood.scene = battle.game.worship.currentItem;
                } else {
                    mood.scene = battle.game.worship.peer.currentItem;
                }

                tasks.add(mood);
                break;
            }
        }
        UnitAction.addTasks(this);
    }

    /**
     * Sets nextState without changing state; the update loop applies it. Confirmed 3008 maps trade
     * status 0, 1 and 2 to states 18, 17 and 16. Confirmed 3013 in mode 0 goes to 20 when a crop
     * is ready, otherwise 19, and other confirmed ids go to 12. Unconfirmed buildings go to 7 if
     * they have an object id, otherwise 1. A status outside 0 to 2, or 3013 in mode 1, leaves
     * nextState untouched. In mode 1 the icon is hidden afterwards.
     */
    @Override
    public final void decideNext() {
        BasicItem buildData = (BasicItem) data;
        if (buildData.confirmed) {
            switch (buildData.config.index) {
                case 3008:
                    switch (battle.game.tradeData.getStatus()) {
                        case 0:
                            nextState = 18;
                            break;
                        case 1:
                            nextState = 17;
                            break;
                        case 2:
                            nextState = 16;
                            break;
                    }
                    break;

                case 3013:
                    if (battle.mode == 0) {
                        int now = battle.game.mapHolder2.currentTime();
                        if (battle.game.plotManager.hasReadyCrop(now)) {
                            nextState = 20;
                        } else {
                            nextState = 19;
                        }
                    }
                    break;

                default:
                    nextState = 12;
                    break;
            }
        } else {
            if (buildData.objectId >= 0) {
                nextState = 7;
            } else {
                nextState = 1;
            }
        }

        if (battle.mode == 1) {
            animation.visible = false;
        }
    }

    @Override
    public final boolean isDone() {
        return true;
    }

    @Override
    public final Text getTarget() {
        return new Text("功能建筑不可拆除");
    }

    /**
     * Only queues state 10; the next update applies it and shows the confirm icon.
     */
    @Override
    public final void requestEnd() {
        nextState = 10;
    }

    /**
     * Waiting, moving and finishing map directly to states 1, 7 and 10.
     */
    @Override
    public final boolean isWaiting() {
        return state == 1;
    }

    @Override
    public final boolean isMoving() {
        return state == 7;
    }

    @Override
    public final boolean isFinishing() {
        return state == 10;
    }

    @Override
    public final void requestRetreat() {
    }
}
