/*
 * Holds the player's board coordinates and current cell, plus an optional path sprite and a target
 * stage that starts at -1.
 */
package app.map.board;

import app.map.treasure.Skill;
import app.base.BaseState;
import app.sprite.Sprite;

public final class PlayerMove extends BaseState {
	public int x;
	public int y;
	public Skill cell;
	public Sprite path = null;
	public int targetStage = -1;

	public final void setPosition(int newX, int newY) {
		x = newX;
		y = newY;
	}
}
