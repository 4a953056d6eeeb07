package app;

import app.config.ConfigNode;
import app.platform.Text;

/**
 * The land plot on offer in the village HUD (entry 25): price is the gold it costs; the HUD
 * offers it only when the player's gold covers it. Seed "LandPrice" {Price}. Until loaded the
 * price is the largest int, so nothing is offered.
 */
public final class LandConfig {
    public int price = Integer.MAX_VALUE;

    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        Text key = new Text("Price");
        if (node.has(key)) {
            price = node.getInt(key);
        }
    }
}
