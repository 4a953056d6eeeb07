/*
 * Tracks the player's missions from seed data to completion and keeps their goals in step with
 * game events. loadMissions builds each Mission with buildMission, then uses the server's saved
 * state to place it in a list: activeTasks wait on prerequisites, describe moves ready ones to
 * finishedTasks, finishTask accepts from there, and guide rules pass from lockedTasks to viewList
 * through collectDoneViews. Event methods such as updateProgress, updateFlag, setVisibleById and
 * the refresh methods push one event into the matching goals of accepted missions, unlocked guide
 * rules and dialog chains, and set the completed mark on missions whose goals changed.
 * unlockFeature later sends each marked mission's goal state to the server and clears the mark.
 * startTask and finishTask switch enabled off when they start an action, and setEnabled reports a
 * repeated switch through the player's error message.
 */
package app.quest;

import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.platform.Rect2;
import app.platform.Text;

import e.ao.task.CultivationGoal;
import e.ao.task.DailyLoginTask;
import e.ao.task.FlagGoal;
import e.ao.task.KillTask;
import e.ao.task.PlayerLevelGoal;
import e.ao.task.StepGoal;
import e.ao.task.CollectTask;
import e.ao.task.UploadAvatarGoal;
import app.quest2.QuestChain;
import game.scene.ActionFactory;

import app.GameState;

import app.base.BaseState;

import app.village12.MissionSync;

import app.platform.Painter;
import app.platform.IntList;
import app.platform.ObjectList;
import app.sprite.Sprite;
import app.sprite.TileMap;
import app.layout.GameLayer;
import app.layout.AnimationCursor;
import app.text.Canvas2;

import sprite.FinishHandler;
import sprite.Scene;

import app.dialog2.DialogScene;
import app.quest3.QuestRewardView;
import app.village2.VillageSprite;

import app.ordered.ListSorter;

import game.animation.ResizeAnimation;

/**
 * All mission state sits in public lists, and the action classes built here receive this manager
 * through setup.
 */
public final class QuestManager extends BaseState {

    /**
     * Takes an accepted mission off tasks and binds it to a new QuestRewardView with a
     * MissionStepAction set up with 1. The view gets 5 when the mission's reward was already
     * claimed and 4 otherwise. Unlike finishTask it does not check enabled first; if enabled is
     * already false, setEnabled keeps it false and sets the player's error message.
     */
    public final void startTask(Mission task) {
        setEnabled(false);
        tasks.remove(task);
        MissionStepAction action = new MissionStepAction();
        action.setup(this, 1);
        if (task.rewardClaimed) {
            new QuestRewardView().bindTask(5, task, action);
        } else {
            new QuestRewardView().bindTask(4, task, action);
        }
    }

    /**
     * Takes the task off finishedTasks and accepts it. The step action is set up with 0 here,
     * where startTask uses 1.
     */
    public final void finishTask(Mission task) {
        // While the manager is disabled the call does nothing, so a second request during a
        // running action is dropped instead of reaching setEnabled's error path.
        if (!enabled) {
            return;
        }
        setEnabled(false);
        finishedTasks.remove(task);
        MissionStepAction action = new MissionStepAction();
        action.setup(this, 0);
        action.detach(task);
    }

    /**
     * Shared game state, fetched once in the constructor: describe reads its feature flag and farm
     * points, setEnabled writes its error message, and unlockFeature reaches the mission sync
     * handler through it.
     */
    public GameState player;

    // Task lists
    public ObjectList taskQueue;
    /**
     * Missions not yet offered. loadMissions puts every unfinished, unaccepted non-guide mission
     * here, and describe moves one to finishedTasks once all its prerequisites are satisfied.
     */
    public ObjectList activeTasks;
    /**
     * Missions whose prerequisites are met and that can be accepted; describe fills and sorts this
     * list, and finishTask takes from it.
     */
    public ObjectList finishedTasks;
    /**
     * Accepted missions: those with saved state in loadMissions, plus describe's level-up hint
     * mission. Every event method scans their goals (conditions), and unlockFeature sends the ones
     * marked completed.
     */
    public ObjectList tasks;
    /**
     * Finished missions from the player's myFinishMission list, sorted after loading.
     */
    public ObjectList pendingTasks;
    public ObjectList rewardTasks;
    public ObjectList doneViews;
    /**
     * Guide rules of guide missions the player has already finished.
     */
    public ObjectList guideTasks;
    public ObjectList bubbleTasks;
    /**
     * Dialog chains. Event methods advance their steps and make them report progress;
     * showReadyDialog and showDialog take one out to show it.
     */
    public ObjectList dialogList;
    /**
     * Guide rules whose prerequisites (pending) are not all met yet; collectDoneViews moves them
     * to viewList.
     */
    public ObjectList lockedTasks;

    /**
     * False while a mission action started by startTask or finishTask is running. The field starts
     * false and the constructor switches it on.
     */
    public boolean enabled;
    /** Set by unlockFeature() when any task has its active flag. */
    public boolean hasViewTask;

