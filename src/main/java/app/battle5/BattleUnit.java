/*
 * Per-wave action descriptor read by BattleScene. atk selects the side, cooldown the acting index,
 * and hitCount -1 selects the single-partner path. Most ids default to -1.
 */
package app.battle5;

import app.base.BaseState;

public final class BattleUnit extends BaseState {
	public int atk;
	public int row;
	public int cooldown;
	public int hitCount;
	public int hpLeft;
	public int skillId;
	public int rage;
	public int slot;
	public boolean isDead;
	public int buffId;
	public int debuffId;
	public int targetId;
	public int actionId;
	public boolean isActing;
	public int ticks;

	public BattleUnit() {
		hitCount = -1;
		hpLeft = -1;
		skillId = -1;
		rage = -1;
		buffId = -1;
		debuffId = -1;
		row = -1;
		targetId = -1;
		actionId = -1;
		isDead = false;
		isActing = false;
	}
}
