/*
 * Scene for picking up to 6 pets, counting IDs already in selectedIds, from a scrolling list of
 * FusionSlot entries. updateTree reads the layout region hit this frame: 25 toggles bulk marking,
 * 23 closes, and 26 sets phase and closes. When update runs with phase 26 and a listener, it
 * passes that listener every marked slot. canSelect is the filter that decides which pets may be
 * offered.
 */
package app.pet.formation;

import app.platform.Arrays;

import app.dialog.ScrollGridView;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.pet.Pet;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

/**
 * 宠物选择界面，连同已有的宠物最多选择6只。
 */
public final class PetSelectScene extends Scene {
	public AnimationCursor map;
	public IntList selectedIds;
	// 已选宠物ID列表（防重复）
	public Pet selectedPet;
	// 已选中的宠物
	public AnchoredNode panel;
	// 自动选取/取消选择按钮文字
	public int phase;
	// 点击的操作，26 为确认选择
	public ScrollGridView petList;
	// 宠物列表
	public PageList timer;
	public FinishHandler listener;
	// 操作回调
	public boolean autoSelect;
	// true=下次点击自动选取，false=下次点击取消选择

	{
		timer = game.buildRenderInfo();
		autoSelect = true;
	}

	// ===== Sprite 接口实现 =====

	@Override
	public final Sprite findChild(Text name, boolean recursive) {
		return findSprite(this, name, recursive);
	}

	@Override
	public final Rect2 getImage(int imageId) {
		return null;
	}

	@Override
	public final void update() {
		timer.clear();
		// Only phase 26 reports a selection; closing through region 23 leaves phase at 0, so
		// nothing is passed on.
		switch (phase) {
		case 26: // 确认选择
			if (listener != null) {
				ObjectList selectedPets = new ObjectList();
				int total = petList.dataSource.size();
				for (int i = 0; i < total; i++) {
					FusionSlot slot = (FusionSlot) petList.dataSource.get(i);
					if (slot.marked) {
						selectedPets.add(slot);
					}
				}
				// The listener receives the marked slots in list order.
				listener.detach(selectedPets);
			}
			break;
		}
		resetSprites(this);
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

	@Override
	public final void draw(Painter painter) {
		map.offsetX = (short) Sprite.getGlobalX(this);
		map.offsetY = (short) Sprite.getGlobalY(this);
		map.scale = Painter.multiplyColor(zOrder, alpha);
		map.draw(painter);
		Scene.drawScene(this, painter);
	}

	// ===== 资源管理 =====

	private void openDialog() {
		// Shared close path for regions 23 and 26: it starts a move animation on the scene and
		// passes both to the parent's removeSprite.
		MoveAnimation anim = new MoveAnimation();
		MoveAnimation.start(anim, this, true, 6, 255, 0);
		this.parent.removeSprite(this, anim);
	}

	/** 宠物是否可选：非临时、非守护、未被占用，且不是已选中或已在列表中的宠物 */
	public final boolean canSelect(Pet pet) {
		boolean canSelect = false;
		// Pets that are temporary, in a formation, holding a gem or owning any artifacts are
		// rejected before the ID checks.
		if (!pet.isTemp() && !pet.isFormation() && !pet.hasGem()) {
			int meat = game.artifactsData.countArtifactsByOwner(pet.petId);
			if (meat <= 0) {
				// 已选不可再选
				if (selectedPet == null || selectedPet.petId != pet.petId) {
					// With no selectedIds list, only the selectedPet comparison guards against
					// duplicates.
					if (selectedIds != null) {
						int total = selectedIds.size();
						for (int i = 0; i < total; i++) {
							if (selectedIds.get(i) == pet.petId) {
								// Returns the still-false flag as soon as the pet's ID is found
								// among the earlier selections.
								return canSelect;
							}
						}
					}
					canSelect = true;
				}
			}
		}
		return canSelect;
	}

	// ===== 回调 =====

	@Override
	public final void updateTree() {
		Scene.updateScene(this);
		int region = map.processInput();
		switch (region) {
		case 23:
			game.playerStats.playSound(0);
			openDialog();
			break;
		case 25: // 自动选取/取消选择
			game.playerStats.playSound(0);
			if (autoSelect) {
				panel.image = new Text("取消选择");
				int total = petList.dataSource.size();
				for (int i = 0; i < total; i++) {
					FusionSlot slot = (FusionSlot) petList.dataSource.get(i);
					slot.marked = false;
				}
				// Room left for marks: with 2 IDs already selected, the first 4 list entries are
				// marked; with 6 or more, maxCount is 0 or below and the loop marks none.
				int maxCount = 6 - selectedIds.size();
				int count = 0;
				for (int i = 0; i < total && count < maxCount; i++) {
					FusionSlot slot = (FusionSlot) petList.dataSource.get(i);
					slot.marked = true;
					count++;
					if (count >= maxCount) {
						break;
					}
				}
			} else {
				panel.image = new Text("自动选取");
				int total = petList.dataSource.size();
				for (int i = 0; i < total; i++) {
					FusionSlot slot = (FusionSlot) petList.dataSource.get(i);
					slot.marked = false;
				}
			}
			// Flipping after each press makes region 25 alternate between marking and clearing,
			// and the button text shows the next action.
			autoSelect = Arrays.invert(autoSelect);
			break;
		case 26: // 确认选择
			game.playerStats.playSound(0);
			phase = 26;
			openDialog();
			break;
		}
		Scene.handleInput(this);
	}

	@Override
	public final void removeSprite(Sprite sprite, Actor actor) {
		Scene.removeSprite(this, sprite, actor);
	}

	// ===== 内部方法 =====

	@Override
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}

}
