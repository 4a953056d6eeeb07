/*
 * Scans the tiles around a building's footprint for other map units. countInfluence sums the
 * levels of enabled kind-4 objects, collectBuildings gathers enabled kind-1 units, and
 * saveInfluence records a ratio under an object id. Both scans widen the footprint by
 * bookData.offset on every side and take each objectId only once.
 */
package app.city;

import app.GameState;
import app.config.ConfigNode;

import app.base.BaseState;
import app.object.MapObject;
import app.object.ObjectConfig;
import app.platform.IntPair;
import app.platform.ObjectMap;
import app.platform.Text;
import app.state.walk.UnitAction;

public final class InfluenceCalc extends BaseState {
	public ManorScene village;
	public Text influenceKey;

	public InfluenceCalc() {
		this.village = null;
		this.influenceKey = new Text("influmybuilding");
	}

	/**
	 * Example: a 2x2 building at (10,10) with offset 3 scans x and y from 7 through 14, because
	 * the end bound of 15 is exclusive. The counted map keeps a building that covers several tiles
	 * from adding its level more than once.
	 */
	public final int countInfluence(MapObject building, int x, int y) {
		GameState client = GameState.getInstance();
		IntPair size = building.getPoint(building.getStage());
		int startX = x - client.bookData.offset;
		int startY = y - client.bookData.offset;
		int endX = size.first + x + client.bookData.offset;
		int endY = size.second + y + client.bookData.offset;
		ObjectMap counted = new ObjectMap();
		int total = 0;

		for (int tileX = startX; tileX < endX; ++tileX) {
			for (int tileY = startY; tileY < endY; ++tileY) {
				UnitAction unit = this.village.getSelectableAt(tileX, tileY);
				if (unit != null && unit.data != null) {
					MapObject object = unit.data;
					ObjectConfig config = object.config;
					if (unit.data.enabled && config.kind == 4 && config.level > 0) {
						Text key = Text.fromInt(object.objectId);
						if (!counted.hasKey(key)) {
							counted.putEntry(key, key);
							total += config.level;
						}
					}
				}
			}
		}

		return total;
	}

	/**
	 * Keys are the objectId text, and each value is the first UnitAction seen for that id.
	 */
	public final ObjectMap collectBuildings(MapObject building, int x, int y) {
		GameState client = GameState.getInstance();
		IntPair size = building.getPoint(building.getStage());
		int startX = x - client.bookData.offset;
		int startY = y - client.bookData.offset;
		int endX = size.first + x + client.bookData.offset;
		int endY = size.second + y + client.bookData.offset;
		ObjectMap found = new ObjectMap();

		for (int tileX = startX; tileX < endX; ++tileX) {
			for (int tileY = startY; tileY < endY; ++tileY) {
				UnitAction unit = this.village.getSelectableAt(tileX, tileY);
				if (unit != null) {
					MapObject object = unit.data;
					if (object != null) {
						ObjectConfig config = object.config;
						if (unit.data.enabled && config.kind == 1) {
							Text key = Text.fromInt(object.objectId);
							if (!found.hasKey(key)) {
								found.putEntry(key,
										unit);
							}
						}
					}
				}
			}
		}

		return found;
	}

	/**
	 * Stores, under the id's text, a node whose only field is totalInfluRatio.
	 */
	public static void saveInfluence(ConfigNode target, int id, int ratio) {
		ConfigNode entry = new ConfigNode();
		entry.put(new Text("totalInfluRatio"), ratio);
		target.put(Text.fromInt(id), entry);
	}
}
