/*
 * A grid cell like MapScreen, but keyed into picture list 5 and with no change tracking, so its
 * pictures are set only when onShown is called. init is private, so a cell gets its cursor either
 * from reload or from createItem. reload builds fresh render info and views layout 21; createItem
 * copies the cursor of an existing cell. DetailScreen and ListScreen read target.value to match an
 * id to a cell's bounds.
 */
package app.action;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class PageScreen extends GridItem {
   public PageList view;
   public AnimationCursor world;
   public IntHolder target;

   public ImageDrawNode header;
   public TransformedNode footer;

   @Override
   public Sprite findChild(Text text, boolean recursive) {
      return Scene.findSprite(this, text, recursive);
   }

   @Override
   public Rect2 getImage(int id) {
      return null;
   }

   private void init(AnimationCursor cursor) {
      this.world = cursor;
      // Nodes 23 and 22 are looked up with frames 12 and 11 selected and become the footer and
      // header. Frame 9 is then left selected and measured for the cell size.
      this.world.frameIndex = 12;
      this.footer = (TransformedNode)this.world.nodeAt(23);
      this.world.frameIndex = 11;
      this.header = (ImageDrawNode)this.world.nodeAt(22);
      this.world.frameIndex = 9;
      this.world.refreshSize();
      this.screenWidth = this.world.width;
      this.screenHeight = this.world.height;
   }

   @Override
   public void update() {
      if (this.view != null) {
         this.view.clear();
      }

      Scene.resetSprites(this);
   }

   @Override
   public void bindData(BaseState data) {
      this.target = (IntHolder)data;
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
      this.world.offsetX = (short)Sprite.getGlobalX(this);
      this.world.offsetY = (short)Sprite.getGlobalY(this);
      this.world.width = (short)this.screenWidth;
      this.world.height = (short)this.screenHeight;
      this.world.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      this.world.draw(painter);
   }

   @Override
   public void updateTree() {
      this.world.processInput();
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
      return this.target;
   }

   @Override
   public GridItem createItem() {
      AnimationCursor copy = this.world.copy();
      PageScreen item = new PageScreen();
      item.init(copy);
      return item;
   }

   @Override
   public void onHidden() {
   }

   @Override
   public void onShown() {
      // target.value is used directly as the index into picture list 5, so bindData must have run
      // and the value must lie inside that list.
      ObjectList pictures = this.world.owner.getChildren(5);
      Picture picture = (Picture)pictures.get(this.target.value);
      this.header.image = picture;
      this.footer.image = picture;
   }

   public void reload() {
      // Replaces view with a new PageList, loads layout 21 into it and rebuilds the cell from a
      // new view, so the old cursor and the old node picks are dropped.
      this.view = game.buildRenderInfo();
      this.view.load(21, -1);
      this.init(this.view.createView(21));
   }
}
