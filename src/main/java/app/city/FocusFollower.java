/*
 * Draws the focused unit's animation through the battle camera when the battle is in mode 0 and
 * the animation's model is done and visible; tickMove supplies the UnitAction it reads.
 */
package app.city;

import app.platform.Painter;
import app.platform.Rect2;
import app.state.walk.UnitAction;

public final class FocusFollower extends StageTask {
	public FocusFollower() {
		this.type = 6;
		this.active = false;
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
		if (this.context.battle.mode == 0 && this.context.animation != null && this.context.animation.model.isDone() && this.context.animation.visible) {
			// loopCount serves as the draw colour. It is saved, multiplied by camera.selectedIndex
			// when that is not -1, and restored after drawing, so the tint lasts for this frame
			// only.
			int color = this.context.animation.loopCount;
			if (this.context.battle.camera.selectedIndex != -1) {
				this.context.animation.loopCount = Painter.multiplyColor(color, this.context.battle.camera.selectedIndex);
			}

			this.context.animation.setPosition(this.context.originX, this.context.originY, 20);
			int viewX = this.context.battle.camera.worldX - this.context.battle.camera.offsetX;
			int viewY = this.context.battle.camera.worldY - this.context.battle.camera.offsetY;
			this.context.animation.drawWithOffset(painter, this.context.battle.camera.originX2, this.context.battle.camera.originY2, viewX, viewY, this.context.battle.camera.zoomNum, this.context.battle.camera.zoomDen);
			this.context.animation.loopCount = color;
		}

	}

	@Override
	public final boolean hitTest(Rect2 area) {
		// Without an animation there is nothing to draw, so the method answers true as if it were
		// offscreen.
		return this.context.animation != null ? VillageRenderer.isOffscreen(this.context.animation, area) : true;
	}

	@Override
	public final void update() {
		this.active = false;
	}
}
