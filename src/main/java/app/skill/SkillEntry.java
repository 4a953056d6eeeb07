/*
 * Holds a skill's id, its level, the stage number parsed last, and one IntList per stage.
 */
package app.skill;

import app.base.BaseState;
import app.platform.ObjectList;

public final class SkillEntry extends BaseState {
	public int skillId;
	public int stage;
	public int level;
	public ObjectList stages = null;

	public SkillEntry() {
		stages = new ObjectList();
	}
}
