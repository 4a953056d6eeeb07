/*
 * Draws depth-ordered entries held on the UnitAction passed to tickMove. draw reorders
 * context.entries in place by ascending sprite2.cellZ, then calls canAct on each entry and draws
 * it through the battle camera, so entries with larger cellZ paint over smaller ones. canAct turns
 * drawing on and update turns it off. tickMove must run before draw or hitTest, because both read
 * context.
 */
package app.city;

import app.platform.Painter;
import app.platform.Rect2;
import app.state.walk.UnitAction;

public final class DepthSorter extends StageTask {
	public DepthSorter() {
		this.type = 4;
		this.active = true;
	}

	@Override
	public final void canAct() {
		this.active = true;
	}

	@Override
	public final void tickMove(UnitAction action) {
		this.context = action;
	}

	@Override
	public final void draw(Painter painter) {
		if (this.active && this.context.entries != null) {
			int count = this.context.entries.size();

			// selection sort by depth
			for (int index = 0; index < count - 1; ++index) {
				int best = index;

				for (int other = index + 1; other < count; ++other) {
					// The later entry replaces best only when it is strictly smaller, so on a tie
					// best stays on the earlier entry. For example, cellZ 5,2,2 becomes 2,5,2
					// after the first pass and 2,2,5 after the second.
					best = ((SortableActor) this.context.entries.get(best)).sprite2.cellZ > ((SortableActor) this.context.entries.get(other)).sprite2.cellZ ? other : best;
				}

				if (best != index) {
					this.context.entries.swap(index, best);
				}
			}

			int total = this.context.entries.size();

			for (int position = 0; position < total; ++position) {
				SortableActor actor = (SortableActor) this.context.entries.get(position);
				actor.canAct();
				int viewX = this.context.battle.camera.worldX - this.context.battle.camera.offsetX;
				int viewY = this.context.battle.camera.worldY - this.context.battle.camera.offsetY;
				actor.sprite2.drawWithOffset(painter, this.context.battle.camera.originX2, this.context.battle.camera.originY2, viewX, viewY, this.context.battle.camera.zoomNum, this.context.battle.camera.zoomDen);
			}

		}
	}

	@Override
	public final boolean hitTest(Rect2 area) {
		boolean offscreen = true;
		if (this.active && this.context.entries != null) {
			int count = this.context.entries.size();

			// The loop stops at the first entry that isOffscreen reports false for, and the method
			// returns false. It returns true when the task is inactive, when entries is null, or
			// when every entry is reported offscreen.
			for (int index = 0; index < count && (offscreen = VillageRenderer.isOffscreen(((SortableActor) this.context.entries.get(index)).sprite2, area)); ++index) {
			}
		}

		return offscreen;
	}

	@Override
	public final void update() {
		this.active = false;
	}
}
