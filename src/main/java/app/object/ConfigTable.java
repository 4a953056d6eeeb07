/*
 * Holds five keyed groups of ObjectConfig templates, indexed 0 to 4, next to the five
 * building-list entries kept in defaults. load fills one group from data rows, keyed by each
 * template's id as text. findConfig then searches the groups in order for an id.
 */
package app.object;

import app.GameState;

import app.base.BaseState;
import app.ordered.KeyedList;
import app.platform.ObjectList;
import app.platform.Text;

public final class ConfigTable extends BaseState {
	public ObjectList groups;
	public ObjectList defaults;

	public ConfigTable() {
		this.groups = null;
		this.defaults = null;
		GameState client = GameState.getInstance();
		this.defaults = new ObjectList();
		this.defaults.add(client.buildingList.firstEntry);
		this.defaults.add(client.buildingList.secondEntry);
		this.defaults.add(client.buildingList.thirdEntry);
		this.defaults.add(client.buildingList.fourthEntry);
		this.defaults.add(client.buildingList.fifthEntry);
		KeyedList group4 = new KeyedList();
		KeyedList group0 = new KeyedList();
		KeyedList group1 = new KeyedList();
		KeyedList group2 = new KeyedList();
		KeyedList group3 = new KeyedList();
		this.groups = new ObjectList();
		this.groups.setSize(5);
		// setSize(5) first creates slots 0 to 4, so the groups can be stored by index in any
		// order.
		this.groups.setAt(4, group4);
		this.groups.setAt(0, group0);
		this.groups.setAt(1, group1);
		this.groups.setAt(2, group2);
		this.groups.setAt(3, group3);
	}

	/**
	 * Fills group groupIndex (0-4, the seed table named by defaults at that index) from the seed's
	 * rows, keyed by their id.
	 */
	public final void load(int groupIndex, app.data.DataArray rows) {
		KeyedList group = (KeyedList) this.groups.get(groupIndex);
		// Clearing first means reloading a group replaces its templates instead of adding to them.
		group.clear();
		for (int i = 0; i < rows.size(); i++) {
			ObjectConfig config = new ObjectConfig();
			config.load(rows.get(i));
			group.add(config, Text.fromInt(config.index));
		}
	}

	public final ObjectConfig findConfig(int id) {
		int count = this.groups.size();

		for (int i = 0; i < count; i++) {
			KeyedList group = (KeyedList) this.groups.get(i);
			// The id is turned into text the same way load builds its keys; when an id appears in
			// several groups, the lowest group index wins.
			ObjectConfig config = (ObjectConfig) group.getByKey(Text.fromInt(id));

			if (config != null) {
				return config;
			}
		}

		return null;
	}
}
