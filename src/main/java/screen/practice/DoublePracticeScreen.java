package screen.practice;

import app.GameState;
import app.dialog.MenuPanel;
import app.platform.Text;

/**
 * Opened by the village HUD's entry 25, lit while no God of Wealth visit or idle-building window
 * is on and the player's gold covers GameState.landConfig.price: a panel with the price against
 * the gold held.
 */
public final class DoublePracticeScreen {

    public final void open() {
        GameState game = GameState.getInstance();
        int gold = game.getGold();
        int price = game.landConfig.price;
        Text message = new Text("所需金币：").appendInt(price).concat("|现有金币：").appendInt(gold);
        if (gold < price) {
            message = message.concat("|金币不足");
        }
        new MenuPanel().openAt(message, 1, null);
    }
}
