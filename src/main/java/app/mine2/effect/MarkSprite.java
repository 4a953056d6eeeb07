package app.mine2.effect;

import app.platform.Painter;
import app.sprite.Sprite;
import sprite.Actor;

/**
 * Shows the found mine's icon (image, keyed by mine id) at (posX, posY) for time updates (10
 * unless set), then finishes with the placed icon itself as finishTarget, so the next step (the
 * dig) can fly it from where it stood.
 */
public final class MarkSprite extends Actor
{
	/** The mine's icon. */
	public Sprite image;
	public int posX;
	public int posY;
	/** Updates the mark stays. */
	public int time = 10;
	/** Updates run so far. */
	public int tick;

	@Override
	public final void update()
	{
		if (this.done || this.image == null)
			return;
		if (!this.image.model.isDone())
			return;
		this.image.setCellPosition(this.posX, this.posY);
		this.tick++;
		if (this.tick >= this.time)
		{
			this.finishTarget = this.image;
			this.done = true;
		}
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
