/*
 * Holds one mission's tasks, conditions, rewards and flags, and answers the quest flow's questions
 * about them. The constructor gives every list an empty ObjectList, so the loops below never meet
 * a null list on a fresh object. Conditions are read as ConditionParser and dispatched by their
 * index. describe checks all of them, hasPendingCondition checks a chosen subset, and
 * processConditions turns each unsatisfied one into a screen or dungeon jump. Rewards are read as
 * Reward, either to join their descriptions or, from timers, to unlock features by kind.
 */
package app.quest;

import app.GameState;
import app.action.VillageScene;
import app.battle3.BattleScreen;
import app.battle6.SpiritUpgrade;
import app.city.ManorScene;
import app.gem.ui.GemScreen;
import app.base.BaseState;
import app.pet.Pet;
import app.pet.PetHolder;
import app.pet.scene.PetSlot;
import app.pet.scene.PetSlotComparator;
import app.pet2.PetScene;
import app.pet5.PetScreen;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Text;
import nickname.NicknameWindow;
import app.ordered.ListSorter;
import app.reward2.FeatureReward;
import app.reward2.TreasureMapReward;
import e.ao.task.BuildingLevelGoal;
import e.ao.task.CollectTask;
import e.ao.task.KillTask;
import e.ao.task.StepGoal;
import game.logic.buff.BuffRules;
import game.role.EnemyStats;
import game.stage.DungeonStage;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;
import app.object.MapObject;

public final class Mission extends BaseState {
    public GameState game;
    public boolean active;
    /**
     * level is the sort key of MissionIndexComparator and is sent as mid when MissionStepAction
     * reports the mission.
     */
    public int level;
    public Text name;
    /**
     * tasks only feed descriptions into buildText; conditions drive every check and navigation
     * step.
     */
    public ObjectList tasks;
    /**
     * Holds Reward entries that triggerItems unlocks by kind.
     */
    public ObjectList timers;
    public ObjectList conditions;
    public boolean rewardClaimed;
    /**
     * Joined by unlockFeature and bundled into the finishMission report.
     */
    public ObjectList rewards;
    public boolean completed;
    public int progress;
    public Text title;
    public Text summary;

    public Mission() {
        this.game = (GameState) current;
        this.tasks = null;
        this.timers = null;
        this.conditions = null;
        this.rewards = null;
        // game is first read from the shared current value and then replaced by the GameState
        // singleton; the singleton is what the object keeps.
        this.game = GameState.getInstance();
        // A new mission is active, while completed and rewardClaimed start false by Java default.
        this.active = true;
        this.tasks = new ObjectList();
        this.name = new Text();
        this.timers = new ObjectList();
        this.conditions = new ObjectList();
        this.rewards = new ObjectList();
    }

