package app.pet.ui;

import app.ColorPalette;
import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * Grid item showing one pet inside the pet list grid.
 */
public final class PetDetailScreen extends GridItem {

  /** Layout the view was built from. */
  public PageList window;
  /** Renderable scene paired with the container. */
  public AnimationCursor scene;
  /** Currently bound entry. */
  public PetEntry entry;
  /** Scene node rendered as the pet image. */
  public app.layout.Sprite petSprite;
  /** Scene node rendered as the pet name. */
  public GameLayer petList;

  @Override
  public Sprite findChild(Text name, boolean recursive) {
    return Scene.findSprite(this, name, recursive);
  }

  /**
   * @return always {@code null}
   */
  @Override
  public Rect2 getImage(int index) {
    return null;
  }

  /**
   * Releases the layout and the child sprites.
   */
  @Override
  public void update() {
    // Only loadData sets `window`; items made by createItem have none, hence the check.
    if (window != null)
      window.clear();
    Scene.resetSprites(this);
  }

  /**
   * Called by the owning grid before the layout is shown.
   * @param data data object of the current entry
   */
  @Override
  public void bindData(BaseState data) {
    entry = (PetEntry) data;
  }

  /**
   * Queues a child action on this node.
   */
  @Override
  public void addChild(Actor child) {
    Sprite.addPending(this, child);
  }

  /**
   * Attaches `sprite` as a child of this node together with the given animation.
   */
  @Override
  public void addSprite(Sprite sprite, Actor animation) {
    Scene.addSprite(this, sprite, animation);
  }

  /**
   * Draws the child sprites and the item view; the pet image is fitted once its animation is ready.
   */
  @Override
  public void draw(Painter painter) {
    Scene.drawScene(this, painter);
    scene.offsetX = (short) Sprite.getGlobalX(this);
    scene.offsetY = (short) Sprite.getGlobalY(this);
    scene.width = (short) screenWidth;
    scene.height = (short) screenHeight;
    scene.scale = Painter.multiplyColor(zOrder, alpha);
    // Runs once per showing because `adjusted` stays set until onHidden clears it, and locked pets
    // are never fitted. `entry` must be bound before the first draw.
    if (entry.unlocked && !petSprite.adjusted) {
      if (petSprite.image.model.isDone()) {
        // Bounds of node 2, the same node cached as petSprite.
        Rect2 view = scene.boundsFor(2);
        GameState.adjustViewDefault(petSprite, view, 3);
        petSprite.adjusted = true;
      }
    }
    scene.draw(painter);
  }

  /**
   * Hook executed once per frame. Update child sprites, the view, and input handling.
   */
  @Override
  public void updateTree() {
    Scene.updateScene(this);
    scene.processInput();
    Scene.handleInput(this);
  }

  /**
   * Removes `target` from this node with the provided animation.
   */
  @Override
  public void removeSprite(Sprite target, Actor animation) {
    Scene.removeSprite(this, target, animation);
  }

  /**
   * @return {@code true} if any child is still pending
   */
  @Override
  public boolean isBusy() {
    return Sprite.hasChildren(this);
  }

  /**
   * @return the current item data object
   */
  @Override
  public BaseState getItemData() {
    return entry;
  }

  /**
   * Creates another item instance from a copy of this item's view.
   */
  @Override
  public GridItem createItem() {
    // Each item gets its own copy of the view, so node state such as `adjusted` is not shared
    // between items.
    AnimationCursor newScene = scene.copy();
    PetDetailScreen result = new PetDetailScreen();
    result.attachScene(newScene);
    return result;
  }

  /**
   * Binds `scene` to this item and caches the nodes used for updates.
   */
  private void attachScene(AnimationCursor scene) {
    this.scene = scene;
    // Frame 3 is selected before refreshSize so the size copied below matches that frame.
    this.scene.frameIndex = 3;
    this.scene.refreshSize();
    petList = (GameLayer) this.scene.nodeAt(8);
    petSprite = (app.layout.Sprite) this.scene.nodeAt(2);
    petSprite.visible = true;
    petSprite.adjusted = false;
    screenWidth = this.scene.width;
    screenHeight = this.scene.height;
  }

  /**
   * Prepares the pet image, name and backlight when this item is shown; locked pets use another frame.
   */
  @Override
  public void onShown() {
    if (entry.unlocked) {
      scene.frameIndex = 3;
      petSprite.image = game.serverLogic.getPak(entry.petInfo.id, null);
      Text name = game.npcNameData.formatName(entry.petInfo.id, ColorPalette.colorForRank(entry.petInfo.slot));
      petList.text = name;
      app.layout.Sprite backlight = (app.layout.Sprite) scene.nodeAt(10);
      Text backlightName = new Text("petbacklight");
      game.serverLogic.getPak(backlightName);
      backlight.image = game.serverLogic.getPak(backlightName, null);
      Rect2 bounds = scene.boundsFor(10);
      // Scale is in units of 1/10000 and is multiplied before dividing to keep precision: a bounds
      // width of 200 over a sprite width of 100 gives 20000, twice the size.
      backlight.image.scaleW = (bounds.width * 10000) / backlight.image.bounds.width ;
      backlight.image.scaleH = (bounds.height * 10000) / backlight.image.bounds.height ;
      // Frame index is slot minus one, so slot 1 shows frame 0.
      backlight.image.setColumn(entry.petInfo.slot - 1);
    } else {
      // Locked pets only switch to frame 4; nothing is loaded for them.
      scene.frameIndex = 4;
    }
  }

  /**
   * Clears the adjusted flag so the pet image is fitted again.
   */
  @Override
  public void onHidden() {
    petSprite.adjusted = false;
  }

  /**
   * Builds the item's view from layout 115; createItem copies the view built here.
   */
  public void loadData() {
    window = game.buildRenderInfo();
    window.load(115, -1);
    attachScene(window.createView(115));
  }
}
