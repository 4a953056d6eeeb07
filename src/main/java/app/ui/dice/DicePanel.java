/*
 * Shows one dice entry in a grid list. setScene binds an animation cursor and finds the dice
 * sprite. onShown starts loading the dice tile map, and draw waits for that load before picking
 * the face from the bound IntHolder. createItem copies the cursor so each new panel gets its own
 * scene. The other members pass child handling to the shared Scene helpers.
 */
package app.ui.dice;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.IntHolder;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.sprite.TileMap;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class DicePanel extends GridItem {

   public AnimationCursor scene;
   public IntHolder request;
   public PageList layout;
   /**
    * Stays false until draw sees the dice image finish loading; onShown resets it, so the face
    * column is set again for each newly loaded image.
    */
   public boolean loaded;
   public app.layout.Sprite dice;
   public app.sprite.Sprite pak = null;


   public Sprite findChild(Text name, boolean deep) {
      return Scene.findSprite(this, name, deep);
   }

   public void addChild(Actor child) {
      addPending(this, child);
   }

   public void addSprite(Sprite child, Actor actor) {
      Scene.addSprite(this, child, actor);
   }

   public void removeSprite(Sprite child, Actor actor) {
      Scene.removeSprite(this, child, actor);
   }

   public boolean isBusy() {
      return hasChildren(this);
   }

   public void update() {
      if(this.layout != null) {
         this.layout.clear();
      }
      Scene.resetSprites(this);
   }

   public void updateTree() {this.scene.processInput();}

   public void bindData(BaseState data) {
      this.request = (IntHolder)data;
   }

   public Rect2 getImage(int id) {
      return null;
   }

   public BaseState getItemData() {
      return this.request;
   }

   public GridItem createItem() {
      AnimationCursor cursor = this.scene.copy();
      DicePanel panel = new DicePanel();
      panel.setScene(cursor);
      return panel;
   }

   public void draw(Painter painter) {
      this.scene.offsetX = (short)getGlobalX(this);
      this.scene.offsetY = (short)getGlobalY(this);
      this.scene.width = (short)this.screenWidth;
      this.scene.height = (short)this.screenHeight;
      this.scene.scale = Painter.withAlpha(this.zOrder, this.alpha);
      // once the dice image has loaded, show the face for this entry
      if (!(this.loaded)) {
         if (this.dice.image.model.isDone()) {
            this.loaded = true;
            // Faces map to zero-based columns, so a bound value of 3 selects column 2; bindData
            // must have supplied request before the image finishes loading.
            int column = this.request.value - 1;
            this.dice.image.setColumn(column);
         }
      }
      // Selection only switches the cursor between two frames; the face column stays as already
      // set.
      if (this.selected) {
         this.scene.frameIndex = 28;
      } else {
         this.scene.frameIndex = 27;
      }

      this.scene.draw(painter);
   }

   public void setScene(AnimationCursor cursor) {
      this.scene = cursor;
      this.scene.frameIndex = 27;
      // Node 12 of the cursor must be a layout sprite, and its first image is kept in pak before
      // onShown replaces it.
      this.dice = (app.layout.Sprite)cursor.nodeAt(12);
      this.pak = this.dice.image;
      this.scene.refreshSize();
      // The measured scene size becomes the item size, which draw writes back into the cursor on
      // every frame.
      this.screenWidth = this.scene.width;
      this.screenHeight = this.scene.height;
   }

   public void onHidden() {
      this.active = false;
   }

   public void onShown() {this.loaded = false;
      Text fileName = new Text("tmdice.pak");
      TileMap tileMap = new TileMap();
      tileMap.loadByName(fileName);
      this.dice.image = app.sprite.Sprite.create(tileMap);
   }
}
