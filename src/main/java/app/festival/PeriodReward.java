/*
 * Holds a period's settings and its used count. loadConfig reads period, times and the FBPrice of
 * each "reward" entry. loadUsedTimes reads usedTimes on its own, so the two calls can come in
 * either order.
 */
package app.festival;

import app.config.ConfigNode;

import app.base.BaseState;
import app.data.DataArray;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Text;

public final class PeriodReward extends BaseState {

    /**
     * Created in the constructor; loadConfig does not fill it.
     */
    public ObjectList rewardList = null;
    public int period;
    public int times;
    public int usedTimes;
    public IntList fbPrices = new IntList();

    public PeriodReward() {
        rewardList = new ObjectList();
	}

    /**
     * Returns true for any non-null obj. Missing keys leave their fields unchanged, and prices are
     * appended without clearing, so a second load doubles fbPrices.
     */
    public final boolean loadConfig(ConfigNode obj) {
        boolean result = false;
        if (obj != null) {
            result = true;
            Text tmpText = new Text("period");
            if (obj.has(tmpText)) {
                this.period = obj.getInt(tmpText);
			}
            tmpText.setValue("times");
            if (obj.has(tmpText)) {
                this.times = obj.getInt(tmpText);
			}
            tmpText.setValue("reward");
            if (obj.has(tmpText)) {
                DataArray arr = obj.getArray(tmpText);
                int children = arr.size();
                for (int i = 0; i < children; i = i + 1) {
                    ConfigNode entryNode = arr.get(i);
                    // Reusing tmpText here does not affect arr, which was fetched before the loop.
                    tmpText.setValue("FBPrice");
                    int fbPrice = entryNode.getInt(tmpText);
                    this.fbPrices.add(fbPrice);
				}
			}
		}
        return result;
	}

    public final void loadUsedTimes(ConfigNode obj) {
        if (obj != null) {
            Text tmpText = new Text("usedTimes");
            if (obj.has(tmpText)) {
                this.usedTimes = obj.getInt(tmpText);
			}
		}
	}
}