    /**
     * Returns true only when every condition reports satisfied, stopping at the first that does
     * not; an empty condition list gives true.
     */
    public final boolean describe() {
        int l = this.conditions.size();

        for(int k = 0; k < l; ++k) {
            ConditionParser entry = (ConditionParser) this.conditions.get(k);
            if (!entry.isSatisfied()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Joins reward descriptions with "|", skipping entries whose describe returns null, as the
     * base Reward's does. The bar goes in only once text exists, so descriptions "A", null, "B"
     * give "A|B" with no leading bar, and no described reward gives an empty Text.
     */
    public final Text unlockFeature() {
        Text separator = new Text("|");
        Text entryToText = new Text();
        int l = this.rewards.size();

        for(int str = 0; str < l; ++str) {
            Reward entry = (Reward) this.rewards.get(str);
            Text str2 = entry.describe();
            if (str2 != null) {
                entryToText = entryToText.length() > 0 ? entryToText.concatText(separator) : entryToText;
                entryToText = entryToText.concatText(str2);
            }
        }

        return entryToText;
    }

    /**
     * Builds the display line: optional task texts, then the name with user tokens replaced by the
     * player's name, then each condition text after a "|". With tasks "T1", "T2", name "N" and
     * condition "C", true gives "T1|T2|N|C" and false gives "N|C"; null descriptions are left out.
     */
    public final Text buildText(boolean withTasks) {
        Text separator = new Text("|");
        Text result;
        if (withTasks) {
            // 先拼任务描述(各自以分隔符结尾), 再接名称和条件
            Text taskText = new Text();
            int taskCount = this.tasks.size();
            for(int k = 0; k < taskCount; ++k) {
                ConditionParser entry = (ConditionParser) this.tasks.get(k);
                Text str = entry.getDescription();
                // Each task text carries its own trailing bar, which separates the last task from
                // the name.
                taskText = str != null ? taskText.concatText(str).concatText(separator) : taskText;
            }

            result = taskText.concatText(this.game.replaceUserTokens(this.name, true, this.game.player.name));
            int l = this.conditions.size();
            for(int k = 0; k < l; ++k) {
                ConditionParser entry = (ConditionParser) this.conditions.get(k);
                Text str = entry.getDescription();
                result = str != null ? result.concatText(separator).concatText(str) : result;
            }
            return result;
        }

        result = this.game.replaceUserTokens(this.name, true, this.game.player.name);
        int l = this.conditions.size();
        for(int k = 0; k < l; ++k) {
            ConditionParser cond = (ConditionParser) this.conditions.get(k);
            Text desc = cond.getDescription();
            result = desc != null ? result.concatText(separator).concatText(desc) : result;
        }

        return result;
    }

    /**
     * Walks timers, not rewards, and calls unlockFeature on kind 8 and kind 9 entries; the casts
     * rely on the kind matching the subclass, and other kinds are ignored.
     */
    public final void triggerItems() {
        int l = this.timers.size();

        for(int k = 0; k < l; ++k) {
            Reward entry = (Reward) this.timers.get(k);
            if (entry.kind == 8) {
                FeatureReward unlockfeatureReward = (FeatureReward) entry;
                unlockfeatureReward.unlockFeature();
            } else if (entry.kind == 9) {
                TreasureMapReward unlockTreasureMapReward = (TreasureMapReward) entry;
                unlockTreasureMapReward.unlockFeature();
            }
        }

    }

    /**
     * Passes the flag to every condition with index 50, read as a StepGoal; MissionStepAction
     * calls this with false once the mission is completed.
     */
    public final void applyToggles(boolean apply) {
        int l = this.conditions.size();

        for(int k = 0; k < l; ++k) {
            ConditionParser entry = (ConditionParser) this.conditions.get(k);
            if (entry.index == 50) {
                StepGoal goal = (StepGoal) entry;
                goal.applyRewards(apply);
            }
        }

    }

    /**
     * Returns true at the first listed condition that is unsatisfied. Indices outside the switch
     * never count, so a mission whose only open conditions are unlisted gives false.
     * MissionStepAction uses the result to show or hide a node in the reward view.
     */
    public final boolean hasPendingCondition() {
        int l = this.conditions.size();

        for(int k = 0; k < l; ++k) {
            ConditionParser entry = (ConditionParser) this.conditions.get(k);
            // Dungeon (50, 110, 160), battle (65), gem (90, 100) and pet upgrade (183, 186)
            // conditions count only when the matching features flag is set.
            // The flags: feature5 (darkportal), feature7 (formation), feature10 (gemhunt) and
            // feature3 (gift).
            switch(entry.index) {
                case 40:
                    if (!entry.isSatisfied()) {
                        return true;
                    }
                    break;
                case 50:
                case 110:
                case 160:
                    if (this.game.features.feature5 && !entry.isSatisfied()) {
                        return true;
                    }
                    break;
                case 65:
                    if (this.game.features.feature7 && !entry.isSatisfied()) {
                        return true;
                    }
                    break;
                case 90:
                case 100:
                    if (this.game.features.feature10 && !entry.isSatisfied()) {
                        return true;
                    }
                    break;
                case 170:
                case 180:
                    if (!entry.isSatisfied()) {
                        return true;
                    }
                    break;
                case 183:
                case 186:
                    if (this.game.features.feature3 && !entry.isSatisfied()) {
                        return true;
                    }
                    break;
                case 200:
                    if (!entry.isSatisfied()) {
                        return true;
                    }
                    break;
                case 215:
                    if (!entry.isSatisfied()) {
                        return true;
                    }
                    break;
                case 400:
                    if (!entry.isSatisfied()) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Turns every unsatisfied condition, in list order, into a navigation step chosen by its
     * index. It does not stop after the first, so several open conditions can each start their own
     * screen, scene or dungeon run. Satisfied conditions and unlisted indices do nothing.
     */
    public final void processConditions() {
        int l = this.conditions.size();

        for(int k = 0; k < l; ++k) {
            ConditionParser cond = (ConditionParser) this.conditions.get(k);
            if (!cond.isSatisfied()) {
                switch(cond.index) {
                    // Building goal: when the farm sub-screen and the menu view are both found, it
                    // either centers the map on a building or opens the build screen; otherwise it
                    // calls createScene with 4.
                    case 40: {
                        BuildingLevelGoal goal = (BuildingLevelGoal) cond;
                        if (Scene.findSprite(goal.client.saveBase, goal.client.farmSubScreen, true) != null) {
                            Sprite sprite = Scene.findSprite(goal.client.saveBase, goal.client.menuView, true);
                            if (sprite != null) {
                                ObjectList list = new ObjectList();
                                int objectCount = goal.client.farmNpcs.objects.size();
                                for(int j = 0; j < objectCount; ++j) {
                                    MapObject n = (MapObject) goal.client.farmNpcs.objects.get(j);
                                    // A negative buildingId gathers every farm object; otherwise
                                    // only objects whose config index equals it.
                                    if (goal.buildingId < 0) {
                                        list.add(n);
                                    } else if (n.config.index == goal.buildingId) {
                                        list.add(n);
                                    }
                                }

                                int found = list.size();
                                // With target 2 and three matches, the map centers on the first
                                // match whose stage is below goal.level, and nothing moves if none
                                // is below it; with fewer matches than target, the build screen
                                // opens for buildingId.
                                if (found >= goal.target) {
                                    // 定位到第一个等级不足的建筑
                                    for(int j = 0; j < found; ++j) {
                                        MapObject node = (MapObject) list.get(j);
                                        if (node.getStage() < goal.level) {
                                            ((ManorScene) Scene.findSprite(goal.client.saveBase, goal.client.farmWorldView, true)).centerOn(node.x, node.y);
                                            break;
                                        }
                                    }
                                    break;
                                }

                                ((VillageScene) sprite).openBuildScreen(goal.buildingId);
                                break;
                            }

                            // Reached when the menu view is not found.
                            goal.client.saveBase.createScene(4, 1, false);
                            break;
                        }

                        // Reached when the farm sub-screen is not found.
                        goal.client.saveBase.createScene(4, 1, false);
                        break;
                    }
                    // Step goal: starts the dungeon at the goal's current step, with -1 as the
                    // second argument.
                    case 50: {
                        StepGoal nd = (StepGoal) cond;
                        int st = nd.currentStep();
                        this.game.dungeonData.start(st, -1);
                        break;
                    }
                    case 65:
                        (new BattleScreen()).enter();
                        break;
                    case 90:
                    case 100:
                        (new GemScreen()).enterHero((app.pet.Pet) null);
                        break;
                    // Collect task: starts the dungeon with the collectable's id, also with -1.
                    case 110: {
                        CollectTask collectTask = (CollectTask) cond;
                        int itemId = collectTask.collectableId();
                        this.game.dungeonData.start(itemId, -1);
                        break;
                    }
                    // Kill task: looks up the stage for kind2 and gathers, as ints parsed from the
                    // enemy keys, the ids of enemies whose type id equals subKind.
                    case 160: {
                        KillTask killTask = (KillTask) cond;
                        SpiritUpgrade upgrade = this.game.dungeonData;
                        int levelId = killTask.kind2;
                        int enemyKind = killTask.subKind;
                        DungeonStage stage = (DungeonStage) BuffRules.lookup(upgrade.game.dungeonEnemies.table, levelId);
                        ObjectList enemyKeys = stage.enemies.keys();
                        int keyCount = enemyKeys.size();
                        IntList enemyIds = new IntList();

                        for(int i = 0; i < keyCount; ++i) {
                            Text key = (Text) enemyKeys.get(i);
                            EnemyStats stats = (EnemyStats) stage.enemies.getEntry(key);
                            if (stats.mTypeId == enemyKind) {
                                enemyIds.add(key.toInt());
                            }
                        }

                        // 统计关卡槽位中属于该类敌人的数量
                        int totalCount = stage.enemySlots.values.size();
                        // matches counts slots, so one enemy id placed in three slots adds three.
                        int matches = 0;
                        for(int i = 0; i < totalCount; ++i) {
                            int slotEnemy = stage.enemySlots.get(i);
                            int idCount = enemyIds.size();
                            for(int m = 0; m < idCount; ++m) {
                                if (slotEnemy == enemyIds.get(m)) {
                                    ++matches;
                                }
                            }
                        }

                        if (matches > 0) {
                            // The kills still needed are spread over the matching slots and
                            // rounded up: target 10, count 3 and 3 matches give (7 + 2) / 3 = 3
                            // per slot. With no match, no run starts.
                            int perSlot = (killTask.target - killTask.count + matches - 1) / matches;
                            this.game.dungeonData.start(killTask.kind2, perSlot);
                        }
                        break;
                    }
                    // Pet upgrade: wraps each bag pet in a PetSlot with its cooldown cleared and
                    // state 0, sorts the slots with PetSlotComparator and opens the pet scene on
                    // the first. With an empty bag it calls popPak and opens nothing.
                    case 170: {
                        PetScene scene2 = new PetScene();
                        ObjectList pets = this.game.pets.bag.bagPets.items;
                        int size = pets.size();
                        ObjectList petUpgradeLevelList = new ObjectList();
                        // setSize before setAt keeps each slot at its pet's bag position until the
                        // sort.
                        petUpgradeLevelList.setSize(size);

                        for(int i = 0; i < size; ++i) {
                            PetSlot upgradeLevel = new PetSlot();
                            upgradeLevel.pet = (Pet) pets.get(i);
                            upgradeLevel.pet.clearCooldown();
                            upgradeLevel.state = 0;
                            petUpgradeLevelList.setAt(i, upgradeLevel);
                        }

                        if (size == 0) {
                            this.game.serverLogic.popPak();
                            break;
                        }
                        ListSorter.sort(petUpgradeLevelList, new PetSlotComparator(), false);
                        scene2.open(((PetHolder) petUpgradeLevelList.get(0)).pet, petUpgradeLevelList, null);
                        break;
                    }
                    // Indices 180 and 200 both call createScene with 5, and 400 calls it with 6.
                    case 180:
                        this.game.saveBase.createScene(5, 1, false);
                        break;
                    case 183:
                    case 186:
                        (new PetScreen()).enter((Pet) null);
                        break;
                    case 200:
                        this.game.saveBase.createScene(5, 1, false);
                        break;
                    case 215:
                        (new NicknameWindow()).setup((FinishHandler) null);
                        break;
                    case 400:
                        this.game.saveBase.createScene(6, 1, false);
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
