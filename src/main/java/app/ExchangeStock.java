package app;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.IntList;
import app.platform.Text;

/**
 * The carnival exchange's stock (HUD entry 8, behind FeatureFlags.stockEnabled): the item ids
 * still on offer. The HUD calls it low below two. load reads the "stock" array of ids (the manor
 * reply's "myStock").
 */
public final class ExchangeStock {
    public IntList items = new IntList();

    public final int count() {
        return items.size();
    }

    public final void load(ConfigNode node) {
        items = new IntList();
        if (node == null) {
            return;
        }
        Text key = new Text("stock");
        if (!node.has(key)) {
            return;
        }
        DataArray ids = node.getArray(key);
        for (int i = 0; i < ids.size(); i++) {
            items.add(ids.getText(i).toInt());
        }
    }
}
