/*
 * Holds per-frame placement and draw settings. The constructor sets no group, unit scale and no
 * tint, and updateLevel turns distance into a level byte.
 */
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
	// Vertical offset times 64; height holds the horizontal one.
	public int fixedY;
	// Scale in ten-thousandths (10000 is 1.0)
	public int scaleW;
	public int scaleH;
	// Tint as 0xAARRGGBB; -1 leaves the picture as it is
	public int color;
	public short effectId;
	public byte effectMode;
	public byte effectValue;

	public FrameInfo() {
		this.groupId = -1;
		this.padding = 0;
		this.mark = 0;
		this.flags = 0;
		this.scaleW = 10000;
		this.scaleH = 10000;
		this.color = -1;
	}

	/**
	 * Distance falls into bands at 450000, 1350000, 2250000 and 3150000, and flipped frames use a
	 * different level per band. For example, 2000000 gives 3, or 1 when flipped. Below 450000 and
	 * from 3150000 up share a level: 0, or 2 when flipped.
	 */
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
