/*
 * Draws one treasure map row in the list. setup binds a cursor and its icon sprite, and onShown
 * fetches the map icon and builds the name and colored description text. draw reveals the icon
 * once it has loaded and rebuilds the texts whenever the map's passed state differs from the one
 * last shown. updateTree turns a flick on the row's button into a call to listener with the bound
 * TreasureEntry, unless an active flag sends it to a manor refresh instead. It also marks the text
 * layer dirty when a press lands inside it.
 */
package app.ui.treasure;

import app.platform.GameState;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.ManorApi;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class RewardPanel extends GridItem {

   public AnimationCursor scene;
   public FinishHandler listener;
   public PageList layout;
   public TreasureEntry item;
   public app.layout.Sprite icon;
   /**
    * Set once the icon image has finished loading and been made visible; onShown clears it for
    * each new icon.
    */
   public boolean claimedFlag;
   /**
    * Holds the passed state of the map as last rendered by onShown; draw compares against it to
    * detect a change.
    */
   public boolean claimed;
   public app.sprite.Sprite cache = null;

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

   public void updateTree() {
      boolean hit = false;
      Scene.updateScene(this);
      int pressed = this.scene.processInput();
      // Only a flick whose button result is 68 counts; with no listener set, the press plays the
      // sound and does nothing else.
      if(GameState.isFlicked() && pressed == 68) {
         if(game.hasActiveFlag()) {
            game.playerStats.playSound(13);
            ManorApi manorApi = game.stateMachine.buildingHandler;
            ManorApi.refreshManorByDay();
         } else {
            game.playerStats.playSound(0);
            if(this.listener != null) {
               this.listener.detach(this.item);
            }
         }
      }

      if(GameState.isDownNow(134217728)) {
         // The press is hit-tested against the bounds of node 69, the same text layer that onShown
         // fills.
         Rect2 bounds = this.scene.boundsFor(69);
         hit = GameState.isStartHit(bounds.x, bounds.y, bounds.width, bounds.height);
      }

      if(hit) {
         ((GameLayer)this.scene.nodeAt(69)).dirty = true;
      }

      Scene.handleInput(this);
   }

   public void bindData(BaseState data) {
      this.item = (TreasureEntry)data;
   }

   public BaseState getItemData() {
      return this.item;
   }

   public Rect2 getImage(int id) {
      return null;
   }

   public GridItem createItem() {
      AnimationCursor cursor = this.scene.copy();
      RewardPanel panel = new RewardPanel();
      // Each created panel shares this panel's listener but gets its own copy of the cursor.
      panel.setup(cursor, this.listener);
      return panel;
   }

   public void onHidden() {
      this.active = false;
   }

   public void draw(Painter g) {
      this.scene.offsetX = (short)getGlobalX(this);
      this.scene.offsetY = (short)getGlobalY(this);
      this.scene.width = (short)this.screenWidth;
      this.scene.height = (short)this.screenHeight;
      this.scene.scale = Painter.withAlpha(this.zOrder, this.alpha);
      if(!this.claimedFlag && this.icon.image.model.isDone()) {
         this.claimedFlag = true;
         this.icon.visible = true;
         this.icon.loaded = true;
      }

      // rebuild the texts when the stage's passed state changed
      boolean passed = game.treasureData.isMapPassed(this.item.item.chapter);
      // Clearing active and calling onShown again swaps the description between its passed and
      // unpassed versions; onShown also updates claimed, so this runs once per change.
      if(this.claimed != passed) {
         this.active = false;
         this.onShown();
      }

      this.scene.draw(g);
   }

   public void setup(AnimationCursor cursor, FinishHandler handler) {
      this.scene = cursor;
      this.listener = handler;
      this.scene.frameIndex = 53;
      this.scene.refreshSize();
      this.icon = (app.layout.Sprite)this.scene.nodeAt(74);
      this.cache = this.icon.image;
      this.screenWidth = this.scene.width;
      this.screenHeight = this.scene.height;
   }

   public void onShown() {
      this.active = true;
      this.scene.frameIndex = 53;
      Text iconName = (new Text("tmicon")).appendInt(this.item.item.chapter);
      this.icon.image = game.serverLogic.getPak(iconName, null);
      // Stays hidden until draw sees the new image finish loading.
      this.icon.visible = false;
      this.claimedFlag = false;
      // A negative chapter leaves the name and description texts untouched.
      if(this.item.item.chapter >= 0) {
         boolean passed = game.treasureData.isMapPassed(this.item.item.chapter);
         this.claimed = passed;
         ((ButtonView)this.scene.nodeAt(70)).text = game.npcNameData.getName(this.item.item.chapter);
         Text description = this.item.item.label;
         Text label = new Text("`c");
         if(passed) {
            // keep the text up to the token and append the claimed notice
            int tokenIndex = description.indexOfText(game.tokenDollar0);
            // Keeps the description up to two characters past where the token starts, then appends
            // the notice, so the token survives for the replacement below.
            Text head = description.substring(0, tokenIndex + 2);
            description = head.concat("通关奖：今日已领取");
         }

         Text stateLabel;
         if(passed) {
            stateLabel = game.palette.greenText;
            label = label.concatText(stateLabel);
         } else {
            stateLabel = game.palette.redText;
            label = label.concatText(stateLabel);
         }

         // Every token in the description is replaced by the color code followed by green text
         // when passed, or red text otherwise.
         label = description.replaceAll(game.tokenDollar0, label);
         GameLayer textLayer = (GameLayer)this.scene.nodeAt(69);
         textLayer.text = label;
      }
   }
}
