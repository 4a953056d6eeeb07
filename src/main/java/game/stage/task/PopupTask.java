/*
 * Pop-out sprite with a hidden delay, a bouncing arc and a fade. Phase 0 hides sprite for
 * maxFrames frames. Phase 1 launches it with a random upward and sideways speed while scaling it
 * up and bouncing it at cellDepth 0. Phase 2 keeps it bouncing while fading it out over 10 frames.
 * Phase changes queued in nextPhase apply on the next update, with frame reset to 0, and draw
 * renders the sprite through host's camera while it is visible.
 */
package game.stage.task;

import app.GameState;

import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.Painter;
import app.sprite.Sprite;
import sprite.Actor;
import app.city.ManorScene;

public final class PopupTask extends Actor {
	public ManorScene host = null;
	public Sprite sprite = null;
	public int frame;
	public int phase;
	public int nextPhase;
	public int prevPhase;
	public int direction;
	public int velocity;
	public int maxFrames;
	public int step;

	@Override
	public final void update() {
		if (!this.done) {
			GameState state = GameState.getInstance();
			if (this.sprite.model.isDone()) {
				this.sprite.setColumn(this.velocity);
			}

			if (this.nextPhase != -1) {
				this.phase = this.nextPhase;
				this.nextPhase = -1;
				this.frame = 0;
				switch (this.phase) {
				case 0:
					this.sprite.visible = false;
					break;
				case 1:
					this.sprite.visible = true;
					// Ranges are in Conversions.toFixed units: rise between 20 and 25 and drift
					// between 1 and 3, with drift negated for direction 4. Both results are
					// narrowed to short.
					int minRise = Conversions.toFixed(20);
					int maxRise = Conversions.toFixed(25);
					int minDrift = Conversions.toFixed(1);
					int maxDrift = Conversions.toFixed(3);
					short rise = (short) state.random.nextInt(minRise, maxRise);
					short drift = (short) state.random.nextInt(minDrift, maxDrift);
					if (this.direction == 4) {
						drift = (short) (drift * -1);
					}

					this.sprite.velocityX = drift;
					this.sprite.velocityZ = rise;
					// Scale starts at 6000, and phase 1 adds 400 per frame up to 10000, which it
					// reaches after 10 frames.
					this.sprite.scaleW = 6000;
					this.sprite.scaleH = this.sprite.scaleW;
					break;
				default:
					break;
				}
			}

			switch (this.phase) {
			case 0:
				if (this.frame >= this.maxFrames) {
					this.nextPhase = 1;
				}
				break;
			case 1:
				// Frame 0 of phase 1 only sets up the launch, and movement begins on the next
				// frame. step is added to velocityZ after each stepWithJump.
				if (this.frame > 0) {
					this.sprite.scaleW += 400;
					if (this.sprite.scaleW > 10000) {
						this.sprite.scaleW = 10000;
					}

					this.sprite.scaleH = this.sprite.scaleW;
					this.sprite.stepWithJump();
					this.sprite.velocityZ += this.step;
					if (this.sprite.cellDepth <= 0) {
						this.sprite.cellDepth = 0;
						if (this.sprite.velocityZ < 0) {
							// bounce off the ground, losing some speed
							this.sprite.velocityZ = (short) (0 - this.sprite.velocityZ * 3 / 5);
							// Phase 1 ends once the bounce speed is no more than four times step
							// in size. For example, with step -10, landing at -500 leaves 300 and
							// bouncing continues, while landing at -60 leaves 36, which is at most
							// 40.
							if (Arrays.abs(this.sprite.velocityZ) <= Arrays.abs(this.step * 4)) {
								this.nextPhase = 2;
							}
						}
					}
				}
				break;
			case 2:
				this.sprite.stepWithJump();
				this.sprite.velocityZ += this.step;
				if (this.sprite.cellDepth <= 0) {
					this.sprite.cellDepth = 0;
					if (this.sprite.velocityZ < 0) {
						// Phase 2 bounces more softly, at 3/4, and ends by frame count alone.
						this.sprite.velocityZ = (short) (0 - this.sprite.velocityZ * 3 / 4);
					}
				}

				// Alpha runs from 255 at frame 0 to 0 at frame 10, when the task finishes.
				int alpha = Arrays.interpolate(this.frame, 0, 255, 10, 0);
				this.sprite.loopCount = Painter.withAlpha(-1, alpha);
				if (this.frame == 10) {
					this.done = true;
				}
				break;
			default:
				break;
			}

			++this.frame;
		}
	}

	@Override
	public final void draw(Painter painter) {
		if (this.sprite.visible) {
			int viewX = this.host.camera.worldX - this.host.camera.offsetX;
			int viewY = this.host.camera.worldY - this.host.camera.offsetY;
			this.sprite.drawWithOffset(painter, this.host.camera.originX2, this.host.camera.originY2, viewX, viewY, this.host.camera.zoomNum, this.host.camera.zoomDen);
		}
	}
}
