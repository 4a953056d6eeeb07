package app.battle6;

import app.battle2.BattleUnit;
import app.platform.ObjectMap;

/**
 * Reward points for one tier, keyed by stage id as text. Both maps start empty, never null.
 */
public final class LootTable extends BattleUnit {
    public ObjectMap normalRewards /* <Text, PointPair> */ = null;
    public ObjectMap rareRewards /* <Text, PointPair> */ = null;

    public LootTable() {
        normalRewards = new ObjectMap();
        rareRewards = new ObjectMap();
    }
}
