/*
 * Manages a battle scene that shows at most one of two lazily built scrollable lists at a time,
 * tracked in activeDialog. onStateChanged switches on state.selectedIndex: 0 shows primaryDialog
 * over fruitBoard.history, 1 shows secondaryDialog over fruitBoard.visibleSlots with PlainLabel
 * items, and releaseSelection detaches whichever list was showing first. Each updateTree runs the
 * scene update, reads the cursor's input code (47 plays a sound, starts a MoveAnimation and asks
 * the parent to remove this screen), copies a narrow enough cursor width into state, and re-fits
 * the active list. BattleTicker triggers onStateChanged from outside.
 */
package app.battle7;

import app.dialog.PlainList;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class BattleScreen extends Scene {
	// Removes the shown list unless it is the requested one; true if the requested one must be added.
	private boolean releaseSelection(Sprite sprite) {
		// Starts true so that, when no list is shown yet, the caller adds the requested one.
		boolean changed = true;
		if (this.activeDialog != null) {
			if (this.activeDialog != sprite) {
				removeSprite(this, this.activeDialog, null);
				this.activeDialog = null;
			} else {
				// The requested list is already attached; returning false keeps it from being
				// added twice.
				changed = false;
			}
		}
		return changed;
	}

	@Override
	public final Sprite findChild(Text name, boolean recursive) {
		return findSprite(this, name, recursive);
	}

	@Override
	public final Rect2 getImage(int i) {
		return null;
	}

	@Override
	public final void update() {
		// Both cached lists are updated even when hidden, because releaseSelection only detaches
		// them and keeps the fields set.
		if (this.primaryDialog != null) {
			this.primaryDialog.update();
		}
		if (this.secondaryDialog != null) {
			this.secondaryDialog.update();
		}
		this.layout.clear();
		if (this.finishHandler != null) {
			// The finish handler is told to detach with a null argument.
			this.finishHandler.detach(null);
		}
		resetSprites(this);
	}

	@Override
	public final void addChild(Actor actor) {
		addPending(this, actor);
	}

	@Override
	public final void addSprite(Sprite sprite, Actor actor) {
		addSprite(this, sprite, actor);
	}

	@Override
	public final void draw(Painter painter) {
		// zOrder and alpha are combined into one value that the cursor takes as its scale.
		int alpha = app.platform.Painter.multiplyColor(this.zOrder, this.alpha);
		// The short casts wrap any global position outside the short range.
		this.cursor.offsetX = (short) getGlobalX(this);
		this.cursor.offsetY = (short) getGlobalY(this);
		this.cursor.scale = alpha;
		this.cursor.draw(painter);
		drawScene(this, painter);
	}

	@Override
	public final void updateTree() {
		updateScene(this);

		// Only input code 47 is acted on; any other code falls through unchanged.
		switch (this.cursor.processInput()) {
		case 47:
			this.game.playerStats.playSound(0);
			MoveAnimation animation = new MoveAnimation();
			MoveAnimation.start(animation, this, true, 6, 255, 0);
			// The parent removes this screen with the new animation passed as the actor.
			this.parent.removeSprite(this, animation);
			break;
		default:
		}

		Rect2 bounds = this.cursor.boundsFor(49);
		// The width is copied only when strictly below threshold: with threshold 300, a width of
		// 250 is stored and 320 leaves state.screenWidth as it was.
		if (bounds.width < this.threshold) {
			this.state.screenWidth = bounds.width;
		}

		// The shown list is moved to the anchor and resized to bounds 48 on every tick, so it
		// follows layout changes.
		if (this.activeDialog != null) {
			Rect2 rect = this.cursor.boundsFor(48);
			setBounds(this.activeDialog, this.anchor.x, this.anchor.y, rect.width, rect.height);
		}
		// Input is handled last, after the list has its current bounds.
		handleInput(this);
	}

	@Override
	public final void removeSprite(Sprite sprite, Actor actor) {
		removeSprite(this, sprite, actor);
	}

	@Override
	public final boolean isBusy() {
		return hasChildren(this);
	}

	public AnimationCursor cursor;
	public PlainList state;
	/**
	 * Exclusive upper bound for widths copied into state.screenWidth.
	 */
	public int threshold;
	/**
	 * Top-left position given to the active list.
	 */
	public Rect2 anchor;
	/**
	 * The list currently added to the scene, or null after releaseSelection detaches it.
	 */
	public Sprite activeDialog;
	public PageList layout;
	/**
	 * Built on the first selection of index 0 and then reused.
	 */
	public ScrollableList primaryDialog;
	public ScrollableList secondaryDialog;
	public FinishHandler finishHandler;

	public final void onStateChanged() {
		// Indexes other than 0 and 1 change nothing.
		switch (this.state.selectedIndex) {
		case 0:
			if (this.releaseSelection(this.primaryDialog)) {
				// A list is built only once; later selections re-add the cached one.
				if (this.primaryDialog == null) {
					VillageSceneState field = new VillageSceneState();
					field.background = field.game.buildRenderInfo();
					field.background.load(123, -1);
					field.setCursor(field.background.createView(123));
					this.primaryDialog = new ScrollableList();
					this.primaryDialog.needsCleanup = false;
					ScrollableList.setup(this.primaryDialog, false, this.game.fruitBoard.history, field, null);
					this.primaryDialog.scrollOffset = 0;
					this.primaryDialog.itemGap = 2;
				}
				// Reached both after building and on reuse, so the cached list is attached again.
				this.activeDialog = this.primaryDialog;
				addSprite(this, this.activeDialog, null);
			}
			break;
		case 1:
			if (this.releaseSelection(this.secondaryDialog)) {
				if (this.secondaryDialog == null) {
					PlainLabel field = new PlainLabel();
					field.layout = field.game.buildRenderInfo();
					field.layout.load(123, -1);
					field.setView(field.layout.createView(123));
					this.secondaryDialog = new ScrollableList();
					this.secondaryDialog.needsCleanup = false;
					// Same setup as the first list, but over visibleSlots with a PlainLabel as the
					// item.
					ScrollableList.setup(this.secondaryDialog, false, this.game.fruitBoard.visibleSlots, field, null);
					this.secondaryDialog.scrollOffset = 0;
					this.secondaryDialog.itemGap = 2;
				}
				this.activeDialog = this.secondaryDialog;
				addSprite(this, this.activeDialog, null);
			}
			break;
		default:
		}
	}

	public BattleScreen() {
		// The active list starts as whatever current holds at construction.
		this.activeDialog = (Sprite) this.current;
		this.layout = this.game.buildRenderInfo();
	}
}
