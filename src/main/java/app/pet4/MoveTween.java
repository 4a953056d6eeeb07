/*
 * Runs a frame-counted transition on one sprite's image. Each update feeds the elapsed count,
 * startFrame and duration into Arrays.interpolate for ten start/end pairs. It writes the results
 * as the image's fixed position, packed colour, elapsed value and width/height scale. Draw then
 * paints the image at the origin.
 */
package app.pet4;

import app.layout.Sprite;
import app.platform.Arrays;
import app.platform.Painter;
import battle.TimedActor;

/** Tweens a sprite's position, colour and further values over time. */
public final class MoveTween extends TimedActor {
	/**
	 * The sprite whose image is rewritten on each update. It must be set before the first update.
	 */
	public Sprite target;
	public int startA;
	public int endA;
	public int startB;
	public int endB;
	public int startC;
	public int endC;
	public int startD;
	public int endD;
	public int startE;
	public int endE;
	public int startF;
	public int endF;
	public int startG;
	public int endG;
	public int startH;
	public int endH;
	public int startI;
	public int endI;
	public int startJ;
	public int endJ;

	@Override
	public final void update() {
		// Once done is set, later updates change nothing, so the image keeps the values from the
		// last step.
		if (!done) {
			// Hidden on every step the tween runs, so the tween's own draw is what shows the
			// image.
			target.visible = false;
			int x = Arrays.interpolate(elapsed, startFrame, startA, duration, endA);
			int y = Arrays.interpolate(elapsed, startFrame, startB, duration, endB);
			int z = Arrays.interpolate(elapsed, startFrame, startC, duration, endC);
			target.image.setFixedPosition(x, y, z);
			int r = Arrays.interpolate(elapsed, startFrame, startD, duration, endD);
			int g = Arrays.interpolate(elapsed, startFrame, startE, duration, endE);
			int b = Arrays.interpolate(elapsed, startFrame, startF, duration, endF);
			int a = Arrays.interpolate(elapsed, startFrame, startG, duration, endG);
			// The four channel values are packed with Painter.argb, and the result is stored in
			// the image's loopCount.
			target.image.loopCount = Painter.argb(r, g, b, a);
			target.image.elapsed = Arrays.interpolate(elapsed, startFrame, startH, duration, endH);
			target.image.scaleW = Arrays.interpolate(elapsed, startFrame, startI, duration, endI);
			target.image.scaleH = Arrays.interpolate(elapsed, startFrame, startJ, duration, endJ);
			// The step where elapsed equals duration is still applied before done is set. Elapsed
			// is only incremented on the steps before it.
			if (elapsed == duration) {
				done = true;
			} else {
				elapsed++;
			}
		}
	}

	@Override
	public final void draw(Painter g) {
		target.image.draw(g, 0, 0);
	}
}
