/*
 * Pairs one wave's BattleUnit descriptor with its command list; units starts null.
 */
package app.battle5;

import app.base.BaseState;
import app.platform.ObjectList;

public final class WaveData extends BaseState {
	public BattleUnit group;
	public ObjectList units = null;
}
