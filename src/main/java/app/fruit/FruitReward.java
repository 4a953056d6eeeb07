/*
 * Holds one fruit-board reward and turns it into display text. The reward has a fruitId, a numeric
 * type code set by FruitBoard.parseFruitConfig and an amount. describeReward picks a template by
 * rewardType and replaces state.tokenDollar0 in it with a value derived from amount.
 */
package app.fruit;

import app.platform.Text;

import app.GameState;
import app.base.BaseState;

public final class FruitReward extends BaseState {

    public int fruitId;
    /**
     * Codes 0 to 10 as assigned in FruitBoard.parseFruitConfig; describeReward has one case for
     * each code.
     */
    public int rewardType;
    public int amount;

    public FruitReward() {
    }

    /**
     * Returns an empty Text when rewardType matches no case. For every type except 9 the
     * substituted value is the amount in decimal, so amount 50 puts 50 into the template.
     */
    public final Text describeReward() {
        GameState state = GameState.getInstance();
        Text text = new Text();
        Text value;
        switch(this.rewardType) {
            case 0: 
                {
                    value = Text.fromInt(this.amount);
                    text.setValue("\u83b7\u5f97$0\u91d1\u5e01");
                    text = text.replaceAll(state.tokenDollar0, value);
                    break;
                }
            case 1:
                {
                    value = Text.fromInt(this.amount);
                    text.setValue("\u83b7\u5f97$0\u98df\u7269");
                    text = text.replaceAll(state.tokenDollar0, value);
                    break;
                }
            case 2:
                {
                    value = Text.fromInt(this.amount);
                    text.setValue("\u83b7\u5f97$0\u94bb\u77f3");
                    text = text.replaceAll(state.tokenDollar0, value);
                    break;
                }

            case 3:
                // reputation
            {
                value = Text.fromInt(this.amount);
                text.setValue("获得$0声望");
                text = text.replaceAll(state.tokenDollar0, value);
            }
            break;
        case 4:
            {
                value = Text.fromInt(this.amount);
                text.setValue("获得$0精灵球");
                text = text.replaceAll(state.tokenDollar0, value);
                break;
            }
        case 5:
            {
                value = Text.fromInt(this.amount);
                text.setValue("获得$0魔晶");
                text = text.replaceAll(state.tokenDollar0, value);
                break;
            }
        case 6:
            {
                value = Text.fromInt(this.amount);
                text.setValue("获得$0灵识");
                text = text.replaceAll(state.tokenDollar0, value);
                break;
            }
        case 7:
            {
                value = Text.fromInt(this.amount);
                text.setValue("获得$0黄钻");
                text = text.replaceAll(state.tokenDollar0, value);
                break;
            }
        case 8:
            {
                value = Text.fromInt(this.amount);
                text.setValue("获得$0枚彩虹蛋");
                text = text.replaceAll(state.tokenDollar0, value);
                break;
            }
        case 9:
            {
                // For type 9 amount is not a count: it is passed to npcNameData.getName and the
                // returned name is substituted instead.
                value = state.npcNameData.getName(this.amount);
                text.setValue("获得$0");
                text = text.replaceAll(state.tokenDollar0, value);
                break;
            }
        case 10:
            {
                value = Text.fromInt(this.amount);
                text.setValue("获得皇冠大奖：$0黄钻");
                text = text.replaceAll(state.tokenDollar0, value);
                break;
            }
        default:
            break;
        }

        return text;
    }

}
