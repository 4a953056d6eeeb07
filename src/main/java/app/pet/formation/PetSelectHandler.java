/*
 * Item-select callback for the pet picker: in mode 0 it toggles a slot's marked flag, and refuses
 * a new mark once the scene's selected IDs plus the marked list entries reach 6.
 */
package app.pet.formation;

import app.base.BaseState;
import sprite.FinishHandler;

/**
 * 宠物选择回调：切换列表项的选中状态，连同已有的宠物最多6只。
 */
public final class PetSelectHandler extends FinishHandler {
	public PetSelectScene scene;
	public int mode;

	{
		scene = (PetSelectScene) current;
	}

	@Override
	public final void detach(BaseState data) {
		switch (mode) {
		case 0:
			FusionSlot slot = (FusionSlot) data;
			if (slot.marked) {
				slot.marked = false;
			} else {
				int total = scene.selectedIds.size();
				int total1 = scene.petList.dataSource.size();
				int count = 0;
				for (int i = 0; i < total1; i++) {
					FusionSlot slot1 = (FusionSlot) scene.petList.dataSource.get(i);
					if (slot1.marked) {
						count++;
					}
				}
				// For example, 2 selected plus 3 marked is 5, so the mark is allowed; 2 plus 4 is
				// refused.
				if (total + count < 6) {
				    // 最多 6
					slot.marked = true;
				}
			}
			break;
		}
	}
}
