package screen.overview;

import app.GameState;
import app.dialog.MenuPanel;
import app.platform.Text;

/**
 * The overview the village HUD opens (entry 30, FeatureFlags.tutorialEnabled): a panel with the
 * player's level, experience towards the next level, gold, diamonds and pets.
 */
public final class OverviewScreen {

    public final void open() {
        GameState game = GameState.getInstance();
        int level = game.getLevel();
        int exp = game.player.resources.getValue(1);
        Text message = new Text("等级：").appendInt(level).concat("|经验：").appendInt(exp);
        if (game.levelExp != null && level < game.levelExp.size()) {
            message = message.concat("/").appendInt(game.levelExp.get(level));
        }
        message = message.concat("|金币：").appendInt(game.getGold())
                .concat("|钻石：").appendInt(game.getDiamonds())
                .concat("|宠物：").appendInt(game.pets.bag.getPetCount());
        new MenuPanel().openAt(message, 1, null);
    }
}
