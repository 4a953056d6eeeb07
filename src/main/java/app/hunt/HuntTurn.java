/*
 * One scan of a hunt, holding its zero-based position and the monsters it found.
 */
package app.hunt;

import app.platform.ObjectList;
import app.base.BaseState;

public final class HuntTurn extends BaseState {

	public int index;

	public ObjectList monsters = null;

	public HuntTurn() {
		this.monsters = new ObjectList();
	}

}
