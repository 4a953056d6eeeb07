/*
 * Renders one entry of the pet picker grid from a FusionSlot on a copied AnimationCursor layout.
 * setup caches the layout nodes it drives and bindData attaches the slot. updateTree calls onShown
 * whenever the slot's pet or state differs from what was last shown. onShown fills in text and
 * frames and starts loading the pet and backlight images while hiding them. draw shows each image
 * only after its model reports done, then paints the layout at the item's global position.
 */
package app.pet.formation;

import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.pet.Pet;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * 宠物选择列表项视图，显示宠物信息和选中标记。
 */
public final class PetSelectPanel extends GridItem {
	public PageList timer;
	public AnimationCursor map;
	public FusionSlot slot; // 当前槽位数据
	public app.layout.Sprite feedBar; // 宠物动画
	public app.layout.Sprite cleanBar;
	public Pet lastPet; // 上次显示的宠物
	public int lastState;
	public ButtonView label; // 等级标签
	public TransformedNode statusIcon;

	// ===== Sprite 接口实现 =====

	@Override
	public final Sprite findChild(Text name, boolean recursive) {
		return Scene.findSprite(this, name, recursive);
	}

	@Override
	public final Rect2 getImage(int imageId) {
		return null;
	}

	@Override
	public final void update() {
		if (timer != null) {
			timer.clear();
		}
		Scene.resetSprites(this);
	}

	// ===== 数据绑定 =====

	@Override
	public final void bindData(BaseState data) {
		slot = (FusionSlot) data;
	}

	@Override
	public final void addChild(Actor child) {
		Sprite.addPending(this, child);
	}

	@Override
	public final void addSprite(Sprite sprite, Actor actor) {
		Scene.addSprite(this, sprite, actor);
	}

	// ===== 渲染 =====

	/**
	 * 绘制列表项：动画加载完成后显示宠物和背光，并更新等级。
	 */
	@Override
	public final void draw(Painter painter) {
		// Only state 0 shows the selection mark; other states leave the icon as it was.
		switch (slot.state) {
		case 0:
			statusIcon.visible = slot.marked;
			break;
		}

		// 订正坐标
		map.offsetX = (short) Sprite.getGlobalX(this);
		map.offsetY = (short) Sprite.getGlobalY(this);
		map.width = (short) screenWidth;
		map.height = (short) screenHeight;
		map.scale = Painter.multiplyColor(zOrder, alpha);

		switch (slot.state) {
		case 0:
		case 2:
			// onShown hides the pet view after swapping its image, so it appears here only once
			// the new image has finished loading.
			if (!feedBar.visible && feedBar.image.model.isDone()) {
				Rect2 bounds = map.boundsFor(3);
				GameState.adjustViewDefault(feedBar, bounds, 3);
				feedBar.visible = true;
			}
			if (!cleanBar.visible && cleanBar.image.model.isDone()) {
				// 按区域大小缩放背光动画
				Rect2 bounds = map.boundsFor(31);
				// Backlight scale follows the region size: a 140-pixel-wide region gives 140 *
				// 10000 / 70 = 20000.
				int scaleX = bounds.width * 10000 / 70;
				int scaleY = bounds.height * 10000 / 70;
				cleanBar.image.scaleW = scaleX;
				cleanBar.image.scaleH = scaleY;
				// The column is the template slot minus 1, so slot 1 shows column 0.
				int frame = slot.pet.template.slot - 1;
				cleanBar.image.setColumn(frame);
				cleanBar.visible = true;
			}
			int level = slot.pet.getLevel();
			label.text = Text.fromInt(level);
			break;
		}

		map.draw(painter);
	}

	// ===== 初始化 =====

	public final void setup(AnimationCursor map) {
		this.map = map;
		// Frame 23 is the same background that onShown picks for state 0.
		this.map.frameIndex = 23;
		this.map.refreshSize();

		feedBar = (app.layout.Sprite) this.map.nodeAt(3);
		cleanBar = (app.layout.Sprite) this.map.nodeAt(31);
		label = (ButtonView) this.map.nodeAt(11);
		statusIcon = (TransformedNode) this.map.nodeAt(28);
		// The size is read after refreshSize so the item matches the layout frame just set.
		screenWidth = this.map.width;
		screenHeight = this.map.height;
	}

	@Override
	public final void updateTree() {
		// lastPet starts null, so the first update after binding a slot that has a pet always runs
		// onShown.
		if (slot.pet != lastPet) {
			onShown();
		} else if (slot.state != lastState) {
			onShown();
		}
	}

	// ===== 回调 =====

	@Override
	public final void removeSprite(Sprite sprite, Actor actor) {
		Scene.removeSprite(this, sprite, actor);
	}

	// ===== 分页协议 =====

	@Override
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}

	@Override
	public final BaseState getItemData() {
		return slot;
	}

	@Override
	public final GridItem createItem() {
		// Each new item gets its own layout copy, so node visibility and frames are not shared
		// between items.
		AnimationCursor m = map.copy();
		PetSelectPanel panel = new PetSelectPanel();
		panel.setup(m);
		return panel;
	}

	@Override
	public final void onHidden() {
	}

	// ===== 内部方法 =====

	@Override
	public final void onShown() {
		// Recording the pet and state first lets updateTree skip this work until one of them
		// changes.
		lastPet = slot.pet;
		lastState = slot.state;

		// 按状态切换背景帧
		switch (slot.state) {
		case 0:
			map.frameIndex = 23;
			break;
		case 1:
			map.frameIndex = 9;
			break;
		case 2:
			map.frameIndex = 10;
			break;
		}

		switch (slot.state) {
		case 0:
		case 2:
			Text petBackgrd = new Text("petbacklight");
			cleanBar.image = game.serverLogic.getPak(petBackgrd, null);
			cleanBar.visible = false;

			feedBar.image = game.serverLogic.getPak(slot.pet.template.id, null);
			feedBar.visible = false;

			app.layout.Sprite spriteView = (app.layout.Sprite) map.nodeAt(7);
			// Rank columns start at rank 101, so rank 103 selects column 2.
			int frame = slot.pet.template.rank - 101;
			spriteView.image.setColumn(frame);

			spriteView = (app.layout.Sprite) map.nodeAt(6);
			frame = slot.pet.template.slot - 1;
			spriteView.image.setColumn(frame);

			map.nodeAt(9).visible = slot.pet.isTemp(); // 临时标记
			map.nodeAt(8).visible = slot.pet.isFormation(); // 守护标记

			ButtonView btnView = (ButtonView) map.nodeAt(4);
			int typeId = slot.pet.template.id;
			btnView.text = game.npcNameData.getName(typeId);
			btnView.color = game.palette.colorForLevel(slot.pet.template.slot);

			spriteView = (app.layout.Sprite) map.nodeAt(30);
			frame = slot.pet.getStarLevel() - 1;
			spriteView.image.setColumn(frame);
			break;
		}
	}

}
