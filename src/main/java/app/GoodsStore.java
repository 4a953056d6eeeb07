package app;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

/**
 * The goods store as the village HUD checks it (an overflow warning once stock passes capacity);
 * read from the manor reply's "myGoods" ({"stock", "capacity"}).
 */
public final class GoodsStore extends BaseState {
    public int stock;
    public int capacity;

    public final void load(ConfigNode node) {
        if (node == null) {
            return;
        }
        stock = node.getInt(new Text("stock"));
        capacity = node.getInt(new Text("capacity"));
    }
}
