/*
 * One contract row read by ContractStore.loadContracts: id, level, HP, soul.
 */
package app.contract;

import app.base.BaseState;

public final class ContractEntry extends BaseState {
	public int contractId;
	public int level;
	public int hp;
	public int soul;
}
