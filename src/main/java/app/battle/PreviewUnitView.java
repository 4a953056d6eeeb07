/*
 * Row view for the second tab's list, built the same way as FightUnitView: BattleScene makes one
 * prototype and createItem clones it with a copied sprite. bindData supplies the entry whose name
 * onShown writes into node 13, and draw keeps the sprite at the row's position and size. Input is
 * consumed each frame but starts no request.
 */
package app.battle;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.GameState;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.player.PlayerEntry;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class PreviewUnitView extends GridItem {
   public PageList context;
   public AnimationCursor sprite;
   public PlayerEntry data;

   @Override
   public final Sprite findChild(Text name, boolean recursive) {
      return Scene.findSprite(this, name, recursive);
   }

   @Override
   public final void bindData(BaseState state) {
      this.data = (PlayerEntry)state;
   }

   @Override
   public final Rect2 getImage(int index) {
      return null;
   }

   @Override
   public final void addChild(Actor actor) {
      addPending(this, actor);
   }

   @Override
   public final void update() {
      // Clones from createItem have no context, so the null check avoids clearing one that was
      // never built.
      if(this.context != null) {
         this.context.clear();
      }

      Scene.resetSprites(this);
   }

   public final void setSprite(AnimationCursor cursor) {
      this.sprite = cursor;
      cursor = this.sprite;
      // Frame 5 sets the size the row reports to its list.
      cursor.frameIndex = 5;
      cursor.refreshSize();
      this.screenWidth = this.sprite.width;
      this.screenHeight = this.sprite.height;
   }

   /**
    * Needs bindData first; data is null on a fresh item.
    */
   @Override
   public final void onShown() {
      ((GameLayer)this.sprite.nodeAt(13)).text = this.data.name;
   }

   @Override
   public final void onHidden() {
   }

   @Override
   public final void draw(Painter painter) {
      AnimationCursor view = this.sprite;
      short value = (short)getGlobalX(this);
      view.offsetX = value;
      AnimationCursor current = this.sprite;
      value = (short)getGlobalY(this);
      current.offsetY = value;
      view = this.sprite;
      // Row size may change after setSprite, so it is copied to the sprite on every draw.
      value = (short)this.screenWidth;
      view.width = value;
      view = this.sprite;
      value = (short)this.screenHeight;
      view.height = value;
      this.sprite.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      this.sprite.draw(painter);
   }

   @Override
   public final void updateTree() {
      this.sprite.processInput();
      GameState.isFlicked();
   }

   @Override
   public final boolean isBusy() {
      return hasChildren(this);
   }

   @Override
   public final void removeSprite(Sprite child, Actor actor) {
      Scene.removeSprite(this, child, actor);
   }

   @Override
   public final void addSprite(Sprite child, Actor actor) {
      Scene.addSprite(this, child, actor);
   }

   @Override
   public final BaseState getItemData() {
      return this.data;
   }

   @Override
   public final GridItem createItem() {
      // The copy gives each row its own offsets and size, since draw writes them into the sprite.
      AnimationCursor copy = this.sprite.copy();
      PreviewUnitView item = new PreviewUnitView();
      item.setSprite(copy);
      return item;
   }
}
