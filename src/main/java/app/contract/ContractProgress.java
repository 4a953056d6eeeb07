/*
 * A role whose only nonzero stat is HP, summed over the shared contract list up to the contract
 * this owner has reached. ContractStore creates these in bindOwned and loadOwned, so its list must
 * be loaded before getHp is called.
 */
package app.contract;

import app.GameState;
import game.role.RoleBase;

public final class ContractProgress extends RoleBase {
	
	/**
	 * The contractId reached so far, not a list position.
	 */
	public int stage;
	public int reserved;

	// Sum of the HP of every contract up to and including the current one.
	@Override
	public final int getHp() {
		int totalHp = 0;
		GameState game = GameState.getInstance();
		// An unknown stage gives -1, so the loop never runs and HP is 0; with HPs 100, 150, 200
		// and stage at index 1 the result is 250.
		int lastIndex = game.contractData.indexOfContract(stage);

		for (int i = 0; i <= lastIndex; ++i) {
			totalHp += ((ContractEntry) game.contractData.contracts.get(i)).hp;
		}
		return totalHp;
	}

	@Override
	public final int getSkillAttack() {
		return 0;
	}

	@Override
	public final int getNormalAttack() {
		return 0;
	}

	@Override
	public final int getNormalDefense() {
		return 0;
	}

	@Override
	public final int getSpellAttack() {
		return 0;
	}

	@Override
	public final int getSpellDefense() {
		return 0;
	}

	@Override
	public final int getSkillDefense() {
		return 0;
	}

	@Override
	public final int getHitLevel() {
		return 0;
	}

	@Override
	public final int getDodgeLevel() {
		return 0;
	}

	@Override
	public final int getCritLevel() {
		return 0;
	}

	@Override
	public final int getResilienceLevel() {
		return 0;
	}

	@Override
	public final int getBlockLevel() {
		return 0;
	}

	@Override
	public final int getBreakLevel() {
		return 0;
	}

	@Override
	public final int getKillLevel() {
		return 0;
	}

	@Override
	public final int getMorale() {
		return 0;
	}

	@Override
	public final int getRating() {
		return 0;
	}
}
