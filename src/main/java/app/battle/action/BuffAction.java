/*
 * Grid action for type 4 that rolls a random stat buff when it is constructed. On execute it plays
 * a buff animation, stores the buff as the map controller's pending reward and shows a message
 * describing it. The constructor draws effectType first and then an effectValue that depends on
 * that type. describeEffect turns the pair into display text, picking one of three suffix styles
 * by type.
 */
package app.battle.action;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import app.map.state.RewardByType;
import app.dialog.MenuPanel;
import game.battle.action.ActionHandler;
import app.effect3.TimedEffect;
import app.platform.Screen;

public final class BuffAction extends BaseAction {
    public int effectType;

    public int effectValue;

    public BuffAction() {
        gridType = 4;

        GameState engine = GameState.getInstance();
        int attempt;
        // Roll again while the type is gold, experience or max HP.
        do {
            attempt = engine.random.nextInt(1, 18);
        } while (switch (attempt) {
            default      -> false;
            case 0, 2, 3 -> true;
        });

        effectType = attempt;

        GameState client = GameState.getInstance();
        // Type 1 gives 1 and type 10 gives 50. Types 3 to 9 give 2000, 3000 or 5000, and types 11
        // to 17 give 100, 200 or 300, chosen by a draw from 1 to 3. Any other type gives 0. For
        // example, type 12 with a draw of 2 gives 200.
        effectValue = switch (effectType) {
            default -> 0;
            case 0 -> client.random.nextInt(5000, 10000);
            case 2 -> client.random.nextInt(5000, 10000);
            case 1 -> 1;
            case 10 -> 50;
            case 3, 4, 5, 6, 7, 8, 9 -> switch (client.random.nextInRange(1, 3)) {
                case 1 -> 2000;
                case 2 -> 3000;
                case 3 -> 5000;
                default -> 0;
            };
            case 11, 12, 13, 14, 15, 16, 17 -> switch (client.random.nextInRange(1, 3)) {
                case 1 -> 100;
                case 2 -> 200;
                case 3 -> 300;
                default -> 0;
            };
        };
    }

    /**
     * Sets the label for the type, then appends the suffix for its mode. A type outside 0 to 17
     * leaves the label empty and takes mode 0, so only the increase suffix is appended. Type 12
     * with value 200 yields its label, the level-increase text, then 200.
     */
    public static Text describeEffect(int effectType, int effectValue) {
        Text desc = new Text();

        // Mode 0 appends a plain increase, 1 the added value, 2 the added levels.
        int mode = switch (effectType) {
            default -> 0;
            case 0 -> {
                desc.setValue("获得金币");
                yield 0;
            }
            case 1 -> {
                desc.setValue("陷阱无视");
                yield 1;
            }
            case 2 -> {
                desc.setValue("获得经验");
                yield 0;
            }
            case 3 -> {
                desc.setValue("生命值上限");
                yield 0;
            }
            case 4 -> {
                desc.setValue("普通攻击");
                yield 0;
            }
            case 5 -> {
                desc.setValue("法术攻击");
                yield 0;
            }
            case 6 -> {
                desc.setValue("绝技攻击");
                yield 0;
            }
            case 7 -> {
                desc.setValue("普通防御");
                yield 0;
            }
            case 8 -> {
                desc.setValue("法术防御");
                yield 0;
            }
            case 9 -> {
                desc.setValue("绝技防御");
                yield 0;
            }
            case 10 -> {
                desc.setValue("气势");
                yield 1;
            }
            case 11 -> {
                desc.setValue("暴击");
                yield 2;
            }
            case 12 -> {
                desc.setValue("闪避");
                yield 2;
            }
            case 13 -> {
                desc.setValue("格档");
                yield 2;
            }
            case 14 -> {
                desc.setValue("破击");
                yield 2;
            }
            case 15 -> {
                desc.setValue("韧性");
                yield 2;
            }
            case 16 -> {
                desc.setValue("命中");
                yield 2;
            }
            case 17 -> {
                desc.setValue("必杀");
                yield 2;
            }
        };

        return switch (mode) {
            default -> desc;
            case 0 -> desc.concat("提升");
            case 1 -> desc.concat("+").appendInt(effectValue);
            case 2 -> desc.concat("等级提升").appendInt(effectValue);
        };
    }

    @Override
    public final ConfigNode createState() {
        return new ConfigNode();
    }

    @Override
    public final void applyState(ConfigNode node) {
    }

    /**
     * Stores 0 when enabled and 1 when disabled; isEnabled accepts any value at or below zero.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            state = 0;
        } else {
            state = 1;
        }
    }

    @Override
    public final boolean isEnabled() {
        return state <= 0;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final void execute() {
        GameState engine = GameState.getInstance();
        ActionHandler callback = new ActionHandler();
        callback.action = 10;

        TimedEffect effect = new TimedEffect();
        int centerX = Screen.getCellCount() / 2;
        int centerY = Screen.getTileSize() / 2;
        Text assetId = new Text("tmeffect_qianxiBuffer");
        // The animation uses the buff asset pak from serverLogic, centred at half the cell count
        // and half the tile size. It is queued on the treasure-map stage before the reward is
        // recorded.
        effect.start(callback, engine.serverLogic.getPak(assetId, null), centerX, centerY, 43);
        save(effect);

        // A new RewardByType replaces any earlier pending reward on the map controller. It carries
        // the type and value rolled in the constructor.
        game.pendingReward = new RewardByType();
        game.pendingReward.kind = effectType;
        game.pendingReward.amount = effectValue;

        // The message is built from the same type and value that were stored, so the text always
        // matches the pending reward.
        Text message = describeEffect(effectType, effectValue);
        new MenuPanel().openAt(message, 1, null);
    }

    @Override
    public final boolean isTerminal() {
        return false;
    }
}
