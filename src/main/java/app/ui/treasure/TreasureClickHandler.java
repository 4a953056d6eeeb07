/*
 * Handles confirmations from the treasure screen in one of two modes chosen by bind. Mode 0 pays
 * diamonds to clear the entry cooldown, sending a request with the amount and deducting it
 * locally. Mode 1 receives the clicked TreasureEntry. When roadLocked is set it opens a map info
 * panel; otherwise it checks the daily limit and the cooldown before recording the entry and
 * starting a new scene through saveBase. After either successful path, the list is closed through
 * TreasureScene.openSpeedUp.
 */
package app.ui.treasure;

import app.GameState;
import app.base.BaseState;
import app.config.ConfigNode;
import app.dialog.MenuPanel;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.map2.TreasureManager;
import app.platform.Text;
import app.ui.battle.BattlePanel;
import app.village12.ManorApi;
import game.animation.MoveAnimation;
import sprite.FinishHandler;
import sprite.Sprite;

public final class TreasureClickHandler extends FinishHandler {

   public TreasureScene scene;
   public int mode;

   public TreasureClickHandler() {
      // Takes the inherited current sprite as the default owner; bind replaces it together with
      // the mode.
      this.scene = (TreasureScene)TreasureClickHandler.current;
   }

   public void detach(BaseState data) {
    	      switch(this.mode) {
    	      case 0: {
    	    	  // pay diamonds to clear the cooldown
    	    	  int remaining = this.scene.game.treasureData.getRemainingTime();
    	          // Nothing happens when no cooldown remains.
    	          if (remaining > 0) {
    	             int price = this.scene.game.bookData.costTable.getTreasureCost(remaining);
    	             int current = this.scene.game.getDiamonds();
    	             if(current < price) {
    	                this.scene.game.playerStats.playSound(13);
    	                (new MenuPanel()).openAt(this.scene.game.textTable.entries.message, 1, (FinishHandler) null);
    	             } else {
    	                current = this.scene.game.mapHolder2.currentTime();
    	                // Moves the entry time back one full cycle from now, so a whole cycle
    	                // counts as elapsed at the current time.
    	                this.scene.game.treasureData.enterDateline = current - this.scene.game.treasureData.treasureCycle;
    	                ManorApi manorApi = this.scene.game.stateMachine.buildingHandler;
    	                GameState state = GameState.getInstance();
    	                Text module = new Text("villagecp");
    	                Text feature = new Text("treasure");
    	                Text action = new Text("clearcd");
    	                ConfigNode params = new ConfigNode();
    	                Text key = new Text();
    	                key.setValue("FBAmt");
    	                // The price is sent under the key FBAmt in the request parameters and then
    	                // subtracted from the local balance.
    	                params.put(key, price);
    	                state.stateMachine.sendRequest(state.stateMachine.apiHost, module, feature, action, 1104, params, true, true, true, null);
    	                this.scene.game.addFarmPoints(0 - price);
    	             }
    	          }
    	          break;
    	      }
    	      case 1: {
    	         TreasureEntry entry = (TreasureEntry)data;
    	         // The scene's mode button toggles roadLocked; while it is true, a click opens map
    	         // details instead of entering.
    	         if (this.scene.game.treasureData.roadLocked) {
    	        	 // edit mode: open the map info panel
    	        	 this.scene.game.treasureData.generateMap(entry.item.chapter);
    	        	 BattlePanel panel = new BattlePanel();
    	        	 panel.sender = scene.sender;
    	        	 panel.layout.load(117, -1);
    	        	 panel.scene = panel.layout.createView(117);
    	        	 panel.scene.frameIndex = 55;
    	        	 panel.scene.refreshSize();
    	        	 panel.portrait = (ButtonView)panel.scene.nodeAt(36);
    	        	 panel.nameLabel = (ButtonView)panel.scene.nodeAt(40);
    	        	 panel.levelLabel = (ButtonView)panel.scene.nodeAt(41);
    	        	 panel.hpLabel = (ButtonView)panel.scene.nodeAt(39);
    	        	 panel.atkLabel = (ButtonView)panel.scene.nodeAt(38);
    	        	 panel.skillButton = (ButtonView)panel.scene.nodeAt(46);
    	        	 panel.list = (GameLayer)panel.scene.nodeAt(45);
    	        	 panel.id = panel.game.treasureData.currentMap.map.chapter;
    	        	 panel.cost = panel.game.treasureData.currentMap.map.layers;
    	        	 panel.description = panel.game.treasureData.currentMap.map.label;
    	        	 ButtonView idLabel = (ButtonView)panel.scene.nodeAt(37);
    	        	 idLabel.text = Text.fromInt(panel.id);
    	        	 // Centers the panel: with a screen width of 480 and a scene width of 300, it
    	        	 // starts at x 90.
    	        	 panel.startDrag(panel, (MoveAnimation)null, (panel.screenWidth - panel.scene.width) / 2, (panel.screenHeight - panel.scene.height) / 2, panel.scene.width, panel.scene.height);
    	        	 scene.openSpeedUp();
    	         } else {
    	        	 // The chapter is recorded before the checks, so it is set even when entry is
    	        	 // refused.
    	        	 this.scene.game.treasureData.pendingCount = entry.item.chapter;
    	        	 int now = this.scene.game.mapHolder2.currentTime();
    	        	 int enterTimes = this.scene.game.treasureData.getEnterTimes();
    	        	 if(this.scene.game.treasureData.getDailyCount() < enterTimes) {
    	        		            // Any cooldownLeft of zero or more, as last read by the
    	        		            // scene's updateTree, refuses entry.
    	        		            if(this.scene.cooldownLeft >= 0) {
    	        		            	this.scene.game.playerStats.playSound(13);
    	        		            	Text message = new Text("还未到下次开启时间");
    	        		            	(new MenuPanel()).openAt(message, 1, (FinishHandler) null);
    	        		            } else {
    	        		            	this.scene.game.playerStats.playSound(0);
    	        		            	TreasureManager treasureData = this.scene.game.treasureData;
    	        		            	// On entry the treasure counts are reset and one item
    	        		            	// count is added. The entry time becomes now and the daily
    	        		            	// count grows by one before the new scene starts.
    	        		            	treasureData.treasureCounts.clear();
    	        		            	treasureData.addTreasureCount(601, false);
    	        		            	treasureData.enterDateline = now;
    	        		            	int dailyCount = treasureData.getDailyCount();
    	        		            	treasureData.setDailyCount(dailyCount + 1);
    	        		            	this.scene.game.saveBase.createScene(10, 1, false);
    	        		            	this.scene.openSpeedUp();
    	        		            }
    	        	 } else {
    	        		            this.scene.game.playerStats.playSound(13);
    	        		            Text message = new Text("今日寻宝次数已到达上限");
    	        		            (new MenuPanel()).openAt(message, 1, (FinishHandler) null);
    	        	 }
    	         }
    	         break;
    	      }
    	      }
    }

   public void bind(Sprite owner, int mode) {
      this.scene = (TreasureScene)owner;
      this.mode = mode;
   }

}
