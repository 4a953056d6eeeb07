package app.mine2.effect;

import app.mine2.MineScene2;
import app.platform.Arrays;
import app.platform.Painter;
import app.sprite.Sprite;
import sprite.Actor;

/**
 * Flies the dug item (source, drawn at column/row) in a straight line from (startX, startY) to
 * (endX, endY) over time updates after delay updates, then finishes. Nothing moves until
 * start() has run (active).
 */
public final class DigSprite extends Actor
{
	public MineScene2 scene;
	/** The item's sprite; its cell position is moved along the path. */
	public Sprite source;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int column;
	public int row;
	/** Updates the flight lasts. */
	public int time;
	/** Updates to wait before moving. */
	public int delay;
	public boolean active;
	/** Updates run so far, the delay included. */
	public int tick;

	public final void start()
	{
		this.tick = 0;
		this.active = true;
		if (this.source != null)
		{
			this.source.setCell(this.column, this.row);
			this.source.setCellPosition(this.startX, this.startY);
		}
	}

	@Override
	public final void update()
	{
		if (this.done || !this.active)
			return;
		this.tick++;
		int step = this.tick - this.delay;
		if (step < 0)
			return;
		if (this.source != null)
		{
			int x = Arrays.interpolate(step, 0, this.startX, this.time, this.endX);
			int y = Arrays.interpolate(step, 0, this.startY, this.time, this.endY);
			this.source.setCellPosition(x, y);
		}
		if (step >= this.time)
			this.done = true;
	}

	@Override
	public final void draw(Painter g)
	{
		if (this.done || !this.active || this.source == null || !this.source.model.isDone())
			return;
		this.source.draw(g, 0, 0);
	}
}
