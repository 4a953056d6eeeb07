package app.sprite;

import app.base.GameContext;

public final class FrameInfo extends GameContext {
	public short width;
	public int x;
	public int y;
	public int height;
	public int tileIndex;
	public byte level;
	public int groupId;
	public short padding;
	public int distance;
	public boolean flipped;
	public byte mark;
	public byte flags;
	public int sortX;
	public int sortY;

	public FrameInfo() {
		this.groupId = -1;
		this.padding = 0;
		this.mark = 0;
		this.flags = 0;
	}

	final void updateLevel() {
		if (this.flipped) {
			if (this.distance >= 3150000) {
				this.level = (byte) 2;
			} else if (this.distance >= 2250000) {
				this.level = (byte) 4;
			} else if (this.distance >= 1350000) {
				this.level = (byte) 1;
			} else if (this.distance >= 450000) {
				this.level = (byte) 7;
			} else {
				this.level = (byte) 2;
			}
		} else if (this.distance >= 3150000) {
			this.level = (byte) 0;
		} else if (this.distance >= 2250000) {
			this.level = (byte) 6;
		} else if (this.distance >= 1350000) {
			this.level = (byte) 3;
		} else if (this.distance >= 450000) {
			this.level = (byte) 5;
		} else {
			this.level = (byte) 0;
		}
	}
}
