/*
 * Animates camera zoom. Each tick the numerator interpolated from startValue to endValue is
 * applied to host's view scale and camera, keeping zoomDen. The camera origin is then reset to
 * host's global position and the parent IslandScene clamps the viewport. host.parent must be an
 * IslandScene, or the cast fails.
 */
package game.stage.task;

import app.platform.Arrays;
import app.platform.Painter;
import battle.TimedActor;
import sprite.Sprite;
import app.city.IslandScene;
import app.city.ManorScene;

public final class FrameTweenTask extends TimedActor {
	public ManorScene host = null;
	public int startValue;
	public int endValue;

	@Override
	public final void update() {
		if (!this.done) {
			IslandScene island = (IslandScene) this.host.parent;
			int scale = Arrays.interpolate(this.elapsed, this.startFrame, this.startValue, this.duration, this.endValue);
			this.host.setViewScale(scale, this.host.camera.zoomDen);
			int globalX = Sprite.getGlobalX(this.host);
			int globalY = Sprite.getGlobalY(this.host);
			this.host.camera.setOrigin(globalX, globalY);
			this.host.camera.setZoom(scale, this.host.camera.zoomDen);
			island.clampViewport();
			if (this.elapsed == this.duration) {
				this.done = true;
			} else {
				++this.elapsed;
			}
		}

	}

	@Override
	public final void draw(Painter painter) {
	}
}
