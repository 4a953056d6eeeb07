/*
 * Reserve grid cell that renders one pet from a shared layout. bind attaches a layout view and
 * caches its node 9 sprite, keeping that sprite's starting image as baseFrame; createItem repeats
 * this on a copy of the view for each new cell. bindData only stores the pet. draw notices a
 * change by comparing lastLevel, which holds the pet id last shown, and rebuilds the cell through
 * onHidden then onShown. onShown fills the level text, lock label and icons and swaps in the pet's
 * loaded sprite, while onHidden restores baseFrame.
 */
package app.battle3;

import app.GameState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.pet.Pet;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.base.BaseState;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class PetUnit extends GridItem {
	public AnimationCursor view;
	public app.layout.Sprite sprite;
	public Pet pet;
	public int lastLevel;
	public PageList root;
	
	public app.sprite.Sprite baseFrame = null;
	
	@Override
	public final Sprite findChild(Text key, boolean recursive) {
		return Scene.findSprite(this, key, recursive);
	}
	@Override
	public final Rect2 getImage(int id) {
		return null;
	}
	@Override
	public final void update() {
		if (root != null)
			root.clear();
		Scene.resetSprites(this);
	}
	@Override
	public final void bindData(BaseState data) {
		this.pet = (Pet) data;
		if (null == pet)
			lastLevel = -2;
	}
	@Override
	public final void addChild(Actor child) {
		Sprite.addPending(this, child);
	}
	@Override
	public final void addSprite(Sprite section, Actor owner) {
		Scene.addSprite(this, section, owner);
	}
	public final void bind(AnimationCursor a) {
		view = a;
		// onShown selects frame 1 for a pet and frame 2 for an empty cell; the cell's screen size
		// is taken from frame 1.
		view.frameIndex = 1;
		view.refreshSize();
		screenWidth = view.width;
		screenHeight = view.height;
		sprite = (app.layout.Sprite) view.nodeAt(9);
		baseFrame = sprite.image;
	}
	@Override
	public final void draw(Painter painter) {
		if (pet != null) {
			if (lastLevel != pet.petId) {
				onHidden();
				onShown();
			}
		} else {
			if (lastLevel < 0) {
				onHidden();
				onShown();
			}
		}
		view.offsetX = (short) Sprite.getGlobalX(this);
		view.offsetY = (short) Sprite.getGlobalY(this);
		view.scale = Painter.multiplyColor(zOrder, alpha);
		
		// Once node 9 shows the loaded sprite, it is refitted to the node's bounds every frame,
		// and frame 0 gets direction 2.
		if ((pet != null) && (sprite.image != baseFrame)) {
			Rect2 bounds = view.boundsFor(9);
			GameState.adjustViewDefault(sprite, bounds, 3);
			if (0 == sprite.image.frameIndex)
				sprite.image.setDirection(2);
		}
		view.draw(painter);
		
	}

	@Override
	public final void updateTree() {
		Scene.updateScene(this);
		Scene.handleInput(this);
	}
	@Override
	public final void removeSprite(Sprite section, Actor owner) {
		Scene.removeSprite(this, section, owner);
	}
	@Override
	public final boolean isBusy() {
		return Sprite.hasChildren(this);
	}
	@Override
	public final BaseState getItemData() {
		return pet;
	}
	@Override
	public final GridItem createItem() {
		AnimationCursor anim = view.copy();
		PetUnit pu = new PetUnit();
		pu.bind(anim);
		return pu;
	}
	@Override
	public final void onHidden() {
		active = false;
		sprite.image = baseFrame;
	}
	@Override
	public final void onShown() {
		active = true;
		app.GameState instance = app.GameState.getInstance();
		if (null != pet) {
			view.frameIndex = 1;
			ButtonView tv = (ButtonView) view.nodeAt(7);
			tv.text = Text.fromInt(pet.getLevel());
			lastLevel = pet.petId;
		} else {
			view.frameIndex = 2;
		}
		view.refreshSize();
		if (null != pet) {
			app.sprite.Sprite loadSprite = instance.serverLogic.getPak(pet.template.id, baseFrame);
			Pet apet = pet;
			app.GameState instance4 = app.GameState.getInstance();

			// marks pets that the player may not field yet
			ButtonView lockLabel = (ButtonView) view.nodeAt(20);
			int reputation = instance4.player.resources.getValue(6);
			// This is the same reputation test as BattleScreen.canPlace: a template level above
			// resource 6 shows the label.
			if (apet.template.level > reputation) {
				lockLabel.visible = true;
			} else {
				lockLabel.visible = false;
			}

			app.layout.Sprite jobIcon = (app.layout.Sprite) view.nodeAt(2);
			jobIcon.visible = true;
			int jobColumn = apet.template.comparator.rank - 1;
			jobIcon.image.setColumn(jobColumn);

			app.layout.Sprite rankIcon = (app.layout.Sprite) view.nodeAt(14);
			rankIcon.visible = true;
			// Template rank 103 selects column 2; a column past the image's cell count falls back
			// to 0.
			int rankColumn = apet.template.rank - 101;
			if (rankColumn >= rankIcon.image.model.cellMasks.size()) {
				rankIcon.image.setColumn(0);
			} else {
				rankIcon.image.setColumn(rankColumn);
			}

			app.layout.Sprite backlight = (app.layout.Sprite) view.nodeAt(19);
			Text spriteName = new Text("petbacklight");
			instance4.serverLogic.getPak(spriteName);
			backlight.image = instance4.serverLogic.getPak(spriteName, null);
			Rect2 bounds = view.boundsFor(19);
			// scale the backlight to fill its slot
			backlight.image.scaleW = bounds.width * 10000 / backlight.image.bounds.width;
			backlight.image.scaleH = bounds.height * 10000 / backlight.image.bounds.height;
			int colorColumn = apet.template.slot - 1;
			backlight.image.setColumn(colorColumn);

			this.sprite.image = loadSprite;
		}
	}
}
