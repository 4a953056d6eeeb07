/*
 * Wraps a one-element KeyedIntArray whose slot 0 holds a count, read and written through getValue
 * and setValue. It also offers a static lookup of item entries in the global state's vipGiftData
 * table.
 */
package app.stats;

import app.GameState;
import app.base.BaseState;
import app.platform.KeyedIntArray;
import app.platform.Text;

/** 计数器容器:持有一个长度为 1 的 KeyedIntArray,计数存于槽 0.*/
public final class CounterHolder extends BaseState {
    public KeyedIntArray counter;
    public int slot;

    /**构造器:创建长度为 1 的计数数组.*/
    public CounterHolder() {
        counter = new KeyedIntArray();
        // Size 1 is required because getValue and setValue both address index 0.
        counter.setSize(1);
    }

    /** 按物品 id 从背包物品表中取条目.
     *
     * @param itemId 物品 id
     * @return 对应的物品条目.*/
    public static ItemEntry findItem(int itemId) {
        GameState state = GameState.getInstance();
        Text key = Text.fromInt(itemId);
        // The key is the text form of itemId, and the stored value is cast to ItemEntry.
        return (ItemEntry) state.vipGiftData.items.getByKey(key);
    }

    /** 读计数(count).*/
    public final int getValue() {
        return counter.getValue(0);
    }

    /** 写计数.*/
    public final void setValue(int v) {
        counter.setValue(0, v);
    }
}
