/*
 * Holds the mine feature's settings and its list of mine items, along with the price and limit
 * checks built on them. loadFrom fills the fixed limits, price figures and item list from a config
 * node, or from a built-in item list when given null, and then sorts the items with
 * MineItemComparator. updateFrom later overwrites per-player counters, but only for keys the node
 * contains. Most numbers live in the values array at fixed slots that the getters, setters and
 * both loaders share. Reset limits come from the current VIP entry in GameState.
 */
package app.mine;

import app.data.DataArray;

import app.GameState;
import app.base.BaseState;
import app.config.ConfigNode;
import app.crypto.Encryptor;
import app.ordered.ListSorter;
import app.platform.Arrays;
import app.platform.KeyedIntArray;
import app.platform.ObjectList;
import app.platform.Text;

public final class MineConfig extends BaseState {

	/**
	 * Null until loadFrom runs, and findItem dereferences it, so loadFrom must come first or
	 * findItem throws NullPointerException.
	 */
	public ObjectList items = null;

	public boolean ready = false;

	public MineConfig() {
		values.setSize(8);
	}

	public final int getFreeMineTimes() {
		return values.getValue(0);
	}

	public final int getMineNumMax() {
		return values.getValue(1);
	}

	public final int getResetMapFBPrice() {
		return values.getValue(4);
	}

	public final int getResetMapTimes() {
		return values.getValue(5);
	}

	public final void setResetMapTimes(int val) {
		values.setValue(5, val);
	}

	public final int getMineTimes() {
		return values.getValue(6);
	}

	public final void setMineTimes(int val) {
		values.setValue(6, val);
	}

	public final void setMineNum(int val) {
		values.setValue(7, val);
	}

	/**
	 * Returns zero while mineTimes is below freeMineTimes; from there the price starts at slot 2
	 * and rises by slot 3 for each extra mine. Example: free 3, mineTimes 5, base 10, step 5 gives
	 * 10 + 2 * 5 = 20, and at mineTimes 3 it is just 10.
	 */
	public final int computeFBPrice() {
		int _mineTimes = getFreeMineTimes();
		int mineTimes_ = getMineTimes();
		if (mineTimes_ >= _mineTimes) {
			int fbPrice = values.getValue(2);
			int fbPriceSpan = values.getValue(3);
			int price = fbPrice + (mineTimes_ - _mineTimes) * fbPriceSpan;
			return price;
		}
		return 0;
	}

	/**
	 * True while resets used stay below the current VIP entry's resetMineTimes; a limit of 2
	 * allows resets at counts 0 and 1.
	 */
	public final boolean canResetMap() {
		int maxVal = GameState.getInstance().vipConfig.getCurrentEntry().resetMineTimes;
		int now = getResetMapTimes();
		return now < maxVal;
	}

	public final int getRemainingResetMapTimes() {
		int maxVal = GameState.getInstance().vipConfig.getCurrentEntry().resetMineTimes;
		int now = getResetMapTimes();
		int left = maxVal - now;
		// Clamps to zero when more resets are used than the limit allows; a limit of 2 with 3 used
		// gives 0 instead of -1.
		if (left < 0) {
			return 0;
		}
		return left;
	}

	/**
	 * Linear scan that returns the first item with that id, or null. With duplicate ids, as in the
	 * built-in list, the entry that comes earlier after sorting wins.
	 */
	public final MineItem findItem(int mineId) {
		MineItem item;
		final int count = items.size();
		for (int i = 0; i < count; ++i) {
			item = (MineItem) items.get(i);
			if (item.mineId == mineId) {
				return item;
			}
		}
		return null;
	}

	public Text mapFile;

	public boolean isDouble;
	public int doubleRate; // 双倍概率
	public int freeResetMapTimes; // 免费重置地图次数
	public int resetMapDateline; // 重置地图時間戳
	public int freeLevel;

	/**
	 * Slots: 0 free mine times, 1 mine cap, 2 base price, 3 price step, 4 reset price, 5 resets
	 * used, 6 mine times, 7 mine count; the constructor sizes it to 8 to cover index 7.
	 */
	public KeyedIntArray values = new KeyedIntArray();

	/**
	 * Applies only the keys present in the node, so absent keys keep their earlier values; a null
	 * node changes nothing.
	 */
	public final void updateFrom(ConfigNode root) {
		if (root == null) {
			return;
		}
		// One Text key is reused for every lookup and reset with setValue before each one.
		Text key = new Text("resetMapTimes");
		if (root.has(key)) {
			setResetMapTimes(root.getInt(key));
		}
		key.setValue("resetMapDateline");
		if (root.has(key)) {
			resetMapDateline = root.getInt(key);
		}
		key.setValue("isDouble");
		if (root.has(key)) {
			// isDouble takes the result of Arrays.isBitSet on the stored integer with argument 1,
			// not the raw value.
			isDouble = Arrays.isBitSet(root.getInt(key), 1);
		}
		key.setValue("mineTimes");
		if (root.has(key)) {
			setMineTimes(root.getInt(key));
		}
		key.setValue("mineNum");
		if (root.has(key)) {
			setMineNum(root.getInt(key));
		}
		key.setValue("file");
		if (root.has(key)) {
			mapFile = root.getText(key);

			// Non-empty file text is decrypted with Encryptor and decoded as UTF-8; empty text is
			// stored without decryption.
			if (true != GameState.isEmptyText(mapFile)) {
				mapFile = Text.fromUtf8(Encryptor.decrypt(mapFile));
			}
		}
	}

