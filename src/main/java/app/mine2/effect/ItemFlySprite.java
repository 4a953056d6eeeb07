package app.mine2.effect;

import app.mine2.MineScene2;
import app.platform.Painter;
import app.sprite.Sprite;
import sprite.Actor;

/**
 * The found item rising out of its tile: the mine style's item column (column 1) starts at the
 * tile's centre (posX, posY) and rises 4 px an update for time updates, then finishes with
 * finishTarget (the MineItem found) handed to finishHandler.
 */
public final class ItemFlySprite extends Actor
{
	public MineScene2 scene;
	/** The mine style animation (pak "mineSyle"). */
	public Sprite image;
	/** Updates the flight lasts. */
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
		if (this.image != null && !this.image.model.isDone())
			return;
		this.tick++;
		if (this.tick >= this.time)
			this.done = true;
	}

	@Override
	public final void draw(Painter g)
	{
		if (this.done || this.image == null || !this.image.model.isDone())
			return;
		this.image.setCell(1, 0);
		this.image.setCellPosition(this.posX, this.posY - this.tick * 4);
		this.image.draw(g, 0, 0);
	}
}
