/*
 * Stat bundle for one battle unit. getBaseStats looks configId up in the global pet index, and
 * applyTo copies speed, maxHp and skillId into the actor's power, index and travelled.
 */
package app.battle5;

import app.GameState;
import app.pet.PetSortEntry;
import app.platform.Text;

public final class UnitConfig {
	public Text unitName;
	public int attack;
	public int configId;
	public int speed;
	public int maxHp;
	public int skillId;
	public int defense;
	public int range;
	public int fury;

	public final PetSortEntry getBaseStats() {
		return GameState.getInstance().pets.petIndex.getPet(configId);
	}

	public final void applyTo(BattleActor target_dc) {
		target_dc.power = speed;
		target_dc.index = maxHp;
		target_dc.travelled = skillId;
	}
}