    /**
     * Animated sprite loaded from guidearrow.pak; drawCentered advances and draws it.
     */
    public Sprite renderer;

    /**
     * Creates every list, including viewList, which is declared further down, before any method
     * can read it.
     */
    public QuestManager() {
        this.player = GameState.getInstance();
        Text mapName = new Text("guidearrow.pak");
        TileMap map = new TileMap();
        map.loadByName(mapName);
        this.renderer = Sprite.create(map);
        this.taskQueue = new ObjectList();
        this.activeTasks = new ObjectList();
        this.finishedTasks = new ObjectList();
        this.tasks = new ObjectList();
        this.pendingTasks = new ObjectList();
        this.rewardTasks = new ObjectList();
        this.lockedTasks = new ObjectList();
        this.viewList = new ObjectList();
        this.guideTasks = new ObjectList();
        this.bubbleTasks = new ObjectList();
        this.dialogList = new ObjectList();
        this.doneViews = new ObjectList();
        // enabled is still false at this point, so the call changes it and leaves the player's
        // error message alone.
        setEnabled(true);
        this.initialized = true;
    }

    /** Sorts the list with MissionIndexComparator. */
    public static void dispatchAll(ObjectList taskList) {
        MissionIndexComparator cmp = new MissionIndexComparator();
        ListSorter.sort(taskList, cmp, false);
    }

    /** Check if any task in the list has the given level ID. */
    public static boolean containsTaskId(ObjectList taskList, int taskId) {
        int count = taskList.size();
        for (int i = 0; i < count; i++) {
            Mission task = (Mission) taskList.get(i);
            if (task.level == taskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches accepted missions in list order for a goal tied to targetId. A collect goal (type
     * 110) yields its collectable id whatever targetId is. A step goal (type 50) whose steps
     * contain targetId yields its current step, or nothing once it is satisfied. A kill goal (type
     * 160) yields targetId itself when its kind2 matches and it is unsatisfied. Example: steps [3,
     * 7, 9] at current step 7 with targetId 9 return 7. The method returns -1 when nothing is
     * found.
     */
    public final int findStepFor(int targetId) {
        int taskCount = tasks.size();
        for (int i = 0; i < taskCount; i++) {
            Mission task = (Mission) tasks.get(i);
            int condCount = task.conditions.size();
            for (int j = 0; j < condCount; j++) {
                // Reset for each goal so that a value from an earlier goal never reaches the check
                // below.
                int stepId = -1;
                ConditionParser condition = (ConditionParser) task.conditions.get(j);
                switch (condition.index) {
                    case 110:
                        stepId = ((CollectTask) condition).collectableId();
                        break;
                    case 50:
                        StepGoal flagType = (StepGoal) condition;
                        int stepCount = flagType.steps.size();
                        for (int k = 0; k < stepCount; k++) {
                            if (flagType.steps.get(k) == targetId) {
                                if (flagType.isSatisfied()) {
                                    stepId = -1;
                                } else {
                                    stepId = flagType.currentStep();
                                }
                                // Stops at the first matching step entry; the break after the loop
                                // then leaves the switch.
                                break;
                            }
                        }
                        break;
                    case 160:
                        KillTask killType = (KillTask) condition;
                        if (killType.kind2 == targetId && !killType.isSatisfied()) {
                            stepId = killType.kind2;
                        } else {
                            stepId = -1;
                        }
                        break;
                }
                // Only a positive id ends the search; 0 and -1 move on to the next goal.
                if (stepId > 0) {
                    return stepId;
                }
            }
        }
        return -1;
    }

    /**
     * Refreshes what is on offer. Each waiting mission whose prerequisites (its tasks list) are
     * all satisfied moves from activeTasks to finishedTasks, and a mission with no prerequisites
     * counts as ready. When nothing ends up on offer, a level-up hint mission may be added to
     * tasks. The loops run backwards so that removeAt(i) never skips the element that follows.
     */
    public final void describe() {
        for (int i = this.activeTasks.size() - 1; i >= 0; i--) {
            Mission task = (Mission) this.activeTasks.get(i);
            boolean allDone = true;
            int condCount = task.tasks.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) task.tasks.get(j);
                if (!condition.isSatisfied()) {
                    allDone = false;
                    break;
                }
            }
            if (allDone) {
                this.activeTasks.removeAt(i);
                this.finishedTasks.add(task);
            }
        }

        // Sort finished tasks
        dispatchAll(this.finishedTasks);

        // Remove the level-up hint task (level 51000)
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            Mission task = (Mission) this.tasks.get(i);
            if (task.level == 51000) {
                this.tasks.removeAt(i);
            }
        }

        // The hint is considered only when nothing is on offer. Any other accepted mission with an
        // id from 51000 to 51999 suppresses it; 51000 itself was just removed.
        if (this.finishedTasks.size() <= 0) {
            boolean noGuildTask = true;
            for (int i = this.tasks.size() - 1; i >= 0; i--) {
                Mission task = (Mission) this.tasks.get(i);
                if (task.level >= 51000 && task.level < 52000) {
                    noGuildTask = false;
                    break;
                }
            }

            // With feature5 on and at most 30 farm points, the hint is rebuilt on each call with a
            // player-level goal one above the current farm points. Example: 12 farm points give a
            // goal of level 13; 31 or more add no hint.
            if (this.player.features.feature5) {
                int farmPoints = this.player.getFarmPoints();
                if (farmPoints <= 30 && noGuildTask) {
                    Mission guildTask = new Mission();
                    guildTask.level = 51000;
                    // progress holds the portrait number, the value buildMission reads from NPC.
                    guildTask.progress = 502;
                    guildTask.name = new Text("升至下一级可接新的任务|去副本扫荡可提升等级");
                    // Empty title and summary leave this mission with no dialogue script for
                    // showTaskPage.
                    guildTask.title = new Text("");
                    guildTask.summary = new Text("");
                    PlayerLevelGoal levelCondition = new PlayerLevelGoal();
                    farmPoints++;
                    levelCondition.level = farmPoints;
                    guildTask.conditions.add(levelCondition);
                    this.tasks.add(guildTask);
                }
            }
        }
    }

