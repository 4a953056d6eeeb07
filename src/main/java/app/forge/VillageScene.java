/*
 * Draws one row of the forge recipe list. bindData stores a ForgeRecipe, and onShown writes its
 * name into node 5 and its image into node 4. draw paints the row's view with frame 7 when
 * selected and frame 6 otherwise. bindCursor must run before drawing or onShown, because it
 * supplies the view and takes the row size from it. createItem binds a copy of the view to a new
 * row of the same kind.
 */
package app.forge;

import app.platform.Rect2;
import app.platform.Text;

import app.artifact.ForgeRecipe;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.platform.Painter;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class VillageScene extends GridItem {

  public PageList renderer;
  public AnimationCursor page;
  public ForgeRecipe village;

  @Override
  public Sprite findChild(Text name, boolean recursive) {
    return Scene.findSprite(this, name, recursive);
  }

  @Override
  public Rect2 getImage(int index) {
    return null;
  }

  @Override
  public void update() {
    // renderer is set only on the row ForgeScene.open builds; rows from createItem have none,
    // hence the null check.
    if (this.renderer != null) this.renderer.clear();
    Scene.resetSprites(this);
  }

  @Override
  public void bindData(BaseState data) {
    // The cast throws for data that is not a ForgeRecipe.
    this.village = (ForgeRecipe) data;
  }

  @Override
  public void addChild(Actor a) {
    Sprite.addPending(this, a);
  }

  @Override
  public void addSprite(Sprite spriteToAdd, Actor parentActor) {
    Scene.addSprite(this, spriteToAdd, parentActor);
  }

  @Override
  public void draw(Painter g) {
    Scene.drawScene(this, g);
    // The frame is picked on every draw from the selection flag, so a change in selection shows on
    // the next frame.
    if (super.selected) this.page.frameIndex = 7;
    else this.page.frameIndex = 6;
    this.page.offsetX = (short) Sprite.getGlobalX(this);
    this.page.offsetY = (short) Sprite.getGlobalY(this);
    // The view is sized to this row's dimensions, which bindCursor took from the view itself.
    this.page.width = (short) this.screenWidth;
    this.page.height = (short) this.screenHeight;
    this.page.scale = Painter.multiplyColor(zOrder, alpha);
    this.page.draw(g);
  }

  public void bindCursor(AnimationCursor target) {
    this.page = target;
    this.page.frameIndex = 6;
    this.page.refreshSize();
    // The row adopts the view's measured size as its own width and height.
    this.screenWidth = this.page.width;
    this.screenHeight = this.page.height;
  }

  @Override
  public void updateTree() {
    Scene.updateScene(this);
    Scene.handleInput(this);
  }

  @Override
  public void removeSprite(Sprite targetSprite, Actor targetActor) {
    Scene.removeSprite(this, targetSprite, targetActor);
  }

  @Override
  public boolean isBusy() {
    return Sprite.hasChildren(this);
  }

  @Override
  public BaseState getItemData() {
    return this.village;
  }

  @Override
  public GridItem createItem() {
    // The new row binds a copy of this view, so it starts at frame 6 and sizes itself from that
    // copy.
    AnimationCursor cloned = this.page.copy();
    VillageScene newItem = new VillageScene();
    newItem.bindCursor(cloned);
    return newItem;
  }

  @Override
  public void onHidden() {}

  @Override
  public void onShown() {
    ButtonView nameLabel = (ButtonView) this.page.nodeAt(5);
    // village must already be set by bindData when the row is shown.
    nameLabel.text = game.npcNameData.getName(this.village.recipeId);
    app.layout.Sprite spr = (app.layout.Sprite) this.page.nodeAt(4);
    Text key = Text.fromInt(this.village.recipeId);
    spr.image = game.serverLogic.getPak(key, null);
  }
}
