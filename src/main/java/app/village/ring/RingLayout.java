/*
 * Builds and runs the radial menu. Build adds the ring to the map state, creates its cursor from
 * layout 66 and centres it on the given point. It then adds one RingItem per option, each with a
 * copied cursor, its icon and a RingItemListener. The open sequence starts from userFlags 0:
 * updateTree latches it into userData, steps the frame up to 4 and then fades the items in. A
 * tapped item sets hovered and may close the ring through onFinished, which fades it out and calls
 * doneListener.
 */
package app.village.ring;

import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.Arrays;
import app.platform.GameState;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/** Radial menu of option buttons laid out on a half circle. */
public final class RingLayout extends Scene {
	/**
	 * The ring's own cursor, created in build. Each item draws from a copy of it.
	 */
	public AnimationCursor scene;
	public FinishHandler placeListener;
	public FinishHandler doneListener;
	/**
	 * When true, RingItemListener closes the ring after any item is tapped during a flick.
	 */
	public boolean compact;
	public boolean autoExpand;
	/**
	 * Reset to false at the start of each updateTree, before input is handled. RingItemListener
	 * sets it to true, so it only reflects a tap in the current frame.
	 */
	public boolean hovered;
	public PageList layout;

	/**
	 * The pak pushed here is popped in update, so those two calls must stay paired.
	 */
	public RingLayout() {
		game.serverLogic.pushPak();
		locked = true;
		tag = game.popMenu;
		layout = game.buildRenderInfo();
	}

	@Override
	public final Sprite findChild(Text key, boolean deep) {
		return Scene.findSprite(this, key, deep);
	}

	@Override
	public final Rect2 getImage(int id) {
		Rect2 found = null;
		// Item bounds are returned only when userData is 1, which is after the open animation has
		// finished. In every other case the result is null.
		if (userData == 1) {
			RingItem item = findItemById(id);
			if (item != null) {
				found = new Rect2();
				found.x = Sprite.toGlobalX(item, 0);
				found.y = Sprite.toGlobalY(item, 0);
				// Width and height are the item's screen size, and x and y are its global origin.
				found.width = item.screenWidth;
				found.height = item.screenHeight;
			}
		}
		return found;
	}

	@Override
	public final void update() {
		layout.clear();
		Scene.resetSprites(this);
		game.serverLogic.popPak();
	}

	@Override
	public final void addChild(Actor actor) {
		Sprite.addPending(this, actor);
	}

	@Override
	public final void addSprite(Sprite child, Actor animation) {
		Scene.addSprite(this, child, animation);
	}

	public final void setBuildingName(Text name) {
		ButtonView tb = (ButtonView) scene.nodeAt(2);
		if (tb != null) {
			tb.text = name;
		}
	}

	public final void build(Text buildingName, Text radarName, ObjectList options, int cx, int cy, FinishHandler listener, FinishHandler selectListener, boolean compact, boolean autoExpand) {
		game.mapState.addSprite(this, (Actor) null);
		doneListener = listener;
		placeListener = selectListener;
		layout.load(66, -1);
		scene = layout.createView(66);
		// The cursor's size is measured at frame 4. The frame is then reset to 0 at the end of
		// build.
		scene.frameIndex = 4;
		scene.refreshSize();
		this.compact = compact;
		this.autoExpand = autoExpand;
		screenWidth = scene.width;
		screenHeight = scene.height;
		int halfW = screenWidth / 2;
		int halfH = screenHeight / 2;
		// Centres the ring on (cx, cy). For example, width 200 and cx 400 give posX 300.
		posX = cx - halfW;
		posY = cy - halfH;
		int n = options.size();
		if (n > 0) {
			Rect2 radialBounds = scene.boundsFor(7);
			for (int i = 0; i < n; i++) {
				int angle;
				// A single option gets the fixed angle 2700000. Otherwise the angle is
				// interpolated from 1800000 for the first option to 3600000 for the last.
				if (n == 1) {
					angle = 2700000;
				} else {
					angle = Arrays.interpolate(i, 0, 1800000, n - 1, 3600000);
				}
				// Arrays.cos and Arrays.sin are scaled by the width of bounds 7 and divided by
				// 10000. Adding the half size makes each point relative to the ring's centre.
				int bx = (Arrays.cos(angle) * radialBounds.width) / 10000 + halfW;
				int by = (Arrays.sin(angle) * radialBounds.width) / 10000 + halfH;
				RingItemListener handler = new RingItemListener();
				handler.owner = this;
				handler.state = 0;
				// Options must hold IntHolder values. Each value is used as an index into the icon
				// list, so it must be in range.
				IntHolder id = (IntHolder) options.get(i);
				RingItem entry = new RingItem();
				// Every item gets its own copy, so frame and offset changes on one item do not
				// affect the others.
				AnimationCursor clone = scene.copy();
				entry.id = id.value;
				entry.listener = handler;
				entry.scene = clone;
				ObjectList icons = clone.owner.getChildren(5);
				// The frame is switched to 8 and then 7 before each nodeAt lookup gets the icon.
				// It is left at 6 when the item is measured.
				entry.scene.frameIndex = 8;
				((TransformedNode) entry.scene.nodeAt(5)).image = (Picture) icons.get(entry.id);
				entry.scene.frameIndex = 7;
				((ImageDrawNode) entry.scene.nodeAt(6)).image = (Picture) icons.get(entry.id);
				entry.scene.frameIndex = 6;
				entry.scene.refreshSize();
				entry.screenWidth = entry.scene.width;
				entry.screenHeight = entry.scene.height;
				// Centres the item on the computed point.
				entry.posX = bx - entry.screenWidth / 2;
				entry.posY = by - entry.screenHeight / 2;
				Rect2 tb = entry.scene.boundsFor(8);
				entry.x = tb.x;
				entry.y = tb.y;
				entry.alpha = 16777215;
				Scene.addSprite(this, entry, null);
			}
		}
		setBuildingName(buildingName);
		setRadarName(radarName);
		// userFlags 0 makes the next updateTree latch state 0 and begin opening. Until then,
		// userData stays -1.
		userFlags = 0;
		userData = -1;
		scene.frameIndex = 0;
	}

