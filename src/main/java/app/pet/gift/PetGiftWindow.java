/*
 * Shows one gift offer with its cost and a countdown, and lets the player claim it. Once giftData
 * is set, for example through PetGiftAction, refreshRequirements writes the requirement labels and
 * colors. updateTree counts down, and the claim button checks time, claim state and requirements
 * before buying a pet for gold or passing a monster to the shop scene. update closes village
 * popups, pops the pak pushed in the constructor and hands this window to the listener.
 */
package app.pet.gift;

import app.platform.GameState;

import app.dialog.MenuPanel;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.IndexedNode;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.city.CityAction;
import app.city.ManorScene;
import app.tip.TipPopup;
import app.village12.ManorApi;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class PetGiftWindow extends sprite.Scene {
   public PageList view;
   public AnimationCursor scene;
   public TipPopup effect;
   public int remainingTime;
   public FinishHandler listener;
   public PetGiftData giftData;
   public ScrollableList overlay;
   /**
    * Template with $0 for the remaining time; draw needs both it and timeLabel to be non-null.
    */
   public Text timeFormat;
   public ButtonView timeLabel;
   public Text powerText;
   public Text goldText;
   public Text gemText;
   /**
    * Label color used when a requirement is met.
    */
   public int normalColor;

   public PetGiftWindow() {
      game.serverLogic.pushPak();
      view = game.buildRenderInfo();
   }

   private void refreshScene() {
      MoveAnimation anim = new MoveAnimation();
      MoveAnimation.start(anim, this, true, 6, 255, 0);
      this.parent.removeSprite(this, anim);
   }

   @Override
   public final Sprite findChild(Text name, boolean recursive) {
      return sprite.Scene.findSprite(this, name, recursive);
   }

   @Override
   public final Rect2 getImage(int index) {
      // Layout bounds for node ids below 1000; larger ids have no image.
      return index < 1000 ? scene.boundsFor(index) : null;
   }

   @Override
   public final void update() {
      ((app.action.VillageScene)sprite.Scene.findSprite(game.saveBase, game.menuView, true)).closePopups();
      view.clear();
      sprite.Scene.resetSprites(this);
      game.serverLogic.popPak();
      if (listener != null) {
         // The listener receives this window itself.
         listener.detach(this);
      }
   }

   @Override
   public final void addChild(Actor actor) {
      sprite.Sprite.addPending(this, actor);
   }

   @Override
   public final void addSprite(Sprite child, Actor actor) {
      sprite.Scene.addSprite(this, child, actor);
   }

   @Override
   public final void draw(Painter painter) {
      AnimationCursor cursor = scene;
      cursor.offsetX = (short)sprite.Sprite.getGlobalX(this);
      cursor = scene;
      cursor.offsetY = (short)sprite.Sprite.getGlobalY(this);
      cursor = scene;
      cursor.scale = Painter.multiplyColor(zOrder, alpha);
      // The countdown label is rebuilt every frame from remainingTime, which updateTree keeps
      // current.
      Text time = Text.formatTime(remainingTime);
      Text label = timeFormat.replaceAll(game.tokenDollar0, time);
      timeLabel.text = label;
      cursor = scene;
      cursor.draw(painter);
      if (overlay != null) {
         Rect2 area = scene.boundsFor(3);
         // Node 3's bounds are made relative to the parent before the overlay list is placed
         // there.
         area.x -= parentX;
         area.y -= parentY;
         sprite.Sprite.setBounds(overlay, area.x, area.y, area.width, area.height);
      }

      sprite.Scene.drawScene(this, painter);
   }

   @Override
   public final void updateTree() {
      sprite.Scene.updateScene(this);
      // The tip popup is shown at most once, because it is cleared the first time the input flag
      // is down.
      if (effect != null && GameState.isDownNow(134217728)) {
         effect.showPopup();
         effect = null;
      }

      // the gift event ends at this game time
      remainingTime = 1357056000 - game.mapHolder2.currentTime();
      // Clamped so the timer shows zero and the claim branch can test for == 0.
      if (remainingTime < 0) {
         remainingTime = 0;
      }

      int action = scene.processInput();
      switch(action) {
         case 4:
            if (remainingTime == 0) {
               MenuPanel panel = new MenuPanel();
               Text message = new Text("活动时间结束。");
               panel.openAt(message, 1, (FinishHandler)null);
            } else if (!giftData.canClaim) {
               MenuPanel panel = new MenuPanel();
               Text message = new Text("该礼物已领取。");
               panel.openAt(message, 1, (FinishHandler)null);
            } else {
               // Unmet requirements are collected into one message joined by |. A pet needs enough
               // level, 100000 gold and bag space, while a monster needs enough gems, so low level
               // plus low gold gives two messages shown as one.
               Text message = new Text();
               int level = game.getLevel();
               if (giftData.hasPet()) {
                  if (giftData.petInfo.level > level) {
                     message = message.concat("声望不足。");
                  }

                  if (game.getGold() < 100000) {
                     if (message.length() > 0) {
                        message = message.concat("|");
                     }

                     message = message.concat("金币不足。");
                  }

                  if (game.pets.bag.isFull()) {
                     if (message.length() > 0) {
                        message = message.concat("|");
                     }

                     message = message.concat("怪兽空间不足。");
                  }
               } else if (game.getGems() < giftData.monsterInfo.price) {
                  message = message.concat("钻石不足。");
               }

               // An empty message means every requirement is met.
               if (message.length() <= 0) {
                  message = null;
               }

               if (message == null) {
                  game.playerStats.playSound(10);
                  if (giftData.hasPet()) {
                     // The fixed 100000 gold cost is taken locally and also sent with buyPet; the
                     // window stays open and shows the gift as claimed.
                     game.addCoins(-100000);
                     ManorApi.buyPet(100000, giftData.petInfo.id, 0);
                     Text notice = new Text("获得新怪兽。");
                     MenuPanel panel = new MenuPanel();
                     panel.openAt(notice, 1, (FinishHandler)null);
                     giftData.canClaim = false;
                     this.refreshRequirements();
                  } else {
                     // Monster gifts go through the farm world's ManorScene with action 6, and
                     // this window then closes.
                     ManorScene shop = (ManorScene)sprite.Scene.findSprite(game.saveBase, game.farmWorldView, true);
                     CityAction popup = new CityAction();
                     popup.configure(shop, 6);
                     popup.detach(giftData.monsterInfo);
                     this.refreshScene();
                  }
               } else {
                  MenuPanel panel = new MenuPanel();
                  panel.openAt(message, 1, (FinishHandler)null);
               }
            }
            break;
         case 28:
            game.playerStats.playSound(0);
            this.refreshScene();
            break;
         default:
            break;
      }

      sprite.Scene.handleInput(this);
   }

   @Override
   public final void removeSprite(Sprite child, Actor actor) {
      sprite.Scene.removeSprite(this, child, actor);
   }

   @Override
   public final boolean isBusy() {
      return sprite.Sprite.hasChildren(this);
   }

   /**
    * Requirement labels keep their template on the first call so each refresh can fill $0 again; a
    * met requirement uses normalColor and an unmet one -65536. Node 1 switches to index 15 for
    * pets and 14 for monsters, and it is hidden when there is no gift.
    */
   public final void refreshRequirements() {
      IndexedNode panel = (IndexedNode)scene.nodeAt(1);
      if (giftData != null) {
         ButtonView label;
         Text value;
         if (giftData.hasPet()) {
            panel.nodeIndex = 15;
            label = (ButtonView)scene.nodeAt(9);
            if (powerText == null) {
               powerText = label.text;
            }

            value = Text.fromInt(giftData.petInfo.level);
            int level = game.getLevel();
            // The level requirement is met when the pet level is at most the player's level, for
            // example 30 against 35.
            if (giftData.petInfo.level <= level) {
               label.color = normalColor;
            } else {
               label.color = -65536;
            }

            label.text = powerText.replaceAll(game.tokenDollar0, value);
            label = (ButtonView)scene.nodeAt(12);
            if (goldText == null) {
               goldText = label.text;
            }

            value = Text.fromInt(100000);
            // Gold is judged against the same 100000 that the claim spends.
            if (100000 <= game.getGold()) {
               label.color = normalColor;
            } else {
               label.color = -65536;
            }

            label.text = goldText.replaceAll(game.tokenDollar0, value);
         } else {
            panel.nodeIndex = 14;
            label = (ButtonView)scene.nodeAt(11);
            if (gemText == null) {
               gemText = label.text;
            }

            value = Text.fromInt(giftData.monsterInfo.price);
            int gems = game.getGems();
            if (giftData.monsterInfo.price <= gems) {
               label.color = normalColor;
            } else {
               label.color = -65536;
            }

            label.text = gemText.replaceAll(game.tokenDollar0, value);
         }
      } else {
         panel.visible = false;
      }
   }
}
