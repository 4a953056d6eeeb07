package app.battle3;

import app.base.BaseState;
import app.pet.Pet;

public final class SlotState extends BaseState {
	public Pet pet;
	// 0: slot not open, 1: empty, 2: holds a pet
	public int state;
	/**
	 * enter fills cost only for slots with state 0.
	 */
	public int cost;
}
