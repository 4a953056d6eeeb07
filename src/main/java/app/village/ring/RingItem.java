/*
 * Acts as one option button of the radial ring. It draws its own copy of the ring's cursor at its
 * global position. When that cursor reports input code 4 during a flick, it plays a sound and
 * passes its id in an IntHolder to its listener.
 */
package app.village.ring;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.platform.IntHolder;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

/** A single radial option button. */
public final class RingItem extends Sprite {
	/**
	 * Set by RingLayout from an option's IntHolder. It also picks the option's icon and is the
	 * value sent to the listener.
	 */
	public int id;
	public AnimationCursor scene;
	public FinishHandler listener;
	/**
	 * x and y hold the origin of the cursor's bounds 8, copied in RingLayout.build.
	 */
	public int x;
	public int y;

	public RingItem() {
		locked = true;
	}

	@Override
	public final Sprite findChild(Text key, boolean deep) {
		return null;
	}

	@Override
	public final Rect2 getImage(int id) {
		return null;
	}

	@Override
	public final void update() {
	}

	/**
	 * Lays out the node-8 button inside the cursor's full size at the given point, using the width
	 * and height of bounds 8.
	 */
	public final void setPosition(int x, int y) {
		ButtonView tb = (ButtonView) scene.nodeAt(8);
		Rect2 bounds = scene.boundsFor(8);
		tb.layout(scene.width, scene.height, x, y, bounds.width, bounds.height);
	}

	@Override
	public final void addChild(Actor child) {
		Sprite.addPending(this, child);
	}

	public final void setLabel(Text label) {
		ButtonView tb = (ButtonView) scene.nodeAt(8);
		tb.text = label;
	}

	@Override
	public final void draw(Painter g) {
		int a = Painter.multiplyColor(zOrder, alpha);
		scene.offsetX = (short) Sprite.getGlobalX(this);
		scene.offsetY = (short) Sprite.getGlobalY(this);
		scene.scale = a;
		scene.draw(g);
	}

	@Override
	public final void updateTree() {
		// Children are updated before this item's own input is read.
		Sprite.updateChildren(this);
		switch (scene.processInput()) {
			case 4:
				// The item reacts only when the platform reports a flick. Otherwise code 4 is
				// ignored.
				if (app.platform.GameState.isFlicked()) {
					GameState.getInstance().playerStats.playSound(0);
					if (listener != null) {
						IntHolder data = new IntHolder();
						// The id is wrapped so the listener receives it as the detach payload.
						data.value = id;
						listener.detach(data);
					}
				}
				break;
		}
	}

	@Override
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}

}
