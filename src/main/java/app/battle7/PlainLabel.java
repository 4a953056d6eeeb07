/*
 * Renders a grid list item bound to a FruitSlot, filling a text template in layer 38 with the
 * one-based slot number and the reward's description. setView selects frame 13 and records
 * baseHeight; createItem builds further items from view.copy(). onShown restores baseHeight,
 * substitutes the tokens into the template kept from the first call, measures the result with
 * Canvas2 and grows the item to fit. Because both the height and the text restart from saved
 * values, repeated calls give the same size for the same data.
 */
package app.battle7;

import app.text.Canvas2;
import app.base.BaseState;
import app.dialog.GridItem;
import app.fruit.FruitReward;
import app.fruit.FruitSlot;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Sprite;

public final class PlainLabel extends GridItem {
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
		// Any data that is not a FruitSlot throws ClassCastException here.
		this.model = (FruitSlot) data;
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
		this.view.offsetX = (short) getGlobalX(this);
		this.view.offsetY = (short) getGlobalY(this);
		// Drawing uses screenWidth and screenHeight, which onShown updates.
		this.view.width = (short) this.screenWidth;
		this.view.height = (short) this.screenHeight;
		this.view.scale = app.platform.Painter.multiplyColor(this.zOrder, this.alpha);
		this.view.draw(painter);
	}

	public final void setView(AnimationCursor cursor) {
		this.view = cursor;
		this.view.frameIndex = 13;
		this.view.refreshSize();
		this.screenWidth = this.view.width;
		this.screenHeight = this.view.height;
		// Kept separately because onShown overwrites view.height with the grown size.
		this.baseHeight = this.view.height;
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
		// The new item starts with no template and no baseHeight of its own until setView and
		// onShown fill them.
		AnimationCursor cursor = this.view.copy();
		PlainLabel button = new PlainLabel();
		button.setView(cursor);
		return button;
	}

	@Override
	public final void onHidden() {
	}

	@Override
	public final void onShown() {
		// Restores the height from setView so growth from an earlier showing does not carry into
		// this measurement.
		this.view.height = (short) this.baseHeight;
		Rect2 rect = this.view.boundsFor(38);
		GameLayer layer = (GameLayer) this.view.nodeAt(38);
		Text text = Text.fromInt(this.model.fruitId);
		FruitReward reward = (FruitReward) game.fruitBoard.rewards.getByKey(text);
		// The layer's own text is the template; it is kept on the first call because the layer
		// is overwritten with the result below.
		if (this.template == null) {
			this.template = layer.text;
		}
		text = this.template;
		// slotIndex is zero-based, so slot 0 is shown as 1.
		text = text.replaceAll(game.tokenDollar0, Text.fromInt(this.model.slotIndex + 1));
		text = text.replaceAll(game.tokenDollar1, reward.describeReward());

		Canvas2 canvas2 = new Canvas2();
		canvas2.setSize(this.screenWidth, this.screenHeight);
		canvas2.setStyle(layer.fontSize, layer.color, layer.outlineColor, layer.lineSpacing, layer.align, layer.outlineFlags);
		canvas2.setText(text);
		canvas2.layout();

		// grow the item by the height the wrapped text needs
		this.screenHeight = canvas2.height + (this.baseHeight - rect.height);
		this.view.height = (short) this.screenHeight;
		layer.text = text;
	}

	public PageList layout;

	public AnimationCursor view;

	public FruitSlot model;

	/**
	 * Null until the first onShown reads it from the layer.
	 */
	private Text template;

	/**
	 * View height measured for frame 13 in setView.
	 */
	private int baseHeight;

}
