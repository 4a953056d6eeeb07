/*
 * Handles server replies for the pet page and moves its owner on by writing userFlags or by
 * changing its pet list. Reply 1075 raises capacity (resource 10) by one, then either requests the
 * adoption dialog or prompts and returns to state 0. Reply 1076 moves the claimed pet into the bag
 * and selects another pet. Replies with a negative type change nothing.
 */
package app.pet3;

import app.GameState;
import app.dialog.MenuPanel;
import app.pet.Pet;
import app.pet.PetHolder;
import app.pet.PetStorage;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class PetEventListener extends Callback {
	public PetHomePage owner;

	public PetEventListener() {
		this.owner = (PetHomePage) PetEventListener.current;
	}

	@Override
	public final void setResponse(Response response) {
		switch (response.code) {
		case 1075:
			DataResponse drep75 = (DataResponse) response;
			if (drep75.type < 0) {
				break;
			}
			GameState ginst = GameState.getInstance();
			int max = ginst.player.resources.getValue(10) + 1;
			ginst.player.resources.setValue(10, max);
			int money = ginst.player.resources.getValue(0);
			// If resource 0 covers the adoption cost, state 2 reopens the adoption dialog;
			// otherwise a one-button prompt is shown and the page goes back to reading buttons.
			if (money >= ginst.bookData.cost) {
				owner.userFlags = 2;
				break;
			}
			ginst.playerStats.playSound(13);
			Text s_prompt = new Text("钻石不足,不能领养该怪兽。");
			MenuPanel menu = new MenuPanel();
			menu.openAt(s_prompt, 1, null);
			owner.userFlags = 0;
			break;

		case 1076:
			DataResponse drep76 = (DataResponse) response;
			if (drep76.type < 0) {
				break;
			}
			GameState instance = GameState.getInstance();
			instance.missionData.refreshByType180();
			instance.missionData.refreshByType188();
			instance.missionData.unlockFeature();
			// The claimed id is queued for the page's listener, which gets pendingEvents in
			// PetHomePage.update.
			this.owner.pendingEvents.add(this.owner.currentPet.petId);
			PetStorage store = instance.pets.bag;
			Pet pet = this.owner.currentPet;
			pet.statusFlags = 0;
			store.addPet(pet, true);
			store.removeStored(pet.petId);
			int n_petCount = this.owner.petList.size();
			// Scans backward and removes only the first holder whose pet is the claimed one,
			// compared by reference; with three holders, indexes 2, 1 and 0 are checked.
			while (--n_petCount >= 0) {
				PetHolder ph = (PetHolder) this.owner.petList.get(n_petCount);
				if (ph.pet != this.owner.currentPet) {
					continue;
				}
				this.owner.petList.remove(ph);
				break;
			}

			// With no holders left the page closes; otherwise the first holder becomes current and
			// state 0 lets the page read buttons again.
			if (this.owner.petList.size() <= 0) {
				this.owner.showMessageDialog();
				break;
			}
			PetHolder holder = (PetHolder) this.owner.petList.get(0);
			this.owner.currentPet = holder.pet;
			this.owner.refreshPetInfo();
			this.owner.refreshStats();
			this.owner.updateCountLabel();
			this.owner.userFlags = 0;
			break;

		default:
			break;
		}
	}

	@Override
	public final void setIndex(int index) {
	}
}
