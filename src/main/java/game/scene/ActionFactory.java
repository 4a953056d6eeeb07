/*
 * Holds an ActionFactory state's lists and builds action lists from numeric action ids.
 * createAction maps each known id to one or two new actions, configured with fixed object ids,
 * coordinates or modes. SceneTaskRunner later casts the entries of finished to Reward and grants
 * them one by one. setPaused forwards a flag to every sprite entry whose index is 50.
 */
package game.scene;

import app.GameState;
import app.base.BaseState;
import app.platform.ObjectList;
import app.quest.ConditionParser;
import app.battle.anim.ApproachNpcStarter;
import app.battle.anim.ClickStarter;
import app.battle.anim.CraftTask;
import app.battle.anim.FadeOutAction;
import app.battle.anim.FightStarter;
import app.battle.anim.FightStarter2;
import app.battle.anim.FishTask;
import app.battle.anim.IdleAction;
import app.battle.anim.IntroStarter;
import app.battle.anim.InteractStarter;
import app.battle.anim.InteractTask;
import app.battle.anim.MineTask;
import app.battle.anim.MoveStarter;
import app.battle.anim.ObjectStateStarter;
import app.battle.anim.ObjectMenuStarter;
import app.battle.anim.PairedGuideStarter;
import app.battle.anim.ResetCounterTask;
import app.battle.anim.ShowDialogAction;
import app.battle.anim.ShowMenuAction;
import app.battle.anim.SkillStarter;
import app.battle.anim.StartCheckStatTask;
import app.battle.anim.StartClickTask;
import app.battle.anim.StartInteractTask;
import app.battle.anim.StartUseItemTask;
import app.battle.anim.StartWalkTask;
import app.battle.anim.TeleportTask;
import app.battle.anim.WaitForItemAction;
import app.battle.anim.WaitTask;
import app.battle.anim.WalkStarter;
import e.ao.task.StepGoal;

public final class ActionFactory extends BaseState {
    public int actionCount;
    /**
     * Walked in order by SceneTaskRunner.runNext, which casts each entry to Reward and grants the
     * first one not done.
     */
    public ObjectList finished = null;
    public ObjectList pending = null;
    public int sceneType;
    /**
     * setPaused reads every entry as a ConditionParser, so anything stored here must be one.
     */
    public ObjectList sprites = null;

    /**
     * The constructor replaces the null initial values with empty lists, so size() calls on them
     * work right after construction.
     */
    public ActionFactory() {
        this.pending = new ObjectList();
        this.sprites = new ObjectList();
        this.finished = new ObjectList();
    }

    public final void setPaused(boolean flag) {
        int count = this.sprites.size();
        for (int i = 0; i < count; i++) {
            ConditionParser section = (ConditionParser) this.sprites.get(i);
            // Sections with index 50 are cast to StepGoal and given the same flag; other sections
            // are left alone.
            if (section.index == 50) {
                ((StepGoal) section).applyRewards(flag);
            }
        }
    }

