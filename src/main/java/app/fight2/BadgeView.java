/*
 * Renders a grid item for one DungeonStage of the map found under the current furnace door.
 * bindData picks the frame from the stage's position within that map, writes the stage number into
 * the label, and for the stage matching floorId builds a badge from view.copy() with formatted
 * reward text. draw paints the view at its global position, then paints any badge centered above
 * bounds 6 under a screen-wide clip. setView sizes the item from frame 9, and bindData later
 * changes only frameIndex without re-measuring.
 */
package app.fight2;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageView2;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import game.stage.DungeonStage;
import game.stage.MapInfo;
import sprite.Actor;
import sprite.Sprite;

public final class BadgeView extends GridItem {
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
		this.model = (DungeonStage) data;
		// The door id is used as its absolute value to key furnaceDoors.
		Text text = Text.fromInt(Arrays.abs(game.furnaceData.doorId));
		MapInfo map = (MapInfo) game.furnaceData.furnaceDoors.getEntry(text);
		int index = this.model.dunId.toInt();
		// The last two digits give the stage within the map: dunId 1203 gives (1203 - 1) % 100 =
		// 2, shown as 3. A dunId of 0 or less gives a negative remainder, so it never takes the
		// first-stage frame.
		int stageNumber = (index - 1) % 100;

		// first stage, last stage, then alternating frames for the ones between
		if (stageNumber == 0) {
			this.view.frameIndex = 9;
		} else if (stageNumber < map.stagesById.size() - 1) {
			if (stageNumber % 2 == 0) {
				this.view.frameIndex = 7;
			} else {
				this.view.frameIndex = 8;
			}
		} else {
			this.view.frameIndex = 10;
		}

		text = Text.fromInt(stageNumber + 1);
		ButtonView label = (ButtonView) this.view.nodeAt(11);
		// The stage label replaces tokenDollar0 with the one-based stage number.
		label.text = label.text.replaceAll(game.tokenDollar0, text);

		// Only the stage equal to floorId gets a badge.
		if (index == game.furnaceData.floorId) {
			this.badge = this.view.copy();
			this.badge.frameIndex = 16;
			this.badge.refreshSize();
			ButtonView view = (ButtonView) this.badge.nodeAt(4);
			// The badge's existing label text is passed as the argument to rewardPattern.
			text = game.textFormatter.format(game.settings.rewardPattern, view.text);
			view.text = text;
		}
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

		if (this.badge != null) {
			// the badge sits above the item, so it is drawn without the item's clip
			painter.saveClip();
			painter.setClipRect(0, 0, Screen.getCellCount(), Screen.getTileSize());
			Rect2 rect = this.view.boundsFor(6);
			// Centered over bounds 6: with x 100, width 80 and a badge 40 wide, offsetX is 120;
			// offsetY puts the badge's bottom edge on the top of that rectangle.
			this.badge.offsetX = (short) (rect.x + (rect.width - this.badge.width) / 2);
			this.badge.offsetY = (short) (rect.y - this.badge.height);
			// The badge fades with the item by reusing its scale.
			this.badge.scale = this.view.scale;
			this.badge.draw(painter);
			// Pairs with saveClip so later drawing gets the item's clip back.
			painter.restoreClip();
		}
	}

	public final void setView(AnimationCursor cursor) {
		this.view = cursor;
		this.view.frameIndex = 9;
		this.view.refreshSize();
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
		BadgeView view = new BadgeView();
		view.setView(cursor);
		return view;
	}

	@Override
	public final void onHidden() {
	}

	@Override
	public final void onShown() {
	}

	public PageList layout;

	public AnimationCursor view;

	public DungeonStage model;

	/**
	 * Null unless this item's stage matched floorId when it was bound.
	 */
	public AnimationCursor badge;

}
