/*
 * Plain data holder placing a MineReward and its sprite at x, y; index starts at -1.
 */
package app.mine;

import app.base.BaseState;
import app.sprite.Sprite;

public final class MineStage extends BaseState {
	public MineReward reward;

	public Sprite sprite = null;

	public int index = -1;

	public int x;
	public int y;
}
