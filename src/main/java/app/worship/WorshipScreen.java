/*
 * Shows a popup for the player's own worship statue, taken from game.worship.peer, and lets the
 * player worship it for the current item's offsetX, which is added with addGold. The constructor
 * pushes a pak context that update pops, so the two stay paired. setUpWorshipPage loads layout
 * 112, binds nodes, fills the labels and fades the page in. draw fits images lazily once they load
 * and hides the progress label when the current level is finished. updateTree handles worship
 * (input 17), close (input 24) and a one-shot tip popup.
 */
package app.worship;

import app.GameState;
import app.platform.Rect2;
import app.platform.Text;

import game.animation.MoveAnimation;
import app.tip.TipPopup;
import battle.PakAnimation;
import app.WorshipState;
import app.dialog.MenuPanel;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.village12.ManorApi;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class WorshipScreen extends Scene {
   public AnimationCursor scene;
   public FinishHandler listener;
   public Rect2 bounds;
   public app.layout.Sprite avatarSprite;
   public ButtonView nameLabel;
   public ButtonView idLabel;
   public PageList resources;
   public TipPopup popup;

   public WorshipScreen() {
      game.serverLogic.pushPak();
      this.resources = game.buildRenderInfo();
   }

   /**
    * Rebuilds the avatar image and texts from currentItem. The image name is 3022, plus _N when
    * startValue N exceeds 1, e.g. startValue 3 gives 3022_3.
    */
   private void refreshLabels() {
      Text imageName = new Text("3022");
      int index = game.worship.peer.currentItem.startValue;
      if(index > 1) {
         imageName = imageName.concat("_").appendInt(index);
      }

      this.avatarSprite.image = game.serverLogic.getPak(imageName, null);
      // Clearing loaded makes draw fit the new image once it finishes loading.
      this.avatarSprite.loaded = false;
      Text name = (new Text("\u517d\u795e[$0]")).replaceAll(game.tokenDollar0, game.worship.peer.currentItem.text);
      this.nameLabel.text = name;
      // The progress text reads getExp()/remaining, e.g. 40/100.
      Text progress = Text.fromInt(game.worship.peer.getExp()).concat("/").appendInt(game.worship.peer.currentItem.remaining);
      this.idLabel.text = progress;
   }

   /**
    * Closes the page: fades from 255 to 0 and asks the parent to remove it with that animation.
    */
   private void openPopup() {
      MoveAnimation animation = new MoveAnimation();
      MoveAnimation.start(animation, this, true, 6, 255, 0);
      parent.removeSprite(this, animation);
   }

   @Override
   public final Sprite findChild(Text name, boolean deep) {
      return Scene.findSprite(this, name, deep);
   }

   @Override
   public final Rect2 getImage(int id) {
      // Ids below 1000 map to layout bounds; any other id yields null.
      return id < 1000?this.scene.boundsFor(id):null;
   }

   @Override
   public final void update() {
      this.resources.clear();
      Scene.resetSprites(this);
      // Pops the pak context pushed in the constructor.
      game.serverLogic.popPak();
      if(this.listener != null) {
         this.listener.detach(this);
      }

   }

   @Override
   public final void addChild(Actor actor) {
      Sprite.addPending(this, actor);
   }

   @Override
   public final void addSprite(Sprite sprite, Actor actor) {
      Scene.addSprite(this, sprite, actor);
   }

   @Override
   public final void draw(Painter painter) {
      this.scene.offsetX = (short)Sprite.getGlobalX(this);
      this.scene.offsetY = (short)Sprite.getGlobalY(this);
      this.scene.scale = Painter.multiplyColor(this.zOrder, this.alpha);
      // fit each image once it has finished loading
      if(!this.avatarSprite.loaded && this.avatarSprite.image.model.isDone()) {
         // applyTimes runs on the avatar image before it is centred in bounds. The loaded flag
         // keeps this to once per image.
         WorshipState.applyTimes(game.worship.peer, this.avatarSprite.image);
         GameState.adjustViewCentered(this.avatarSprite, this.bounds, 3);
         this.avatarSprite.loaded = true;
      }

      app.layout.Sprite icon = (app.layout.Sprite)this.scene.nodeAt(9);
      if(!icon.loaded && icon.image.model.isDone()) {
         GameState.adjustViewCentered(icon, this.scene.boundsFor(9), 3);
         icon.loaded = true;
      }

      // The exp/remaining label is hidden once the current level item is finished.
      if(!game.worship.peer.currentItem.isFinished()) {
         this.idLabel.visible = true;
      } else {
         this.idLabel.visible = false;
      }

      this.scene.draw(painter);
      Scene.drawScene(this, painter);
   }

   @Override
   public final void updateTree() {
      Scene.updateScene(this);
      // The tip popup opens on the first frame that this input is down. The field is then cleared,
      // so it shows only once.
      if(this.popup != null && app.platform.GameState.isDownNow(134217728)) {
         this.popup.showPopup();
         this.popup = null;
      }

      switch(this.scene.processInput()) {
      case 17:
         // While the active flag is set, no worship happens; the manor is refreshed and sound 13
         // plays.
         if(game.hasActiveFlag()) {
            game.playerStats.playSound(13);
            ManorApi manorApi = game.stateMachine.buildingHandler;
            ManorApi.refreshManorByDay();
         } else {
            game.playerStats.playSound(0);
            Text error = null;
            // canDo is asked with the player's own uid. Codes -1 to -5 each select a fixed error
            // message, and any other value allows the worship.
            switch(game.worship.canDo(game.playerHolder.player.uid)) {
            case -5:
               error = new Text("\u4eca\u65e5\u77bb\u4ef0\u597d\u53cb\u795e\u50cf\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650\u3002");
               break;
            case -4:
               error = new Text("\u8be5\u795e\u50cf\u4eca\u65e5\u5df2\u77bb\u4ef0\u3002");
               break;
            case -3:
               error = new Text("\u53ea\u80fd\u77bb\u4ef0\u597d\u53cb\u7684\u795e\u50cf\u3002");
               break;
            case -2:
               error = new Text("\u8be5\u602a\u517d\u5c9b\u6ca1\u6709\u4fee\u5efa\u795e\u50cf\u3002");
               break;
            case -1:
               error = new Text("\u4f60\u7684\u602a\u517d\u5c9b\u4e0a\u8fd8\u6ca1\u6709\u4fee\u5efa\u795e\u50cf\uff0c\u4e0d\u80fd\u77bb\u4ef0\u3002");
            }

            if(error == null) {
               Text template = (new Text("")).concat("\u83b7\u5f97\u58f0\u671b$0\u3002");
               // The offsetX of the current level item is both shown and added with addGold.
               int reputation = game.worship.peer.currentItem.offsetX;
               Text value = Text.fromInt(reputation);
               Text message = template.replaceAll(game.tokenDollar0, value);
               (new MenuPanel()).openAt(message, 1, null);
               value = Text.fromInt(game.playerHolder.player.uid);
               // The player's own uid is recorded in vuIds as both key and value.
               game.worship.vuIds.putEntry(value, value);
               game.addGold(reputation);
               // exp and reputation are read from the level before addWorshipExp runs (it moves
               // currentItem on a level up), so the amounts sent are the ones that were added.
               int exp = game.worship.peer.currentItem.width;
               // play the level-up effect when the gained experience completes a level
               if(game.worship.peer.addWorshipExp(exp)) {
                  switch(this.scene.frameIndex) {
                  case 1:
                     this.bounds = this.scene.boundsFor(26);
                     break;
                  default:
                     this.bounds = this.scene.boundsFor(26);
                  }

                  // The level-up effect is centred on node 26's bounds, e.g. x 100 and width 60
                  // give centerX 130.
                  int centerX = this.bounds.x + this.bounds.width / 2;
                  int centerY = this.bounds.y + this.bounds.height / 2;
                  PakAnimation effect = new PakAnimation();
                  effect.setSource(new Text("feetLevelup"), centerX, centerY);
                  Sprite.addPending(this, effect);
                  this.refreshLabels();
               }

               game.dailyTargetData.addProgress(game.dailyTargetData.worshipTask, 1);
               ManorApi manor = game.stateMachine.buildingHandler;
               // Reports the exp and reputation just applied, together with the player's uid and
               // serverId.
               ManorApi.sendWorship(exp, reputation, game.playerHolder.player.uid, game.playerHolder.player.serverId);
               this.refreshLabels();
               // After a successful worship, the page closes.
               this.openPopup();
            } else if(error != null) {
               (new MenuPanel()).openAt(error, 1, null);
            }
         }
         break;
      case 24:
         game.playerStats.playSound(0);
         // Input 24 closes the page without any request.
         this.openPopup();
      }

      Scene.handleInput(this);
   }

   @Override
   public final void removeSprite(Sprite sprite, Actor actor) {
      Scene.removeSprite(this, sprite, actor);
   }

   @Override
   public final boolean isBusy() {
      return Sprite.hasChildren(this);
   }

   public final void setUpWorshipPage() {
      this.listener = null;
      // Layout 112 must be loaded before createView builds the view from it.
      this.resources.load(112, -1);
      this.scene = this.resources.createView(112);
      this.scene.frameIndex = 1;
      this.scene.refreshSize();
      // The bounds of node 26 are where draw fits the avatar.
      this.bounds = this.scene.boundsFor(26);
      this.avatarSprite = (app.layout.Sprite)this.scene.nodeAt(26);
      this.nameLabel = (ButtonView)this.scene.nodeAt(27);
      this.idLabel = (ButtonView)this.scene.nodeAt(28);
      ButtonView titleLabel = (ButtonView)this.scene.nodeAt(25);
      titleLabel.text = game.npcNameData.getName(3022);
      this.refreshLabels();
      // The icon starts unloaded, so draw centres it in node 9's bounds once it loads.
      app.layout.Sprite icon = (app.layout.Sprite)this.scene.nodeAt(9);
      Text iconName = new Text("juanzengicon");
      icon.image = game.serverLogic.getPak(iconName, null);
      icon.loaded = false;
      Text reputation = Text.fromInt(game.worship.peer.currentItem.offsetX);
      ButtonView rewardLabel = (ButtonView)this.scene.nodeAt(21);
      // The reward label shows the same offsetX that a worship grants.
      rewardLabel.text = new Text("\u58f0\u671b+$0");
      rewardLabel.text = rewardLabel.text.replaceAll(game.tokenDollar0, reputation);
      // Centred on screen, with the same fade-in that openPopup reverses.
      int left = (screenWidth - this.scene.width) / 2;
      int top = (screenHeight - this.scene.height) / 2;
      MoveAnimation animation = new MoveAnimation();
      MoveAnimation.start(animation, this, false, 6, 0, 255);
      Sprite.startDrag(this, animation, left, top, this.scene.width, this.scene.height);
   }
}
