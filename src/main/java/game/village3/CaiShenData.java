package game.village3;

import app.base.BaseState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * The God of Wealth event (job 59, game.village3.MainScene): how many draws the player has
 * taken today (used) out of max, how long the god stays (base seconds from the player's start
 * of the event), the diamond price of each draw in turn (costs, cycled by used % 4) and the
 * draw history the server sends with caishen/getHistory (records, FbRecord entries, filled by
 * app.village12.CaiShenHandler).
 */
public final class CaiShenData extends BaseState {
    public int used;
    public int max;
    public int base;
    public IntList costs;
    public ObjectList records;

    public CaiShenData() {
        this.costs = new IntList();
        this.records = new ObjectList();
    }

    /**
     * Reads the "CaiShen" config: "num" draws a day, "time" seconds the god stays, and the
     * "FBPrice" array of per-draw prices ({"FBPrice": n} entries, in draw order). A null config
     * changes nothing.
     */
    public final void loadConfig(ConfigNode config) {
        if (config == null) {
            return;
        }
        Text key = new Text("num");
        this.max = config.getInt(key);
        key.setValue("time");
        this.base = config.getInt(key);
        key.setValue("FBPrice");
        DataArray prices = config.getArray(key);
        this.costs.clear();
        if (prices != null) {
            int count = prices.size();
            for (int i = 0; i < count; i++) {
                this.costs.add(prices.get(i).getInt(key));
            }
        }
    }
}
