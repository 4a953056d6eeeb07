/*
 * Main quest screen that switches between three scrollable mission lists. The constructor pushes a
 * resource scope, tags the scene with the game's task form tag and flags an error if mission data
 * is not initialized or not enabled. startTask, reached through QuestOpenAction, picks a list from
 * viewer.selectedIndex, builds it on first use and keeps it cached. On later switches the shown
 * list is removed and the cached one added again. updateTree keeps the shown list sized to the
 * page layout each frame. update releases all three lists and the session, pops the scope, then
 * notifies handler.
 */
package app.quest3;

import app.dialog.PlainList;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class QuestScreen extends Scene {
	// Removes the shown list unless it is the requested one; returns whether the requested one must be added.
	private boolean clearActiveTask(Sprite activeTask) {
		boolean rebuilt = true;
		if (this.activeTask != null) {
			// Compared by reference, so asking for the list already shown returns false and
			// startTask does not add it a second time.
			if (this.activeTask != activeTask) {
				Scene.removeSprite(this, this.activeTask, null);
				this.activeTask = null;
			} else {
				rebuilt = false;
			}
		}
		return rebuilt;
	}

	/**
	 * The list currently added to the scene, or null when none is shown.
	 */
	public Sprite activeTask = (Sprite) null;
	public PageList session;
	public AnimationCursor page;
	public FinishHandler handler;
	public PlainList viewer;
	/**
	 * Width limit for the viewer; only page widths below it are copied to the viewer.
	 */
	public int limit;
	/**
	 * Its x and y give the position of the shown list.
	 */
	public Rect2 buffer;
	public ScrollableList taskOne;
	public ScrollableList taskTwo;
	public ScrollableList taskThree;

	public QuestScreen() {
		// Balanced by popPak in update.
		this.game.serverLogic.pushPak();
		// This tag is what QuestStage searches the map state for when it has to close this screen.
		this.tag = this.game.taskForm;
		this.session = this.game.buildRenderInfo();
		// Both failure cases reset zoneOffset and set the same error message, so either flag being
		// false leads to the same handling.
		if (!this.game.missionData.initialized) {
			this.game.zoneOffset = 0;
			this.game.errorMessage = new Text("任务数据错误，需要重新登录。");
		} else if (!this.game.missionData.enabled) {
			this.game.zoneOffset = 0;
			this.game.errorMessage = new Text("任务数据错误，需要重新登录。");
		}
	}

	public final Sprite findChild(Text label, boolean recursive) {
		return Scene.findSprite(this, label, recursive);
	}

	public final Rect2 getImage(int index) {
		Rect2 img = null;
		return img;
	}

	/**
	 * Each cached list is updated even if it is not the shown one, because lists stay built after
	 * being switched away from.
	 */
	public final void update() {
		if (this.taskOne != null) {
			this.taskOne.update();
		}

		if (this.taskTwo != null) {
			this.taskTwo.update();
		}

		if (this.taskThree != null) {
			this.taskThree.update();
		}

		this.session.clear();
		Scene.resetSprites(this);
		this.game.serverLogic.popPak();
		if (this.handler != null) {
			// Called with null, unlike QuestRewardView, which passes its mission.
			this.handler.detach(null);
		}
	}

	public final void addChild(Actor child) {
		Sprite.addPending(this, child);
	}

	public final void addSprite(Sprite sprite, Actor previous) {
		Scene.addSprite(this, sprite, previous);
	}

	/**
	 * The page is drawn first, then child sprites, so the shown list appears on top of the
	 * background layout.
	 */
	public final void draw(Painter g) {
		int color = Painter.multiplyColor(this.zOrder, this.alpha);
		this.page.offsetX = (short) Sprite.getGlobalX(this);
		this.page.offsetY = (short) Sprite.getGlobalY(this);
		this.page.scale = color;
		this.page.draw(g);
		Scene.drawScene(this, g);
	}

	public final void updateTree() {
		Scene.updateScene(this);
		Rect2 viewport;
		// Only input code 1 acts: it plays a sound and tweens the screen out through the parent.
		switch (this.page.processInput()) {
		default:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			break;
		case 1:
			this.game.playerStats.playSound(0);
			this.showDialog();
		}

		viewport = this.page.boundsFor(20);
		// Shrinks only: with a limit of 300, a node 20 width of 240 sets the viewer to 240, while
		// 320 leaves the viewer unchanged.
		if (viewport.width < this.limit) {
			this.viewer.screenWidth = viewport.width;
		}

		// The shown list is re-fitted every frame to the buffer's position and the size of layout
		// node 6, so layout changes are followed at once.
		if (this.activeTask != null) {
			Rect2 image = this.page.boundsFor(6);
			Sprite.setBounds(this.activeTask, this.buffer.x, this.buffer.y, image.width, image.height);
		}

		// Children handle input after this screen's own page has had its turn.
		Scene.handleInput(this);
	}

	public final void removeSprite(Sprite sprite, Actor successor) {
		Scene.removeSprite(this, sprite, successor);
	}

	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}

	public final void showDialog() {
		MoveAnimation tween = new MoveAnimation();
		MoveAnimation.start(tween, this, true, 6, 255, 0);
		this.parent.removeSprite(this, tween);
	}

	/**
	 * Index 0 shows tasks with panel type 2, index 1 finishedTasks with type 1 and index 2
	 * pendingTasks with type 4; any other index leaves the screen unchanged.
	 */
	public final void startTask() {
		switch (this.viewer.selectedIndex) {
		case 1:
			if (this.clearActiveTask(this.taskTwo)) {
				if (this.taskTwo == null) {
					ObjectList finishedTasks = this.game.missionData.finishedTasks;
					// Each list gets its own QuestStage opened with that list's panel type, which
					// fixes which layout frame its rows use.
					QuestStage taskStage = new QuestStage();
					taskStage.open(1);
					this.taskTwo = new ScrollableList();
					this.taskTwo.needsCleanup = false;
					ScrollableList.setup(this.taskTwo, false, finishedTasks, taskStage, null);
					this.taskTwo.scrollOffset = 0;
					this.taskTwo.itemGap = 2;
				}

				// Reached both when the list was just built and when the cached list is shown
				// again after a switch.
				this.activeTask = this.taskTwo;
				Scene.addSprite(this, this.activeTask, null);
			}
			break;
		case 2:
			if (this.clearActiveTask(this.taskThree)) {
				if (this.taskThree == null) {
					ObjectList pendingTasks = this.game.missionData.pendingTasks;
					QuestStage taskStage = new QuestStage();
					taskStage.open(4);
					this.taskThree = new ScrollableList();
					this.taskThree.needsCleanup = false;
					ScrollableList.setup(this.taskThree, false, pendingTasks, taskStage, null);
					this.taskThree.scrollOffset = 0;
					this.taskThree.itemGap = 2;
				}

				this.activeTask = this.taskThree;
				Scene.addSprite(this, this.activeTask, null);
			}
			break;
		case 0:
			if (this.clearActiveTask(this.taskOne)) {
				if (this.taskOne == null) {
					ObjectList activeTasks = this.game.missionData.tasks;
					QuestStage taskStage = new QuestStage();
					taskStage.open(2);
					this.taskOne = new ScrollableList();
					this.taskOne.needsCleanup = false;
					ScrollableList.setup(this.taskOne, false, activeTasks, taskStage, null);
					this.taskOne.scrollOffset = 0;
					this.taskOne.itemGap = 2;
				}

				this.activeTask = this.taskOne;
				Scene.addSprite(this, this.activeTask, null);
			}
			break;
		default:
		}

	}
}
