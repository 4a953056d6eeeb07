/*
 * Holds one gift formula's id, color and a map of UpgradeCost objects, one per recipe type.
 * parseFormula turns a ';'-separated recipe string into an UpgradeCost and stores it under the
 * integer that Equipment.parseType derives from the recipe key.
 */
package app.stats;

import app.base.BaseState;
import game.logic.buff.BuffRules;
import app.config.ConfigNode;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import game.role.Equipment;

/** 单个礼品的合成公式:公式 id + color + 按配方类型存放的 UpgradeCost.*/
public final class GiftFormula extends BaseState {
    public Text formulaId;
    public int color;
    public ObjectMap entries;

    /**构造器:初始化空的 entries 表.*/
    public GiftFormula() {
        entries = new ObjectMap();
    }

    /** 解析 key 对应的公式字符串并放入 entries.
     *
     * <p>字符串以 ';' 分段:段「a|b」表示需要 b 件 a;只有一项的段为 minLevel.
     * 存放的键由 key 经 Equipment.parseType 换算.
     */
    public final void parseFormula(Text key, ConfigNode node) {
        new Text();
        Text formulaStr = node.getText(key);
        UpgradeCost cost = new UpgradeCost();

        // Example "5;101|2;102|3": segment 5 sets minLevel to 5, and the others put 101->2 and
        // 102->3 into costs. If several single-item segments appear, the last one wins.
        ObjectList items = formulaStr.split(';');
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Text item = (Text) items.get(i);
            ObjectList pair = item.split('|');
            if (pair.size() == 1) {
                cost.minLevel = ((Text) pair.get(0)).toInt();
            } else {
                Text needKey = (Text) pair.get(0);
                Text needCount = (Text) pair.get(1);
                // Both the id and the count stay as Text; UpgradeCost converts them with toInt
                // when checking or pricing.
                cost.costs.putEntry(needKey, needCount);
            }
        }

        int formulaId = Equipment.parseType(key);
        BuffRules.putByInt(entries, formulaId, cost);
    }
}
