package app.battle6;

import app.battle2.BattleUnit;
import app.platform.ObjectMap;

/**
 * Reward points for one tier, keyed by stage id as text. Both maps start empty, never null.
 */
public final class LootTable extends BattleUnit {
    public ObjectMap normalRewards /* <Text, PointPair> */ = null;
    public ObjectMap rareRewards /* <Text, PointPair> */ = null;
    /** The chapter these stages belong to: the stage id / 100, as the table's key in SpiritUpgrade.extras. */
    public int key;

    public LootTable() {
        normalRewards = new ObjectMap();
        rareRewards = new ObjectMap();
    }
}
