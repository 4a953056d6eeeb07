package app.battle5;

import app.base.BaseState;

/**
 * The dodge hop of a BattleActor: position and targetX in cells, position and velocity in 1/64
 * cells, acceleration added to velocity each update, direction the sign of the first move.
 */
public final class HeroConfig extends BaseState {
	public int targetX;
	public int position;
	public int velocity;
	public int acceleration;
	public int direction;
}
