/*
 * Tracks placed MapObjects together with a ConfigTable of their templates and answers lookups over
 * them. Each lookup scans objects in list order and returns the first match or null. The count and
 * config-index lookups read each object's config, so every object needs a non-null config.
 * refreshUnlocks uses countById to mark group 2 templates unlocked once an object with their id
 * exists.
 */
package app.object;

import app.base.BaseState;
import app.ordered.KeyedList;
import app.platform.Arrays;
import app.platform.ByteBuffer;
import app.platform.ObjectList;
import app.platform.Position;

public final class ObjectManager extends BaseState {
	public ObjectList objects;
	public ConfigTable configs;
	public ByteBuffer counts;
	public boolean ready;

	public ObjectManager() {
		this.objects = null;
		this.configs = new ConfigTable();
		this.objects = new ObjectList();
		this.counts = new ByteBuffer();
		this.counts.append(0);
		this.counts.append(1);
		this.counts.append(3);
		this.counts.append(4);
		this.counts.append(3);
		this.counts.append(1);
		this.ready = true;
	}

	public static ObjectList getUnlockedConfigs(KeyedList list) {
		ObjectList result = new ObjectList();
		int count = list.items.size();

		for (int i = 0; i < count; i++) {
			ObjectConfig config = (ObjectConfig) list.get(i);

			// A template is offered only when it is both marked for sale and unlocked.
			if (config.farmable && Arrays.isTrue(config.unlocked)) {
				result.add(config);
			}
		}

		return result;
	}

	public final void refreshUnlocks() {
		// Only group 2 is checked, and unlocked is only ever set to true here, never back to
		// false.
		int groupIndex = 2;
		KeyedList group = (KeyedList) this.configs.groups.get(groupIndex);
		int count = group.items.size();

		for (int i = 0; i < count; i++) {
			ObjectConfig config = (ObjectConfig) group.get(i);

			if (this.countById(config.index) > 0) {
				config.unlocked = true;
			}
		}
	}

	public final ObjectConfig findConfig(int id) {
		return this.configs.findConfig(id);
	}

	public final MapObject findObjectAt(int x, int y) {
		int count = this.objects.size();

		for (int i = 0; i < count; i++) {
			MapObject obj = (MapObject) this.objects.get(i);

			// Matches the exact x and y cell, and the first object in list order wins.
			if ((obj.x == x) && (obj.y == y)) {
				return obj;
			}
		}

		return null;
	}

	public final int countById(int id) {
		int count = this.objects.size();
		int result = 0;

		for (int i = 0; i < count; i++) {
			MapObject obj = (MapObject) this.objects.get(i);
			// Matches the template id, so two placed copies of id 12 give 2.
			result = (obj.config.index == id) ? (result + 1) : result;
		}

		return result;
	}

	public final int countByType(int kind) {
		int count = this.objects.size();
		int result = 0;

		for (int i = 0; i < count; i++) {
			MapObject obj = (MapObject) this.objects.get(i);
			// Counts by template kind instead of id, so all objects of kind 3 are counted
			// together.
			result = (obj.config.kind == kind) ? (result + 1) : result;
		}

		return result;
	}

	public final MapObject findById(int id) {
		int count = this.objects.size();

		for (int i = 0; i < count; i++) {
			MapObject obj = (MapObject) this.objects.get(i);

			if (obj.objectId == id) {
				return obj;
			}
		}

		return null;
	}

	public final Position findPosition(int index) {
		int count = this.objects.size();

		for (int i = 0; i < count; i++) {
			MapObject obj = (MapObject) this.objects.get(i);

			if (obj.config.index == index) {
				// Each call returns a new Position holding the first matching object's
				// coordinates.
				Position pos = new Position();
				pos.x = obj.x;
				pos.y = obj.y;
				return pos;
			}
		}

		return null;
	}

	public final MapObject findByConfigId(int configIndex) {
		int count = this.objects.size();

		for (int i = 0; i < count; i++) {
			MapObject obj = (MapObject) this.objects.get(i);

			// Uses the same match as findPosition but returns the object itself.
			if (obj.config.index == configIndex) {
				return obj;
			}
		}

		return null;
	}
}
