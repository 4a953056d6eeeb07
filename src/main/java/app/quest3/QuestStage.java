/*
 * Row item for the quest lists, bound to one Mission. open loads layouts 84 and 88 and picks the
 * frame for the panel type, and createItem clones the front page for each new row while sharing
 * the back page. bindData attaches a mission and records whether it was active. onShown sets the
 * frame, unlock text, name picture and progress label. Each draw rewrites the text for the panel
 * type, and updateTree turns button codes into abandon, close-and-process and finish actions.
 */
package app.quest3;

import app.base.BaseState;
import app.dialog.DialogBox;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.AnchoredNode;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Text;
import app.quest.Mission;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class QuestStage extends GridItem {
	public PageList session;
	public AnimationCursor page;
	/**
	 * Shared by every clone made through createItem; the first child list of its owner supplies
	 * the name pictures.
	 */
	public AnimationCursor backPage;
	public Mission task = (Mission) null;
	public int taskId;
	/**
	 * Panel type 1, 2 or 4, as passed to open.
	 */
	public int kind;
	/**
	 * Snapshot of the mission's active flag taken in bindData, before onShown clears it.
	 */
	public boolean pending;
	/**
	 * Only set for panel type 2; the other kinds leave it null.
	 */
	public AnchoredNode list;
	public GameLayer content;

	public QuestStage() {
	}

	/**
	 * Kind 1 uses frame 1, kind 2 frame 2, kind 4 frame 3; any other kind keeps the page's current
	 * frame. The size is refreshed after the frame is chosen, so the sprite takes the chosen
	 * frame's width and height.
	 */
	private void setPages(AnimationCursor first, AnimationCursor second, int panelType) {
		this.page = first;
		this.backPage = second;
		this.kind = panelType;
		switch (panelType) {
		case 1:
			first.frameIndex = 1;
			break;
		case 2:
			first.frameIndex = 2;
			this.list = (AnchoredNode) first.nodeAt(5);
			break;
		case 4:
			first.frameIndex = 3;
		}

		first.refreshSize();
		this.content = (GameLayer) first.nodeAt(2);
		this.screenWidth = first.width;
		this.screenHeight = first.height;
	}

	public final Sprite findChild(Text label, boolean recursive) {
		return Scene.findSprite(this, label, recursive);
	}

	public final Rect2 getImage(int index) {
		Rect2 img = null;
		return img;
	}

	public final void update() {
		if (this.session != null) {
			this.session.clear();
		}

		Scene.resetSprites(this);
	}

	/**
	 * The item must be a Mission, or the cast fails.
	 */
	public final void bindData(BaseState item) {
		this.task = (Mission) item;
		this.pending = this.task.active;
	}

	public final void addChild(Actor child) {
		Sprite.addPending(this, child);
	}

	public final void addSprite(Sprite sprite, Actor previous) {
		Scene.addSprite(this, sprite, previous);
	}

	/**
	 * Children are drawn before the page, so the page is painted over them.
	 */
	public final void draw(Painter g) {
		Scene.drawScene(this, g);
		// Rebuild the panel when the bound mission's level differs from the stored one
		if (this.task.level != this.taskId) {
			this.onShown();
		}

		this.page.offsetX = (short) Sprite.getGlobalX(this);
		this.page.offsetY = (short) Sprite.getGlobalY(this);
		// Copies the sprite's size onto the page so a row drawn by the list matches the bounds the
		// list gave it.
		this.page.width = (short) this.screenWidth;
		this.page.height = (short) this.screenHeight;
		this.page.scale = Painter.multiplyColor(this.zOrder, this.alpha);
		switch (this.kind) {
		case 1:
			this.content.text = this.task.buildText(false);
			break;
		case 2:
			// For kind 2, a level of 51000 shows the plain name instead of built text, matching
			// the separate frame onShown picks for that level.
			if (this.task.level == 51000) {
				this.content.text = this.task.name;
			} else {
				this.content.text = this.task.buildText(false);
			}

			// The node found in setPages is shown only while the mission has a pending condition.
			this.list.visible = this.task.hasPendingCondition();
			break;
		case 4:
			this.content.text = this.task.buildText(true);
		}

		this.page.draw(g);
	}

	public final void updateTree() {
		Scene.updateScene(this);
		switch (this.page.processInput()) {
		default:
		case 1:
		case 2:
		case 3:
			break;
		case 4:
			this.game.playerStats.playSound(0);
			// Action code 0 with this stage makes a confirmed dialog mark the mission
			// reward-claimed and pass it to startTask.
			QuestFinishAction dialogAction = new QuestFinishAction();
			dialogAction.stage = this;
			dialogAction.action = 0;
			Text title = new Text("放弃任务");
			Text message = new Text("放弃任务不会影响后续任务的进行，但是不能获得该任务的奖励。|是否继续？");
			new DialogBox().open(title, message, 6, dialogAction, null);
			break;
		case 5:
			this.game.playerStats.playSound(0);
			((QuestScreen) Scene.findSprite(this.game.mapState, this.game.taskForm, true)).showDialog();
			this.task.processConditions();
			break;
		case 6:
		case 7:
			break;
		case 8:
			this.game.playerStats.playSound(0);
			this.game.missionData.finishTask(this.task);
		}

		Scene.handleInput(this);
	}

	/**
	 * Both layouts are loaded before any view is made; panelType then decides the frame and which
	 * nodes are kept.
	 */
	public final void open(int panelType) {
		this.session = this.game.buildRenderInfo();
		this.session.load(84, -1);
		AnimationCursor first = this.session.createView(84);
		this.session.load(88, -1);
		AnimationCursor second = this.session.createView(88);
		this.setPages(first, second, panelType);
	}

	public final void removeSprite(Sprite sprite, Actor successor) {
		Scene.removeSprite(this, sprite, successor);
	}

	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}

	public final BaseState getItemData() {
		return this.task;
	}

	/**
	 * Only the front page is copied; the back page and kind carry over, but the mission does not,
	 * so bindData must run on the new item before it is drawn.
	 */
	public final GridItem createItem() {
		AnimationCursor firstClone = this.page.copy();
		QuestStage item = new QuestStage();
		item.setPages(firstClone, this.backPage, this.kind);
		return item;
	}

	public final void onHidden() {
	}

	public final void onShown() {
		Mission mission = this.task;
		// An active mission is switched to completed the first time it is shown; pending still
		// holds the earlier value for node 6.
		if (mission.active) {
			mission.active = false;
			mission.completed = true;
		}

		switch (this.kind) {
		case 1:
			this.page.frameIndex = 1;
			break;
		case 2:
			if (this.task.level == 51000) {
				this.page.frameIndex = 4;
				// Text for this level goes to node 11, so draw writes into that node from now on.
				this.content = (GameLayer)this.page.nodeAt(11);
			} else {
				this.page.frameIndex = 2;
			}

			((ImageDrawNode) this.page.nodeAt(6)).visible = this.pending;
			break;
		case 4:
			this.page.frameIndex = 3;
		}

		GameLayer unlockInfo = (GameLayer)this.page.nodeAt(3);
		if (unlockInfo != null) {
			Text unlockText = this.task.unlockFeature();
			unlockInfo.text = unlockText;
		}

		ObjectList namePictures = this.backPage.owner.getChildren(0);
		TransformedNode nameImage = (TransformedNode)this.page.nodeAt(1);
		// Progress values start at 501: 505 picks picture 4, and with 9 pictures, 520 is clamped
		// to the last one, index 8.
		int index = this.task.progress - 501;
		int size = namePictures.size();
		if (index >= size) {
			index = size - 1;
		}

		nameImage.image = (Picture)namePictures.get(index);
		ButtonView progressPanel = (ButtonView)this.page.nodeAt(7);
		// Kinds 1 and 2 label node 7 with the NPC name for the progress value, kind 4 with the
		// level number; other kinds leave it as it is.
		switch (this.kind) {
		case 1:
		case 2:
			progressPanel.text = this.game.npcNameData.getName(this.task.progress);
			break;
		default:
			break;
		case 4:
			progressPanel.text = Text.fromInt(this.task.level);
		}

	}
}
