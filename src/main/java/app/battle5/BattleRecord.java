/*
 * Plain record of per-battle tallies with no logic; every field starts at zero.
 */
package app.battle5;

import app.base.BaseState;

public final class BattleRecord extends BaseState {
	public int kills;
	public int damage;
	public int hits;
	public int healed;
	public int turns;
}
