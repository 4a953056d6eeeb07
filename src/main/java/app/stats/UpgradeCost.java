/*
 * Describes what an upgrade needs: a minimum level compared against player resource slot 7, and
 * item counts compared against vipGiftData. canUpgrade checks both requirements, and getCost
 * prices any shortfall using priceConfig's levelPrice and itemPrice. Both methods read the global
 * GameState at call time, so results change as the player's holdings change.
 */
package app.stats;

import app.GameState;
import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;

/** 升级/合成的成本描述:解析公式字符串后的内部形式.
 *
 * <p><b>字段:</b>
 * <ul>
 *   <li><code>minLevel</code> 所需最低等级.
 *   <li><code>costs</code> 材料"物品 id -> 数量"(Text -> Text).
 *</ul>
 */
public final class UpgradeCost extends BaseState {
    public int minLevel;
    public ObjectMap costs;

    /**构造:初始化空的 costs 表.*/
    public UpgradeCost() {
        costs = new ObjectMap();
    }

    /** 玩家等级不低于 minLevel 且每种材料的持有数都不少于需求数时为 true.*/
    public final boolean canUpgrade() {
        GameState state = GameState.getInstance();
        // Slot 7 of the player's resources is the value compared with minLevel.
        if (state.player.resources.getValue(7) < minLevel) return false;

        int keyCount = costs.size();
        ObjectList keys = costs.keys();
        for (int i = 0; i < keyCount; i++) {
            Text keyText = (Text) keys.get(i);
            Text need = (Text) costs.getEntry(keyText);
            int itemId = keyText.toInt();
            int held = state.vipGiftData.getCount(itemId);
            // The check stops at the first item that is short. An empty costs map passes once the
            // level check does.
            if (held < need.toInt()) return false;
        }
        return true;
    }

    /** 估算补足本条件的花费:等级差(为正时)乘 levelPrice,加上各材料缺口之和乘 itemPrice.*/
    public final int getCost() {
        GameState state = GameState.getInstance();
        int owned = state.player.resources.getValue(7);
        int minDeficit = minLevel - owned;
        // Example: minLevel 30 with 25 owned and levelPrice 10 gives 50; owning minLevel or more
        // gives 0.
        int levelCost = minDeficit > 0 ? minDeficit * state.priceConfig.levelPrice : 0;

        int keyCount = costs.size();
        ObjectList keys = costs.keys();
        int total = 0;
        for (int i = 0; i < keyCount; i++) {
            Text keyText = (Text) keys.get(i);
            Text need = (Text) costs.getEntry(keyText);
            int itemId = keyText.toInt();
            int held = state.vipGiftData.getCount(itemId);
            int diff = need.toInt() - held;
            // A surplus of one item does not offset another's shortage. Needing 101->2 and 102->3
            // while holding 5 and 1 gives total 2.
            if (diff > 0) total += diff;
        }
        // With itemPrice 20, that total of 2 costs 40, to which levelCost is added.
        return state.priceConfig.itemPrice * total + levelCost;
    }
}
