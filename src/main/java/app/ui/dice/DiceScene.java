/*
 * Runs the dice selection popup. updateTree polls the cursor for two button results: confirm the
 * chosen count, buying a die with diamonds first when none remain, or cancel. Both paths fade the
 * popup out through its parent. update reports a positive pendingCount to sender, clears the
 * layout and pops the resource pack that the constructor pushed.
 */
package app.ui.dice;

import app.GameState;
import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.IntHolder;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.ExpendSender;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class DiceScene extends Scene {

   public AnimationCursor scene;
   public ScrollableList dialog;
   public int pendingCount;
   public PageList layout;
   public FinishHandler sender;
   public int pendingDice;

   public DiceScene() {
      GameState state = GameState.getInstance();
      // Pushed here and popped in update, so the two calls keep the pack stack balanced.
      state.serverLogic.pushPak();
      this.layout = state.buildRenderInfo();
   }

   public void update() {
      IntHolder result;
      // report the chosen count back to whoever opened the scene
      if(this.pendingCount > 0 && this.sender != null) {
         result = new IntHolder();
         result.value = this.pendingCount;
         this.sender.detach(result);
      }

      this.layout.clear();
      resetSprites(this);
      game.serverLogic.popPak();
   }

   public void addChild(Actor child) {
      addPending(this, child);
   }

   public void addSprite(Sprite child, Actor actor) {
      addSprite(this, child, actor);
   }

   public void removeSprite(Sprite child, Actor actor) {
      removeSprite(this, child, actor);
   }

   public boolean isBusy() {
      return hasChildren(this);
   }

   public Sprite findChild(Text name, boolean deep) {
      return null;
   }

   public Rect2 getImage(int id) {
      return this.scene.boundsFor(id);
   }

   public void draw(Painter g) {
      this.scene.offsetX = (short)getGlobalX(this);
      this.scene.offsetY = (short)getGlobalY(this);
      this.scene.scale = Painter.withAlpha(this.zOrder, this.alpha);
      this.scene.draw(g);
      drawScene(this, g);
   }

   /**
    * Fades alpha from 255 to 0 and has the parent remove this scene with that animation attached.
    */
   private void openPopup() {
      MoveAnimation animation = new MoveAnimation();
      MoveAnimation.start(animation, this, true, 6, 255, 0);
      this.parent.removeSprite(this, animation);
   }

   public void updateTree() {
      updateScene(this);
      switch(this.scene.processInput()) {
      case 14:
         IntHolder selection = new IntHolder();
         selection.value = this.dialog.selectedIndex;
         // The list index is zero-based, so the stored count is one more than it.
         this.pendingCount = this.dialog.selectedIndex + 1;
         if(this.pendingDice <= 0) {
            // no dice left: buy one with diamonds
            int price = game.treasureData.getItem601Count();
            if(price > game.getDiamonds()) {
               game.playerStats.playSound(13);
               Text message = new Text("钻石不足。");
               (new MenuPanel()).openAt(message, 1, (FinishHandler)null);
            } else {
               game.playerStats.playSound(0);
               game.addFarmPoints(0 - price);
               int count = game.treasureData.getMaxCount(601);
               // The spend record is labeled with the item id and with the count read before the
               // increment below.
               Text reason = (new Text("buyDice:")).appendInt(601).concat(",").appendInt(count);
               game.treasureData.addTreasureCount(601, true);
               ExpendSender expendSender = game.stateMachine.storeHandler;
               ExpendSender.sendExpend(null, 0, price, reason);
               // Saves the current map state after the count is raised and the spend is sent.
               game.treasureData.currentMap.saveState();
               this.openPopup();
            }
         } else {
            game.playerStats.playSound(0);
            this.openPopup();
         }
         break;
      case 15:
         game.playerStats.playSound(0);
         // The value is negative so that update skips the report to sender.
         this.pendingCount = -1;
         this.openPopup();
      }

      handleInput(this);
   }
}
