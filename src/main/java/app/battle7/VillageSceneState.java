/*
 * Displays one slot-machine record as a list cell whose height follows its wrapped text. setCursor
 * must run first to fix the view and base height. bindData then stores the FruitRecord, and
 * onShown fills node 42's template and resizes the cell. createItem clones the view for each new
 * cell, and draw places the view at the cell's position and size with its alpha each frame.
 */
package app.battle7;

import app.base.BaseState;
import app.dialog.GridItem;
import app.fruit.FruitRecord;
import app.fruit.FruitReward;
import app.platform.Rect2;
import app.platform.Text;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.text.Canvas2;
import app.platform.Painter;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * 用于显示一条水果机抽奖记录的格子
 */
public final class VillageSceneState extends GridItem {

	//------------------------------------------------
	// 成员变量
	//------------------------------------------------

	/**
	 * 数据
	 */
	public FruitRecord state;

	/**
	 * 背景
	 */
	public PageList background;

	public AnimationCursor view;

	/**
	 * 节点42的原始文字模板
	 */
	private Text template;

	/**
	 * 视图的原始高度
	 */
	private int baseHeight;

	//------------------------------------------------
	// 公共方法
	//------------------------------------------------

	public VillageSceneState() {

	}

	@Override
	public final void draw(Painter painter) {
		// The view follows the cell's global position and current size, which onShown may have
		// changed.
		this.view.offsetX = (short) Sprite.getGlobalX(this);
		this.view.offsetY = (short) Sprite.getGlobalY(this);
		this.view.width = (short) this.screenWidth;
		this.view.height = (short) this.screenHeight;
		this.view.scale = Painter.multiplyColor(this.zOrder, this.alpha);
		this.view.draw(painter);
	}

	@Override
	public final Sprite findChild(Text name, boolean recursive) {
		return Scene.findSprite(this, name, recursive);
	}

	@Override
	public final Rect2 getImage(int node) {
		return null;
	}

	@Override
	public final void addSprite(Sprite sprite, Actor actor) {
		Scene.addSprite(this, sprite, actor);
	}

	@Override
	public final void addChild(Actor actor) {
		Sprite.addPending(this, actor);
	}

	@Override
	public final void removeSprite(Sprite sprite, Actor actor) {
		Scene.removeSprite(this, sprite, actor);
	}

	@Override
	public final void updateTree() {
		this.view.processInput();
	}

	@Override
	public final void update() {
		if (this.background != null) {
			this.background.clear();
		}
		Scene.resetSprites(this);
	}
	
	@Override
	public final void bindData(BaseState data) {
		this.state = (FruitRecord) data;
	}

	@Override
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}

	@Override
	public final BaseState getItemData() {
		return this.state;
	}

	@Override
	public final GridItem createItem() {
		// New cells get view.copy() run through setCursor, so each records its own base height and
		// frame.
		AnimationCursor copy = this.view.copy();
		VillageSceneState item = new VillageSceneState();
		item.setCursor(copy);
		return item;
	}

	@Override
	public final void onHidden() {

	}

	@Override
	public final void onShown() {
		// Height is reset to the base before node 42's bounds are read, so the measurement is the
		// same on every call.
		this.view.height = (short) this.baseHeight;
		Rect2 node42Vis = this.view.boundsFor(42);

		GameLayer node42 = (GameLayer) this.view.nodeAt(42);

		Text labelName = Text.fromInt(this.state.fruitId);
		// state.fruitId must exist in welbeDor, because info is used without a check.
		FruitReward info = (FruitReward) this.game.fruitBoard.rewards.getByKey(labelName);

		// For type 10, the record's rewardNum is written into the reward's amount before
		// describeReward builds the text.
		switch (info.rewardType) {
		case 10:
			info.amount = this.state.rewardNum;
			break;
		}

		// The template is captured once because node42.text is replaced with filled text below, so
		// later calls start again from the placeholders.
		if (this.template == null) {
			this.template = node42.text;
		}
		Text html = this.template;
		Text setNoStr = Text.fromInt(this.state.setNo);
		html = html.replaceAll(this.game.tokenDollar0, setNoStr);

		Text gameNoStr = Text.fromInt(this.state.gameNo);
		html = html.replaceAll(this.game.tokenDollar1, gameNoStr);

		html = html.replaceAll(this.game.tokenDollar2, this.state.uName);

		Text rewardName = info.describeReward();
		html = html.replaceAll(this.game.tokenDollar3, rewardName);

		Canvas2 layout = new Canvas2();
		layout.setSize(this.screenWidth, this.screenHeight);
		layout.setStyle(node42.fontSize, node42.color, node42.outlineColor, node42.lineSpacing, node42.align, node42.outlineFlags);
		layout.setText(html);
		layout.layout();

		// 按排版后的文字高度调整格子高度
		this.screenHeight = layout.height + (this.baseHeight - node42Vis.height);
		this.view.height = (short) this.screenHeight;

		node42.text = html;
	}

	public final void setCursor(AnimationCursor cursor) {
		this.view = cursor;
		// baseHeight is taken after refreshSize, which sets the view's height for frame 6.
		this.view.frameIndex = 6;
		this.view.refreshSize();
		this.baseHeight = this.view.height;
		this.screenWidth = this.view.width;
		this.screenHeight = this.view.height;
	}
}
