package app.pet5;

import app.base.BaseState;

/**
 * 宠物数据槽位。
 * 存储宠物编号、所需数量和锁定状态。
 */
public final class PetSlot extends BaseState {
	/** 宠物编号 */
	public int petIndex;
	/** 所需数量 */
	public int spiritCost;
	/** 锁定状态 */
	public boolean locked;
}
