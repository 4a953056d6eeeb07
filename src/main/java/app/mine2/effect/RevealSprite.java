package app.mine2.effect;

import app.mine2.MineScene2;
import app.platform.Painter;
import app.sprite.Sprite;
import sprite.Actor;

/**
 * The dig reveal on a mine tile: plays the mine style's reveal column (column 0) at the tile's
 * centre (posX, posY) for time updates, then finishes with finishTarget (the tile's MineReward)
 * handed to finishHandler.
 */
public final class RevealSprite extends Actor
{
	public MineScene2 scene;
	/** The mine style animation (pak "mineSyle"). */
	public Sprite image;
	/** Updates the reveal lasts. */
	public int time;
	public int posX;
	public int posY;
	/** Updates run so far. */
	public int tick;

	@Override
	public final void update()
	{
		if (this.done)
			return;
		// Waits for the style sheet before counting, so a slow load does not cut the reveal short.
		if (this.image != null && !this.image.model.isDone())
			return;
		if (this.image != null)
			this.image.advanceLooped();
		this.tick++;
		if (this.tick >= this.time)
			this.done = true;
	}

	@Override
	public final void draw(Painter g)
	{
		if (this.done || this.image == null || !this.image.model.isDone())
			return;
		this.image.setCellPosition(this.posX, this.posY);
		this.image.draw(g, 0, 0);
	}
}
