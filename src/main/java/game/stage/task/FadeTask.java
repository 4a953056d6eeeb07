/*
 * Floating label driven through three phases. Phase 0 keeps target hidden until tick passes
 * holdFrames. Phase 1 shows it and raises it by 2 per tick until fadeInFrames. Phase 2 keeps
 * raising it while alpha falls from 255 to 0 over duration, then sets done. draw centres target on
 * the camera's screen position for anchorX/anchorY, shifted by the accumulated offsetY.
 */
package game.stage.task;

import app.layout.AnimationCursor;
import app.platform.Arrays;
import app.platform.Painter;
import sprite.Actor;
import app.city.ManorScene;

public final class FadeTask extends Actor {
	public ManorScene host = null;
	public AnimationCursor target;
	public int anchorX;
	public int anchorY;
	public int offsetY;
	public int tick;
	public int duration;
	public int fadeInFrames;
	public int holdFrames;
	public int phase;
	public int nextPhase;

	@Override
	public final void update() {
		if (!this.done) {
			// A phase queued in nextPhase takes effect at the start of the following update and
			// restarts tick at 0, so each phase's frame counts are measured from its own start.
			if (this.nextPhase >= 0) {
				this.phase = this.nextPhase;
				this.nextPhase = -1;
				this.tick = 0;
				switch (this.phase) {
				case 0:
					this.target.visible = false;
					break;
				case 1:
					this.target.visible = true;
					break;
				default:
					break;
				}
			}

			switch (this.phase) {
			case 0:
				if (this.tick > this.holdFrames) {
					this.nextPhase = 1;
				}
				break;
			case 1:
				this.offsetY -= 2;
				if (this.tick >= this.fadeInFrames) {
					this.nextPhase = 2;
				}
				break;
			case 2:
				this.offsetY -= 2;
				int alpha = Arrays.interpolate(this.tick, 0, 255, this.duration, 0);
				this.target.scale = Painter.withAlpha(-1, alpha);
				if (this.tick == this.duration) {
					this.done = true;
				}
				break;
			default:
				break;
			}

			++this.tick;
		}

	}

	@Override
	public final void draw(Painter painter) {
		if (this.target.visible) {
			int screenX = this.host.camera.toScreenX(this.anchorX);
			int screenY = this.host.camera.toScreenY(this.anchorY);
			this.target.offsetX = (short) (screenX - this.target.width / 2);
			this.target.offsetY = (short) (screenY + this.offsetY - this.target.height / 2);
			this.target.draw(painter);
		}

	}
}
