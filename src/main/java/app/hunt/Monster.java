package app.hunt;

import app.GameState;

import app.platform.Text;

import app.base.BaseState;

public final class Monster extends BaseState {

	public int monsterId;

	public int stars;

	public int level;

	public int distance;

	public int chance;

	public boolean bought;

	public boolean usedBall;

	public boolean caught;

	public int exp;

	/**
	 * Looks up the name through the global game state; monsterId must exist in the monster data.
	 */
	public Text name() {
		GameState state = GameState.getInstance();
		int nameId = state.data.monsters.get(this.monsterId).nameId;
		return state.strings.get(nameId);
	}

}
