/*
 * Shows frame 4 of layout 21 as a backdrop sized to the scene and draws the child sprites over it,
 * with a ScrollableList of PageScreen items held in pageCache. The constructor takes the scene
 * size from that frame. Each draw pushes position, size and a combined zOrder/alpha value onto the
 * cursor before painting. pageCache is not set here and must be assigned before getImage or
 * updateTree runs; its width, not its height, is fitted to the scene.
 */
package app.action;

import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class ListScreen extends Scene {
   public ScrollableList pageCache;
   public PageList view;
   public AnimationCursor page;

   public ListScreen() {
      this.tag = game.listTag;
      this.view = game.buildRenderInfo();
      // Layout 21 is loaded and viewed at frame 4. refreshSize measures that frame so its size can
      // become the scene's starting size.
      this.view.load(21, -1);
      this.page = this.view.createView(21);
      this.page.frameIndex = 4;
      this.page.refreshSize();
      this.screenWidth = this.page.width;
      this.screenHeight = this.page.height;
   }

   @Override
   public Sprite findChild(Text text, boolean recursive) {
      return Scene.findSprite(this, text, recursive);
   }

   @Override
   public Rect2 getImage(int id) {
      Rect2 result = null;
      // While pressed, nothing is reported. Otherwise the loop stops at the first PageScreen whose
      // target value equals id and returns that item's global rectangle, and no match gives null.
      if (!this.pressed) {
         int index = 0;

         for(int count = this.pageCache.sprites.size(); index < count; ++index) {
            PageScreen item = (PageScreen)this.pageCache.sprites.get(index);
            if (item.target.value == id) {
               Rect2 bounds = new Rect2();
               bounds.x = Sprite.toGlobalX(item, 0);
               bounds.y = Sprite.toGlobalY(item, 0);
               bounds.width = item.screenWidth;
               bounds.height = item.screenHeight;
               result = bounds;
               break;
            }
         }
      }

      return result;
   }

   @Override
   public void update() {
      Scene.resetSprites(this);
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
      this.page.offsetX = (short)Sprite.getGlobalX(this);
      this.page.offsetY = (short)Sprite.getGlobalY(this);
      this.page.width = (short)this.screenWidth;
      this.page.height = (short)this.screenHeight;
      this.page.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      this.page.draw(painter);
      Scene.drawScene(this, painter);
   }

   @Override
   public void updateTree() {
      Scene.updateScene(this);
      // Leaves equal margins left and right: a scene 240 wide with the list at posX 12 gives the
      // list a width of 216.
      this.pageCache.screenWidth = this.screenWidth - this.pageCache.posX * 2;
      Scene.handleInput(this);
   }

   @Override
   public void removeSprite(Sprite sprite, Actor actor) {
      Scene.removeSprite(this, sprite, actor);
   }

   @Override
   public boolean isBusy() {
      return Sprite.hasChildren(this);
   }
}
