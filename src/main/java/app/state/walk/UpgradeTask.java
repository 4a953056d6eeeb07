/*
 * Runs a pet building through building, production and upgrades as a numbered state machine.
 * decideNext sends an unconfirmed stage-0 building to state 1 or 14 until it is placed, an
 * unconfirmed higher stage to the upgrade countdown in state 11, and a confirmed one to state 9
 * without pets, 4 once production is ripe, or 5 while it grows. Each update first swaps the sprite
 * to the stage the state should show, then handles a pending tap, then runs transitions in a loop
 * with exit and entry actions; state 13 finishes an upgrade and notifies the server. initSubTasks
 * adds pet creatures and overlays once the sprite model is ready.
 */
package app.state.walk;

import app.city.BuildingOverlay;
import app.city.CityAction;
import app.city.CreatureAI;
import app.city.ManorScene;
import app.city.StageTask;
import app.config.ConfigNode;
import app.farm.PetItem;
import app.object.MapObject;
import app.object.TileConfig;
import app.pet.Pet;
import app.platform.Arrays;
import app.platform.Conversions;
import app.GameState;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Position;
import app.platform.Text;
import app.sprite.Box;
import app.sprite.Sprite;
import app.village.ring.RingItem;
import app.village.ring.RingLayout;
import app.village12.ManorApi;

public final class UpgradeTask extends UnitAction {
    // ticks spent in the current state
    public int stateTicks;

    /**
     * counter holds the stage shown: an unconfirmed building above stage 0 is flagged shifted and
     * shows the next stage. Stages above 1 load the pak named index_stage, so config index 301 at
     * unconfirmed stage 2 loads "301_3"; stage 0 or 1 loads the plain index. The effect animation
     * is set up hidden at the origin.
     */
    @Override
    public final Sprite createSprite(MapObject mapObject) {
        app.GameState client = app.GameState.getInstance();
        PetItem b = (PetItem) mapObject;
        int stage = b.getStage();
        this.counter = stage;
        if (!b.confirmed && stage != 0 && stage > 0) {
            b.shifted = true;
            this.counter++;
        }
        Sprite sprite;
        if (this.counter > 1) {
            Text text = Text.fromInt(b.config.index).concat("_").appendInt(this.counter);
            sprite = client.serverLogic.getPak(text, client.nullDb);
        } else {
            sprite = client.serverLogic.getPak(b.config.index, client.nullDb);
        }
        this.moving = false;
        this.battle.panel.load(1, -1);
        this.animation = this.battle.createEffect(1);
        this.animation.setPosition(this.originX, this.originY, 0);
        this.animation.visible = false;
        return sprite;
    }

    /**
     * Unlike DismantleTask it calls initTasks, so the two StageTasks go in before the shared ones;
     * nextState 0 makes the first update run decideNext.
     */
    @Override
    public final void init(ManorScene selectScene, MapObject object) {
        this.battle = selectScene;
        this.data = object;
        this.tasks = new ObjectList();
        this.sprite = createSprite(object);
        initTasks();
        this.nextState = 0;
    }

    /**
     * Taps are ignored unless the scene is in mode 0 and not busy, and always in states 6, 7, 8,
     * 10, 13, 15 and 16.
     */
    @Override
    public final boolean canAct() {
        if (this.battle.mode != 0 || !this.battle.isNotBusy()) {
            return false;
        }
        switch (this.state) {
            case 6:
            case 7:
            case 8:
            case 10:
            case 13:
            case 15:
            case 16:
                return false;
            default:
                return true;
        }
    }