    /**
     * Feeds a kill event (type, targetId, count) to every type-160 goal of accepted missions,
     * unlocked guide rules in viewList and dialog chains. A mission gets completed = true when one
     * of its goals' addKills returns true, and unlockFeature later turns that mark into a server
     * update. Guide rules only update their goals. A dialog chain reports progress with true once,
     * however many of its goals changed.
     */
    public final void updateProgress(int type, int targetId, int count) {
        // Update tasks
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            Mission task = (Mission) this.tasks.get(i);
            int condCount = task.conditions.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) task.conditions.get(j);
                if (condition.index == 160) {
                    KillTask killCondition = (KillTask) condition;
                    if (killCondition.addKills(type, targetId, count)) {
                        task.completed = true;
                    }
                }
            }
        }

        // Update viewList
        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            ActionFactory rule = (ActionFactory) this.viewList.get(i);
            int condCount = rule.sprites.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) rule.sprites.get(j);
                if (condition.index == 160) {
                    KillTask killCondition = (KillTask) condition;
                    killCondition.addKills(type, targetId, count);
                }
            }
        }

        // Update dialog list
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyUpdated = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 160) {
                    KillTask killCondition = (KillTask) condition;
                    if (killCondition.addKills(type, targetId, count)) {
                        anyUpdated = true;
                    }
                }
            }
            if (anyUpdated) {
                dialogTask.reportProgress(true);
            }
        }
    }

    /**
     * Works like updateProgress for step goals (type 50), which are advanced with
     * advanceTo(flagId, enabled); the parameter enabled hides the field of the same name. After a
     * mission's goals are visited, a mission whose completed mark is set re-applies its
     * dungeon-stage toggles with applyToggles(false). The mark may come from this call or from an
     * earlier event that unlockFeature has not sent yet.
     */
    public final void updateFlag(int flagId, boolean enabled) {
        // Update tasks
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            Mission task = (Mission) this.tasks.get(i);
            int condCount = task.conditions.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) task.conditions.get(j);
                if (condition.index == 50) {
                    StepGoal flagCondition = (StepGoal) condition;
                    if (flagCondition.advanceTo(flagId, enabled)) {
                        task.completed = true;
                    }
                }
            }
            if (task.completed) {
                task.applyToggles(false);
            }
        }

        // Update viewList
        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            ActionFactory rule = (ActionFactory) this.viewList.get(i);
            int condCount = rule.sprites.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) rule.sprites.get(j);
                if (condition.index == 50) {
                    StepGoal flagCondition = (StepGoal) condition;
                    flagCondition.advanceTo(flagId, enabled);
                }
            }
        }

        // Update dialog list
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyUpdated = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 50) {
                    StepGoal flagCondition = (StepGoal) condition;
                    if (flagCondition.advanceTo(flagId, enabled)) {
                        anyUpdated = true;
                    }
                }
            }
            if (anyUpdated) {
                dialogTask.reportProgress(true);
            }
        }
    }

    /**
     * Plays the dialogue of the first accepted mission that has a step goal ending at pageTaskId.
     * It uses summary when useAlternate is set and title otherwise, and skips missions whose
     * describe() returns true. Only a goal's last step is compared. An empty script does not
     * match, so the search moves on to later missions.
     */
    public final void showTaskPage(int pageTaskId, boolean useAlternate, FinishHandler onFinish) {
        int taskCount = this.tasks.size();
        for (int i = 0; i < taskCount; i++) {
            Mission task = (Mission) this.tasks.get(i);
            boolean handled = false;
            if (!task.describe()) {
                Text script;
                if (useAlternate) {
                    script = task.summary;
                } else {
                    script = task.title;
                }
                int condCount = task.conditions.size();
                for (int j = 0; j < condCount; j++) {
                    ConditionParser condition = (ConditionParser) task.conditions.get(j);
                    if (condition.index == 50) {
                        StepGoal flagCondition = (StepGoal) condition;
                        int lastIndex = flagCondition.steps.size() - 1;
                        if (flagCondition.steps.get(lastIndex) == pageTaskId && script.length() > 0) {
                            DialogScene dialogScene = new DialogScene();
                            dialogScene.loadScript(script, onFinish);
                            handled = true;
                            break;
                        }
                    }
                }
            }
            if (handled) {
                return;
            }
        }
        // When no dialogue was played, onFinish is still called, with null, so the caller's
        // handler runs either way unless it is null.
        if (onFinish != null) {
            onFinish.detach(null);
        }
    }

    /**
     * Stores only a real change of value. A call with the value enabled already holds keeps the
     * flag and sets the player's error message instead, which is what happens when startTask runs
     * while the manager is already disabled.
     */
    public final void setEnabled(boolean value) {
        if (this.enabled != value) {
            this.enabled = value;
        } else {
            this.player.errorMessage = new Text("任务数据错误，需要重新登录");
        }
    }

    /**
     * Takes a dialog chain off dialogList and shows its startPoint text in a VillageSprite that
     * slides in from above the screen. The sprite's listener is a VillageMissionAction set up with
     * 1, and its config is the chain. Because the chain leaves dialogList first, later event
     * methods no longer advance it.
     */
    public final void showDialog(QuestChain task) {
        // Remove from dialog list
        this.dialogList.remove(task);

        // Create guide task action
        VillageMissionAction action = new VillageMissionAction();
        action.setup(this, 1);

        // Create and configure village sprite
        VillageSprite sprite = new VillageSprite();
        sprite.listener = action;
        sprite.config = task;

        // Setup text layout
        Text text = task.startPoint;
        // Child 1 of the sprite's current node is the text layer; the text goes there with
        // alignment value 6.
        GameLayer layer = (GameLayer) sprite.node.currentNode().findChild(1);
        layer.text = text;
        layer.align = 6;

        Rect2 bounds = sprite.node.boundsFor(1);
        // Canvas2 lays the text out in the layer's own style, inside the bounds of child 1, to
        // measure its real height. Taller text grows the whole node by the overflow: bounds 40
        // high and text 58 high make the node 18 taller. Shorter text leaves the node as it is.
        Canvas2 calculator = new Canvas2();
        calculator.setSize(bounds.width, bounds.height);
        calculator.setStyle(layer.fontSize, layer.color, layer.outlineColor, layer.lineSpacing, layer.align, layer.outlineFlags);
        calculator.setText(text);
        calculator.layout();
        if (calculator.height > bounds.height) {
            AnimationCursor node = sprite.node;
            node.height += (calculator.height - bounds.height);
        }

        // 0x3c is 60.
        sprite.waitCount = 0x3c;
        // posX centres the node against the sprite's screenWidth before the next lines overwrite
        // that field with the node's own size, so this line must stay first. Example: a width of
        // 480 and a node 300 wide give posX 90.
        sprite.posX = (sprite.screenWidth - sprite.node.width) / 2;
        sprite.posY = 4;
        sprite.screenWidth = sprite.node.width;
        sprite.screenHeight = sprite.node.height;

        // Animate: slide down from just above the top edge to y
        int startY = 0 - sprite.screenHeight;
        ResizeAnimation anim = new ResizeAnimation();
        ResizeAnimation.start(anim, sprite, false, 6,
                sprite.posX, startY, sprite.screenWidth, sprite.screenHeight,
                sprite.posX, sprite.posY, sprite.screenWidth, sprite.screenHeight);
        // The sprite and the animation that moves it are added together to the UI engine's scene.
        Scene.addSprite(GameState.getInstance().uiEngine, sprite, anim);
    }

    /**
     * Draws the guide arrow sprite at the centre of the given box. The looped animation advances
     * first, and loopCount is then set to frame. Integer halving rounds down: x 10 and width 101
     * give a centre x of 60.
     */
    public final void drawCentered(Painter g, int x, int y, int width, int height, int frame) {
        this.renderer.advanceLooped();
        this.renderer.loopCount = frame;
        int centerX = x + (width / 2);
        int centerY = y + (height / 2);
        this.renderer.draw(g, centerX, centerY);
    }

    public ObjectList viewList;

    /**
     * Sends the server the state of every accepted mission marked completed, and recomputes
     * hasViewTask from the active flags. Each payload holds isView, which is 0 when the mission is
     * active and 1 otherwise (the mapping loadMissions reads back), and mFile with each goal's
     * writeState under c_ plus its index. Goals whose writeState returns null are left out.
     */
    public final void unlockFeature() {
        int taskCount;
        this.hasViewTask = false;
        IntList taskIds = new IntList();
        ObjectList configList = new ObjectList();
        taskCount = this.tasks.size();
        for (int i = 0; i < taskCount; i++) {
            Mission task = (Mission) this.tasks.get(i);
            ConfigNode payload = null;
            if (task.completed) {
                // The mark is cleared when the payload is built, so each change is sent once; a
                // new event must set it again.
                task.completed = false;
                payload = new ConfigNode();
                Text isViewKey = new Text("isView");
                if (task.active) {
                    payload.put(isViewKey, 0);
                } else {
                    payload.put(isViewKey, 1);
                }
                ConfigNode node = new ConfigNode();
                int condCount = task.conditions.size();
                for (int j = 0; j < condCount; j++) {
                    ConditionParser condition = (ConditionParser) task.conditions.get(j);
                    ConfigNode childConfig = condition.writeState();
                    if (childConfig != null) {
                        Text childKey = new Text("c_").appendInt(j);
                        node.put(childKey, childConfig);
                    }
                }
                Text mFileKey = new Text("mFile");
                // Goal state travels as a single text value: serialized, converted to bytes,
                // encrypted, then encoded. loadMissions applies these steps in reverse.
                payload.put(mFileKey, Encryptor.encode(Encryptor.encrypt(node.toText().toByteBuffer())));
            }
            if (payload != null) {
                // Ids and payloads are added together, so position k of taskIds matches position k
                // of configList.
                taskIds.add(task.level);
                configList.add(payload);
            }
            if (task.active) {
                this.hasViewTask = true;
            }
        }
        // Nothing is sent when no mission was marked.
        if (configList.size() > 0) {
            MissionSync missionSync = this.player.stateMachine.guildHandler;
            MissionSync.sendMissionUpdate(taskIds, configList);
        }
    }

    /**
     * Follows the same three-pass shape for type-290 goals. flagId goes to addProgressFor on
     * accepted missions, where true sets completed; on unlocked guide rules, where the result is
     * ignored; and on dialog chains, where each changed chain reports progress with true once.
     */
    public final void setVisibleById(int flagId) {
        // Pass the id to all type-290 conditions
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            Mission task = (Mission) this.tasks.get(i);
            int condCount = task.conditions.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) task.conditions.get(j);
                if (condition.index == 290) {
                    CultivationGoal flagCondition = (CultivationGoal) condition;
                    if (flagCondition.addProgressFor(flagId)) {
                        task.completed = true;
                    }
                }
            }
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            ActionFactory rule = (ActionFactory) this.viewList.get(i);
            int condCount = rule.sprites.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) rule.sprites.get(j);
                if (condition.index == 290) {
                    CultivationGoal flagCondition = (CultivationGoal) condition;
                    flagCondition.addProgressFor(flagId);
                }
            }
        }

        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyUpdated = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 290) {
                    CultivationGoal flagCondition = (CultivationGoal) condition;
                    if (flagCondition.addProgressFor(flagId)) {
                        anyUpdated = true;
                    }
                }
            }
            if (anyUpdated) {
                dialogTask.reportProgress(true);
            }
        }
    }

    public boolean initialized;

    /**
     * Unlocks guide rules. Each rule in lockedTasks whose prerequisites (pending) are all
     * satisfied moves to the front of viewList, where the event methods start feeding its goals; a
     * rule with no prerequisites unlocks at once. Because the scan runs backwards and each rule is
     * inserted at 0, unlocked rules keep their relative order. Example: with locked [A, B] both
     * ready, B is inserted and then A, so viewList starts A, B, followed by rules unlocked
     * earlier.
     */
    public final void collectDoneViews() {
        for (int i = this.lockedTasks.size() - 1; i >= 0; i--) {
            ActionFactory rule = (ActionFactory) this.lockedTasks.get(i);
            int condCount = rule.pending.size();
            boolean allDone = true;
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) rule.pending.get(j);
                if (!condition.isSatisfied()) {
                    allDone = false;
                    break;
                }
            }
            if (allDone) {
                this.lockedTasks.removeAt(i);
                this.viewList.insert(0, rule);
            }
        }
    }

    /** Shows the first dialog chain that is ready. */
    public final void showReadyDialog() {
        int chainCount = this.dialogList.size();
        for (int i = 0; i < chainCount; i++) {
            QuestChain chain = (QuestChain) this.dialogList.get(i);
            if (chain.allStepsDone()) {
                // At most one chain is shown per call. showDialog removes it from dialogList, and
                // the break leaves the loop before the shifted indices are used.
                showDialog(chain);
                break;
            }
        }
    }

    /**
     * Calls markDone on type-30 goals of accepted missions, guide rules and dialog chains. A true
     * result marks the mission completed or makes the chain report progress with true; guide rules
     * only update their goal.
     */
    public final void refreshType30() {
        int taskCount = this.tasks.size();
        for (int i = taskCount - 1; i >= 0; i--) {
            Mission task = (Mission) this.tasks.get(i);
            int condCount = task.conditions.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) task.conditions.get(j);
                if (condition.index == 30) {
                    UploadAvatarGoal uploadCond = (UploadAvatarGoal) condition;
                    if (uploadCond.markDone()) {
                        task.completed = true;
                    }
                }
            }
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            ActionFactory rule = (ActionFactory) this.viewList.get(i);
            int condCount = rule.sprites.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) rule.sprites.get(j);
                if (condition.index == 30) {
                    UploadAvatarGoal uploadCond = (UploadAvatarGoal) condition;
                    uploadCond.markDone();
                }
            }
        }

        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyUpdated = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 30) {
                    UploadAvatarGoal uploadCond = (UploadAvatarGoal) condition;
                    if (uploadCond.markDone()) {
                        anyUpdated = true;
                    }
                }
            }
            if (anyUpdated) {
                dialogTask.reportProgress(true);
            }
        }
    }

    public final void refreshByType40() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i);
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            this.viewList.get(i);
        }

        // No goal is changed here: each dialog chain with at least one type-40 step reports
        // progress with false, once per chain.
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyRefreshed = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 40) {
                    anyRefreshed = true;
                    break;
                }
            }
            if (anyRefreshed) {
                dialogTask.reportProgress(false);
            }
        }
    }

    /**
     * Calls checkIn on every type-150 goal in the same three lists. A true result marks the
     * mission completed or makes the chain report progress with true; guide rules only update
     * their goal.
     */
    public final void refreshType150() {
        int taskCount = this.tasks.size();
        for (int i = taskCount - 1; i >= 0; i--) {
            Mission task = (Mission) this.tasks.get(i);
            int condCount = task.conditions.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) task.conditions.get(j);
                if (condition.index == 150) {
                    DailyLoginTask dailyCond = (DailyLoginTask) condition;
                    if (dailyCond.checkIn()) {
                        task.completed = true;
                    }
                }
            }
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            ActionFactory rule = (ActionFactory) this.viewList.get(i);
            int condCount = rule.sprites.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) rule.sprites.get(j);
                if (condition.index == 150) {
                    DailyLoginTask dailyCond = (DailyLoginTask) condition;
                    dailyCond.checkIn();
                }
            }
        }

        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyUpdated = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 150) {
                    DailyLoginTask dailyCond = (DailyLoginTask) condition;
                    if (dailyCond.checkIn()) {
                        anyUpdated = true;
                    }
                }
            }
            if (anyUpdated) {
                dialogTask.reportProgress(true);
            }
        }
    }

    public final void refreshByType90() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i);
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            this.viewList.get(i);
        }

        // Each dialog chain with at least one type-90 step reports progress with false; no goal
        // state changes.
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyRefreshed = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 90) {
                    anyRefreshed = true;
                    break;
                }
            }
            if (anyRefreshed) {
                dialogTask.reportProgress(false);
            }
        }
    }

    public final void refreshByType100() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i);
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            this.viewList.get(i);
        }

        // Each dialog chain with at least one type-100 step reports progress with false; no goal
        // state changes.
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyRefreshed = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 100) {
                    anyRefreshed = true;
                    break;
                }
            }
            if (anyRefreshed) {
                dialogTask.reportProgress(false);
            }
        }
    }

    public final void refreshByType110() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i);
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            this.viewList.get(i);
        }

        // Each dialog chain with at least one type-110 step reports progress with false; no goal
        // state changes.
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyRefreshed = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 110) {
                    anyRefreshed = true;
                    break;
                }
            }
            if (anyRefreshed) {
                dialogTask.reportProgress(false);
            }
        }
    }

    public final void refreshByType130() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i);
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            this.viewList.get(i);
        }

        // Each dialog chain with at least one type-130 step reports progress with false; no goal
        // state changes.
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyRefreshed = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 130) {
                    anyRefreshed = true;
                    break;
                }
            }
            if (anyRefreshed) {
                dialogTask.reportProgress(false);
            }
        }
    }

    public final void refreshByType170() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i);
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            this.viewList.get(i);
        }

        // Each dialog chain with at least one type-170 step reports progress with false; no goal
        // state changes.
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyRefreshed = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 170) {
                    anyRefreshed = true;
                    break;
                }
            }
            if (anyRefreshed) {
                dialogTask.reportProgress(false);
            }
        }
    }

    public final void refreshByType180() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i);
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            this.viewList.get(i);
        }

        // Each dialog chain with at least one type-180 step reports progress with false; no goal
        // state changes.
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyRefreshed = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 180) {
                    anyRefreshed = true;
                    break;
                }
            }
            if (anyRefreshed) {
                dialogTask.reportProgress(false);
            }
        }
    }

    public final void refreshByType188() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i);
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            this.viewList.get(i);
        }

        // Each dialog chain with at least one type-188 step reports progress with false; no goal
        // state changes.
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyRefreshed = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 188) {
                    anyRefreshed = true;
                    break;
                }
            }
            if (anyRefreshed) {
                dialogTask.reportProgress(false);
            }
        }
    }

    /**
     * Calls markDone on type-215 goals in the same three lists. A true result marks the mission
     * completed or makes the chain report progress with true.
     */
    public final void refreshType215() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            Mission task = (Mission) this.tasks.get(i);
            int condCount = task.conditions.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) task.conditions.get(j);
                if (condition.index == 215) {
                    FlagGoal flagCond = (FlagGoal) condition;
                    if (flagCond.markDone()) {
                        task.completed = true;
                    }
                }
            }
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            ActionFactory rule = (ActionFactory) this.viewList.get(i);
            int condCount = rule.sprites.size();
            for (int j = 0; j < condCount; j++) {
                ConditionParser condition = (ConditionParser) rule.sprites.get(j);
                if (condition.index == 215) {
                    FlagGoal flagCond = (FlagGoal) condition;
                    flagCond.markDone();
                }
            }
        }

        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyUpdated = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 215) {
                    FlagGoal flagCond = (FlagGoal) condition;
                    if (flagCond.markDone()) {
                        anyUpdated = true;
                    }
                }
            }
            if (anyUpdated) {
                dialogTask.reportProgress(true);
            }
        }
    }

    public final void refreshByType220() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i);
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            this.viewList.get(i);
        }

        // Each dialog chain with at least one type-220 step reports progress with false; no goal
        // state changes.
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyRefreshed = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 220) {
                    anyRefreshed = true;
                    break;
                }
            }
            if (anyRefreshed) {
                dialogTask.reportProgress(false);
            }
        }
    }

    public final void refreshByType500() {
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i);
        }

        for (int i = this.viewList.size() - 1; i >= 0; i--) {
            this.viewList.get(i);
        }

        // Each dialog chain with at least one type-500 step reports progress with false; no goal
        // state changes.
        for (int i = this.dialogList.size() - 1; i >= 0; i--) {
            QuestChain dialogTask = (QuestChain) this.dialogList.get(i);
            int stepCount = dialogTask.steps.size();
            boolean anyRefreshed = false;
            for (int j = 0; j < stepCount; j++) {
                ConditionParser condition = (ConditionParser) dialogTask.steps.get(j);
                if (condition.index == 500) {
                    anyRefreshed = true;
                    break;
                }
            }
            if (anyRefreshed) {
                dialogTask.reportProgress(false);
            }
        }
    }


    /** The missions of the seed (seed "Mission", one row each), kept until the player's state comes. */
    public app.data.DataArray missionRows;

    /**
     * Builds the mission lists from the seed rows and the player's state in a manor/index reply:
     * "myMission" {id: {isView, mFile}} holds the accepted missions (tasks) with their goals' saved
     * state (as unlockFeature sends it; their dungeon stages up to the goal's step open again),
     * "myFinishMission" [ids] the finished ones (pendingTasks; the features and treasure maps they
     * unlocked are unlocked again, their dungeon stages all open). Every other mission waits
     * in activeTasks until its prerequisites are met (describe). A guide mission (ids 60000-60999)
     * is a guide rule instead: among guideTasks once finished, else locked until its prerequisites
     * are met (collectDoneViews).
     */
    public final void loadMissions(ConfigNode data) {
        // Without seed rows the method returns before clearing anything, so every list keeps what
        // it held.
        if (this.missionRows == null) {
            return;
        }
        Text stateKey = new Text("myMission");
        // A reply lacking either key is treated as having no accepted missions or no finished
        // missions.
        ConfigNode state = data.has(stateKey) ? data.getNode(stateKey) : new ConfigNode();
        Text doneKey = new Text("myFinishMission");
        app.data.DataArray done = data.has(doneKey) ? data.getArray(doneKey) : new app.data.DataArray();
        // The mission and guide-rule lists are rebuilt from scratch; dialogList is not cleared.
        this.tasks.clear();
        this.activeTasks.clear();
        this.finishedTasks.clear();
        this.pendingTasks.clear();
        this.lockedTasks.clear();
        this.viewList.clear();
        this.guideTasks.clear();
        int count = this.missionRows.size();
        for (int i = 0; i < count; i++) {
            Mission mission = buildMission(this.missionRows.get(i));
            boolean finished = false;
            // Each finished id is compared as an integer with the mission id. The loop does not
            // stop at a match, so duplicate ids do no harm.
            for (int k = 0; k < done.size(); k++) {
                if (done.getText(k).toInt() == mission.level) {
                    finished = true;
                }
            }
            if (mission.level >= 60000 && mission.level < 61000) {
                // A guide mission (60001-60134): a guide rule whose sceneType is its id, Pre its
                // prerequisites, Cond its goals and its rewards the actions of its id. Unlocked
                // (collectDoneViews), its goals met, the world runs them (VillageView) and reports
                // it (MissionRewardAction); then it is among guideTasks, as TaskCompletedGoal reads.
                ActionFactory guide = new ActionFactory();
                guide.sceneType = mission.level;
                guide.pending = mission.tasks;
                guide.sprites = mission.conditions;
                guide.finished = ActionFactory.createAction(mission.level);
                if (finished) {
                    this.guideTasks.add(guide);
                } else {
                    this.lockedTasks.add(guide);
                }
                continue;
            }
            // Saved state is keyed by the id as text, so mission 1203 is looked up under "1203".
            Text id = Text.fromInt(mission.level);
            // The finished check comes before saved state, so a finished mission's leftover saved
            // entry is ignored.
            if (finished) {
                this.pendingTasks.add(mission);
                mission.triggerItems();
                // Every dungeon stage of a finished mission was cleared: all stay open.
                mission.applyToggles(true);
            } else if (state.has(id)) {
                ConfigNode saved = state.getNode(id);
                Text isViewKey = new Text("isView");
                // isView 0 marks the mission active, the same mapping unlockFeature writes.
                mission.active = saved.getInt(isViewKey) == 0;
                Text fileKey = new Text("mFile");
                Text file = saved.getText(fileKey);
                // An empty mFile leaves the goals as the seed parsed them.
                if (file.length() > 0) {
                    ConfigNode goals = new ConfigNode();
                    // Goals are matched by position through the keys c_0, c_1 and so on, so
                    // reordering a mission's Cond list in the seed would restore saved state into
                    // the wrong goals. A missing key leaves that goal untouched.
                    goals.parse(Text.fromUtf8(Encryptor.decrypt(Text.fromUtf8(Encryptor.decode(file)))));
                    int condCount = mission.conditions.size();
                    for (int j = 0; j < condCount; j++) {
                        Text goalKey = new Text("c_").appendInt(j);
                        if (goals.has(goalKey)) {
                            ((ConditionParser) mission.conditions.get(j)).readState(goals.getNode(goalKey));
                        }
                    }
                }
                // The dungeon stages up to the goal's restored step are open (as after a fight).
                mission.applyToggles(false);
                this.tasks.add(mission);
            } else {
                // Neither finished nor accepted: the mission waits here until describe offers it.
                this.activeTasks.add(mission);
            }
        }
        // Sorting happens once all rows are placed. collectDoneViews then unlocks guide rules
        // whose prerequisites already hold, so viewList is filled within the same call.
        dispatchAll(this.tasks);
        dispatchAll(this.pendingTasks);
        collectDoneViews();
    }

    /**
     * One mission of the seed: Id (its level), Name, NPC (progress: the portrait, 501 on), Title and
     * Summary (the dialogue scripts), Pre (the prerequisites), Cond (the goals) and Reward, each list
     * separated by ';'. Goals and prerequisites are in ConditionParser.fromText's form; a reward is
     * "name:amount" (Reward.parse), "enable:feature" (FeatureReward), "map:id" (TreasureMapReward)
     * or "talk:script" (TextReward). Feature and treasure map rewards are also kept in timers,
     * which triggerItems unlocks again.
     */
    public static Mission buildMission(ConfigNode row) {
        Mission mission = new Mission();
        mission.level = row.getInt(new Text("Id"));
        mission.name = row.getText(new Text("Name"));
        mission.progress = row.getInt(new Text("NPC"));
        mission.title = row.getText(new Text("Title"));
        mission.summary = row.getText(new Text("Summary"));
        // Empty pieces from the split are skipped, so an empty field or a trailing ';' adds no
        // entry; the same holds for Cond and Reward below.
        ObjectList pre = row.getText(new Text("Pre")).split(';');
        for (int i = 0; i < pre.size(); i++) {
            Text text = (Text) pre.get(i);
            if (text.length() > 0) {
                mission.tasks.add(ConditionParser.fromText(text));
            }
        }
        ObjectList goals = row.getText(new Text("Cond")).split(';');
        for (int i = 0; i < goals.size(); i++) {
            Text text = (Text) goals.get(i);
            if (text.length() > 0) {
                mission.conditions.add(ConditionParser.fromText(text));
            }
        }
        ObjectList rewards = row.getText(new Text("Reward")).split(';');
        for (int i = 0; i < rewards.size(); i++) {
            Text text = (Text) rewards.get(i);
            if (text.length() <= 0) {
                continue;
            }
            ObjectList parts = text.split(':');
            // Only the prefix is lowercased, so "ENABLE:x" and "Map:3" match as well. Text after a
            // second ':' is ignored, and an entry without ':' gets an empty arg.
            Text kind = ((Text) parts.get(0)).toLowerCase();
            Text arg = parts.size() > 1 ? (Text) parts.get(1) : new Text();
            Reward reward;
            if (kind.equalsText(new Text("enable"))) {
                reward = app.reward2.FeatureReward.fromText(arg);
            } else if (kind.equalsText(new Text("map"))) {
                reward = app.reward2.TreasureMapReward.fromText(arg);
            } else if (kind.equalsText(new Text("talk"))) {
                app.reward2.TextReward talk = new app.reward2.TextReward();
                talk.fromText(arg);
                reward = talk;
            } else {
                // Any other prefix passes the whole entry to Reward.parse, not just arg.
                reward = Reward.parse(text);
            }
            // A null result drops the entry without adding anything.
            if (reward != null) {
                mission.rewards.add(reward);
                if (reward.kind == 8 || reward.kind == 9) {
                    mission.timers.add(reward);
                }
            }
        }
        return mission;
    }

}