	@Override
	public final void draw(Painter g) {
		int a = Painter.multiplyColor(zOrder, alpha);
		scene.offsetX = (short) Sprite.getGlobalX(this);
		scene.offsetY = (short) Sprite.getGlobalY(this);
		scene.scale = a;
		scene.draw(g);
		// The ring's cursor is drawn first, so the items appear on top of it.
		Scene.drawScene(this, g);
	}

	/**
	 * Scans the children in order and returns the first item with the matching id, or null if none
	 * matches. Every child must be a RingItem, because each one is cast.
	 */
	public final RingItem findItemById(int id) {
		int n = sprites.size();
		for (int i = 0; i < n; i++) {
			RingItem item = (RingItem) sprites.get(i);
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	@Override
	public final void updateTree() {
		Scene.updateScene(this);
		hovered = false;
		// A pending userFlags value of 0 or more becomes the current state exactly once, and is
		// then cleared to -1.
		if (userFlags >= 0) {
			userData = userFlags;
			userFlags = -1;
			switch (userData) {
				case 0:
					scene.frameIndex = 0;
					break;
			}
		}
		switch (userData) {
			case 0:
				// The frame starts at 0 when the state is latched and rises by one per update,
				// reaching 4 after four updates. Each item then gets a fade from 0 to 255, and
				// userFlags 1 moves the state to 1 on the next update.
				scene.frameIndex++;
				if (scene.frameIndex == 4) {
					userFlags = 1;
					int n = sprites.size();
					for (int i = 0; i < n; i++) {
						RingItem item = (RingItem) sprites.get(i);
						MoveAnimation fade = new MoveAnimation();
						MoveAnimation.start(fade, item, false, 4, 0, 255);
						Sprite.addPending(this, fade);
					}
				}
				break;
		}
		Scene.handleInput(this);
		// Closes on a flick when autoExpand is set and Arrays.isTrue accepts hovered from this
		// frame's input.
		if (autoExpand && Arrays.isTrue(hovered) && GameState.isFlicked()) {
			onFinished();
		}
	}

	@Override
	public final void removeSprite(Sprite child, Actor animation) {
		Scene.removeSprite(this, child, animation);
	}

	public final void setRadarName(Text tag) {
		GameLayer image = (GameLayer) scene.nodeAt(3);
		if (image != null) {
			image.text = tag;
		}
	}

	@Override
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}

	public final void onFinished() {
		// Skipped while pressed or removing is set. Otherwise the ring fades out through its
		// parent's removeSprite and doneListener is detached with null.
		if (!pressed && !removing) {
			MoveAnimation fade = new MoveAnimation();
			MoveAnimation.start(fade, this, true, 6, 255, 0);
			parent.removeSprite(this, fade);
			if (doneListener != null) {
				doneListener.detach(null);
			}
		}
	}

}
