/*
 * Runs the treasure map screen. populateRewards loads the layout and lists each map whose id
 * appears in the feature flags, sorted by layers. It then fades the screen in, centered. Each
 * tick, updateTree refreshes the remaining cooldown and then handles the mode toggle, the diamond
 * speed-up dialog and the close button. draw shows the speed-up controls and the remaining daily
 * entries. Row clicks and dialog confirmations go to TreasureClickHandler, which reads this
 * scene's cooldownLeft and closes it through openSpeedUp. The constructor pushes a resource pack
 * that update pops.
 */
package app.ui.treasure;

import app.platform.Arrays;

import app.GameState;
import app.dialog.DialogBox;
import app.dialog.ScrollableList;
import app.feature.FeatureHolder;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.map2.GridMap;
import app.ordered.ListSorter;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.ManorApi;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class TreasureScene extends Scene {

   public AnimationCursor scene;
   public ScrollableList dialog;
   public int pendingCount;
   public PageList layout;
   public FinishHandler sender;
   /**
    * Cooldown read from treasureData in updateTree each tick; draw and the click handler use this
    * cached value.
    */
   public int cooldownLeft;
   public ButtonView timeLabel;
   /**
    * The label's first text, still holding the token; it is kept because draw overwrites the label
    * text on every frame.
    */
   private Text timeLabelTemplate;
   public ButtonView speedUpButton;
   public AnchoredNode confirmButton;

   public TreasureScene() {
      GameState state = GameState.getInstance();
      state.serverLogic.pushPak();
      this.layout = state.buildRenderInfo();
      // Each new screen starts outside edit mode.
      state.treasureData.roadLocked = false;
   }

   public void update() {
      IntHolder result;
      // Only a positive pendingCount with a sender set is reported.
      if(this.pendingCount > 0 && this.sender != null) {
         result = new IntHolder();
         result.value = this.pendingCount;
         this.sender.detach(result);
      }

      this.layout.clear();
      resetSprites(this);
      game.serverLogic.popPak();
   }

   public Sprite findChild(Text name, boolean deep) {
      return null;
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

   public Rect2 getImage(int id) {
      return this.scene.boundsFor(id);
   }

   public void draw(Painter g) {
      this.scene.offsetX = (short)getGlobalX(this);
      this.scene.offsetY = (short)getGlobalY(this);
      this.scene.scale = Painter.withAlpha(this.zOrder, this.alpha);
      // the speed-up controls show only during a cooldown with entries left today
      if(this.cooldownLeft <= 0) {
    	  this.speedUpButton.visible = false;
    	  this.confirmButton.visible = false;
      } else if(game.treasureData.getEnterTimes() - game.treasureData.getDailyCount() == 0) {
    	  this.speedUpButton.visible = false;
    	  this.confirmButton.visible = false;
      } else {
    	  this.speedUpButton.visible = true;
    	  this.confirmButton.visible = true;
    	  // The button text is the cooldown formatted as a time.
    	  this.speedUpButton.text = Text.formatTime(this.cooldownLeft);
      }
      
      int enterTimes = game.treasureData.getEnterTimes();
      int dailyCount = game.treasureData.getDailyCount();
      // Built from the saved template on each frame, so the token is still there to replace.
      this.timeLabel.text = this.timeLabelTemplate.replaceAll(game.tokenDollar0, Text.fromInt(enterTimes - dailyCount));
      this.scene.draw(g);
      drawScene(this, g);
   }

   public void updateTree() {
      updateScene(this);
      // Read before input handling, so the dialog price and the handler's checks see this tick's
      // value.
      this.cooldownLeft = game.treasureData.getRemainingTime();
      switch(this.scene.processInput()) {
      case 53:
    	  // Flips between edit and play mode and relabels the mode button to match.
    	  game.treasureData.roadLocked = Arrays.invert(game.treasureData.roadLocked);
    	  ButtonView modeButton = (ButtonView)this.scene.nodeAt(53);
          if (game.treasureData.roadLocked) {
        	  modeButton.text = new Text("编辑模式");
          } else {
        	  modeButton.text = new Text("游戏模式");
          }
    	  break;
      case 61:
    	  if (game.hasActiveFlag()) {
    		  game.playerStats.playSound(13);
    		  ManorApi manorApi = game.stateMachine.buildingHandler;
    		  ManorApi.refreshManorByDay();
    	  } else {
    		  game.playerStats.playSound(0);
    		  TreasureClickHandler handler = new TreasureClickHandler();
    		  handler.bind(this, 0);
    		  Text title = new Text("加速");
    		  Text message = new Text("花费钻石$0清除冷却时间？");
    		  // The quoted price uses the cooldown at the time of the click; when confirmed, the
    		  // handler recomputes it from getRemainingTime.
    		  Text price = Text.fromInt(game.bookData.costTable.getTreasureCost(this.cooldownLeft));
    		  message = message.replaceAll(game.tokenDollar0, price);
    		  (new DialogBox()).open(title, message, 6, handler, (FinishHandler)null);
    	  }
          break;
      case 62:
    	  game.playerStats.playSound(0);
    	  this.openSpeedUp();
    	  break;
      }

      handleInput(this);
   }

   public void populateRewards() {
      this.sender = null;
      this.layout.load(117, -1);
      this.scene = this.layout.createView(117);
      // The casts below require the nodes of view 117 to have the given types, or a
      // ClassCastException follows.
      this.scene.frameIndex = 0x32;
      this.scene.refreshSize();
      ButtonView modeButton = (ButtonView)this.scene.nodeAt(53);
      modeButton.visible = false;
      this.timeLabel = (ButtonView)this.scene.nodeAt(63);
      this.timeLabelTemplate = this.timeLabel.text;
      this.speedUpButton = (ButtonView)this.scene.nodeAt(60);
      this.confirmButton = (AnchoredNode)this.scene.nodeAt(61);
      Rect2 listBounds = this.scene.boundsFor(43);
      int mapCount = game.treasureData.maps.items.size();
      ObjectList entries = new ObjectList();

      for(int index = 0; index < mapCount; ++index) {
         GridMap map = (GridMap)game.treasureData.maps.get(index);
         // only maps whose id is among the unlocked features are listed
         FeatureHolder features = game.features.nameTable;
         int mapId = map.chapter;
         int featureCount = features.flags.size();
         boolean unlocked = false;
         // A linear scan over the flags; a map is listed once, however many times its id appears.
         for(int featureIndex = 0; featureIndex < featureCount; ++featureIndex) {
            if(features.flags.get(featureIndex) == mapId) {
               unlocked = true;
               break;
            }
         }
         if(unlocked) {
            TreasureEntry entry = new TreasureEntry();
            entry.item = map;
            entry.claimed = false;
            entries.add(entry);
         }
      }

      ListSorter.sort(entries, new TreasureEntryComparator(), false);
      TreasureClickHandler handler = new TreasureClickHandler();
      handler.bind(this, 1);
      // The template gets its own render info and uses handler mode 1, so each row click reaches
      // the handler with its TreasureEntry.
      RewardPanel template = new RewardPanel();
      template.layout = template.game.buildRenderInfo();
      template.layout.load(117, -1);
      AnimationCursor cursor = template.layout.createView(117);
      template.setup(cursor, handler);
      this.dialog = new ScrollableList();
      ScrollableList list = this.dialog;
      RewardPanel itemTemplate = template;
      ScrollableList.setup(list, true, entries, itemTemplate, null);
      this.dialog.scrollOffset = 0;
      this.dialog.itemGap = 6;
      // The list occupies the bounds of node 43 in the view.
      setBounds(this.dialog, listBounds.x, listBounds.y, listBounds.width, listBounds.height);
      addSprite(this, this.dialog, (Actor)null);
      this.dialog.selectedIndex = 0;
      MoveAnimation animation = new MoveAnimation();
      // Fades in from alpha 0 to 255 while startDrag centers the view; with a screen 480 wide and
      // a view 300 wide, x is 90.
      MoveAnimation.start(animation, this, false, 6, 0, 255);
      this.startDrag(this, animation, (this.screenWidth - this.scene.width) / 2, (this.screenHeight - this.scene.height) / 2, this.scene.width, this.scene.height);
   }

   /**
    * Fades out from 255 to 0 and removes this screen from its parent with the animation; the close
    * button and the click handler both use it.
    */
   public void openSpeedUp() {
	   MoveAnimation animation = new MoveAnimation();
	   MoveAnimation.start(animation, this, true, 6, 255, 0);
	   this.parent.removeSprite(this, animation);
	}
}
