/*
 * A list item that shows one HuntTurn as a text report. bindData stores the turn, and onShown
 * formats a header plus one block per monster into a single marked-up Text. It then lays that text
 * out on a measuring canvas and grows the item to fit. draw repositions the view each frame and
 * rebuilds the text whenever the bound turn differs from the one last formatted.
 */
package app.hunt;

import app.GameState;
import app.ColorPalette;

import app.platform.Text;
import app.platform.Painter;
import app.platform.Rect2;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.text.Canvas2;

import app.base.BaseState;
import app.dialog.GridItem;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class HuntReportScreen extends GridItem {

	public PageList ui;

	public AnimationCursor view;

	public HuntTurn turn;

	public HuntTurn lastTurn;

	@Override
	public Sprite findChild(Text name, boolean deep) {
		return Scene.findSprite(this, name, deep);
	}

	@Override
	public Rect2 getImage(int index) {
		return null;
	}

	@Override
	public void update() {
		if (this.ui != null) {
			this.ui.clear();
		}
		Scene.resetSprites(this);
	}

	@Override
	public void bindData(BaseState thisItemParam) {
		this.turn = (HuntTurn) thisItemParam;
		this.onShown();
	}

	@Override
	public void addChild(Actor actor) {
		Sprite.addPending(this, actor);
	}

	@Override
	public void addSprite(Sprite sprite, Actor actor) {
		Scene.addSprite(this, sprite, actor);
	}

	@Override
	public void draw(Painter painter) {
		this.view.offsetX = (short) Sprite.getGlobalX(this);
		this.view.offsetY = (short) Sprite.getGlobalY(this);
		this.view.width = (short) screenWidth;
		this.view.height = (short) screenHeight;
		this.view.scale = Painter.multiplyColor(zOrder, alpha);
		// The text is rebuilt only when turn is a different object from the one onShown last
		// formatted.
		if (this.lastTurn != this.turn) {
			this.onShown();
		}
		this.view.draw(painter);
	}

	/**
	 * Attaches a layout view, fixes its frame and takes the item's size from the refreshed view.
	 * It must run before draw, updateTree or onShown, since they all use view.
	 */
	public void setView(AnimationCursor view_param) {
		this.view = view_param;
		this.view.frameIndex = 3;
		this.view.refreshSize();
		this.screenWidth = this.view.width;
		this.screenHeight = this.view.height;
	}

	@Override
	public void updateTree() {
		this.view.processInput();
	}

	@Override
	public void removeSprite(Sprite sprite, Actor actor) {
		Scene.removeSprite(this, sprite, actor);
	}

	@Override
	public boolean isBusy() {
		return Sprite.hasChildren(this);
	}

	@Override
	public BaseState getItemData() {
		return this.turn;
	}

	@Override
	public GridItem createItem() {
		// Each row needs its own view because onShown writes text and height into it; setView then
		// sizes the new item from the copy.
		AnimationCursor copy = this.view.copy();
		HuntReportScreen item = new HuntReportScreen();
		item.setView(copy);
		return item;
	}

	@Override
	public void onHidden() {
	}

	@Override
	public void onShown() {
		this.lastTurn = this.turn;
		int count = this.turn.monsters.size();
		// In the header template, $0 gets the 1-based scan number and $1 the monster count; for
		// example, turn.index 0 with 3 monsters fills in 1 and 3.
		Text header = new Text("\u7b2c$0\u6b21\u626b\u63cf \u53d1\u73b0$1\u53ea\u602a\u517d");
		Text scanNumber = Text.fromInt(this.turn.index + 1);
		Text withNumber = header.replaceAll(this.game.tokenDollar0, scanNumber);
		Text foundCount = Text.fromInt(count);
		Text report = withNumber.replaceAll(this.game.tokenDollar1, foundCount);
		for (int i = 0; i < count; i++) {
			Monster monster = (Monster) this.turn.monsters.get(i);
			// In the per-monster template, $4 is stars, $0 level, $1 the coloured name, $2
			// distance and $3 chance, filled in that order by the replaceAll calls below.
			Text line = new Text(
					"|$4\u661f`c726a59$0\u7ea7`C$1  `c726a59\u8ddd\u79bb\uff1a$2\u7c73  \u6355\u6349\u51e0\u7387\uff1a$3%`C");
			Text stars = Text.fromInt(monster.stars);
			Text withStars = line.replaceAll(this.game.tokenDollar4, stars);
			Text level = Text.fromInt(monster.level);
			Text withLevel = withStars.replaceAll(this.game.tokenDollar0, level);
			int rank = GameState.getInstance().pets.petIndex.getPet(monster.monsterId).rank;
			Text color = ColorPalette.colorForRank(rank);
			// The name is wrapped in the same `c...`C markup the template uses, with the colour
			// chosen from the pet's rank in the pet index.
			Text name = new Text("`c").concatText(color).concatText(monster.name()).concat("`C");
			Text withName = withLevel.replaceAll(this.game.tokenDollar1, name);
			Text distance = Text.fromInt(monster.distance);
			Text withDistance = withName.replaceAll(this.game.tokenDollar2, distance);
			Text chance = Text.fromInt(monster.chance);
			Text entry = withDistance.replaceAll(this.game.tokenDollar3, chance);
			// report is reassigned at the end of each pass, so every monster's block builds up
			// after the header.
			Text withEntry = report.concatText(entry);
			Text withMethod;
			// The entry text is reused for the catch method and the outcome lines
			if (monster.usedBall) {
				if (monster.bought) {
					entry.setValue("|`cb8b204\u8d2d\u4e70\u5e76\u4f7f\u7528\u602a\u517d\u7403`C");
					withMethod = withEntry.concatText(entry);
				} else {
					entry.setValue("|`cb8b204\u4f7f\u7528\u602a\u517d\u7403`C");
					withMethod = withEntry.concatText(entry);
				}
			} else {
				entry.setValue("|`c0606c9\u5f92\u624b\u6355\u6349`C");
				withMethod = withEntry.concatText(entry);
			}
			if (monster.caught) {
				entry.setValue("|`cf76f09\u6355\u83b7\u6210\u529f \u83b7\u5f97$0\u7ecf\u9a8c`C");
				Text exp = Text.fromInt(monster.exp);
				// Only the success line has a $0 placeholder, which is filled with the monster's
				// experience.
				report = withMethod.concatText(entry.replaceAll(this.game.tokenDollar0, exp));
			} else {
				entry.setValue("|`c726a59\u6355\u83b7\u5931\u8d25`C");
				report = withMethod.concatText(entry);
			}
		}
		// Region 5 holds the text layer; its style is copied so the measuring canvas wraps the
		// text the same way.
		Rect2 bounds = this.view.boundsFor(5);
		GameLayer layer = (GameLayer) this.view.nodeAt(5);
		Canvas2 plate = new Canvas2();
		plate.setSize(screenWidth, screenHeight);
		plate.setStyle(layer.fontSize, layer.color, layer.outlineColor, layer.lineSpacing, layer.align, layer.outlineFlags);
		plate.setText(report);
		plate.layout();
		// Grow the item so the measured text fits
		screenHeight = (plate.height + (this.view.height - bounds.height));
		this.view.height = (short) screenHeight;
		layer.text = report;
	}

}
