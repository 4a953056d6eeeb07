/*
 * Holds one reward entry, a monster or a location, and isBattle starts true, which EventScreen
 * treats as not yet claimed.
 */
package app.monster;

import app.base.BaseState;
import app.object.ObjectConfig;
import app.pet.PetSortEntry;

public final class MonsterTarget extends BaseState {

	public PetSortEntry monster;
	public boolean isBattle;
	public ObjectConfig location;

	public MonsterTarget() {
		isBattle = true;
	}

	public final boolean hasMonster() {
		return monster != null;
	}
}
