package app.battle5;

import app.base.BaseState;

/**
 * What one turn of a recorded battle does to one target, as TopPopup reads it from the record:
 * the target's side (0 first, 1 second) and slot, its momentum and hp after the hit, the hit's
 * flags, the attacker's hp after a counter, and the buff tags put on (1) or taken off (0). Fields
 * the record leaves out keep -1 (momentum, armour) or 0.
 */
public final class BattleCommand extends BaseState {
	public int side;
	public int slot;
	public int power = -1;
	public int hp;
	public int dodged;
	public int critical;
	public int blocked;
	public int countered;
	public int counterHp;
	public int asleep = -1;
	public int stunned = -1;
	public int poisoned = -1;
	public int attackUp = -1;
	public int attackDown = -1;
	public int defenseUp = -1;
	public int defenseDown = -1;
	public int armorLeft = -1;
	public int armorLevel;

	/** The hit was blocked, so it did half damage. */
	public final boolean isBlocked() {
		return blocked != 0;
	}

	public final boolean isDodged() {
		return dodged != 0;
	}

	/** The target struck back; counterHp is the attacker's hp afterwards. */
	public final boolean isCountered() {
		return countered != 0;
	}
}
