/*
 * Holds one reward as a type code and an amount. Each rewardOfTypeN override returns rewardAmount
 * only when rewardType equals N, and 0 otherwise, so at most one of them is non-zero for any
 * instance. For example, rewardType 7 with rewardAmount 40 makes rewardOfType7 return 40 and every
 * other override here return 0.
 */
package app.map.board;

import app.battle2.Talent;

public final class RewardValue extends Talent {
	/**
	 * Selects the single override that reports rewardAmount; a code with no override here, such as
	 * 4, makes all of them return 0.
	 */
	public int rewardType;
	public int rewardAmount;

	public RewardValue() {
	}

	@Override
	public final int rewardOfType3() {
		int n = rewardType == 3 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType6() {
		int n = rewardType == 6 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType5() {
		int n = rewardType == 5 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType7() {
		int n = rewardType == 7 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType9() {
		int n = rewardType == 9 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType8() {
		int n = rewardType == 8 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType11() {
		int n = rewardType == 11 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType15() {
		int n = rewardType == 15 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType16() {
		int n = rewardType == 16 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType12() {
		int n = rewardType == 12 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType14() {
		int n = rewardType == 14 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType13() {
		int n = rewardType == 13 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType17() {
		int n = rewardType == 17 ? rewardAmount : 0;
		return n;
	}

	@Override
	public final int rewardOfType10() {
		int n = rewardType == 10 ? rewardAmount : 0;
		return n;
	}
}
