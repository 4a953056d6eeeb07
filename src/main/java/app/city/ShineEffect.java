/*
 * Spawns and draws sparkle sprites over the unit in context; each spark is loaded by name through
 * serverLogic.getPak. draw decides activity itself from scene.startValue == 6, which overrides
 * canAct and update. Each active frame it drops finished sparks, adds a batch of eight at random
 * points inside the unit's bounds, advances every spark and draws those still running through the
 * camera. scene starts null, so nothing shows until it is assigned.
 */
package app.city;

import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.sprite.Sprite;
import app.worship.TimedEffect;
import app.state.walk.UnitAction;

public final class ShineEffect extends StageTask {
	public TimedEffect scene = null;
	public Text effectName;
	public ObjectList sprites = null;

	public ShineEffect() {
		this.type = 9;
		this.active = true;
		this.sprites = new ObjectList();
		this.effectName = new Text("3022_6_shine");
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
		if (this.scene != null) {
			if (this.scene.startValue == 6) {
				this.active = true;
			} else {
				this.active = false;
			}
		} else {
			this.active = false;
		}

		if (this.active && this.context.sprite.model.isDone()) {
			Rect2 area;
			// Walking backwards means removeAt shifts only entries already checked. Sparks marked
			// dirty during the previous draw are dropped here.
			for (int index = this.sprites.size() - 1; index >= 0; --index) {
				if (((Sprite) this.sprites.get(index)).dirty) {
					this.sprites.removeAt(index);
				}
			}

			if (this.context.battle.zoomLevel % 1 == 0) {
				// spawn eight sparks at random points inside the unit's bounds
				for (int count = 0; count < 8; ++count) {
					Sprite spark = this.context.battle.game.serverLogic.getPak(this.effectName, null);
					this.sprites.add(spark);
					area = new Rect2();
					area.x = this.context.originX + this.context.sprite.bounds.x;
					area.y = this.context.originY + this.context.sprite.bounds.y;
					// width and height hold the right and bottom edges rather than sizes, because
					// they are used as the upper bounds for nextInt. For example, origin 100,
					// bounds.x -20 and bounds.width 40 give x from 80 up to 120.
					area.width = area.x + this.context.sprite.bounds.width;
					area.height = area.y + this.context.sprite.bounds.height;
					spark.setCellPosition(this.context.battle.game.random.nextInt(area.x, area.width), this.context.battle.game.random.nextInt(area.y, area.height));
				}
			}

			for (int index = this.sprites.size() - 1; index >= 0; --index) {
				Sprite spark = (Sprite) this.sprites.get(index);
				// A spark whose advanceFrame returns true is not drawn this frame and is removed
				// at the start of the next draw.
				if (spark.advanceFrame()) {
					spark.dirty = true;
				} else {
					int viewX = this.context.battle.camera.worldX - this.context.battle.camera.offsetX;
					int viewY = this.context.battle.camera.worldY - this.context.battle.camera.offsetY;
					spark.drawWithOffset(painter, this.context.battle.camera.originX2, this.context.battle.camera.originY2, viewX, viewY, this.context.battle.camera.zoomNum, this.context.battle.camera.zoomDen);
				}
			}

		}
	}

	@Override
	public final boolean hitTest(Rect2 area) {
		return true;
	}

	@Override
	public final void update() {
		this.active = false;
	}
}
