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

/**
 * Shows an arrow clamped inside the view, pointing toward the target whenever the target's center
 * point is out of view. The arrow is hidden when the target is visible.
 */
public final class TargetFollowTask extends Actor {
	public ManorScene host = null;
	public Sprite arrowSprite = null;
	public Sprite targetSprite = null;
	public Rect2 targetRect;
	public Box boundSprite;
	public int offset;

	private boolean isAlive() {
		return this.arrowSprite.model.hasItems() && this.targetSprite.model.hasItems();
	}

	@Override
	public final void update() {
		if (!this.done && this.isAlive()) {
			// A dirty target finishes the task, but this update still positions the arrow once
			// more.
			if (this.targetSprite.dirty) {
				this.done = true;
			}

			// The arrow's first frame is cached as its size box, so the arrow needs at least one
			// frame.
			if (this.boundSprite == null) {
				this.boundSprite = (Box) this.arrowSprite.frames.get(0);
			}

			Rect2 screenArea = new Rect2();
			// The arrow is inset by half its size. left and top are edges, right and bottom are
			// extents. For example, tileWidth 480 with a 32-wide arrow spans 16 to 464.
			screenArea.left = this.boundSprite.width / 2;
			screenArea.top = this.boundSprite.height / 2;
			screenArea.right = this.host.camera.tileWidth - this.boundSprite.width;
			screenArea.bottom = this.host.camera.tileHeight - this.boundSprite.height;
			VillageRenderer camera = this.host.camera;
			Rect2 worldArea = new Rect2();
			worldArea.left = camera.toWorldX(screenArea.left);
			worldArea.left -= camera.offsetX;
			worldArea.top = camera.toWorldY(screenArea.top);
			worldArea.top -= camera.offsetY;
			// Extents are scaled by zoomDen/zoomNum. For example, 448 at zoomNum 2 and zoomDen 1
			// becomes 224.
			worldArea.right = screenArea.right * camera.zoomDen / camera.zoomNum;
			worldArea.bottom = screenArea.bottom * camera.zoomDen / camera.zoomNum;
			this.targetRect = new Rect2();
			this.targetRect.left = this.targetSprite.cellX + this.targetSprite.bounds.left + this.targetSprite.bounds.right / 2;
			this.targetRect.top = this.targetSprite.cellZ + this.targetSprite.bounds.top - this.targetSprite.cellDepth + this.targetSprite.bounds.bottom / 2;
			// The target is tested as a 1x1 point at its bounds center, raised by cellDepth.
			this.targetRect.right = 1;
			this.targetRect.bottom = 1;
			if (Board.rectsOverlap(worldArea.left, worldArea.top, worldArea.right, worldArea.bottom, this.targetRect.left, this.targetRect.top, this.targetRect.right, this.targetRect.bottom)) {
				// target is on screen, no arrow needed
				this.arrowSprite.visible = false;
			} else {
				this.arrowSprite.visible = true;
				int clampedX = Arrays.clamp(this.targetSprite.cellX, worldArea.left, worldArea.left + worldArea.right);
				int centerY = this.targetSprite.cellZ + this.targetSprite.bounds.top + this.targetSprite.bounds.bottom / 2 - this.targetSprite.cellDepth;
				int clampedY = Arrays.clamp(centerY, worldArea.top, worldArea.top + worldArea.bottom);
				int screenX = camera.toScreenX(clampedX);
				int screenY = camera.toScreenY(clampedY);
				this.arrowSprite.setCellPosition(screenX, screenY);
				int deltaX = this.targetSprite.cellX - clampedX;
				// Angle from the clamped point to the target, computed in fixed point, scaled by
				// 10000 and stored in elapsed for drawing.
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
		this.arrowSprite = host.game.serverLogic.createSprite(arrowName, null);
		// Runs one update so the arrow's visibility and position are set before the first draw.
		this.update();
	}

	@Override
	public final void draw(Painter painter) {
		if (this.isAlive() && this.arrowSprite.visible) {
			// Draws twice, the second time with elapsed and column set to offset. The angle is
			// restored afterwards.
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
