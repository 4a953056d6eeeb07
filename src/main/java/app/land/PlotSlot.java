/*
 * Holds one land cell's flags, timer end, plant id, star level and zero-based position.
 */
package app.land;

import app.base.BaseState;

public final class PlotSlot extends BaseState {
	public boolean active;
	public boolean planted;
	public int endTime;
	public int plantId;
	public int starLevel;
	public int index;
}
