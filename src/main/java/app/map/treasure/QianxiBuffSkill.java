/*
 * Rolls a random buff type and amount when constructed. When used, it queues a buff effect, stores
 * the rolled pair in a fresh RewardValue on config.rewards, and opens a MenuPanel with the text
 * from describeBuff. saveState writes nothing and loadState reads nothing, so the rolled pair
 * lives only on this instance and a new instance rolls again.
 */
package app.map.treasure;

import app.GameState;
import app.battle8.BattleActionHandler;
import app.battle8.effect.ReviveEffect;
import app.config.ConfigNode;
import app.dialog.MenuPanel;
import app.map.board.RewardValue;
import app.platform.Screen;
import app.platform.Text;

public final class QianxiBuffSkill extends Skill {
    /**
     * This is the index into describeBuff's labels; the constructor never leaves it at 0, 2 or 3.
     */
    public int buffType;
    /**
     * The amount paired with buffType. describeBuff shows it only for types whose description
     * carries a number.
     */
    public int buffValue;

    public QianxiBuffSkill() {
        type = 13;
        GameState state = GameState.getInstance();
        int buffType;
        boolean accepted;
        // roll again while the type is 0, 2 or 3
        do {
            buffType = state.random.nextInt(1, 18);
            switch (buffType) {
                case 0:
                case 2:
                case 3:
                    accepted = false;
                    break;
                default:
                    accepted = true;
                    break;
            }
        } while (!accepted);
        this.buffType = buffType;
        int rolledType = this.buffType;
        state = GameState.getInstance();
        // The amount depends on the bucket of the rolled type: type 1 gives 1, types 4 to 9 give
        // 2000, 3000 or 5000, type 10 gives 50, and types 11 to 17 give 100, 200 or 300.
        switch (rolledType) {
            case 0:
                this.buffValue = state.random.nextInt(5000, 10000);
                break;
            case 1:
                this.buffValue = 1;
                break;
            case 2:
                this.buffValue = state.random.nextInt(5000, 10000);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // nextInRange(1, 3) picks one of the three amounts; any other result falls to the
                // default, which sets 0.
                switch (state.random.nextInRange(1, 3)) {
                    case 1:
                        this.buffValue = 2000;
                        break;
                    case 2:
                        this.buffValue = 3000;
                        break;
                    case 3:
                        this.buffValue = 5000;
                        break;
                    default:
                        this.buffValue = 0;
                        break;
                }
                break;
            case 10:
                this.buffValue = 50;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                // This is the same pick on the smaller scale. A result outside 1 to 3 assigns
                // nothing, so buffValue keeps its default of 0.
                switch (state.random.nextInRange(1, 3)) {
                    case 1:
                        this.buffValue = 100;
                        break;
                    case 2:
                        this.buffValue = 200;
                        break;
                    case 3:
                        this.buffValue = 300;
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the text from a per-type label plus a suffix chosen by descType. Code 0 appends a
     * fixed word and drops the value, 1 appends a plus sign and the value, and 2 appends a fixed
     * phrase and the value. For example, type 10 with 50 gives the label followed by +50, while
     * type 5 with 3000 shows no number.
     */
    public static Text describeBuff(int buffType, int buffValue) {
        // A type not listed below keeps descType 0 and an empty label, so it produces only the
        // fixed word.
        int descType = 0;
        Text result = new Text();
        switch (buffType) {
            case 0:
                result.setValue("\u83b7\u5f97\u91d1\u5e01");
                break;
            case 1:
                descType = 1;
                result.setValue("\u9677\u9631\u65e0\u89c6");
                break;
            case 2:
                result.setValue("\u83b7\u5f97\u7ecf\u9a8c");
                break;
            case 3:
                result.setValue("\u751f\u547d\u503c\u4e0a\u9650");
                break;
            case 4:
                result.setValue("\u666e\u901a\u653b\u51fb");
                break;
            case 5:
                result.setValue("\u6cd5\u672f\u653b\u51fb");
                break;
            case 6:
                result.setValue("\u7edd\u6280\u653b\u51fb");
                break;
            case 7:
                result.setValue("\u666e\u901a\u9632\u5fa1");
                break;
            case 8:
                result.setValue("\u6cd5\u672f\u9632\u5fa1");
                break;
            case 9:
                result.setValue("\u7edd\u6280\u9632\u5fa1");
                break;
            case 10:
                descType = 1;
                result.setValue("\u6c14\u52bf");
                break;
            case 11:
                descType = 2;
                result.setValue("\u66b4\u51fb");
                break;
            case 12:
                descType = 2;
                result.setValue("\u95ea\u907f");
                break;
            case 13:
                descType = 2;
                result.setValue("\u683c\u6863");
                break;
            case 14:
                descType = 2;
                result.setValue("\u7834\u51fb");
                break;
            case 15:
                descType = 2;
                result.setValue("\u97e7\u6027");
                break;
            case 16:
                descType = 2;
                result.setValue("\u547d\u4e2d");
                break;
            case 17:
                descType = 2;
                result.setValue("\u5fc5\u6740");
                break;
        }
        switch (descType) {
            case 0:
                result = result.concat("\u63d0\u5347");
                break;
            case 1:
                result = result.concat("+").appendInt(buffValue);
                break;
            case 2:
                result = result.concat("\u7b49\u7ea7\u63d0\u5347").appendInt(buffValue);
                break;
        }
        return result;
    }

    @Override
    public final ConfigNode saveState() {
        return new ConfigNode();
    }

    @Override
    public final void loadState(ConfigNode state) {
    }

    @Override
    public final void setEnabled(boolean active) {
        // The shared cooldown rule applies: true sets 0 so isReady passes, and false sets 1.
        if (active) {
            cooldown = 0;
        } else {
            cooldown = 1;
        }
    }

    @Override
    public final boolean isReady() {
        return cooldown <= 0;
    }

    @Override
    public final boolean canUse() {
        return Skill.checkCondition(level);
    }

    @Override
    public final void use() {
        GameState state = GameState.getInstance();
        BattleActionHandler action = new BattleActionHandler();
        action.action = 10;
        ReviveEffect effect = new ReviveEffect();
        // The effect is placed at half of Screen.getCellCount and half of Screen.getTileSize.
        int spriteX = Screen.getCellCount() / 2;
        int spriteY = Screen.getTileSize() / 2;
        Text effectPath = new Text("tmeffect_qianxiBuffer");
        effect.init(action, state.serverLogic.getPak(effectPath, null), spriteX, spriteY, 43);
        Skill.sendMessage(effect);
        // A new RewardValue replaces whatever config.rewards held, so each use leaves only this
        // buff recorded there.
        config.rewards = new RewardValue();
        RewardValue rewardValue = this.config.rewards;
        int buffType = this.buffType;
        int buffValue = this.buffValue;
        rewardValue.rewardType = buffType;
        rewardValue.rewardAmount = buffValue;
        // The panel text is built from the same pair that was just stored in the reward.
        Text description = QianxiBuffSkill.describeBuff(this.buffType, this.buffValue);
        MenuPanel menuPanel = new MenuPanel();
        menuPanel.openAt(description, 1, null);
    }
}
