/*
 * Edge-of-screen pointer for a target sprite. update converts the visible screen, inset by half
 * the arrow's size, into world coordinates and hides the arrow when the target's centre lies
 * inside it. Otherwise it pins the arrow to the nearest point of that area and aims it at the
 * target. Nothing happens until both sprite models report done, and the task ends once the target
 * is marked dirty; init loads the arrow and positions it immediately.
 */
package game.stage.task;

import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.sprite.Board;
import app.sprite.Box;
import app.sprite.Sprite;
import sprite.Actor;
import app.city.ManorScene;
import app.city.VillageRenderer;

public final class TargetFollowTask extends Actor {
	public ManorScene host = null;
	public Sprite arrowSprite = null;
	public Sprite targetSprite = null;
	public Rect2 targetRect;
	public Box boundSprite;
	public int offset;

	private boolean isAlive() {
		return this.arrowSprite.model.isDone() && this.targetSprite.model.isDone();
	}

	@Override
	public final void update() {
		if (!this.done && this.isAlive()) {
			// done is set, but the rest of this update still runs, so the arrow gets one last
			// placement.
			if (this.targetSprite.dirty) {
				this.done = true;
			}

			if (this.boundSprite == null) {
				this.boundSprite = (Box) this.arrowSprite.frames.get(0);
			}

			Rect2 screenArea = new Rect2();
			// The inset keeps the whole arrow on screen; with tileWidth 480 and an arrow width of
			// 40, the area spans x 20 to 460.
			screenArea.x = this.boundSprite.width / 2;
			screenArea.y = this.boundSprite.height / 2;
			screenArea.width = this.host.camera.tileWidth - this.boundSprite.width;
			screenArea.height = this.host.camera.tileHeight - this.boundSprite.height;
			VillageRenderer camera = this.host.camera;
			Rect2 worldArea = new Rect2();
			worldArea.x = camera.toWorldX(screenArea.x);
			worldArea.x -= camera.offsetX;
			worldArea.y = camera.toWorldY(screenArea.y);
			worldArea.y -= camera.offsetY;
			// Sizes convert by zoomDen/zoomNum; for example, zoomNum 2 and zoomDen 1 turn a
			// 440-wide screen area into 220 world units.
			worldArea.width = screenArea.width * camera.zoomDen / camera.zoomNum;
			worldArea.height = screenArea.height * camera.zoomDen / camera.zoomNum;
			this.targetRect = new Rect2();
			// The target is tested as a single point at the centre of its bounds, raised by
			// cellDepth.
			this.targetRect.x = this.targetSprite.cellX + this.targetSprite.bounds.x + this.targetSprite.bounds.width / 2;
			this.targetRect.y = this.targetSprite.cellZ + this.targetSprite.bounds.y - this.targetSprite.cellDepth + this.targetSprite.bounds.height / 2;
			this.targetRect.width = 1;
			this.targetRect.height = 1;
			if (Board.rectsOverlap(worldArea.x, worldArea.y, worldArea.width, worldArea.height, this.targetRect.x, this.targetRect.y, this.targetRect.width, this.targetRect.height)) {
				// target is on screen, no arrow needed
				this.arrowSprite.visible = false;
			} else {
				this.arrowSprite.visible = true;
				int clampedX = Arrays.clamp(this.targetRect.x, worldArea.x, worldArea.x + worldArea.width);
				// centerY equals targetRect.y. The angle uses the vector from the clamped point to
				// the target, whose component is zero on any axis where the target already lies
				// within the area.
				int centerY = this.targetSprite.cellZ + this.targetSprite.bounds.y + this.targetSprite.bounds.height / 2 - this.targetSprite.cellDepth;
				int clampedY = Arrays.clamp(centerY, worldArea.y, worldArea.y + worldArea.height);
				int screenX = camera.toScreenX(clampedX);
				int screenY = camera.toScreenY(clampedY);
				this.arrowSprite.setCellPosition(screenX, screenY);
				int deltaX = this.targetRect.x - clampedX;
				// atan2 runs in Conversions fixed point. The result times 10000 is stored in the
				// arrow's elapsed, which draw saves and restores.
				int angle = Conversions.toInt(Conversions.atan2(Conversions.toFixed(centerY - clampedY), Conversions.toFixed(deltaX)) * 10000);
				this.arrowSprite.elapsed = angle;
			}

		}
	}

	public final void init(ManorScene host, Sprite target, int offset) {
		this.host = host;
		this.targetSprite = target;
		this.offset = offset;
		Text arrowName = new Text("ziyuanjiantou");
		this.arrowSprite = host.game.serverLogic.getPak(arrowName, null);
		this.update();
	}

	@Override
	public final void draw(Painter painter) {
		if (this.isAlive() && this.arrowSprite.visible) {
			// The arrow is drawn twice: first column 0 with the target's loopCount, then column
			// offset with elapsed set to offset. Restoring elapsed afterwards keeps the angle
			// computed by update for the next frame.
			int savedAngle = this.arrowSprite.elapsed;
			this.arrowSprite.loopCount = this.targetSprite.loopCount;
			this.arrowSprite.setColumn(0);
			this.arrowSprite.draw(painter, 0, 0);
			this.arrowSprite.elapsed = this.offset;
			this.arrowSprite.setColumn(this.offset);
			this.arrowSprite.draw(painter, 0, 0);
			this.arrowSprite.elapsed = savedAngle;
		}
	}
}
