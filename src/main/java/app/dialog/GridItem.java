package app.dialog;

import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.base.BaseState;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * An item shown in a {@link ScrollGridView} that is bound to a data object.
 */
public class GridItem extends Scene {

  // If true, then this item is currently selected in the ScrollGridView.
  public boolean selected;

  /**
   * The grid compares this by reference with the dataSource entry. Return the object passed to
   * bindData, or every updateTree rebinds the item and clears its selection.
   */
  public BaseState getItemData() {
    return null;
  }
  
  public void bindData(BaseState addr) {
  }
  
  /**
   * A template must override this to return a new non-null item; the grid sets locked, active and
   * parent on it.
   */
  public GridItem createItem() {
    return null;
  }
  
  /**
   * Called only on a change from hidden to shown; onHidden only on the reverse.
   */
  public void onShown() {
  }
  
  public void onHidden() {
  }

  @Override
  public void removeSprite(Sprite sprite, Actor actor) {
    Scene.removeSprite(this, sprite, actor);
  }

  @Override
  public void update() {
    Scene.resetSprites(this);
  }

  @Override
  public void updateTree() {
    updateScene(this);
    
    // Detect clicked or touched events.
    handleInput(this);
  }

  @Override
  public void addSprite(Sprite sprite, Actor actor) {
    Scene.addSprite(this, sprite, actor);
  }

  @Override
  public void addChild(Actor actor) {
    Sprite.addPending(this, actor);
  }

  @Override
  public boolean isBusy() {
    return Sprite.hasChildren(this);
  }

  @Override
  public Sprite findChild(Text name, boolean recurse) {
    return Scene.findSprite(this, name, recurse);
  }

  @Override
  public void draw(Painter painter) {
    drawScene(this, painter);
  }

  @Override
  public Rect2 getImage(int imageIndex) {
    return null;
  }
}
