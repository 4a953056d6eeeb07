package app.object;

import app.GameState;

import app.base.BaseState;
import app.platform.Arrays;
import app.platform.IntPair;
import app.platform.ObjectList;
import app.platform.Text;

public final class ObjectConfig extends BaseState {
	public byte kind;
	public Text keyBuf;
	public Text valueBuf;
	public Text nameBuf;
	public Text tagBuf;
	public Text textBuf;
	public int index;
	public byte quality;
	public byte level;
	public int growTime;
	public int value;
	public int requiredLevel;
	public boolean farmable;
	public int sellPrice;
	public int harvestYield;
	public int price;
	public int count;
	public int cost;
	public IntPair point;
	public int exp;
	public boolean unlocked;
	public ObjectList stages;

	public ObjectConfig() {
		this.stages = null;
		this.stages = new ObjectList();
		this.index = 0;
		this.keyBuf = new Text();
		this.valueBuf = new Text();
		this.nameBuf = new Text();
		this.tagBuf = new Text();
		this.textBuf = new Text();
	}

	/**
	 * Clamps the position into the stage list. With 3 stages, 7 gives stage 2 and -1 gives stage
	 * 0. An empty list gives null.
	 */
	public final TileConfig getStageAt(int position) {
		int count = this.stages.size();

		if (count > 0) {
			int clamped = Arrays.clamp(position, 0, count - 1);
			return (TileConfig) this.stages.get(clamped);
		}

		return null;
	}

	public final boolean isLocked() {
		GameState client = GameState.getInstance();

		// Locked only while farm points are strictly below requiredLevel; equal points unlock.
		if (client.getFarmPoints() < (this.requiredLevel)) {
			return true;
		}

		return false;
	}
}