	/**
	 * Reads the mine settings from the given node, or fills in the built-in
	 * item list when the node is null; items are then sorted by level.
	 */
	public final boolean loadFrom(ConfigNode root) {
		// Unlike updateFrom, these keys are read with getInt without a has check.
		if (root != null) {
			Text key = new Text();
			key.setValue("freeMineTimes");
			int freeMineTimes = root.getInt(key);
			{
				values.setValue(0, freeMineTimes);
			}

			key.setValue("mineNumMax");
			int mineNumMax = root.getInt(key);
			{
				values.setValue(1, mineNumMax);
			}

			key.setValue("doubleRate");
			doubleRate = root.getInt(key);

			key.setValue("freeResetMapTimes");
			freeResetMapTimes = root.getInt(key);

			key.setValue("resetMapFBPrice");
			int resetMapFBPrice = root.getInt(key);
			{
				values.setValue(4, resetMapFBPrice);
			}

			key.setValue("freeLevel");
			freeLevel = root.getInt(key);

			{
				key.setValue("buyMineTimes");

				// FBPrice and FBPriceSpan come from the nested buyMineTimes node and go into slots
				// 2 and 3, which computeFBPrice reads.
				ConfigNode buyMineTimes = root.getNode(key);

				key.setValue("FBPrice");
				int FBPrice = buyMineTimes.getInt(key);
				values.setValue(2, FBPrice);

				key.setValue("FBPriceSpan");
				int FBPriceSpan = buyMineTimes.getInt(key);
				values.setValue(3, FBPriceSpan);
			}

			// A fresh list replaces any earlier one, so reloading drops the old items.
			items = new ObjectList();

			key.setValue("Item");
			DataArray dataArray = root.getArray(key);

			final int count = dataArray.size();
			for (int i = 0; i < count; ++i) {
				ConfigNode node = dataArray.get(i);

				MineItem item = new MineItem();
				// A null array element still yields an item with zeroed fields, so the list stays
				// as long as the array.
				if (node != null) {
					Text key_mineId = new Text("mineId");
					item.mineId = node.getInt(key_mineId);
					key_mineId.setValue("num");
					item.num = node.getInt(key_mineId);

					key_mineId.setValue("level");
					item.level = node.getInt(key_mineId);
				}
				items.add(item);
			}
		} else {
			// The built-in list has 19 entries: three per level for each level from 60 to 110, all
			// with num 30, plus one level-0 entry.
			items = new ObjectList();
			MineItem mItem = new MineItem();
			mItem.mineId = 880;
			mItem.num = 30;
			mItem.level = 60;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 881;
			mItem.num = 30;
			mItem.level = 60;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 882;
			mItem.num = 30;
			mItem.level = 60;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 883;
			mItem.num = 30;
			mItem.level = 70;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 884;
			mItem.num = 30;
			mItem.level = 70;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 885;
			mItem.num = 30;
			mItem.level = 70;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 886;
			mItem.num = 30;
			mItem.level = 80;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 887;
			mItem.num = 30;
			mItem.level = 80;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 888;
			mItem.num = 30;
			mItem.level = 80;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 889;
			mItem.num = 30;
			mItem.level = 90;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 890;
			mItem.num = 30;
			mItem.level = 90;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 891;
			mItem.num = 30;
			mItem.level = 90;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 892;
			mItem.num = 30;
			mItem.level = 100;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 893;
			mItem.num = 30;
			mItem.level = 100;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 894;
			mItem.num = 30;
			mItem.level = 100;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 895;
			mItem.num = 30;
			mItem.level = 110;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 896;
			mItem.num = 30;
			mItem.level = 110;
			items.add(mItem);

			mItem = new MineItem();
			mItem.mineId = 897;
			mItem.num = 30;
			mItem.level = 110;
			items.add(mItem);

			// This is a second entry with id 897, at level 0, which the comparator ranks below
			// every other item.
			mItem = new MineItem();
			mItem.mineId = 897;
			mItem.num = 30;
			mItem.level = 0;
			items.add(mItem);
		}

		{
			// Sorting runs after both branches, so later readers of items see the order set by
			// MineItemComparator.
			MineItemComparator comparator = new MineItemComparator();
			ListSorter.sort(items, comparator, false);
		}
		return true;
	}
}
