/*
 * Holds one sweep round's rewards, filled by roll from a stage Reward. Fixed amounts are copied,
 * diamonds come from one chance roll, and each item drop rolls separately into a map from item id
 * text to amount text.
 */
package app.battle6;

import app.platform.IndexSearcher;

import app.GameState;
import app.platform.Text;

import game.stage.DropItem;
import game.stage.Reward;
import app.base.BaseState;
import app.platform.ObjectMap;

public final class RoomLoot extends BaseState {
    public int gold;
    public int points;
    public int exp;
    public int diamonds;
    public int crystals;
    public int expBonus;
    public ObjectMap items = null;

    public RoomLoot() {
        this.items = new ObjectMap();
    }

    public final void roll(Reward config) {
        // roll starts a fresh item map on each call and leaves expBonus untouched, so a caller
        // adds that afterwards.
        this.items = new ObjectMap();
        this.gold = config.money;
        this.points = config.reputation;
        this.exp = config.exp;
        this.crystals = config.yueLi;
        IndexSearcher random = GameState.getInstance().random;
        this.diamonds = 0;
        // Diamonds are either 5 or 0. With diamondRate 30, a draw of 29 gives 5 and a draw of 30
        // gives 0.
        if (random.nextInt(0, 100) < config.diamondRate) {
            this.diamonds = 5;
        }
        if (config.drops != null) {
            int dropCount = config.drops.size();
            for (int i = 0; i < dropCount; i++) {
                DropItem drop = (DropItem) config.drops.get(i);
                // each item drops on its own chance with a random amount
                if (random.nextInt(0, 100) < drop.dropRate) {
                    Text itemId = Text.fromInt(drop.itemId);
                    Text amount = Text.fromInt(random.nextInRange(drop.minCount, drop.maxCount));
                    this.items.putEntry(itemId, amount);
                }
            }
        }
    }
}
