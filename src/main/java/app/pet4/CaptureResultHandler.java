/*
 * Handles the server reply to a catch request sent from the capture scene. Code 1501 first adds
 * new scan tasks to the scene's monster list, writes the new count into the backlight info text
 * and shows it, then falls through to the same pet-list refresh that code 1503 does alone. The
 * scene is taken from BaseState.current when the handler is built, and callers may overwrite it.
 */
package app.pet4;

import app.base.BaseState;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;

public final class CaptureResultHandler extends Callback {
    public PetCaptureScene scene;

    public CaptureResultHandler() {
	this.scene = (PetCaptureScene) BaseState.current;
    }

    @Override
    public final void setResponse(Response response) {
	switch (response.code) {
	case 1501: {
	    int petCount;
	    int petId;
	    ScanTask task;
	    // With an empty bag, exactly two tasks are added, given the catch-pool pets of rank 101
	    // and 106; the last matching pet wins, and pointInfo stays unset if the pool has no such
	    // rank.
	    if (this.scene.game.pets.bag.getPetCount() <= 0) {
		ScanTask hardcodedCatch1 = new ScanTask();
		hardcodedCatch1.pickScanPoint();
		this.scene.monsterList.add(hardcodedCatch1);
		petCount = this.scene.game.catchPool.ids.size();
		for (int i = 0; i < petCount; i++) {
		    petId = this.scene.game.catchPool.ids.get(i);
		    if (this.scene.game.pets.petIndex.getPet(petId).rank == 101) {
			hardcodedCatch1.pointInfo = this.scene.game.pets.petIndex.getPet(petId);
		    }
		}
		ScanTask hardcodedCatch2 = new ScanTask();
		hardcodedCatch2.pickScanPoint();
		this.scene.monsterList.add(hardcodedCatch2);
		petCount = this.scene.game.catchPool.ids.size();
		for (int i = 0; i < petCount; i++) {
		    petId = this.scene.game.catchPool.ids.get(i);
		    if (this.scene.game.pets.petIndex.getPet(petId).rank == 106) {
			hardcodedCatch2.pointInfo = this.scene.game.pets.petIndex.getPet(petId);
		    }
		}
	    } else {
		// Otherwise the number of random tasks comes from nextInt(1, 5), so at least one task is
		// added.
		int spawnCount = this.scene.game.random.nextInt(1, 5);
		for (int i = 0; i < spawnCount; i++) {
		    task = new ScanTask();
		    task.pickScanPoint();
		    this.scene.monsterList.add(task);
		}
	    }
	    Text countText = Text.fromInt(this.scene.monsterList.size());
	    // The count replaces the tokenDollar0 placeholder in the text, so it shows the list size
	    // after the new tasks were added.
	    this.scene.backlightInfo.text = this.scene.backlightInfo.text.replaceAll(this.scene.game.tokenDollar0, countText);
	    this.scene.backlightInfo.visible = true;
	}
	// falls through to refresh the pet list
	case 1503:
	    // Rebuilding the item list also lets the scene start its exit fade if no monsters remain.
	    this.scene.refreshPets();
	    break;
	default:
	    break;
	}
    }

    @Override
    public final void setIndex(int index) {
	// NOP
    }
}
