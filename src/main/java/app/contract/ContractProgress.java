package app.contract;

import app.GameState;
import game.role.RoleBase;

/**
 * stage holds a contractId, not a list index. reserved holds the owner id used as the map key.
 * Every stat except HP is 0.
 */
public final class ContractProgress extends RoleBase {
	
	public int stage;
	public int reserved;

	// Sum of the HP of every contract up to and including the current one.
	@Override
	public final int getHp() {
		int totalHp = 0;
		GameState game = GameState.getInstance();
		// A stage that is not in the list gives -1 and a sum of 0. With HPs 10, 20, 30 and stage
		// on the second contract, the sum is 30.
		int lastIndex = game.contractData.indexOfContract(stage);

		for (int i = 0; i <= lastIndex; ++i) {
			totalHp += ((ContractEntry) game.contractData.contracts.get(i)).hp;
		}
		return totalHp;
	}

	@Override
	public final int getMp() {
		return 0;
	}

	@Override
	public final int getAttack() {
		return 0;
	}

	@Override
	public final int getDefense() {
		return 0;
	}

	@Override
	public final int getMagicAttack() {
		return 0;
	}

	@Override
	public final int getMagicDefense() {
		return 0;
	}

	@Override
	public final int getSpeed() {
		return 0;
	}

	@Override
	public final int getAccuracy() {
		return 0;
	}

	@Override
	public final int getEvasion() {
		return 0;
	}

	@Override
	public final int getCritical() {
		return 0;
	}

	@Override
	public final int getCriticalResist() {
		return 0;
	}

	@Override
	public final int getBlock() {
		return 0;
	}

	@Override
	public final int getPierce() {
		return 0;
	}

	@Override
	public final int getHpRegen() {
		return 0;
	}

	@Override
	public final int getMpRegen() {
		return 0;
	}

	@Override
	public final int getLuck() {
		return 0;
	}
}
