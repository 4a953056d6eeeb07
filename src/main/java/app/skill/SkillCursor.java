/*
 * Points at one value inside a SkillEntry: entryIndex picks a list in entry.stages, and stageIndex
 * picks a value in that list.
 */
package app.skill;

import app.base.BaseState;
import app.platform.IntList;

public final class SkillCursor extends BaseState {
	public SkillEntry entry;
	public int entryIndex;
	public int stageIndex;

	public SkillCursor() {
	}

	/**
	 * With stages [[5,8],[9]], position (0,1) gives true and (1,0) gives false.
	 */
	public final boolean hasNext() {
		SkillEntry e = entry;
		int ei = entryIndex;
		int si = stageIndex;
		if (ei + 1 < e.stages.size()) {
			return true;
		}
		return si + 1 < ((IntList)e.stages.get(ei)).size();
	}

	public final int currentLevel() {
		return ((IntList)entry.stages.get(entryIndex)).get(stageIndex);
	}
}
