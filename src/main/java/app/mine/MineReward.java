/*
 * Plain data holder for one mine reward; its icon sprite starts null.
 */
package app.mine;

import app.base.BaseState;
import app.sprite.Sprite;

public final class MineReward extends BaseState {

	public int id;

	public int weight;

	public int count;

	public int order;

	public Sprite icon = null;
}
