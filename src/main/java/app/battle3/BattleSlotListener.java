/*
 * Callback bound to a BattleScreen, which it takes from current at construction. Mode 0 puts a
 * pet, or null for empty, into the player grid's selected cell and the formation. Mode 1 rebuilds
 * the reserve grid unless the passed SlotState is a closed slot.
 */
package app.battle3;

import app.base.BaseState;
import app.pet.Pet;
import sprite.FinishHandler;

public final class BattleSlotListener extends FinishHandler {
	public BattleScreen screen;
	public int mode;

	
	public BattleSlotListener() {
		screen = (BattleScreen) current;
	}

	@Override
	public final void detach(BaseState data) {
		switch (mode) {
		
		case 0:
		{
			Pet pet = (Pet) data;
			BattleScreen pe = screen;
			PetPage pp = (PetPage) pe.playerGrid.sprites.get(pe.playerGrid.selectedIndex);
			pp.petInfo.pet = pet;
			if (null == pet) {
				int slot = pe.playerGrid.selectedIndex;
				int r = slot / 3;
				int c = slot % 3;
				// Uses the same cell-to-slot mapping as placeAt: cell 5 gives slot 1.
				int idx = (2 - c) * 3 + r;
				pe.formation.set(idx, 0);
				pp.petInfo.state = 1;
				pp.bindData(pp.petInfo);
			} else {
				pp.petInfo.state = 2;
				pp.bindData(pp.petInfo);
				pe.placeAt(pe.playerGrid.selectedIndex, pet);
			}
		}
			break;
		case 1:
		{
			SlotState ps = (SlotState) data;
			BattleScreen pe = screen;
			if (ps.state != 0) {
				pe.buildEnemyGrid();
			}
		}
			break;
		}
	}
}
