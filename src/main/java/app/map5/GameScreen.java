/*
 * A scene with a row of player tabs, one lazily built scrolling list per tab, and a marker over a
 * pending mission. selectTarget builds the list for the selected tab on first use, keeps it
 * afterwards and attaches only one list at a time, as activeTarget. GameClickListener calls back
 * into selectTarget and showResult. updateTree sizes the tab row and the active list from layout
 * nodes and starts the result animation on a chosen action or a flick. The pushPak in the
 * constructor is matched by the popPak in update, which also updates every list built so far and
 * notifies the menu handler.
 */
package app.map5;

import app.base.BaseState;
import app.dialog.PlainList;
import app.dialog.ScrollableList;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.object.ObjectManager;
import app.ordered.KeyedList;
import app.platform.GameState;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.platform.Text;
import app.object.ObjectConfig;
import game.animation.ResizeAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class GameScreen extends Scene {
   public AnimationCursor cursor;
   public PageList pages;
   public ScrollableList slotOne;
   public ScrollableList slotThree;
   public ScrollableList slotTwo;
   public ScrollableList slotFour;
   public ScrollableList slotFive;
   public ScrollableList activeTarget;
   public PlainList player;
   public FinishHandler hud;
   public FinishHandler menu;
   public Rect2 anchor;
   public int maxDepth;
   public int pendingId;

   /**
    * Splits ids at 3000 and 4000: 2999 gives zone 0, 3500 gives zone 1, and 4000 or above gives
    * zone 2.
    */
   public static int zoneFor(int id) {
      byte zone;
      if (id < 3000) {
         zone = 0;
      } else if (id < 4000) {
         zone = 1;
      } else {
         zone = 2;
      }

      return zone;
   }

   public GameScreen() {
      // This push is paired with the popPak in update.
      game.serverLogic.pushPak();
      this.tag = game.buildingListForm;
      this.pages = game.buildRenderInfo();
   }

   private boolean releaseTarget(Sprite next) {
      // Returns false and leaves everything in place when next is already the active list.
      // Otherwise it detaches any active list and returns true, which also covers the case where
      // no list is active.
      boolean changed = true;
      if (this.activeTarget != null) {
         if (this.activeTarget != next) {
            Scene.removeSprite(this, this.activeTarget, (Actor)null);
            this.activeTarget = null;
         } else {
            changed = false;
         }
      }

      return changed;
   }

   @Override
   public Sprite findChild(Text text, boolean recursive) {
      return Scene.findSprite(this, text, recursive);
   }

   // Ids below 1000 are layout nodes, 1000-1999 player tabs, 2000 and up items of the active list
   @Override
   public Rect2 getImage(int id) {
      Rect2 bounds = null;
      if (id < 1000) {
         bounds = this.cursor.boundsFor(id);
      } else if (id < 2000) {
         // The tab index is id minus 1000, so id 1002 gives the third tab's global rectangle.
         Sprite tab = (Sprite)this.player.sprites.get(id - 1000);
         bounds = new Rect2();
         bounds.x = Sprite.toGlobalX(tab, 0);
         bounds.y = Sprite.toGlobalY(tab, 0);
         bounds.width = tab.screenWidth;
         bounds.height = tab.screenHeight;
      } else {
         // The item index is id minus 2000; an index past the end of the active list gives null.
         int index = id - 2000;
         if (index < this.activeTarget.sprites.size()) {
            Sprite item = (Sprite)this.activeTarget.sprites.get(index);
            bounds = new Rect2();
            bounds.x = Sprite.toGlobalX(item, 0);
            bounds.y = Sprite.toGlobalY(item, 0);
            bounds.width = item.screenWidth;
            bounds.height = item.screenHeight;
         }
      }

      return bounds;
   }

   @Override
   public void update() {
      // Only lists already built are updated; slots never selected stay null.
      if (this.slotOne != null) {
         this.slotOne.update();
      }

      if (this.slotTwo != null) {
         this.slotTwo.update();
      }

      if (this.slotThree != null) {
         this.slotThree.update();
      }

      if (this.slotFour != null) {
         this.slotFour.update();
      }

      if (this.slotFive != null) {
         this.slotFive.update();
      }

      this.pages.clear();
      Scene.resetSprites(this);
      game.serverLogic.popPak();
      // Runs last, after the pak is popped and the sprites are reset.
      if (this.menu != null) {
         this.menu.detach((BaseState)null);
      }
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
      // The combined zOrder/alpha value is reused for the pending marker below, so the marker is
      // drawn with the same value as the scene.
      int color = Painter.multiplyColor(this.zOrder, this.alpha);
      this.cursor.offsetX = (short)Sprite.getGlobalX(this);
      this.cursor.offsetY = (short)Sprite.getGlobalY(this);
      this.cursor.scale = color;
      this.cursor.draw(painter);
      Scene.drawScene(this, painter);
      // A pendingId of 0 or more marks a mission to point at. Its level picks the tab: levels 1 to
      // 4 give tabs 0 to 3, and any other level gives tab 0.
      if (this.pendingId >= 0) {
         ObjectConfig mission = game.farmNpcs.findConfig(this.pendingId);
         byte tab;
         switch(mission.level) {
         case 1:
            tab = 0;
            break;
         case 2:
            tab = 1;
            break;
         case 3:
            tab = 2;
            break;
         case 4:
            tab = 3;
            break;
         default:
            tab = 0;
         }

         Rect2 bounds;
         // When that tab is open, the marker goes on the matching cell of the active list;
         // otherwise it goes on the tab itself, found through getImage.
         if (tab == this.player.selectedIndex) {
            int index = 0;
            int count = this.activeTarget.sprites.size();

            while(true) {
               if (index >= count) {
                  bounds = null;
                  break;
               }

               MapScreen cell = (MapScreen)this.activeTarget.sprites.get(index);
               if (cell.pageModel.index == this.pendingId) {
                  // Scroll the list so that the pending cell is fully visible
                  int overflow = cell.posX + cell.screenWidth - this.activeTarget.screenWidth;
                  // Here scrollOffset moves 100 units per pixel. A cell at posX 280 and 60 wide,
                  // in a list 300 wide, overflows by 40, so scrollOffset drops by 4000. A cell at
                  // posX -20 raises it by 2000.
                  if (overflow > 0) {
                     this.activeTarget.scrollOffset -= overflow * 100;
                  } else if (cell.posX < 0) {
                     this.activeTarget.scrollOffset -= cell.posX * 100;
                  }

                  bounds = new Rect2();
                  bounds.x = Sprite.toGlobalX(cell, 0);
                  bounds.y = Sprite.toGlobalY(cell, 0);
                  bounds.width = cell.screenWidth;
                  bounds.height = cell.screenHeight;
                  break;
               }

               ++index;
            }
         } else {
            bounds = this.getImage(1000 + tab);
         }

         // bounds is null when the open list has no cell for the pending id.
         if (bounds != null) {
            game.missionData.drawCentered(painter, bounds.x, bounds.y, bounds.width, bounds.height, color);
         }
      }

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
   public void updateTree() {
      Scene.updateScene(this);
      // A positive result, or a focused node in the layout, makes GameState.disable run. Result 1
      // also plays sound 0 and starts the result animation.
      int result = this.cursor.processInput();
      boolean active;
      if (result > 0) {
         active = true;
      } else {
         active = false;
      }

      if (active || this.cursor.currentNode().getFocused() != null) {
         active = true;
      }

      if (active) {
         GameState.disable();
      }

      switch(result) {
      case 1:
         game.playerStats.playSound(0);
         this.showResult();
      }

      // The cursor is sized to the scene before any node is measured, so the bounds of nodes 20
      // and 9 follow the current scene size.
      this.cursor.width = (short)this.screenWidth;
      this.cursor.height = (short)this.screenHeight;
      Rect2 tabBounds = this.cursor.boundsFor(20);
      // The tab row takes node 20's width only when that width is below maxDepth; otherwise it
      // keeps its last width.
      if (tabBounds.width < this.maxDepth) {
         this.player.screenWidth = tabBounds.width;
      }

      if (this.activeTarget != null) {
         Rect2 listBounds = this.cursor.boundsFor(9);
         // The active list is placed at anchor with node 9's size, so anchor has to be set before
         // any list becomes active.
         Sprite.setBounds(this.activeTarget, this.anchor.x, this.anchor.y, listBounds.width, listBounds.height);
      }

      Scene.handleInput(this);
      // A flick also starts the result animation, checked after the children have handled input.
      if (GameState.isFlicked()) {
         this.showResult();
      }

   }

   public void showResult() {
      // Animates this scene from its current rectangle to one with the same x, width and height
      // but with y at the tile size. The animation is added to the parent, so a parent must exist.
      ResizeAnimation animation = new ResizeAnimation();
      int tileSize = Screen.getTileSize();
      ResizeAnimation.start(animation, this, true, 6, this.posX, this.posY, this.screenWidth, this.screenHeight, this.posX, tileSize, this.screenWidth, this.screenHeight);
      this.parent.addChild(animation);
   }

   public void selectTarget() {
      // Tabs 0 to 3 use config groups 1 to 4, and tab 4 uses group 0. Each case builds its list
      // only once and reuses it when the tab is picked again.
      switch(this.player.selectedIndex) {
      case 0: {
         // releaseTarget returns false when this list is already shown, so picking the open tab
         // again changes nothing.
         if (this.releaseTarget(this.slotOne)) {
            if (this.slotOne == null) {
               // The list holds only the unlocked configs of the group, shown through a MapScreen
               // opened on the same group, with a mode 1 listener that handles item clicks.
               ObjectList configs = ObjectManager.getUnlockedConfigs((KeyedList)game.farmNpcs.configs.groups.get(1));
               GameClickListener listener = new GameClickListener();
               listener.bind(this, 1);
               MapScreen cell = new MapScreen();
               cell.open(1);
               this.slotOne = new ScrollableList();
               this.slotOne.needsCleanup = false;
               ScrollableList.setup(this.slotOne, true, configs, cell, listener);
               this.slotOne.itemGap = 2;
               this.slotOne.scrollOffset = 0;
            }

            // The list is attached as a child each time it becomes active; releaseTarget detaches
            // it again.
            this.activeTarget = this.slotOne;
            Scene.addSprite(this, this.activeTarget, (Actor)null);
         }
         break;
      }
      case 1: {
         if (this.releaseTarget(this.slotTwo)) {
            if (this.slotTwo == null) {
               ObjectList configs = ObjectManager.getUnlockedConfigs((KeyedList)game.farmNpcs.configs.groups.get(2));
               GameClickListener listener = new GameClickListener();
               listener.bind(this, 1);
               MapScreen cell = new MapScreen();
               cell.open(2);
               this.slotTwo = new ScrollableList();
               this.slotTwo.needsCleanup = false;
               ScrollableList.setup(this.slotTwo, true, configs, cell, listener);
               this.slotTwo.itemGap = 2;
               this.slotTwo.scrollOffset = 0;
            }

            this.activeTarget = this.slotTwo;
            Scene.addSprite(this, this.activeTarget, (Actor)null);
         }
         break;
      }
      case 2: {
         if (this.releaseTarget(this.slotThree)) {
            if (this.slotThree == null) {
               ObjectList configs = ObjectManager.getUnlockedConfigs((KeyedList)game.farmNpcs.configs.groups.get(3));
               GameClickListener listener = new GameClickListener();
               listener.bind(this, 1);
               MapScreen cell = new MapScreen();
               cell.open(3);
               this.slotThree = new ScrollableList();
               this.slotThree.needsCleanup = false;
               ScrollableList.setup(this.slotThree, true, configs, cell, listener);
               this.slotThree.itemGap = 2;
               this.slotThree.scrollOffset = 0;
            }

            this.activeTarget = this.slotThree;
            Scene.addSprite(this, this.activeTarget, (Actor)null);
         }
         break;
      }
      case 3: {
         if (this.releaseTarget(this.slotFour)) {
            if (this.slotFour == null) {
               ObjectList configs = ObjectManager.getUnlockedConfigs((KeyedList)game.farmNpcs.configs.groups.get(4));
               GameClickListener listener = new GameClickListener();
               listener.bind(this, 1);
               MapScreen cell = new MapScreen();
               cell.open(4);
               this.slotFour = new ScrollableList();
               this.slotFour.needsCleanup = false;
               ScrollableList.setup(this.slotFour, true, configs, cell, listener);
               this.slotFour.itemGap = 2;
               this.slotFour.scrollOffset = 0;
            }

            this.activeTarget = this.slotFour;
            Scene.addSprite(this, this.activeTarget, (Actor)null);
         }
         break;
      }
      case 4: {
         if (this.releaseTarget(this.slotFive)) {
            if (this.slotFive == null) {
               // Tab 4 is served by group 0, while the other tabs use their index plus one.
               ObjectList configs = ObjectManager.getUnlockedConfigs((KeyedList)game.farmNpcs.configs.groups.get(0));
               GameClickListener listener = new GameClickListener();
               listener.bind(this, 1);
               MapScreen cell = new MapScreen();
               cell.open(0);
               this.slotFive = new ScrollableList();
               this.slotFive.needsCleanup = false;
               ScrollableList.setup(this.slotFive, true, configs, cell, listener);
               this.slotFive.itemGap = 2;
               this.slotFive.scrollOffset = 0;
            }

            this.activeTarget = this.slotFive;
            Scene.addSprite(this, this.activeTarget, (Actor)null);
         }
         break;
      }
      }

   }
}
