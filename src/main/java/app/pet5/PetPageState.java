/*
 * A grid cell that shows one material PetSlot in the evolution screen's scrolling panel. A
 * template cell is built once, and createItem clones its AnimationCursor for each further cell.
 * addChild(AnimationCursor) records node 30's original image and node 29's original colour.
 * onShown picks frame 6 or 7 by lock state and, for an unlocked slot, loads the material picture
 * into node 30, writes its held/required count into node 29 and its name into node 6. onHidden
 * puts the original image back, and draw re-fits any replaced image into node 30's bounds.
 */
package app.pet5;

import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import app.sprite.Sprite;
import app.sprite.TileMap;

/**
 * 宠物列表项。
 * 管理单个宠物槽位的渲染和数据绑定。
 */
public final class PetPageState extends GridItem {
	/** 页面列表状态 */
	public PageList pageView;
	/** 宠物页面动画 */
	public AnimationCursor petPage;
	/** 宠物数据槽 */
	public PetSlot petSlot;
	/** 宠物图像视图 */
	public app.layout.Sprite petBinding;
	/** 原始图像 */
	public Sprite savedPet = null;
	/** 数量文字的原始颜色 */
	private int savedCountColor;

	/**
	 * 查找子精灵。
	 *
	 * @param name 名称
	 * @param deep 是否深度搜索
	 * @return Sprite
	 */
	@Override
	public final sprite.Sprite findChild(Text name, boolean deep) {
		return Scene.findSprite(this, name, deep);
	}

	/**
	 * 获取图像资源。
	 *
	 * @param resId 资源ID
	 * @return Rect2
	 */
	@Override
	public final Rect2 getImage(int resId) {
		// Returns null for every resId.
		return null;
	}

	/**
	 * 释放列表项资源。
	 */
	@Override
	public final void update() {
		// Only the template cell built in PetScreen.enter gets a pageView; clones from createItem
		// leave it null.
		if (pageView != null) {
			pageView.clear();
		}
		Scene.resetSprites(this);
	}

	/**
	 * 绑定数据。
	 *
	 * @param pslot 数据槽
	 */
	@Override
	public final void bindData(BaseState pslot) {
		this.petSlot = (PetSlot) pslot;
	}

	/**
	 * 添加子精灵。
	 *
	 * @param child 子精灵
	 */
	@Override
	public final void addChild(Actor child) {
		addPending(this, child);
	}

	/**
	 * 添加精灵。
	 *
	 * @param parent 参数parent
	 * @param child 子精灵
	 */
	@Override
	public final void addSprite(sprite.Sprite parent, Actor child) {
		Scene.addSprite(this, parent, child);
	}

	/**
	 * 绘制精灵。
	 *
	 * @param g 参数g
	 */
	@Override
	public final void draw(Painter g) {
		AnimationCursor s = petPage;
		s.offsetX = (short) getGlobalX(this);
		s.offsetY = (short) getGlobalY(this);
		s.width = (short) screenWidth;
		s.height = (short) screenHeight;
		s.scale = Painter.multiplyColor(zOrder, alpha);
		// Only when onShown has replaced the image is it re-fitted and centred into node 30's
		// bounds.
		if (petBinding.image != savedPet) {
			Rect2 img = petPage.boundsFor(30);
			GameState.adjustViewCentered(petBinding, img, 3);
		}

		// 绘制动画。
		s.draw(g);
	}

	/**
	 * 设置页面动画并记录原始图像。
	 *
	 * @param page 宠物页面动画
	 */
	public final void addChild(AnimationCursor page) {
		this.petPage = page;
		// Frame 7 is the unlocked frame, so the original image and colour read below come from it.
		page.frameIndex = 7;
		page.refreshSize();
		this.petBinding = (app.layout.Sprite) page.nodeAt(30);
		savedPet = petBinding.image;
		savedCountColor = ((ButtonView) page.nodeAt(29)).color;
		screenWidth = page.width;
		screenHeight = page.height;
	}

	/**
	 * 更新精灵树。
	 */
	@Override
	public final void updateTree() {
		Scene.updateScene(this);
		Scene.handleInput(this);
	}

	/**
	 * 移除子精灵。
	 *
	 * @param parent 参数parent
	 * @param child 子精灵
	 */
	@Override
	public final void removeSprite(sprite.Sprite parent, Actor child) {
		Scene.removeSprite(this, parent, child);
	}

	/**
	 * 检查是否繁忙。
	 *
	 * @return boolean
	 */
	@Override
	public final boolean isBusy() {
		return hasChildren(this);
	}

	/**
	 * 获取项目数据。
	 *
	 * @return BaseState
	 */
	@Override
	public final BaseState getItemData() {
		return petSlot;
	}

	/**
	 * 创建项目。
	 *
	 * @return GridItem
	 */
	@Override
	public final GridItem createItem() {
		AnimationCursor pt = petPage.copy();
		PetPageState ips = new PetPageState();
		ips.addChild(pt);
		// This replaces the colour that addChild read from the copied page with the template's
		// recorded original.
		ips.savedCountColor = savedCountColor;
		return ips;
	}

	/**
	 * 处理隐藏事件。
	 */
	@Override
	public final void onHidden() {
		active = false;
		// Putting the original back makes draw skip the re-fit until the next onShown.
		petBinding.image = savedPet;
	}

	/**
	 * 处理显示事件。
	 */
	@Override
	public final void onShown() {
		active = true;
		// Locked slots switch to frame 6 and keep their image, count and name unchanged.
		if (petSlot.locked) {
			petPage.frameIndex = 6;
			petPage.refreshSize();
		} else {
			petPage.frameIndex = 7;
			petPage.refreshSize();
		}

		if (!petSlot.locked) {
			petBinding = (app.layout.Sprite) petPage.nodeAt(30);
			// The picture file is named after the material id: petIndex 1503 loads "1503.pak".
			Text n1 = Text.fromInt(petSlot.petIndex).concat(".pak");
			TileMap loader = new TileMap();
			loader.startLoad(n1, savedPet);
			Sprite sp = Sprite.create(loader);
			petBinding.image = sp;

			ButtonView mv = (ButtonView) petPage.nodeAt(29);
			Text s = new Text();
			int ng = game.vipGiftData.getCount(petSlot.petIndex);
			// 数量不足时以红色显示
			if (ng < petSlot.spiritCost) {
				s = s.appendInt(ng);
				mv.color = -65536;
			} else {
				s = s.appendInt(petSlot.spiritCost);
				mv.color = savedCountColor;
			}
			s = s.concat("/");
			s = s.appendInt(petSlot.spiritCost);
			mv.text = s;
			ButtonView nft = (ButtonView) petPage.nodeAt(6);
			n1 = game.npcNameData.getName(petSlot.petIndex);
			nft.text = n1;
		}
	}
}
