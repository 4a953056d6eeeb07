/*
 * Bobs target by 2 each tick, down on even elapsed and up on odd elapsed, until elapsed equals
 * duration; for example, elapsed 0 to 3 nets zero.
 */
package game.stage.task;

import app.platform.Painter;
import battle.TimedActor;
import sprite.Sprite;

public final class BobTask extends TimedActor {
	public Sprite target = null;

	@Override
	public final void update() {
		if (!this.done) {
			if (this.elapsed % 2 == 0) {
				this.target.posY += 2;
			} else {
				this.target.posY -= 2;
			}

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
