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
	 * Looks up the name through the global game state's name table, keyed by the monster's id.
	 */
	public Text name() {
		GameState state = GameState.getInstance();
		return state.npcNameData.getName(this.monsterId);
	}

}