    @Override
    public final void update() {
        PetItem b = (PetItem) this.data;
        PetItem b2 = (PetItem) this.data;
        // Picks the stage the sprite should show: states 1, 10, 11, 12, 14 and 15 show the next
        // stage, 18 shows stage 1, state 0 keeps the current one and the rest show the stored
        // stage. At stage 2 in state 11 that is 3, so pak index_3 is loaded.
        int i = this.counter;
        switch (this.state) {
            case 0:
                break;
            case 1:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
                i = b2.getStage() + 1;
                break;
            case 18:
                i = 1;
                break;
            default:
                i = b2.getStage();
                break;
        }
        if (i != this.counter) {
            this.counter = i;
            Sprite sprite;
            if (this.counter > 1) {
                Text text = Text.fromInt(b2.config.index).concat("_").appendInt(this.counter);
                sprite = this.battle.game.serverLogic.getPak(text, this.battle.game.nullDb);
            } else {
                sprite = this.battle.game.serverLogic.getPak(b2.config.index, this.battle.game.nullDb);
            }
            // The new sprite is placed at the old one's cell before it replaces it.
            sprite.setCellPosition(this.sprite.cellX, this.sprite.cellZ);
            this.sprite = sprite;
        }
        if (this.active) {
            if (!canAct()) {
                this.active = false;
            } else {
                // Each column case pairs with a setFrame call with the same first argument: 3
                // (state 4 or decideNext) harvests, 4 (state 18) completes the first build at
                // level 1 with exp and a layout confirm, and 6 (state 12) queues state 13. Nothing
                // fires while the pointer has moved.
                if (!(this.animation == null || !this.animation.visible)) {
                    this.battle.refreshTile(this);
                    if (!app.platform.GameState.isMoved()) {
                        switch (this.animation.column) {
                            case 3:
                                this.battle.harvestBuilding(this);
                                break;
                            case 4:
                                this.battle.game.playerStats.playSound(3);
                                // Level, confirmed and enabled are set before decideNext, which
                                // branches on confirmed.
                                this.data.setLevel(1);
                                this.data.confirmed = true;
                                this.data.enabled = true;
                                decideNext();
                                int i8 = this.data.config.exp;
                                this.battle.spawnWorkers(2, i8, this.originX, this.originY, 0, this.battle, 6);
                                boolean tryLevelUp = this.battle.game.tryLevelUp(i8);
                                ManorApi manorApi = this.battle.game.stateMachine.buildingHandler;
                                ManorApi.createLayoutConfirm(this.data);
                                this.battle.game.missionData.refreshByType40();
                                if (tryLevelUp) {
                                    this.battle.game.refreshCity();
                                    break;
                                }
                                break;
                            case 6:
                                this.nextState = 13;
                                break;
                        }
                    }
                }
                // Menus and movement are only started when no transition is already queued.
                if (this.nextState < 0) {
                    switch (this.state) {
                        case 5:
                        case 9:
                            // States 5 and 9 share a ring menu with items 8, 9 and 13 whose text
                            // gets the calcBonus value for the live pets as $0 and getState() as
                            // $1; item 9's label is later kept current with production progress.
                            // An open menu is not rebuilt.
                            if (this.battle.buildMenu != null) {
                                break;
                            } else {
                                PetItem b3 = (PetItem) this.data;
                                ObjectList arrayList2 = new ObjectList();
                                IntHolder intHolder = new IntHolder();
                                intHolder.value = 8;
                                arrayList2.add(intHolder);
                                IntHolder intHolder2 = new IntHolder();
                                intHolder2.value = 9;
                                arrayList2.add(intHolder2);
                                IntHolder intHolder3 = new IntHolder();
                                intHolder3.value = 13;
                                arrayList2.add(intHolder3);
                                CityAction action = new CityAction();
                                action.configure(this.battle, 9);
                                CityAction action2 = new CityAction();
                                action2.configure(this.battle, 13);
                                this.battle.buildMenu = new RingLayout();
                                int pixelX = this.battle.camera.toScreenX(this.originX);
                                int pixelY = this.battle.camera.toScreenY(this.originY);
                                Text replaceAll = new Text("产量 $0/h|增益 $1%").replaceAll(this.battle.game.tokenDollar0, Text.fromInt(this.battle.game.pets.bag.calcBonus(b3, b3.livePets)));
                                Text replaceAll2 = replaceAll.replaceAll(this.battle.game.tokenDollar1, Text.fromInt(b3.getState()));
                                Text name = this.battle.game.npcNameData.getName(b3.config.index);
                                this.battle.buildMenu.build(name, replaceAll2, arrayList2, pixelX, pixelY, action2, action, true, true);
                                this.battle.ready = false;
                                break;
                            }
                        case 11:
                            // The upgrade countdown menu offers items 10, 9 and 13 and shows the
                            // live pet count over getCropYield for the current stage, so 2 pets
                            // and a yield of 5 give "2/5".
                            if (this.battle.buildMenu != null) {
                                break;
                            } else {
                                PetItem b4 = (PetItem) this.data;
                                ObjectList arrayList3 = new ObjectList();
                                IntHolder intHolder4 = new IntHolder();
                                intHolder4.value = 10;
                                arrayList3.add(intHolder4);
                                IntHolder intHolder5 = new IntHolder();
                                intHolder5.value = 9;
                                arrayList3.add(intHolder5);
                                IntHolder intHolder6 = new IntHolder();
                                intHolder6.value = 13;
                                arrayList3.add(intHolder6);
                                CityAction action3 = new CityAction();
                                action3.configure(this.battle, 9);
                                CityAction action4 = new CityAction();
                                action4.configure(this.battle, 13);
                                this.battle.buildMenu = new RingLayout();
                                int pixelX2 = this.battle.camera.toScreenX(this.originX);
                                int pixelY2 = this.battle.camera.toScreenY(this.originY);
                                Text name2 = this.battle.game.npcNameData.getName(b4.config.index);
                                this.battle.buildMenu.build(name2, Text.fromInt(b4.livePets.size()).concat("/").appendInt(b4.getCropYield(b4.getStage())), arrayList3, pixelX2, pixelY2, action4, action3, true, true);
                                this.battle.ready = false;
                                break;
                            }
                        case 14:
                            UnitAction.ensureBattle(this);
                            break;
                    }
                }
                this.active = false;
            }
        }
        // The loop chains transitions in one update, exit actions first: leaving 1, 10, 13 or 19
        // turns task 11 off and leaving 11 or 14 turns task 5 off, mirroring the entry actions
        // below.
        do {
            if (this.nextState != -1) {
                switch (this.state) {
                    case 1:
                    case 10:
                    case 13:
                    case 19:
                        UnitAction.setTaskActive(this, 11, false);
                        break;
                    case 11:
                    case 14:
                        UnitAction.setTaskActive(this, 5, false);
                        break;
                }
                this.state = this.nextState;
                this.nextState = -1;
                // stateTicks restarts at 0 on each transition; the early return from state 14
                // skips the increment at the end.
                this.stateTicks = 0;
                switch (this.state) {
                    case 0:
                        decideNext();
                        break;
                    case 1:
                    case 10:
                        UnitAction.setTaskActive(this, 11, true);
                        break;
                    case 3:
                        this.animation.visible = true;
                        break;
                    case 4:
                        this.animation.visible = true;
                        this.animation.setFrame(3, 0);
                        break;
                    case 5:
                        this.animation.visible = false;
                        break;
                    case 9:
                        this.animation.visible = true;
                        this.animation.setFrame(0, 0);
                        break;
                    case 11:
                        UnitAction.setTaskActive(this, 5, true);
                        break;
                    case 12:
                        this.animation.visible = true;
                        this.animation.setFrame(6, 0);
                        break;
                    // Entering state 13 completes an upgrade: stage + 1 is stored as actions[0],
                    // the building is confirmed and no longer shifted, and the reward is read for
                    // the new stage.
                    case 13:
                        UnitAction.setTaskActive(this, 11, true);
                        b.shifted = false;
                        int stage5 = b.getStage() + 1;
                        b.actions.setValue(0, stage5);
                        b.confirmed = true;
                        int stage6 = b.getStage();
                        // Stage 1 or less pays config exp; higher stages pay frameB of the stage
                        // config at index stage - 2, or 0 when that is null, so reaching stage 3
                        // reads getStageAt(1).
                        if (b.getStage() <= 1) {
                            stage5 = b.config.exp;
                        } else {
                            int i14 = stage6 - 2;
                            TileConfig stageFor2 = b.config.getStageAt(i14);
                            if (stageFor2 == null) {
                                stage5 = 0;
                            } else {
                                stage5 = stageFor2.frameB;
                            }
                        }
                        this.battle.spawnWorkers(2, stage5, this.originX, this.originY, 0, this.battle, 6);
                        boolean tryLevelUp2 = this.battle.game.tryLevelUp(stage5);
                        // decideNext queues the next state here, so the loop leaves 13 in the same
                        // update and the exit step switches task 11 back off.
                        decideNext();
                        ManorApi manorApi2 = this.battle.game.stateMachine.buildingHandler;
                        app.GameState client = app.GameState.getInstance();
                        Text module = new Text("manorcp");
                        Text group = new Text("layout");
                        Text command = new Text("uplevelconfirm");
                        ConfigNode params = new ConfigNode();
                        Text text2 = new Text();
                        text2.setValue("id");
                        params.put(text2, b.objectId);
                        text2.setValue("opdate");
                        params.put(text2, client.mapHolder2.currentTime());
                        client.stateMachine.sendRequest(client.stateMachine.apiHost, module, group, command, 1088, params, true, true, false, null);
                        this.battle.game.missionData.unlockFeature();
                        if (tryLevelUp2) {
                            this.battle.game.refreshCity();
                        }
                        this.battle.game.playerStats.playSound(3);
                        break;
                    case 14:
                        // If tickMove returns true on entry, update returns at once, skipping
                        // initSubTasks, the per-state work and the stateTicks increment; otherwise
                        // task 5 is switched on.
                        if (!UnitAction.tickMove(this)) {
                            UnitAction.setTaskActive(this, 5, true);
                            break;
                        } else {
                            return;
                        }
                    case 18:
                        this.animation.visible = true;
                        this.animation.setFrame(4, 0);
                        break;
                    case 19:
                        UnitAction.setTaskActive(this, 11, true);
                        break;
                }
            }
            // initSubTasks is called on every pass but builds its entries only once.
            initSubTasks();
            switch (this.state) {
                case 1:
                    // State 1 waits for a non-negative objectId; decideNext then picks the next
                    // state, state 14 for a building still unconfirmed at stage 0.
                    if (this.data.objectId >= 0) {
                        decideNext();
                        break;
                    } else {
                        break;
                    }
                case 5:
                case 9:
                    // When progress reaches the stage's grow time decideNext is rerun, except
                    // while column 3 is current and the effect is hidden; progress 60 against a
                    // grow time of 60 with column 0 reruns it.
                    int i9 = b.getStage();
                    int progress = MapObject.getProgress(b);
                    if (progress >= b.getGrowTime(i9)) {
                        if (this.animation.column != 3) {
                            decideNext();
                        } else if (Arrays.isTrue(this.animation.visible)) {
                            decideNext();
                        }
                    }
                    if (this.battle.isSelected(this)) {
                        RingItem item = this.battle.buildMenu.findItemById(9);
                        if (item != null) {
                            item.setLabel(Text.fromInt(progress));
                            break;
                        }
                    }
                    break;
                case 11:
                    // Upgrade progress uses the next stage's duration from getStageFor: with 600
                    // and ripeTime 200 ahead, 400 is passed to Arrays.clamp with 0, that duration
                    // and 100, and the 200 left goes to showCursor.
                    int time = this.battle.game.mapHolder2.currentTime();
                    int stageFor = b.getStageFor(b.getStage() + 1);
                    int i10 = b.ripeTime - time;
                    this.progress = Arrays.clamp(stageFor - i10, 0, 0, stageFor, 100);
                    UnitAction.showCursor(this, i10);
                    int progress2 = MapObject.getProgress(b);
                    if (progress2 >= b.getGrowTime(b.getStage()) && this.animation.column != 3) {
                        decideNext();
                    }
                    if (this.battle.isSelected(this)) {
                        RingItem item = this.battle.buildMenu.findItemById(9);
                        if (item != null) {
                            item.setLabel(Text.fromInt(progress2));
                        }
                    }
                    // Ripeness is checked last, so state 12 overrides any state decideNext queued
                    // earlier in this pass.
                    if (time >= b.ripeTime) {
                        if (this.battle.isSelected(this)) {
                            this.battle.hideMenu();
                        }
                        this.nextState = 12;
                    }
                    break;
                case 14:
                    UnitAction.tickMove(this);
                    break;
                // applyResult is called on each pass spent in state 16, which requestRetreat
                // queues.
                case 16:
                    UnitAction.applyResult(this);
                    break;
            }
        } while (this.nextState >= 0);
        this.stateTicks++;
    }

