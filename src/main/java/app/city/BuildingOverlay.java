/*
 * Keeps an overlay sprite pinned to a building. Each canAct call places sprite2 at the building
 * sprite's cell shifted by box.y and box.pad, at the building's own depth.
 */
package app.city;

import app.GameState;

import app.sprite.Box;
import app.state.walk.UnitAction;

public final class BuildingOverlay extends SortableActor {
	public GameState game;
	public UnitAction building;
	public Box box;
	public int offset;

	public BuildingOverlay() {
		this.game = GameState.getInstance();
		this.building = null;
	}

	@Override
	public final void canAct() {
		int x = this.building.sprite.cellX + this.box.y;
		int y = this.building.sprite.cellZ + this.box.pad;
		this.sprite2.setPosition(x, y, this.building.sprite.cellDepth);
	}
}
