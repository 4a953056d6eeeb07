/*
 * Holds the NPC refresh settings parsed from configuration and the player's refresh state restored
 * from saved data. parseConfig reads the cooldown, the refresh prices, the extra cell prices, the
 * item pool and the NPC pool. restoreState fills the refresh count, the current NPC id, nine
 * cooldown end times and the number of unlocked cells. The two methods write separate fields, so
 * they can run in either order.
 */
package npc.refresh;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.base.BaseState;
import app.GameState;
import app.platform.IntList;
import app.platform.ObjectList;

public final class NpcRefreshConfig extends BaseState {

    /**
     * There is no null check, so refConf must be non-null, and the method always returns true.
     * Each call builds new lists, so results from an earlier call are replaced rather than merged.
     */
    public final boolean parseConfig(final ConfigNode refConf) {
        // Replaces the gameData value taken from the inherited current field when the object was
        // built.
        this.gameData = GameState.getInstance();
        {
            // General refresh cooldown
            this.cdTime = refConf.getInt(new Text("CDTime"));
            // Refresh price
            final ConfigNode refNpc = refConf.getNode(new Text("RefreshNPC"));
            this.fbPrice = refNpc.getInt(new Text("FBPrice"));
            this.fbPriceSpan = refNpc.getInt(new Text("FBPriceSpan"));
            this.fbPriceMax = refNpc.getInt(new Text("FBPriceMax"));
            // Extra cell prices
            {
                // The prices keep the array's order, one per entry, each read from that entry's
                // "FBMoney" key.
                this.cellFbPrices = new IntList();
                final DataArray array = refConf.getArray(new Text("CellFBPrice"));
                final int count = array.size();
                for (int i = 0; i < count; i++) {
                    final ConfigNode cell = array.get(i);
                    final int price = cell.getInt(new Text("FBMoney"));
                    this.cellFbPrices.add(price);
                }
            }
            // Item pool
            this.items = new ObjectList();
            // Each pool item keeps its id, a level range and five exp values, in array order.
            final DataArray arrItems = refConf.getArray(new Text("Items"));
            final int countItems = arrItems.size();
            for (int i = 0; i < countItems; i++) {
                final ConfigNode cfgObj = arrItems.get(i);
                final RefreshItem item = new RefreshItem();
                item.id = cfgObj.getInt(new Text("id"));
                item.levelStart = cfgObj.getInt(new Text("levelStart"));
                item.levelEnd = cfgObj.getInt(new Text("levelEnd"));
                item.exp1 = cfgObj.getInt(new Text("exp1"));
                item.exp2 = cfgObj.getInt(new Text("exp2"));
                item.exp3 = cfgObj.getInt(new Text("exp3"));
                item.exp4 = cfgObj.getInt(new Text("exp4"));
                item.exp5 = cfgObj.getInt(new Text("exp5"));
                this.items.add(item);
            }
            // NPC pool
            this.npcs = new ObjectList();
            final DataArray arrNpcs = refConf.getArray(new Text("NPC"));
            final int countNpcs = arrNpcs.size();
            for (int i = 0; i < countNpcs; i++) {
                final ConfigNode cfgObj = arrNpcs.get(i);
                final NpcProbability npc = new NpcProbability();
                npc.npcId = cfgObj.getInt(new Text("Id"));
                npc.probability = cfgObj.getInt(new Text("probability"));
                this.npcs.add(npc);
            }
        }
        return true;
    }

