/*
 * Shows one mission in a popup panel. The constructor pushes a resource scope that update pops,
 * and bindTask must run next, since it creates the page that draw, getImage and updateTree read.
 * bindTask fills the panel's text, portrait and progress nodes, then tweens the view in centred on
 * screen. Input codes 4 and 7 tween it back out through the parent. When update runs it releases
 * the session and passes the mission to closeListener.
 */
package app.quest3;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.IndexedNode;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.quest.Mission;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class QuestRewardView extends Sprite {
	
	public QuestRewardView() {
		this.game = GameState.getInstance();
		// Pairs with popPak in update, so every view built must reach update to keep the push and
		// pop balanced.
		this.game.serverLogic.pushPak();
		this.session = this.game.buildRenderInfo();
	}

	public final void addChild(Actor sprite) {
		Sprite.addPending(this, sprite);
	}

	public final Sprite findChild(Text label, boolean recursive) {
		return null;
	}

	public final Rect2 getImage(int index) {
		return this.page.boundsFor(index);
	}

	/**
	 * Stays busy while any child sprite remains.
	 */
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}

	/**
	 * Order matters: the layout session is cleared and the resource scope popped before the
	 * listener runs, so the listener sees the scope as it was before this view was built.
	 */
	public final void update() {
		this.session.clear();
		this.game.serverLogic.popPak();
		if (this.closeListener != null) {
			this.closeListener.detach(this.task);
		}
	}

	/**
	 * Node 5 gets the mission name with user tokens replaced, node 1 the unlock text, node 2 the
	 * portrait index and node 6 the progress image; the progress image starts hidden so draw can
	 * place it once it has loaded.
	 */
	public final void bindTask(int portrait, Mission task, FinishHandler action) {
		this.task = task;
		this.closeListener = action;
		this.session.load(1, -1);
		this.page = this.session.createView(1);
		this.page.frameIndex = 0;
		this.page.refreshSize();
		((GameLayer)this.page.nodeAt(5)).text = this.game.replaceUserTokens(task.name, true, this.game.player.name);
		((GameLayer)this.page.nodeAt(1)).text = task.unlockFeature();
		((IndexedNode)this.page.nodeAt(2)).nodeIndex = portrait;
		this.progress = (app.layout.Sprite)this.page.nodeAt(6);
		if (task != null) {
			Text greetingText = Text.fromInt(task.progress);
			this.game.serverLogic.getPak(greetingText);
			this.progress.image = this.game.serverLogic.getPak(task.progress, null);
			this.progress.visible = false;
		}

		MoveAnimation dialogTween = new MoveAnimation();
		// The tween runs from 0 to 255 here and from 255 to 0 in showDialog, so opening and
		// closing mirror each other.
		MoveAnimation.start(dialogTween, this, false, 6, 0, 255);
		// Centres the page: with a 480 wide screen and a 200 wide page, x is (480 - 200) / 2 =
		// 140.
		Sprite.startDrag(this, dialogTween, (this.screenWidth - this.page.width) / 2, (this.screenHeight - this.page.height) / 2, this.page.width, this.page.height);
	}

	/**
	 * Starts the reverse tween and hands it to the parent's removeSprite, so this view is detached
	 * through the parent.
	 */
	private void showDialog() {
		MoveAnimation dialogTween = new MoveAnimation();
		MoveAnimation.start(dialogTween, this, true, 6, 255, 0);
		this.parent.removeSprite(this, dialogTween);
	}

	public final void draw(Painter g) {
		this.page.offsetX = (short) Sprite.getGlobalX(this);
		this.page.offsetY = (short) Sprite.getGlobalY(this);
		this.page.scale = Painter.multiplyColor(this.zOrder, this.alpha);
		// Position the node once, as soon as its resource is ready
		if (!this.progress.visible && this.progress.image.model.isDone()) {
			Rect2 bounds = this.page.boundsFor(6);
			app.layout.Sprite bar = this.progress;
			// Only a resource at scale 10000 is moved; for a node 6 bound 31 high the cell sits at
			// y = 31 >> 1 = 15.
			if (bar.image.model.isDone() && bar.image.scaleW == 10000) {
				int y = bounds.height >> 1;
				bar.image.setCellPosition(0, y);
			}

			// Set even when no move happened, so this block runs at most once per bind.
			this.progress.visible = true;
		}

		this.page.draw(g);
	}

	public final void updateTree() {
		switch (this.page.processInput()) {
		default:
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
			break;
		// Code 4 closes the panel with a sound; code 7 also runs the mission's processConditions
		// before closing; every other code is ignored.
		case 4:
			this.game.playerStats.playSound(0);
			this.showDialog();
			break;
		case 7:
			this.game.playerStats.playSound(0);
			this.task.processConditions();
			this.showDialog();
			break;
		}

	}

	public GameState game = (GameState) null;
	public Mission task = (Mission) null;
	public PageList session;
	public AnimationCursor page;
	/**
	 * Receives the bound mission when update runs.
	 */
	public FinishHandler closeListener;
	/**
	 * The layout node at index 6 that holds the mission's progress image.
	 */
	public app.layout.Sprite progress;
}
