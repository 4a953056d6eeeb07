/*
 * One drop entry parsed from a stage's Drops string: item, count range, rate.
 */
package game.stage;

import app.base.BaseState;

public final class DropItem extends BaseState {

	public int itemId;
	public int minCount;
	public int maxCount;
	public int dropRate;
}
