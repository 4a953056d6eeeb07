package app.pet4;

import app.GameState;
import app.base.BaseState;
import app.platform.IntList;
import app.platform.ObjectList;

/**
 * The radar's catch pool (job 54): the pets a radar search found (catch/search 1500, synccd
 * 1501 fill it through app.protocol.ResponseRouter), the search cooldown, and how many pets one
 * search may hold. ids are pet template ids; entries holds the matching templates
 * (app.pet.PetSortEntry, null for an id the template index lacks) in the same order.
 */
public final class CatchPool extends BaseState {
	public IntList ids;
	public ObjectList entries;
	public int cdEndTime;
	/** 1 while the cooldown has run into the red (no more free searches), else 0. */
	public int cdIsRed;

	public CatchPool() {
		this.ids = new IntList();
		this.entries = new ObjectList();
	}

	/** Adds a found pet by template id, with its template. */
	public final void add(int petId) {
		this.ids.add(petId);
		this.entries.add(GameState.getInstance().pets.petIndex.getPet(petId));
	}
}