    /**
     * Returns false for a null node and true otherwise. Each block checks its own key, and a
     * missing key keeps the current field value.
     */
    public final boolean restoreState(final ConfigNode stOrNil) {
        boolean success = false;
        if (stOrNil != null) {
            {
                // Refresh count
                final Text name = new Text("refNPCTimes");
                if (stOrNil.has(name)) {
                    this.refNpcTimes = stOrNil.getInt(name);
                }
            }
            {
                // NPC id
                final Text name = new Text("NPCId");
                if (stOrNil.has(name)) {
                    this.npcId = stOrNil.getInt(name);
                }
            }
            {
                // CD end timestamp
                final Text name = new Text("cdEndTime1");
                // Only "cdEndTime1" is checked for presence. When it exists, all nine keys are
                // read into slots 0 to 8 of cdEndTimes.
                if (stOrNil.has(name)) {
                    final int cdEndTime1 = stOrNil.getInt(name);
                    this.cdEndTimes.setValue(0, cdEndTime1);
                    final int cdEndTime2 = stOrNil.getInt(new Text("cdEndTime2"));
                    this.cdEndTimes.setValue(1, cdEndTime2);
                    final int cdEndTime3 = stOrNil.getInt(new Text("cdEndTime3"));
                    this.cdEndTimes.setValue(2, cdEndTime3);
                    final int cdEndTime4 = stOrNil.getInt(new Text("cdEndTime4"));
                    this.cdEndTimes.setValue(3, cdEndTime4);
                    final int cdEndTime5 = stOrNil.getInt(new Text("cdEndTime5"));
                    this.cdEndTimes.setValue(4, cdEndTime5);
                    final int cdEndTime6 = stOrNil.getInt(new Text("cdEndTime6"));
                    this.cdEndTimes.setValue(5, cdEndTime6);
                    final int cdEndTime7 = stOrNil.getInt(new Text("cdEndTime7"));
                    this.cdEndTimes.setValue(6, cdEndTime7);
                    final int cdEndTime8 = stOrNil.getInt(new Text("cdEndTime8"));
                    this.cdEndTimes.setValue(7, cdEndTime8);
                    final int cdEndTime9 = stOrNil.getInt(new Text("cdEndTime9"));
                    this.cdEndTimes.setValue(8, cdEndTime9);
                }
            }
            {
                final Text name = new Text("cell1");
                // The presence of "cell1" decides whether any cell flags are read. The eight flags
                // from "cell2" to "cell9" are read without their own checks.
                if (stOrNil.has(name)) {
                    // A "cell1" flag of 1 resets the count to 1. Otherwise counting continues from
                    // the current cellCount, which is 1 on a new object. For example, on a new
                    // object, cell1=1 and cell2=1 with the rest 0 give 2. So do cell1=0 and
                    // cell2=1, since the count starts from the default 1.
                    if (stOrNil.getInt(name) == 1) {
                        this.cellCount = 1;
                    }
                    if (stOrNil.getInt(new Text("cell2")) == 1) {
                        this.cellCount++;
                    }
                    if (stOrNil.getInt(new Text("cell3")) == 1) {
                        this.cellCount++;
                    }
                    if (stOrNil.getInt(new Text("cell4")) == 1) {
                        this.cellCount++;
                    }
                    if (stOrNil.getInt(new Text("cell5")) == 1) {
                        this.cellCount++;
                    }
                    if (stOrNil.getInt(new Text("cell6")) == 1) {
                        this.cellCount++;
                    }
                    if (stOrNil.getInt(new Text("cell7")) == 1) {
                        this.cellCount++;
                    }
                    if (stOrNil.getInt(new Text("cell8")) == 1) {
                        this.cellCount++;
                    }
                    if (stOrNil.getInt(new Text("cell9")) == 1) {
                        this.cellCount++;
                    }
                }
            }
            success = true;
        }
        return success;
    }

    // ------------------------------------------------------------------------------------
    // Price
    public int fbPrice;
    public int fbPriceSpan;
    public int fbPriceMax;
    public IntList cellFbPrices;
    // Item pool
    public ObjectList items = null;
    // NPC pool
    public ObjectList npcs = null;
    // Refresh cooldown
    public int cdTime;
    // Game data
    public GameState gameData = (GameState) NpcRefreshConfig.current;
    // CD end timestamp for 9 cells
    public IntList cdEndTimes = new IntList();
    // Unlocked cells (default 1)
    public int cellCount = 1;
    // NPC ID
    public int npcId = 166;
    // Current refresh count
    public int refNpcTimes = 0;
    {
        // Gives cdEndTimes nine slots at construction, so restoreState can set indexes 0 to 8.
        this.cdEndTimes.setSize(9);
    }
}
