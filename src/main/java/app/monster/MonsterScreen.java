/*
 * A grid cell that displays one MonsterTarget, showing either its monster or its location.
 * createItem copies the cursor into a fresh cell, and bindData attaches a target. onShown records
 * isBattle and fills the nodes through monsterInstance. updateTree compares the recorded flag with
 * the target on every tick and rebuilds the cell when it changes. draw places the monster sprite
 * once its image has loaded, and picks frames 10/11 for a battle target or 12/13 otherwise, using
 * the higher frame when the cell is selected.
 */
package app.monster;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.IndexedNode;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class MonsterScreen extends GridItem {

	public PageList pages;
	public AnimationCursor sceneNode;
	public app.layout.Sprite monsterSprite;
	public boolean shownIsBattle;
	public MonsterTarget target;

	@Override
	public final void addChild(Actor a) {
		addPending(this, a);
	}
	@Override
	public final Sprite findChild(Text name, boolean recursive) {
		return Scene.findSprite(this, name, recursive);
	}
	@Override
	public final Rect2 getImage(int index) {
		return null;
	}
	@Override
	public final void draw(Painter c) {
		sceneNode.offsetX = (short) getGlobalX(this);
		sceneNode.offsetY = (short) getGlobalY(this);
		sceneNode.width = (short)screenWidth;
		sceneNode.height = (short)screenHeight;
		sceneNode.scale = Painter.multiplyColor(zOrder, alpha);

		// The sprite is hidden while its pak loads. Once the model is done, it is positioned
		// inside node 10's bounds and made visible, which stops this block from running again.
		if(monsterSprite.visible == false && monsterSprite.image.model.isDone() == true)
		{
			Rect2 re = sceneNode.boundsFor(10);
			GameState.adjustViewOffset(monsterSprite,
					re,
					32,
					30);
			monsterSprite.visible = true;
		}
		if(target.isBattle == true)
		{
			if(selected == true)
				sceneNode.frameIndex = 11;
			else
				sceneNode.frameIndex = 10;
		}
		else
		{
			if(selected == true)
				sceneNode.frameIndex = 13;
			else
				sceneNode.frameIndex = 12;
		}

		sceneNode.draw(c);

	}
	@Override
	public final void updateTree() {
		sceneNode.processInput();
		// 状态变化后重新显示
		if (shownIsBattle != target.isBattle) {
			this.active = false;
			onShown();
		}
	}
	@Override
	public final boolean isBusy() {
		return hasChildren(this);
	}
	@Override
	public final void update() {
		if (this.pages != null) this.pages.clear();
		Scene.resetSprites(this);
	}
	@Override
	public final BaseState getItemData() {

		return this.target;
	}
	@Override
	public final GridItem createItem() {
		AnimationCursor rt = sceneNode.copy();

		MonsterScreen item = new MonsterScreen();
		item.setCursor(rt);

		return item;
	}
	@Override
	public final void bindData(BaseState potionFactory) {
		target = (MonsterTarget) potionFactory;
	}
	/**
	 * refreshSize must run before width and height are read, because they become this cell's
	 * screen size.
	 */
	public final void setCursor(AnimationCursor rt) {
		sceneNode = rt;
		sceneNode.frameIndex = 10;
		monsterSprite = (app.layout.Sprite) rt.nodeAt(10);
		rt.refreshSize();
		screenWidth = sceneNode.width;
		screenHeight = sceneNode.height;
	}
	@Override
	public final void removeSprite(Sprite c, Actor a) {
		Scene.removeSprite(this, c, a);
	}
	@Override
	public final void onShown() {
		boolean battle = target.isBattle;
		shownIsBattle = battle;

		this.active = true;

		// 显示当前信息
		monsterInstance();

	}
	@Override
	public final void onHidden() {

		this.active = false;
	}
	@Override
	public final void addSprite(Sprite c, Actor a) {
		Scene.addSprite(this, c, a);
	}

	private void monsterInstance() {
		Text text;

		// Frame 9 is used only while the nodes are filled; draw then sets frames 10 to 13.
		sceneNode.frameIndex = 9;

		IndexedNode frameNode = (IndexedNode) sceneNode.nodeAt(2);
		MonsterTarget target = this.target;
		int monsterId;
		// Monster targets use the monster id, and location targets use the location index for both
		// the image pak and the name.
		if (target.hasMonster()) {
			monsterId = target.monster.id;
		}
		else
		{
			monsterId = target.location.index;
		}

		// The image is hidden until draw sees the loaded model, so an unloaded pak is never drawn.
		monsterSprite.image = this.game.serverLogic.getPak(monsterId, null);
		monsterSprite.visible = false;

		ButtonView button = (ButtonView) sceneNode.nodeAt(7);
		text = this.game.npcNameData.getName(monsterId);
		button.text = text;

		// Monster cells colour the name by slot rank, show a count of 1, and pick sprite columns
		// from the data. Rank 103 selects column 2, and group 1 selects column 0.
		if (this.target.hasMonster()) {
			frameNode.nodeIndex = 8;
			text = this.game.npcNameData.formatName(monsterId, app.ColorPalette.colorForRank(target.monster.slot));
			button.text = text;

			button = (ButtonView) sceneNode.nodeAt(20);
			text = Text.fromInt(1);
			button.text = text;

			app.layout.Sprite node = (app.layout.Sprite) sceneNode.nodeAt(36);
			node.image.setColumn(this.target.monster.rank - 101);

			node = (app.layout.Sprite) sceneNode.nodeAt(6);
			int group = this.target.monster.group - 1;
			node.image.setColumn(group);

		} else {
			// Location cells put the location level into node 8's $0 template.
			frameNode.nodeIndex = 7;

			text = Text.fromInt(target.location.level);
			button = ((ButtonView) sceneNode.nodeAt(8));
			button.text = button.text.replaceAll(this.game.tokenDollar0, text);
		}

	}
}
