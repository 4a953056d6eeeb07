package screen.bonus;

import app.GameState;
import app.GoodsStore;
import app.dialog.MenuPanel;
import app.platform.Text;

/**
 * Opened by the village HUD's entry 19, lit while the goods store holds more than it can keep
 * (FeatureFlags.goodsEnabled): a panel with the stock against the capacity and the surplus.
 */
public final class BonusScreen {

    public final void open() {
        GameState game = GameState.getInstance();
        GoodsStore goods = game.goodsData;
        Text message = new Text("仓库货物：").appendInt(goods.stock).concat("/").appendInt(goods.capacity);
        int surplus = goods.stock - goods.capacity;
        if (surplus > 0) {
            message = message.concat("|超出容量：").appendInt(surplus);
        }
        new MenuPanel().openAt(message, 1, null);
    }
}
