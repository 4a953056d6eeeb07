/*
 * Serves as the base of the treasure-map skills, holding their shared fields, default hooks that
 * subclasses override, and static helpers. Skill.create maps a numeric type to a concrete instance
 * and stamps its type and level. Subclasses queue effects through sendMessage, gate canUse on
 * level through checkCondition, and track readiness with the cooldown field, which addCooldown
 * raises.
 */
package app.map.treasure;

import app.GameState;
import app.base.BaseState;
import app.battle8.EditorScreen;
import app.config.ConfigNode;
import app.map.board.StageMap;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

// 宝藏技能基类
public class Skill extends BaseState {
    public int type;
    /**
     * Subclasses pass this to checkCondition as its condition code.
     */
    public int level;
    public int slot;
    public int index;
    public int rank;
    /**
     * When true, addCooldown leaves a cooldown of 0 or less unchanged.
     */
    public boolean exclusive;
    public int cooldown;
    public StageMap config;
    public app.sprite.Sprite effectHandler;
    public app.sprite.Sprite target;

    public Skill() {
        // The constructor captures the static current as the owning StageMap. Effect skills later
        // read config.layout.extraB from it, so a skill must be built while current refers to its
        // map.
        config = (StageMap) Skill.current;
        target = null;
        effectHandler = null;
    }

    public ConfigNode saveState() {
        return null;
    }

    public void loadState(ConfigNode state) {
    }

    public void setEnabled(boolean active) {
    }

    public boolean isReady() {
        return true;
    }

    public boolean canUse() {
        return false;
    }

    public void use() {
    }

    public static Skill create(int skillType, int skillLevel) {
        Skill skill = null;
        switch (skillType) {
            case 0 -> {
                skill = new NoOpTask();
            }
            case 1 -> {
                skill = new ExitTask();
            }
            case 2 -> {
                skill = new GridMoveTask();
            }
            case 3 -> {
                skill = new NoopSkill();
            }
            case 4 -> {
                skill = new ShieldEffectSkill();
            }
            case 5 -> {
                skill = new HealEffectSkill();
            }
            case 6 -> {
                skill = new YellowKeyTask();
            }
            case 7 -> {
                skill = new KeyRewardSkill();
            }
            case 8 -> {
                skill = new RedKeyTask();
            }
            case 9 -> {
                skill = new ComboSkill();
            }
            case 10 -> {
                skill = new AreaTask();
            }
            case 11 -> {
                skill = new AreaSkill();
            }
            case 12 -> {
                skill = new DialogueTask();
            }
            case 13 -> {
                skill = new QianxiBuffSkill();
            }
            case 14 -> {
                skill = new QianxiHpSkill();
            }
            case 15 -> {
                skill = new GridTeleportSkill();
            }
            case 16 -> {
                skill = new ItemRewardTaskB();
            }
            case 17 -> {
                skill = new ItemRewardTaskF();
            }
            case 18 -> {
                skill = new AuraEffectSkill();
            }
            case 19 -> {
                skill = new ItemRewardTaskC();
            }
            case 20 -> {
                skill = new ItemRewardTaskC();
            }
            case 21 -> {
                skill = new ItemRewardTaskD();
            }
            case 22 -> {
                skill = new ItemRewardTaskE();
            }
            case 23 -> {
                skill = new ItemRewardTaskG();
            }
            case 24 -> {
                skill = new TimedEffectSkill();
            }
            case 25 -> {
                skill = new ItemRewardTaskA();
            }
            case 26 -> {
                skill = new PowerEffectSkill();
            }
            case 27 -> {
                skill = new BattleSkill();
            }

        }
        // For each shown subclass, the constructor's type already equals its case number, so
        // overwriting it with skillType keeps the two in step.
        skill.type = skillType;
        skill.level = skillLevel;
        return skill;
    }

    static public void sendMessage(Actor event) {
        GameState state = GameState.getInstance();
        // Effects are not run here; they are added as pending actors to the EditorScreen found
        // under saveBase by subScreenMagicJower.
        EditorScreen actionQueue = (EditorScreen) Scene.findSprite(state.saveBase, state.subScreenMagicJower, false);
        Sprite.addPending(actionQueue, event);
    }

    /**
     * Returns true for code 0, and false for code 1 and for any code outside 0 to 3. Codes 2 and 3
     * are true only while gridLoader.checkCondition(609) is 0 or less; a result of 1 makes them
     * false.
     */
    static public boolean checkCondition(int conditionType) {
        boolean result = true;
        switch (conditionType) {
            case 0:
                break;
            case 1:
                result = false;
                break;
            case 2:
                GameState state = GameState.getInstance();
                if (state.magicSpaceData.gridLoader.checkCondition(609) > 0) {
                    result = false;
                }
                break;
            case 3:
                GameState state2 = GameState.getInstance();
                if (state2.magicSpaceData.gridLoader.checkCondition(609) > 0) {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    static public void addCooldown(Skill skill) {
        // A non-exclusive skill at 0 goes to 1, an exclusive one at 0 stays at 0, and an exclusive
        // one at 2 goes to 3.
        if (!skill.exclusive || skill.cooldown > 0) {
            skill.cooldown = skill.cooldown + 1;
        }
    }
}
