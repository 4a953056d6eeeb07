/*
 * Builds a list of six items, each added from the same default entry of the shared game state, so
 * all six slots refer to one object.
 */
package app.startup;

import app.GameState;

import app.base.BaseState;
import app.platform.ObjectList;

public final class Bootstrap extends BaseState {
	public ObjectList items;

	public Bootstrap() {
		this.items = null;
		this.items = new ObjectList();
		GameState client = GameState.getInstance();
		this.items.add(client.defaultEntry);
		this.items.add(client.defaultEntry);
		this.items.add(client.defaultEntry);
		this.items.add(client.defaultEntry);
		this.items.add(client.defaultEntry);
		this.items.add(client.defaultEntry);
	}
}
