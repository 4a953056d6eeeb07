/*
 * Groups the stages of one map area. load reads the map's own fields, then walks every stage in
 * stage_data and files each one with a matching areaId into stagesById and into either hardStages
 * or normalStages, keyed by dunId and with hidden set to match. The static helpers classify a
 * stage id by its fourth digit and find a stage's map id through the global dungeon list.
 */
package game.stage;

import app.GameState;
import app.base.BaseState;
import game.logic.buff.BuffRules;
import app.config.ConfigNode;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;

public final class MapInfo extends BaseState {

	public Text areaId;
	public Text name;
	public int level;
	public Text desc;
	public int mapId;

	public ObjectMap normalStages = null;
	public ObjectMap hardStages = null;
	public ObjectMap stagesById = null;

	// a fourth digit of 8 or above marks a hard stage
	public static boolean isHardStage(int stage_id) {
		// This is the fourth character of the decimal id, so 10180 gives '8' (hard) and 10170
		// gives '7'. The id needs at least four digits.
		int digit = Text.fromInt(stage_id).charAt(3);

		return digit >= '8';
	}

	public static int mapIdOf(int stage_id) {
		// Dividing by 100 drops the last two digits to form the map key, so 10180 gives 101.
		return (((MapInfo) BuffRules.lookup(GameState.getInstance().dungeonEnemies.items, stage_id / 100)).mapId);
	}

	public final DungeonStage getStage(int i) {
		return (DungeonStage) BuffRules.lookup(stagesById, i);
	}

	public final void load(ConfigNode infoInst, ObjectMap stage_data) {
		normalStages = new ObjectMap();
		stagesById = new ObjectMap();
		hardStages = new ObjectMap();

		Text mapIdKey = new Text();
		mapIdKey.setValue("mapId");
		mapId = infoInst.getInt(mapIdKey);

		Text key = new Text();
		key.setValue("AreaId");
		areaId = infoInst.getText(key);

		key.setValue("Name");
		name = infoInst.getText(key);

		key.setValue("level");
		level = infoInst.getInt(key);

		ObjectList keys = stage_data.keys();

		key.setValue("desc");
		desc = infoInst.getText((key));

		for (int key_index = 0, key_count = stage_data.size(); key_index < key_count; key_index++) {
			DungeonStage stage = (DungeonStage) stage_data.getEntry((Text) (keys.get(key_index)));

			if (stage.areaId.equalsText(areaId)) {

				if (isHardStage(stage.dunId.toInt())) {
					stage.hidden = true;
					hardStages.putEntry((stage.dunId), stage);
				} else {
					stage.hidden = false;
					normalStages.putEntry((stage.dunId), stage);
				}
				stagesById.putEntry(stage.dunId, stage);
			}
		}
	}
}
