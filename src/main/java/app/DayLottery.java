package app;

import app.base.BaseState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.extra.ItemEntry;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * The day's lottery pool (app.scene3 VillageScene draws nine entries from it): items holds
 * app.extra.ItemEntry rows read from the "DayLottery" seed (rows {"Name", "Bonus", "Num"}).
 * Empty until the seed arrives.
 */
public final class DayLottery extends BaseState {
    public ObjectList items = new ObjectList();

    public final void load(DataArray rows) {
        if (rows == null) {
            return;
        }
        items.clear();
        Text nameKey = new Text("Name");
        Text bonusKey = new Text("Bonus");
        Text numKey = new Text("Num");
        for (int i = 0; i < rows.size(); i++) {
            ConfigNode row = rows.get(i);
            if (row == null) {
                continue;
            }
            ItemEntry entry = new ItemEntry();
            entry.name = row.getText(nameKey);
            entry.bonus = row.getInt(bonusKey);
            entry.quantity = row.getInt(numKey);
            items.add(entry);
        }
    }
}
