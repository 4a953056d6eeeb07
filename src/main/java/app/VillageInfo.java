package app;

import app.base.BaseState;
import app.platform.Text;

/**
 * The player's village as game.village VillageScene shows it: name is null until the player has
 * named it (VillageCallback sets it from the server's reply to the naming request).
 */
public final class VillageInfo extends BaseState {
    public Text name;
}
