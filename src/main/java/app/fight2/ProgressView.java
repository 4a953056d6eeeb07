/*
 * Renders a grid item for one MapInfo area: a label built from a saved template plus a
 * progress-bar image. setView selects frame 12, then keeps node 20 as the bar and node 19 as the
 * label, saving the label's text as title before any substitution. onShown fills the area's name,
 * required level and a status text into a fresh copy of that template, and shows the bar only
 * while the area is locked. draw pushes the global position, size and combined alpha into the
 * view.
 */
package app.fight2;

import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.base.BaseState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import game.stage.MapInfo;
import sprite.Actor;
import sprite.Sprite;

public final class ProgressView extends GridItem {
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
		if (this.layout != null) {
			this.layout.clear();
		}
		resetSprites(this);
	}

	@Override
	public final void bindData(BaseState data) {
		// Any data that is not a MapInfo throws ClassCastException here.
		this.model = (MapInfo) data;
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
		int x = getGlobalX(this);
		int y = getGlobalY(this);
		this.view.offsetX = (short) x;
		this.view.offsetY = (short) y;
		this.view.width = (short) this.screenWidth;
		this.view.height = (short) this.screenHeight;
		this.view.scale = Painter.multiplyColor(this.zOrder, this.alpha);
		this.view.draw(painter);
	}

	public final void setView(AnimationCursor cursor) {
		this.view = cursor;
		this.view.frameIndex = 12;
		this.view.refreshSize();
		this.progressBar = (ImageDrawNode) this.view.nodeAt(20);
		this.label = (ButtonView) this.view.nodeAt(19);
		// Saved before onShown overwrites the label, so every showing starts from the raw
		// template.
		this.title = this.label.text;
		this.screenWidth = this.view.width;
		this.screenHeight = this.view.height;
	}

	@Override
	public final void updateTree() {
		this.view.processInput();
	}

	@Override
	public final void removeSprite(Sprite sprite, Actor actor) {
		removeSprite(this, sprite, actor);
	}

	@Override
	public final boolean isBusy() {
		return hasChildren(this);
	}

	@Override
	public final BaseState getItemData() {
		return this.model;
	}

	@Override
	public final GridItem createItem() {
		AnimationCursor cursor = this.view.copy();
		ProgressView view = new ProgressView();
		view.setView(cursor);
		return view;
	}

	@Override
	public final void onHidden() {
	}

	@Override
	public final void onShown() {
		// An area opens only if its id is at most doorIdMax and gold reaches its level: with
		// doorIdMax 3, area 4 stays locked whatever the gold.
		int index = this.model.areaId.toInt();
		Text nameText = game.npcNameData.getName(index);
		boolean unlocked = (index <= game.furnaceData.doorIdMax) && (game.getGold() >= this.model.level);

		// Starting from title rather than label.text keeps the tokens present on each call.
		Text text = this.title;
		text = text.replaceAll(game.tokenDollar0, nameText);
		text = text.replaceAll(game.tokenDollar1, Text.fromInt(this.model.level));

		Text status;
		// A locked area shows the bar and a fixed status text; an unlocked one hides the bar and
		// fills the status token with empty text.
		if (!unlocked) {
			this.progressBar.visible = true;
			status = new Text("开启");
		} else {
			this.progressBar.visible = false;
			status = new Text("");
		}
		text = text.replaceAll(game.tokenDollar2, status);
		this.label.text = text;
	}

	public PageList layout;

	public AnimationCursor view;

	public MapInfo model;

	public ImageDrawNode progressBar;

	public ButtonView label;

	/**
	 * Label text from setView that still holds the three tokens.
	 */
	public Text title;

}
