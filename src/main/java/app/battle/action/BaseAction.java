/*
 * Base class for treasure-map grid actions. create maps a grid type to its concrete action,
 * readFrom fills the shared fields from a config node and then hands the node to the subclass, and
 * save queues an effect actor on the treasure-map stage screen. Subclasses override the hooks for
 * state, enablement, execution and whether the action is terminal. The defaults here do nothing,
 * report enabled, report non-blocking and report non-terminal.
 */
package app.battle.action;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import app.map.state.MapController2;
import app.base.BaseState;
import game.battle.action.StageScreen;
import app.sprite.Sprite;
import sprite.Actor;
import sprite.Scene;

public class BaseAction extends BaseState {
    public int gridType;

    public int roadType;

    public int tier;

    public int extra;

    /**
     * Subclasses that keep enablement here store 0 for enabled and 1 for disabled.
     */
    public int state;

    public int rewardId;

    /**
     * Taken from the inherited current value when the action is constructed. A later change of
     * current does not update this field.
     */
    public MapController2 game = (MapController2) current;

    public Sprite listener = null;

    public Sprite pendingData = null;

    // Builds the action that belongs to the given grid type.
    public static BaseAction create(int gridType, int roadType) {
        BaseAction action = null;

        switch (gridType) {
        case 0:
            action = new EmptyAction();
            break;
        case 1:
            action = new ReturnToStartAction();
            break;
        case 2:
            action = new SkipAction();
            break;
        case 3:
            action = new WaitAction();
            break;
        case 4:
            action = new BuffAction();
            break;
        case 5:
            action = new AutoCastAction();
            break;
        case 6:
            action = new HpRecoverAction();
            break;
        case 7:
            action = new XianjingAction();
            break;
        case 8:
            action = new TeleportAction();
            break;
        case 9:
            action = new SpiritAction();
            break;
        case 10:
            action = new IceEffectAction();
            break;
        case 11:
            action = new EquipAction();
            break;
        case 12:
            action = new DodgeAction();
            break;
        case 13:
            action = new DodgeAction();
            break;
        case 14:
            action = new BreakAction();
            break;
        case 15:
            action = new FireEffectAction();
            break;
        case 16:
            action = new HealEffectAction();
            break;
        case 17:
            action = new BurstEffectAction();
            break;
        case 18:
            action = new MagicAction();
            break;
        case 19:
            action = new StrengthAction();
            break;
        case 20:
            action = new ShieldAction();
            break;
        case 21:
            action = new TrapAction();
            break;
        case 22:
            action = new AgilityAction();
            break;
        case 23:
            action = new LightningEffectAction();
            break;
        case 24:
            action = new BattleAction();
            break;
        case 25:
            action = new ToggleFlagAction();
            break;
        case 26:
            action = new WindEffectAction();
            break;
        case 27:
            action = new MoveToGridAction();
            break;
        }
        // Overwrites the type the constructor set, so grid type 13 yields a DodgeAction whose
        // gridType is 13 rather than 12. A type outside 0 to 27 leaves action null, and this
        // assignment then throws NullPointerException.
        action.gridType = gridType;
        action.roadType = roadType;

        return action;
    }

    /**
     * Reuses one Text key by resetting its value for each field, and reads the key spelled
     * rewardID into rewardId. applyState runs last, so a subclass sees the base fields already
     * filled when it reads its own keys.
     */
    public static void readFrom(BaseAction instance, ConfigNode node) {
        Text key = new Text();

        key.setValue("gridType");
        instance.gridType = node.getInt(key);
        key.setValue("roadType");
        instance.roadType = node.getInt(key);
        key.setValue("rewardID");
        instance.rewardId = node.getInt(key);
        instance.applyState(node);
    }

    /**
     * Finds the treasure-map stage screen under the save base and adds the actor to it as pending.
     * Every effect started by the actions here goes through this call.
     */
    public static void save(Actor instance) {
        GameState engine = GameState.getInstance();
        Scene.addPending((StageScreen) Scene.findSprite(engine.saveBase, engine.subScreenTreasureMap, false), instance);
    }

    /**
     * Default returns null; the subclasses here override it to return a new empty ConfigNode.
     */
    public ConfigNode createState() {
        return null;
    }

    public void applyState(ConfigNode node) {
    }

    public void setEnabled(boolean enabled) {
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isBlocking() {
        return false;
    }

    public void execute() {
    }

    /**
     * Default is non-terminal. BattleAction and ReturnToStartAction return true, and SkipAction
     * returns true only while it is not blocked.
     */
    public boolean isTerminal() {
        return false;
    }
}
