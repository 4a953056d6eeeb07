/*
 * Keeps the land's cells as PlotSlot entries, along with per-cell coin prices, a minimum level and
 * a breed time. loadConfig reads the level, the time and the price list, then calls
 * loadCells(null), which rebuilds one default cell per price. loadCells given a saved node instead
 * rebuilds the cells from numbered keys. findFreeCell and hasReadyCrop then scan the cells in
 * index order.
 */
package app.land;

import app.config.ConfigNode;

import app.base.BaseState;
import app.data.DataArray;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Text;

public final class LandModel extends BaseState {
	public ObjectList cells;
	public IntList coinPrices;
	public int minLevel;
	public int breedTime;

	public LandModel() {
		this.cells = null;
		this.cells = new ObjectList();
		this.coinPrices = new IntList();
	}

	/**
	 * Returns the index of the first slot whose planted flag is false, or -1 when every slot is
	 * planted or the list is empty.
	 */
	public final int findFreeCell() {
		int count = this.cells.size();

		for (int i = 0; i < count; i++) {
			PlotSlot slot = (PlotSlot) this.cells.get(i);

			if (!slot.planted) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * An active slot counts once now reaches its endTime, so now 100 with endTime 100 gives true;
	 * an inactive slot counts whenever it is planted.
	 */
	public final boolean hasReadyCrop(int now) {
		int count = this.cells.size();

		for (int i = 0; i < count; i++) {
			PlotSlot slot = (PlotSlot) this.cells.get(i);

			if (slot.active) {
				if (now >= slot.endTime) {
					return true;
				}
			} else {
				if (slot.planted) {
					return true;
				}
			}
		}

		return false;
	}

	public final boolean loadConfig(ConfigNode config) {
		if (config != null) {
			Text key = new Text("pLevelMin");
			this.minLevel = config.getInt(key);
			key.setValue("breedTime");
			this.breedTime = config.getInt(key);
			key.setValue("CellFBPrice");
			DataArray prices = config.getArray(key);
			int count = prices.size();

			for (int i = 0; i < count; i++) {
				ConfigNode priceNode = prices.get(i);
				key.setValue("FBMoney");
				int money = priceNode.getInt(key);
				this.coinPrices.add(money);
			}

			// Passing null clears the cells and pads them to coinPrices.size(), so the prices must
			// be read before this call.
			this.loadCells(null);
			return true;
		}

		return 0 != 0;
	}

	public final boolean loadCells(ConfigNode config) {
		this.cells.clear();

		if (config != null) {
			int i = 1;

			while (true) {
				// Keys are numbered from 1, so cell1, cdEndTime1, status1, pId1 and starLevel1
				// fill the slot with index 0.
				Text key = new Text("cell").appendInt(i);

				if (!config.has(key)) {
					// Stops at the first missing number and returns true if at least one cell was
					// read; with no cell1 it falls through to the default fill.
					if (i > 1) {
						return true;
					}

					break;
				}

				PlotSlot slot = new PlotSlot();
				slot.index = i - 1;

				if (config.getInt(key) == 0) {
					slot.planted = false;
				} else {
					slot.planted = true;
				}

				key.setValue("cdEndTime");
				key = key.appendInt(i);
				slot.endTime = config.getInt(key);
				key.setValue("status");
				key = key.appendInt(i);

				if (config.getInt(key) == 0) {
					slot.active = false;
				} else {
					slot.active = true;
				}

				key.setValue("pId");
				key = key.appendInt(i);
				slot.plantId = config.getInt(key);
				key.setValue("starLevel");
				key = key.appendInt(i);

				// A missing starLevel key gives 1.
				if (config.has(key)) {
					slot.starLevel = config.getInt(key);
				} else {
					slot.starLevel = 1;
				}

				this.cells.add(slot);
				i++;
			}
		}

		// Without saved cells, one cell is created per price entry
		for (int count = this.coinPrices.size(); this.cells.size() < count;) {
			PlotSlot slot = new PlotSlot();
			int index = this.cells.size();
			slot.index = index;

			// A price above zero leaves the slot unplanted, and zero or less marks it planted, so
			// prices [0, 5] make cell 0 planted and cell 1 the one findFreeCell returns.
			if (this.coinPrices.get(index) > 0) {
				slot.planted = false;
			} else {
				slot.planted = true;
			}

			this.cells.add(slot);
		}

		// Only the default path gets here, so false means the cells came from the prices and not
		// from a saved node.
		return false;
	}
}
