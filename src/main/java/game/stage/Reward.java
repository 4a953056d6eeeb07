/*
 * Reward block of a stage, filled by DungeonStage.load. drops starts empty so that parsed
 * DropItems can be appended to it.
 */
package game.stage;

import app.base.BaseState;
import app.platform.ObjectList;

public final class Reward extends BaseState {

	// 银币
	public int money;
	public int reputation;
	public int exp;
	// 掉落机率
	public int diamondRate;
	public int yueLi;
	// DropItem 掉落道具
	public ObjectList drops = null;

	public Reward() {
		drops = new ObjectList();
	}
}
