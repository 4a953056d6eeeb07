/*
 * Draws one grid item for an ObjectConfig, using frame 8 of layout 24. Node 17 shows a default
 * image until the record from getPak finishes loading, and then that record is swapped in once.
 * draw calls onHidden and then onShown when the bound model's index differs from lastType. onShown
 * sets the name, the value and icon, and the mode-specific hint or dot. draw uses pageModel and
 * pendingRecord without null checks, so a model must be bound and onShown must have run first.
 */
package app.map5;

import app.GameState;
import app.base.BaseState;
import app.object.ObjectConfig;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.IndexedNode;
import app.layout.PageList;
import app.layout.TextNode;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class MapScreen extends GridItem {

	public int mode;
	public AnimationCursor pageContext;
	public ObjectConfig pageModel;
	public PageList pageBuilder;

	private void initialize(AnimationCursor context, int mode) {
		
		pageContext = context;
		this.mode = mode;
		
		pageContext.frameIndex = 8;
		pageContext.refreshSize();
		mapLayer = (app.layout.Sprite)pageContext.nodeAt(17);
		// The image in the layout is kept so it can be restored while a new record loads.
		defaultRecord = mapLayer.image;
		screenWidth = pageContext.width;
		screenHeight = pageContext.height;
	}

	public MapScreen() {
	}

	@Override
	public final Sprite findChild(Text name, boolean thisOnly) {
		return Scene.findSprite(this, name, thisOnly);
	}

	@Override
	public final Rect2 getImage(int s) {
		return null;
	}

	@Override
	public final void update() {
		if (pageBuilder != null) {
			pageBuilder.clear();
		}
		Scene.resetSprites(this);
	}

	@Override
	public final void bindData(BaseState model) {
		pageModel = (ObjectConfig) model;
	}

	@Override
	public final void addChild(Actor actor) {
		addPending(this, actor);
	}
	
	@Override
	public final void addSprite(Sprite sprite, Actor actor) {
		Scene.addSprite(this, sprite, actor);
	}

	@Override
	public final void draw(Painter painter) {
		pageContext.offsetX = (short) getGlobalX(this);
		pageContext.offsetY = (short) getGlobalY(this);
		pageContext.width = (short) screenWidth;
		pageContext.height = (short) screenHeight;
		pageContext.scale = Painter.multiplyColor(zOrder, alpha);
		
		// A model with a different index resets the image and rebuilds every label.
		if (pageModel.index != lastType) {
			onHidden();
			onShown();
		}
		
		// switch to the loaded map once it is ready
		if (!updated && pendingRecord.model.isDone()) {
			// The updated flag makes the swap happen once per model; onShown clears it.
			updated = true;
			mapLayer.image = pendingRecord;
			Rect2 clip = pageContext.boundsFor(17);
			GameState.adjustViewCentered(mapLayer, clip, 3);
		}
		pageContext.draw(painter);
	}

	@Override
	public final void updateTree() {
		pageContext.processInput();
	}

	public final void open(int mode) {
		pageBuilder = game.buildRenderInfo();
		pageBuilder.load(24, -1);
		AnimationCursor context = pageBuilder.createView(24);
		initialize(context, mode);
	}
	
	@Override
	public final void removeSprite(Sprite sprite, Actor actor) {
		Scene.removeSprite(this, sprite, actor);
	}

	@Override
	public final boolean isBusy() {
		return hasChildren(this);
	}

	@Override
	public final BaseState getItemData() {
		return pageModel;
	}

	@Override
	public final GridItem createItem() {
		// Each item gets its own copy of the page context, because draw writes position and size
		// into it.
		AnimationCursor context = pageContext.copy();
		MapScreen peer = new MapScreen();
		peer.initialize(context, mode);
		return peer;
	}

	public app.layout.Sprite mapLayer;
	
	@Override
	public final void onHidden() {
		mapLayer.image = defaultRecord;
	}
	
	public int lastType = 0;
	public boolean updated;
	public app.sprite.Sprite defaultRecord = null;
	public app.sprite.Sprite pendingRecord = null;
	
	@Override
	public final void onShown() {
		ButtonView label = (ButtonView) pageContext.nodeAt(16);
		int mapId = pageModel.index;
		label.text = game.npcNameData.getName(mapId);
		
		IndexedNode icon = (IndexedNode)pageContext.nodeAt(3);
		TextNode value = (TextNode)pageContext.nodeAt(19);
		// Locked items show the required level with icon 5. Otherwise a positive harvest yield is
		// shown with icon 4, and anything else shows the sell price with icon 3.
		if (pageModel.isLocked()) {
			value.setPaddedText(Text.fromInt(pageModel.requiredLevel), '0');
			icon.nodeIndex = 5;
		}
		else if (pageModel.harvestYield > 0) {
			value.setPaddedText(Text.fromInt(pageModel.harvestYield), '0');
			icon.nodeIndex = 4;
		}
		else {
			value.setPaddedText(Text.fromInt(pageModel.sellPrice), '0');
			icon.nodeIndex = 3;
		}
		lastType = pageModel.index;

		// The default image is restored and a new record is requested, so draw swaps the image
		// only after this record finishes loading.
		mapLayer.image = defaultRecord;
		updated = false;
		pendingRecord = game.serverLogic.getPak(pageModel.index, null);
		ButtonView hint = (ButtonView) pageContext.nodeAt(2);
		// Unless the mode changes it below, the hint is visible only for locked items.
		hint.visible = Arrays.isTrue(pageModel.isLocked());

		app.layout.Sprite dotSprite = (app.layout.Sprite) pageContext.nodeAt(4);
		
		switch (mode) {
		case 4:
			Text s1 = new Text("%");
			hint.text = new Text("+");
			// Mode 4 shows the level as a percentage, so level 15 gives "+15%".
			hint.text = hint.text.appendInt(pageModel.level);
			hint.text = hint.text.concatText(s1);
			break;
		case 1:
			hint.visible = false;
			dotSprite.visible = true;
			// The dot column is the cost minus 101, applied only for a positive cost. For example,
			// cost 103 selects column 2.
			int col = pageModel.cost - 101;
			if (pageModel.cost > 0) {
				dotSprite.image.setColumn(col);
			}
			break;
		case 2:
			// Modes 2 and 3 hide the hint without changing the dot.
			hint.visible = false;
			break;
		case 3:
			hint.visible = false;
			break;
		default:
			break;
		}
	}

}
