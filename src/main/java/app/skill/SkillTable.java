/*
 * Loads skill definitions and then the player's position within each one. loadSkills fills entries
 * from a data array. loadSkillProgress indexes a fresh SkillCursor per entry by its skillId text
 * and then moves cursors to their saved positions, so it must run after loadSkills.
 */
package app.skill;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.base.BaseState;
import app.platform.IntList;
import app.platform.ObjectList;
import app.ordered.KeyedList;

public final class SkillTable extends BaseState {
	public ObjectList entries = null;
	public KeyedList skillIndex = null;
	
	public SkillTable() {
		entries = new ObjectList();
		skillIndex = new KeyedList();
	}
	
	public final boolean loadSkills(DataArray data) {
		boolean loaded = false;
		if (data != null) {
			int size = data.size();
			// Setting the size and then each index replaces any previous entries instead of
			// appending to them.
			entries.setSize(size);
			for (int index = 0; index < size; index++) {
				ConfigNode node = data.get(index);
				SkillEntry entry = new SkillEntry();
				Text text = new Text("skillId");
				entry.skillId = node.getInt(text);
				text.setValue("level");
				entry.level = node.getInt(text);
				Text stagePrefix = new Text("stage");
				int stageNumber = 0;
				while (true) {
					// Keys are tried as stage0, stage1 and so on, and the first missing number
					// ends the loop, so a gap hides every later stage.
					Text stageKey = stagePrefix.appendInt(stageNumber);
					if (!node.has(stageKey)) {
						break;
					}
					// A stage value is "<stage>:<value>|<value>|..."
					ObjectList parts = node.getText(stageKey).split(':');
					// For "2:10|20|30", stage becomes 2 and [10, 20, 30] is appended; each later
					// key overwrites stage.
					entry.stage = ((Text) parts.get(0)).toInt();
					ObjectList values = ((Text) parts.get(1)).split('|');
					int count = values.size();
					IntList levels = new IntList();
					levels.setSize(count);
					for (int i = 0; i < count; i++) {
						levels.setValue(i, ((Text) values.get(i)).toInt());
					}
					entry.stages.add(levels);
					stageNumber++;
				}
				entries.setAt(index, entry);
			}
			return true;
		}
		// Null data returns false; any array returns true from the branch above.
		return loaded;
	}

	public final boolean loadSkillProgress(DataArray data) {
		// Clearing first means a skill with no saved record keeps a cursor at (0, 0).
		skillIndex.clear();
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			SkillEntry entry = (SkillEntry) entries.get(i);
			SkillCursor cursor = new SkillCursor();
			cursor.entry = entry;
			Text key = Text.fromInt(entry.skillId);
			skillIndex.add(cursor, key);
		}
		if (data != null) {
			int size = data.size();
			for (int i = 0; i < size; i++) {
				ConfigNode node = data.get(i);
				Text text = new Text("skillId");
				Text skillId = node.getText(text);
				// Each progress record must name a skillId that loadSkills loaded, because the
				// cursor found here is updated without a check.
				SkillCursor cursor = (SkillCursor) skillIndex.getByKey(skillId);
				text.setValue("skillStage");
				// skillStage selects the stage list, and skillLevel selects the value within it.
				cursor.entryIndex = node.getInt(text);
				text.setValue("skillLevel");
				cursor.stageIndex = node.getInt(text);
			}
			return true;
		}
		return true;
	}
}
