/*
 * One row of the plot list. The RoleBase built in openBreedIsland is the template handed to
 * ScrollableList: createItem clones it per row, bindData attaches a PlotSlot, and draw picks the
 * layout frame and egg image cell from that plot's state on every draw. init must run before draw,
 * since it finds the pet, egg and label nodes in the view and loads the egg image.
 */
package app.breed;

import app.platform.Rect2;
import app.platform.Text;

import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.land.PlotSlot;
import sprite.Actor;
import sprite.Sprite;
import sprite.Scene;
import app.dialog.GridItem;

public final class RoleBase extends GridItem {
   /**
    * Set only on the template built in openBreedIsland; items from createItem leave it null, hence
    * the null check in update.
    */
   public PageList scene;
   public PlotSlot plot;
   public AnimationCursor cursor;
   public app.layout.Sprite shadowSprite;
   public ButtonView label;
   public app.layout.Sprite petSprite;

   @Override
   public final Sprite findChild(Text name, boolean deep) {
      return Scene.findSprite(this, name, deep);
   }

   @Override
   public final void onHidden() {
   }

   @Override
   public final Rect2 getImage(int index) {
      return null;
   }

   @Override
   public final void onShown() {
   }

   @Override
   public final void update() {
      if(this.scene != null) {
         this.scene.clear();
      }

      Scene.resetSprites(this);
   }

   @Override
   public final void bindData(BaseState data) {
      this.plot = (PlotSlot)data;
   }

   @Override
   public final void addChild(Actor actor) {
      Sprite.addPending(this, actor);
   }

   @Override
   public final void addSprite(Sprite child, Actor actor) {
      Scene.addSprite(this, child, actor);
   }

   @Override
   public final void draw(Painter painter) {
      this.cursor.offsetX = (short)Sprite.getGlobalX(this);
      this.cursor.offsetY = (short)Sprite.getGlobalY(this);
      this.cursor.width = (short)this.screenWidth;
      this.cursor.height = (short)this.screenHeight;
      this.cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      // Until the egg image has loaded, it is hidden and the frame is left unchanged.
      if(this.shadowSprite.image.model.isDone()) {
         this.shadowSprite.image.scaleW = 5000;
         this.shadowSprite.image.scaleH = 5000;
         this.shadowSprite.image.visible = true;
         if(this.plot.planted) {
            if(this.plot.active) {
               // frame 9: the plot is breeding
               if(this.cursor.frameIndex != 9) {
                  this.cursor.frameIndex = 9;
                  this.label.visible = true;
                  // The egg cell comes from the hatching pet's rank, where rank 101 selects column
                  // 0.
                  int animation = this.game.pets.petIndex.getPet(this.plot.plantId).rank - 101;
                  this.shadowSprite.image.setCell(1, animation);
               }

               int now = this.game.mapHolder2.currentTime();
               int remaining = this.plot.endTime - now;
               // Zero or less means hatched: the pet node is shown with a fixed label in place of
               // the formatted time left.
               if(remaining <= 0) {
                  this.petSprite.visible = true;
                  this.label.text = new Text("\u70b9\u51fb\u9886\u517b");
               } else {
                  this.petSprite.visible = false;
                  this.label.text = Text.formatTime(remaining);
               }
            } else if(this.cursor.frameIndex != 11) {
               // frame 11: the plot is free
               this.cursor.frameIndex = 11;
               this.shadowSprite.image.setCell(2, 0);
               this.label.visible = false;
            }
         } else if(this.cursor.frameIndex != 10) {
            // frame 10: the plot is still locked
            this.cursor.frameIndex = 10;
            this.shadowSprite.image.setCell(3, 0);
            this.label.visible = true;
         }
      } else {
         this.shadowSprite.image.visible = false;
      }

      this.cursor.draw(painter);
   }

   public final void init(AnimationCursor cursor) {
      this.cursor = cursor;
      // The pet node is fetched while frame 9 is selected; the egg and label nodes and the size
      // come from frame 12.
      this.cursor.frameIndex = 9;
      this.petSprite = (app.layout.Sprite)this.cursor.nodeAt(2);
      this.cursor.frameIndex = 12;
      this.cursor.refreshSize();
      this.shadowSprite = (app.layout.Sprite)this.cursor.nodeAt(11);
      Text eggName = new Text("egg");
      this.shadowSprite.image = this.game.serverLogic.getPak(eggName, null);
      // The egg is not animated, so it shows only the cell draw selects.
      this.shadowSprite.animated = false;
      this.label = (ButtonView)this.cursor.nodeAt(12);
      // The size measured under frame 12 is kept, and draw writes it back to the cursor before
      // drawing.
      this.screenWidth = this.cursor.width;
      this.screenHeight = this.cursor.height;
   }

   @Override
   public final void updateTree() {
      this.cursor.processInput();
   }

   @Override
   public final void removeSprite(Sprite child, Actor actor) {
      Scene.removeSprite(this, child, actor);
   }

   @Override
   public final boolean isBusy() {
      return Sprite.hasChildren(this);
   }

   @Override
   public final BaseState getItemData() {
      return this.plot;
   }

   @Override
   public final GridItem createItem() {
      // Each row gets its own copy of the view, so frame changes in one row do not affect another.
      AnimationCursor copy = this.cursor.copy();
      RoleBase item = new RoleBase();
      item.init(copy);
      return item;
   }
}