    // Builds the list of actions for the given action id; unknown ids give an empty list.
    public static ObjectList createAction(int type) {
        // A new list with new action objects is built on every call, so two calls with the same id
        // share nothing.
        final ObjectList actions = new ObjectList();
        TeleportTask teleportAction;
        FishTask fishAction;
        InteractTask interactAction;
        StartWalkTask walkAction;
        ClickStarter clickAction;
        MoveStarter moveAction;
        switch (type) {
            case 60001:
                actions.add(new ShowMenuAction());
                break; 
            case 60003:
                // Ids 60003, 60004 and 60005 each give one action aimed at 3001: a TeleportTask
                // set with 3001, 12, 12, then an InteractTask, then a FishTask.
                teleportAction = new TeleportTask();
                teleportAction.setTile(3001, 12, 12);
                actions.add(teleportAction);
                break; 
            case 60004:
                interactAction = new InteractTask();
                interactAction.objectId = 3001;
                actions.add(interactAction);
                break; 
            case 60005:
                fishAction = new FishTask();
                fishAction.objectId = 3001;
                actions.add(fishAction);
                break;
            case 60006:
                // 60006 yields two actions in this order: a ClickStarter with level 3001, then a
                // MoveStarter aimed at the popMenu at 15,10; a runner walking the list grants the
                // click first.
                GameState gameState = GameState.getInstance();
                clickAction = new ClickStarter();
                clickAction.level = 3001;
                actions.add(clickAction);
                moveAction = new MoveStarter();
                moveAction.target = gameState.popMenu;
                moveAction.posX = 15;
                moveAction.posY = 10;
                actions.add(moveAction);
                break; 
            case 60007:
                // 60007 and 60008 both start with FightStarter2 and differ only in the
                // StartWalkTask options: true with 0 versus false with 2.
                actions.add(new FightStarter2());
                walkAction = new StartWalkTask();
                walkAction.setOptions(true, 0);
                actions.add(walkAction);
                break; 
            case 60008:
                actions.add(new FightStarter2());
                walkAction = new StartWalkTask();
                walkAction.setOptions(false, 2);
                actions.add(walkAction);
                break;
            case 60009:
                actions.add(new InteractStarter());
                break; 
            case 60010:
                // WalkStarter is configured per id: 60010 uses true with 0, 60022 false with 1,
                // and 60027 false with 5.
                WalkStarter walkStarter = new WalkStarter();
                walkStarter.configure(true, 0);
                actions.add(walkStarter);
                break; 
            case 60011:
                TeleportTask teleportAction2 = new TeleportTask();
                // The 2001 group runs from 60011 to 60015, one action per id: TeleportTask set
                // with 2001, 10, 13, then InteractTask, FishTask, StartInteractTask and MineTask.
                teleportAction2.setTile(2001, 10, 13);
                actions.add(teleportAction2);
                break; 
            case 60012:
                InteractTask interactAction2 = new InteractTask();
                interactAction2.objectId = 2001;
                actions.add(interactAction2);
                break; 
            case 60013:
                FishTask fishAction2 = new FishTask();
                fishAction2.objectId = 2001;
                actions.add(fishAction2);
                break; 
            case 60014:
                StartInteractTask stopInteractTask2 = new StartInteractTask();
                stopInteractTask2.objectId = 2001;
                actions.add(stopInteractTask2);
                break;
            case 60015:
                MineTask mineAction = new MineTask();
                mineAction.objectId = 2001;
                actions.add(mineAction);
                break; 
            case 60016:
                teleportAction = new TeleportTask();
                // The 4001 group runs from 60016 to 60021. It follows the teleport, interact and
                // fish pattern with 12, 9, and adds a PairedGuideStarter pairing 4001 with 8001
                // plus two object starters.
                teleportAction.setTile(4001, 12, 9);
                actions.add(teleportAction);
                break; 
            case 60017:
                interactAction = new InteractTask();
                interactAction.objectId = 4001;
                actions.add(interactAction);
                break; 
            case 60018:
                fishAction = new FishTask();
                fishAction.objectId = 4001;
                actions.add(fishAction);
                break; 
            case 60019:
                PairedGuideStarter positionAction = new PairedGuideStarter();
                positionAction.first = 4001;
                positionAction.second = 8001;
                actions.add(positionAction);
                break; 
            case 60020:
                ObjectStateStarter objectStarter = new ObjectStateStarter();
                objectStarter.objectId = 4001;
                actions.add(objectStarter);
                break; 
            case 60021:
                ObjectMenuStarter objectStarter2 = new ObjectMenuStarter();
                objectStarter2.objectId = 4001;
                actions.add(objectStarter2);
                break; 
            case 60022:
                WalkStarter walkStarter2 = new WalkStarter();
                walkStarter2.configure(false, 1);
                actions.add(walkStarter2);
                break; 
            case 60023:
                TeleportTask teleportAction3 = new TeleportTask();
                // The 2002 group, 60023 to 60026, mirrors the 2001 group with 11, 13 and has no
                // MineTask.
                teleportAction3.setTile(2002, 11, 13);
                actions.add(teleportAction3);
                break; 
            case 60024:
                InteractTask interactAction3 = new InteractTask();
                interactAction3.objectId = 2002;
                actions.add(interactAction3);
                break; 
            case 60025:
                FishTask fishAction3 = new FishTask();
                fishAction3.objectId = 2002;
                actions.add(fishAction3);
                break; 
            case 60026:
                StartInteractTask stopInteractTask3 = new StartInteractTask();
                stopInteractTask3.objectId = 2002;
                actions.add(stopInteractTask3);
                break;
            case 60027:
                WalkStarter walkStarter3 = new WalkStarter();
                walkStarter3.configure(false, 5);
                actions.add(walkStarter3);
                break; 
            case 60028:
                StartClickTask clickAction2 = new StartClickTask();
                clickAction2.x = 15;
                clickAction2.y = 15;
                actions.add(clickAction2);
                break;
            case 60030:
                actions.add(new ResetCounterTask());
                break; 
            case 60101:
                // ShowDialogAction's grant starts the AutoWalkAction guide.
                actions.add(new ShowDialogAction());
                break;
            case 60103:
                actions.add(new FightStarter());
                break;
            case 60105:
                actions.add(new IntroStarter());
                break;
            case 60106:
                StartUseItemTask startUseItemTask = new StartUseItemTask();
                startUseItemTask.slotBase = 0;
                startUseItemTask.targetIndex = 5;
                startUseItemTask.slotOffset = 1;
                actions.add(startUseItemTask);
                break; 
            case 60107:
                SkillStarter skillStarter = new SkillStarter();
                skillStarter.skillId = 0;
                actions.add(skillStarter);
                break;
            case 60108:
                // 60108, 60109 and 60110 differ only in itemMode 0, 1 and 2. WaitForItemAction
                // copies the mode into its NavigationTask and uses it to pick a starting preset.
                WaitForItemAction waitForItemAction = new WaitForItemAction();
                waitForItemAction.itemMode = 0;
                actions.add(waitForItemAction);
                break;
            case 60109:
                WaitForItemAction waitForItemAction2 = new WaitForItemAction();
                waitForItemAction2.itemMode = 1;
                actions.add(waitForItemAction2);
                break; 
            case 60110:
                WaitForItemAction waitForItemAction3 = new WaitForItemAction();
                waitForItemAction3.itemMode = 2;
                actions.add(waitForItemAction3);
                break; 
            case 60111:
                actions.add(new ApproachNpcStarter());
                break; 
            case 60118:
                CraftTask craftTask = new CraftTask();
                craftTask.targetId = 3001;
                actions.add(craftTask);
                break;
            case 60119:
                actions.add(new StartCheckStatTask());
                break;
            case 60127:
                // FadeOutAction has kind 0, one of the two kinds ObjectTaskRunner still grants
                // after a reward is claimed.
                actions.add(new FadeOutAction());
                break; 
            case 60133:
                actions.add(new WaitTask());
                break;
            case 60134:
                actions.add(new IdleAction());
                break;
            // Ids not listed above, such as 60002, 60029 or 60102, return the empty list.
            default:
                break;
        }
        return actions;
    }
}
