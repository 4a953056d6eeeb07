/*
 * Draws one FusionSlot as a cell of a grid. bindData points the cell at a slot, and draw compares
 * that slot's pet and state with the values cached by onShown, re-running onShown whenever either
 * changed. onShown picks the scene frame for the state and, for an occupied slot, sets the level
 * text and starts loading the pet image. createItem clones a configured instance, giving each cell
 * its own scene copy and the shared callback.
 */
package app.pet.formation;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import app.pet.Pet;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class PetPreviewScreen
    extends GridItem {

    public AnimationCursor sceneState;

    /**
     * Points at the grid's own entry, so changes made elsewhere to its pet or state show up on the
     * next draw.
     */
    public FusionSlot selectedSlot;
    public FinishHandler callback;
    public app.layout.Sprite petLabel;
    public ButtonView infoLabel;
    public Pet lastPet;
  public PageList resources;
    /**
     * lastPet and lastState cache what onShown last rendered and are compared in draw.
     */
    public int lastState;

    @Override
    public final void addChild(Actor animation) {
      Sprite.addPending(this, animation);
    }

    @Override
    public final void updateTree() {
        sceneState.processInput();
    }

    @Override
    public final void removeSprite(Sprite sprite1, Actor animation) {
      Scene.removeSprite(this, sprite1, animation);
    }

    @Override
    public final Rect2 getImage(int i) {
      return null;
    }

    @Override
    public final Sprite findChild(Text text, boolean flag) {
      return Scene.findSprite(this, text, flag);
    }

    @Override
    public final void update() {
    // Only the template instance gets resources assigned; clones from createItem leave it null.
    if (resources!=null)
      resources.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final BaseState getItemData() {
        return selectedSlot;
    }

    @Override
    public final void addSprite(Sprite sprite, Actor animation) {
      Scene.addSprite(this, sprite, animation);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final void draw(Painter painter) {
      sceneState.offsetX = ( (short) Sprite.getGlobalX(this));
      sceneState.offsetY = ( (short) Sprite.getGlobalY(this));
      sceneState.width = ( (short) screenWidth);
      sceneState.height = ( (short) screenHeight);
      sceneState.scale = (Painter.multiplyColor(	zOrder,
                                                alpha));
        // Refreshes on a pet change or a state change, for example when a slot goes from empty (1)
        // to occupied (0).
        if (selectedSlot.pet != lastPet) {
        onShown();
	}
      else if (selectedSlot.state != lastState) {
        onShown();
	}
        // The occupied slot's image starts hidden and is shown and fitted to bounds 3 once its
        // model finishes loading.
        switch (selectedSlot.state) {
	    case 0:
          if ( (! (petLabel.visible))) {
            if (petLabel.image.model.isDone()) {
                petLabel.visible = ( (true));
          Rect2 rect2d = sceneState.boundsFor( (3));
	      GameState.adjustViewDefault(petLabel, rect2d, 3);
	    }
	}
      default:
	    break;
	}
      sceneState.draw(painter);
    }

    /**
     * Frame 8 is for an occupied slot, 3 for an empty one and 4 for a flagged one; any other state
     * keeps the current frame.
     */
    @Override
    public final void onShown() {
        lastPet = (selectedSlot.pet);
        lastState = (selectedSlot.state);
        switch (selectedSlot.state) {
	    case 0:
          sceneState.frameIndex = (									8);
          int j = (selectedSlot.pet.getLevel());
          infoLabel.text = (									Text.fromInt(j));
          petLabel.image = (			game.serverLogic.getPak(									selectedSlot.pet.template.id, null));
          petLabel.visible = ( (false));
            break;
	    case 1:
          sceneState.frameIndex = 3;
	    break;
	    case 2:
          sceneState.frameIndex = (									4);
	    break;
	    default:
	    break;
	}
    }

  @Override
  public final void onHidden() {
  }

    @Override
    public final void bindData(BaseState gslot) {
      selectedSlot = (FusionSlot) gslot;
    }

    /**
     * The cell takes its size from the scene, so the scene must be sized before screenWidth and
     * screenHeight are copied.
     */
    public final void setup(AnimationCursor scene, FinishHandler fishinghandler) {
        sceneState = (scene);
        callback = (fishinghandler);
      sceneState.frameIndex = (									8);
      sceneState.refreshSize();
        petLabel = (app.layout.Sprite) sceneState.nodeAt(3);
      infoLabel = ((ButtonView) (sceneState.nodeAt( (13))));
        screenWidth = (sceneState.width);
        screenHeight = (sceneState.height);
    }

    @Override
    public final GridItem createItem() {
      AnimationCursor scene = sceneState.copy();
      PetPreviewScreen gpetpreviewstate = new PetPreviewScreen();
      gpetpreviewstate.setup(scene, callback);
        return gpetpreviewstate;
    }

}