    /**
     * Two StageTasks, made with create(4) and create(2) and each given this task, are added ahead
     * of the shared tasks from UnitAction.addTasks.
     */
    @Override
    public final void initTasks() {
        StageTask task = StageTask.create(4);
        task.tickMove(this);
        this.tasks.add(task);
        StageTask task2 = StageTask.create(2);
        task2.tickMove(this);
        this.tasks.add(task2);
        UnitAction.addTasks(this);
    }

    /**
     * Confirmed buildings go to 9 without pets, else 4 once progress reaches the stage's grow
     * time, else 5. Unconfirmed stage 0 goes to 14 with an objectId, else 1 to wait for one;
     * higher unconfirmed stages go to 11, with the effect shown at frame (3, 0) only when ripe.
     * Mode 1 hides the effect in every case.
     */
    @Override
    public final void decideNext() {
        PetItem b = (PetItem) this.data;
        if (b.confirmed) {
            if (b.livePets.size() == 0) {
                this.nextState = 9;
            } else {
                int stage = b.getStage();
                if (MapObject.getProgress(b) >= b.getGrowTime(stage)) {
                    this.nextState = 4;
                } else {
                    this.nextState = 5;
                }
            }
        } else {
            int stage2 = b.getStage();
            if (stage2 == 0) {
                if (this.data.objectId >= 0) {
                    this.nextState = 14;
                } else {
                    this.nextState = 1;
                }
            } else {
                this.nextState = 11;
                if (MapObject.getProgress(b) >= b.getGrowTime(stage2)) {
                    this.animation.visible = true;
                    this.animation.setFrame(3, 0);
                } else {
                    this.animation.visible = false;
                }
            }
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
        // Returns the idle label only while pets live in the building.
        if (((PetItem) this.data).livePets.size() > 0) {
            return app.GameState.getInstance().textTable.labels.idleText;
        }
        return null;
    }

    /**
     * requestRetreat and requestEnd only queue states 16 and 18; the switch happens in the next
     * update's loop.
     */
    @Override
    public final void requestRetreat() {
        this.nextState = 16;
    }

    @Override
    public final void requestEnd() {
        this.nextState = 18;
    }

    @Override
    public final boolean isWaiting() {
        return this.state == 1;
    }

    @Override
    public final boolean isMoving() {
        return this.state == 14;
    }

    @Override
    public final boolean isFinishing() {
        return this.state == 18;
    }

    /**
     * Builds entries once, when they are still null and the sprite's model is done; until then
     * each call does nothing. Each live pet id is looked up in the bag in scene mode 0 or in
     * playerHolder otherwise, and ids that resolve to null are skipped.
     */
    public final void initSubTasks() {
        Pet b;
        PetItem b2 = (PetItem) this.data;
        if (this.entries == null && this.sprite.model.isDone()) {
            this.entries = new ObjectList();
            int size = b2.livePets.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int intValue = b2.livePets.get(i);
                    if (this.battle.mode == 0) {
                        b = this.battle.game.pets.bag.getPet(intValue);
                    } else {
                        b = this.battle.game.playerHolder.getPet(intValue);
                    }
                    if (b != null) {
                        CreatureAI creature = new CreatureAI();
                        creature.scene = this;
                        creature.target = (PetItem) this.data;
                        creature.body = b;
                        creature.game = app.GameState.getInstance();
                        creature.sprite2 = creature.game.serverLogic.getPak(b.template.id, creature.game.nullDb);
                        creature.sprite2.scaleW = 6000;
                        creature.sprite2.scaleH = creature.sprite2.scaleW;
                        // The pet sits at the centre of the sprite frame chosen by its template
                        // slot, stored as fixed-point offsets from the building; slot 2 is also
                        // raised by a fixed-point 30 in z.
                        Box box = (Box) this.sprite.frames.get(b.template.slot);
                        int i2 = box.x + box.width;
                        int i3 = box.y + box.height;
                        int centerX = creature.game.layout.toCenter(box.x, i2);
                        int centerY = creature.game.layout.toCenter(box.y, i3);
                        creature.depth2X = Conversions.toFixed(centerX);
                        creature.depthZ = Conversions.toFixed(centerY);
                        int fixedX = this.sprite.fixedX + (creature.depth2X);
                        int fixedY = this.sprite.fixedY + (creature.depthZ);
                        int fixedZ = this.sprite.fixedZ;
                        if (b.template.slot == 2) {
                            fixedZ = Conversions.toFixed(30) + this.sprite.fixedZ;
                        }
                        creature.sprite2.setFixedPosition(fixedX, fixedY, fixedZ);
                        creature.destination = new Position();
                        this.entries.add(creature);
                    }
                }
            }
            // Frames from index 3 on each get an overlay sharing the building's model, with its
            // column set from the box's x; with 5 frames, overlays for 3 and 4 are made.
            int size2 = this.sprite.frames.size();
            for (int i5 = 3; i5 < size2; i5++) {
                BuildingOverlay overlay = new BuildingOverlay();
                overlay.building = this;
                overlay.offset = i5;
                overlay.game = app.GameState.getInstance();
                overlay.sprite2 = Sprite.create(this.sprite.model);
                overlay.box = (Box) this.sprite.frames.get(i5);
                short i6 = overlay.box.x;
                overlay.sprite2.setColumn(i6);
                this.entries.add(overlay);
            }
        }
    }
}
