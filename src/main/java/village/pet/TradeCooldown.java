package village.pet;

import app.GameState;
import app.base.BaseState;

/**
 * The pet shop's adoption cooldown (job 52, GameState.petTradeCooldown): after a pet is bought
 * (tradepet/buyPet 1096) the next adoption waits baseTime seconds; clearing the cooldown
 * (tradepet/clearcd 1108) moves time back so that none is left.
 */
public final class TradeCooldown extends BaseState {
    /** Server seconds of the last adoption (0 before any). */
    public int time;
    /** Length of the cooldown in seconds. */
    public int baseTime;

    /** Seconds left until the next adoption; zero or negative once it is open. */
    public final int elapsed() {
        return this.time + this.baseTime - GameState.getInstance().mapHolder2.currentTime();
    }

    /**
     * Loads the pet shop seed "PetTrade": CdTime (the wait between adoptions, baseTime), and the
     * gold price of a pet as a line of its reputation price (PriceSlope, PriceBase: gold = price
     * x slope + base, GameState.bookData.formula).
     */
    public final void load(app.config.ConfigNode node, app.upgrade.LinearFormula price) {
        this.baseTime = node.getInt(new app.platform.Text("CdTime"));
        price.slope = node.getInt(new app.platform.Text("PriceSlope"));
        price.intercept = node.getInt(new app.platform.Text("PriceBase"));
    }
}
