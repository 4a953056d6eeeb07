/*
 * Keeps item prices and the items the player owns. sendMessage fills configs, keyed by item id
 * text. addItem, consumeItem and checkCondition keep one MapCell per owned id, with type as the
 * held count and placed as a separate count. Item 603 is special: saveState reads its placed
 * count, and isReady turns that count into a price.
 */
package app.map3;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.GameState;
import app.map.board.MapCell;
import app.base.BaseState;
import app.platform.Arrays;
import app.ordered.KeyedList;

public final class ItemStore extends BaseState {
	public KeyedList configs = null;
	public KeyedList owned = null;

	public ItemStore() {
		configs = new KeyedList();
		owned = new KeyedList();
	}

	/**
	 * Returns 0 until item 603 has been added.
	 */
	public final int saveState() {
		Text text = Text.fromInt(603);
		MapCell cell = (MapCell)owned.getByKey(text);
		return null != cell ? cell.placed : 0;
	}

	public final int checkCondition(int itemId) {
		Text key = Text.fromInt(itemId);
		MapCell cell = (MapCell)owned.getByKey(key);
		return null != cell ? cell.type : 0;
	}

	/**
	 * The first add for an id creates the record and takes its config from GameState's gridLoader
	 * configs, not from this store's configs. delta always changes the held count, and changes
	 * placed only when countPlaced is true.
	 */
	public final void addItem(int itemId, int delta, boolean countPlaced) {
		Text key = Text.fromInt(itemId);
		MapCell cell = (MapCell)owned.getByKey(key);
		if (null == cell) {
			cell = new MapCell();
			GameState state = GameState.getInstance();
			Text configKey = Text.fromInt(itemId);
			cell.itemConfig = (ItemConfig)state.magicSpaceData.gridLoader.configs.getByKey(configKey);
			owned.add(cell, key);
		}
		if (countPlaced) {
			cell.placed += delta;
		}
		cell.type += delta;
	}

	/**
	 * Each element becomes one ItemConfig keyed by its Id.
	 */
	public final void sendMessage(DataArray array) {
		if (null == array) {
			return;
		}
		Text key = new Text();
		int count = array.size();
		for (int i = 0; i < count; ++i) {
			ConfigNode node = array.get(i);
			ItemConfig config = new ItemConfig();
			Text prop = new Text();
			prop.setValue("Id");
			config.id = node.getInt(prop);
			prop.setValue("FBPrice");
			config.price = node.getInt(prop);
			prop.setValue("FBPriceSpan");
			config.priceSpan = node.getInt(prop);
			prop.setValue("FBPriceMax");
			config.priceMax = node.getInt(prop);
			key = Text.fromInt(config.id);
			configs.add(config, key);
		}
	}

	/**
	 * Needs a config for 603 from sendMessage. With price 10, span 5 and max 30, the result is 25
	 * after 3 placements and 30, not 35, after 5.
	 */
	public final int isReady() {
		int purchases = saveState();
		Text key = Text.fromInt(603);
		ItemConfig config = (ItemConfig)configs.getByKey(key);
		int price = config.price + purchases * config.priceSpan;
		return Arrays.min(config.priceMax, price);
	}

	/**
	 * An id that was never added is ignored; otherwise the held count drops by one, with no lower
	 * bound.
	 */
	public final void consumeItem(int itemId) {
		Text key = Text.fromInt(itemId);
		MapCell cell = (MapCell)owned.getByKey(key);
		if (null != cell) {
			cell.type--;
		}
	}
}
