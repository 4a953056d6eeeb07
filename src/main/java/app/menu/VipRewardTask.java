/*
 * Renders one HeroUnit's VIP reward as a grid cell drawn through an AnimationCursor, and lets the
 * player claim that reward. setRoom must run before draw; createItem does this on a copy of the
 * template room. draw moves the cursor to the cell's global position each frame and reflects
 * data.enabled in the room's alternate mode. On a flick with input result 2, updateTree checks the
 * player's level and bag space for every reward. Only then does it send the claim request and
 * grant locally, playing sound 0 on success or 13 on refusal.
 */
package app.menu;

import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.dialog.MenuPanel;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.config.ConfigNode;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.task2.TaskEntry;
import app.village12.PetHandler2;
import app.vip.HeroUnit;
import app.vip.VipRewardGranter;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class VipRewardTask extends GridItem {
   public AnchoredNode roomState;
   public AnimationCursor room;
   public PageList player;
   /**
    * Starts at 0, so the first draw calls onShown; afterwards it holds data.index, and draw keeps
    * calling onShown while that value is not negative.
    */
   public int cooldownStart;
   /**
    * Defaults to the inherited current value cast to HeroUnit; bindData replaces it with the bound
    * item.
    */
   public HeroUnit data = (HeroUnit) current;

   @Override
   public final sprite.Sprite findChild(Text id, boolean layer) {
      return Scene.findSprite(this, id, layer);
   }

   @Override
   public final Rect2 getImage(int idx) {
      return null;
   }

   @Override
   public final void update() {
      // player may be null, so it is cleared only when set; the sprites are reset in either case.
      if (this.player != null) {
    	  this.player.clear();
      }

      Scene.resetSprites(this);
   }

   @Override
   public final void bindData(BaseState item) {
      this.data = (HeroUnit)item;
   }

   @Override
   public final void draw(Painter g) {
      Scene.drawScene(this, g);
      if (this.cooldownStart >= 0) {
         this.onShown();
      }

      // Position and size are narrowed to short, so values outside the short range wrap.
      this.room.offsetX = (short) Sprite.getGlobalX(this);
      this.room.offsetY = (short) Sprite.getGlobalY(this);
      this.room.width =  (short)this.screenWidth;
      this.room.height =  (short)this.screenHeight;
      this.room.scale = Painter.multiplyColor(zOrder, alpha);
      // A claimed reward has enabled set to false in updateTree, which turns alternateMode off
      // here on the next draw.
      if (!this.data.enabled) {
         this.roomState.alternateMode = false;
      } else {
         this.roomState.alternateMode = true;
      }

      this.room.draw(g);
   }

   @Override
   public final void addChild(Actor child) {
      Sprite.addPending(this, child);
   }

   @Override
   public final void addSprite(sprite.Sprite parent, Actor child) {
      Scene.addSprite(this, parent, child);
   }

   @Override
   public final boolean isBusy() {
      return Sprite.hasChildren(this);
   }

   @Override
   public final void onHidden() {
   }

   @Override
   public final void onShown() {
      // Node 5 of the room must be a GameLayer; its text is refreshed from the bound reward's
      // description.
      this.cooldownStart = this.data.index;
      GameLayer vipLayer = (GameLayer)this.room.nodeAt(5);
      vipLayer.text = this.data.vipRewardDesc;
   }

   @Override
   public final GridItem createItem() {
      // Each new cell gets its own copy of the cursor, so positions and node states set in draw
      // don't leak between cells.
      AnimationCursor myRoom = this.room.copy();
      VipRewardTask vipItem = new VipRewardTask();
      vipItem.setRoom(myRoom);
      return vipItem;
   }

   @Override
   public final void updateTree() {
      boolean flag = true;
      Scene.updateScene(this);
      // The input result is read every update, but it only triggers a claim when a flick is
      // reported and the result is 2.
      int inResult = this.room.processInput();
      if (app.platform.GameState.isFlicked()) {
         HeroUnit herom;
         int i;
         switch(inResult) {
         case 2:
            herom = this.data;
            GameState gstate = GameState.getInstance();
            int rolevel = gstate.player.resources.getValue(12);
            // Resource 12 must reach the reward's index. For example, 5 passes for index 3 but
            // fails for index 6, which shows the notice and sets flag to false.
            if (rolevel >= herom.index) {
               int lcount = herom.vipRewardList.size();
               i = 0;
               // every reward must fit before the claim is sent
            	label138:
               while(true) {
            	  Text strItem;
            	  byte opt;
            	  if (i >= lcount) {
            		 // enabled is cleared before the request and the local grant, so the cell
            		 // draws as claimed right away.
            		 herom.enabled = false;
            		 PetHandler2 vipPlay = gstate.stateMachine.petHandler2;
            		 // rolevel is reused here to hold the reward's index, which is sent as
            		 // vipLevel, not the player's resource 12 value.
            		 rolevel = this.data.index;
            		 GameState gamex = GameState.getInstance();
            		 Text module = new Text("villagecp");
            		 Text action = new Text("vipreward");
            		 Text operation = new Text("receive");
            		 ConfigNode params = new ConfigNode();
            		 params.put(new Text("vipLevel"), rolevel);
            		 gamex.stateMachine.sendRequest(gamex.stateMachine.apiHost, module, action, operation, 8700, params, true, true, true, null);
            		 VipRewardGranter granter;
            		 (granter = new VipRewardGranter()).vipEntry = herom;
            		 granter.callback = null;
            		 granter.grant();
            		 break label138;
                  }

                  strItem = (Text)((Text)herom.vipRewardList.get(i)).split(':').get(0);
                  opt = (byte) TaskEntry.resourceTypeOf(strItem);
                  switch(opt) {
                  case 8:
                	 if (gstate.mingGeData.collection.isSecondaryFull()) {
                        Text ntext = new Text("宝石背包已满。");
                        MenuPanel dp2 = new MenuPanel();
                        dp2.openAt(ntext, 1, null);
                        flag = false;
                        break label138;
                     }
                	 break;
                  case 9:
                	  if (gstate.pets.bag.isFull()) {
                         Text dtext = new Text("怪兽空间没有空位。");
                         MenuPanel dp = new MenuPanel();
                         dp.openAt(dtext, 1, null);
                         flag = false;
                         break label138;
                      }
                	  break;
                  default:
                	 break;
                  }

                  ++i;
               }
            } else {
               Text vtext = new Text("Vip等级不够。");
               MenuPanel vp = new MenuPanel();
               vp.openAt(vtext, 1, null);
               flag = false;
            }

            // flag stays true only when the claim went through; every refusal above sets it to
            // false.
            if (flag) {
            	game.playerStats.playSound(0);
            } else {
            	game.playerStats.playSound(13);
            }
            break;
         default:
        	break;
         }
      }

      // Runs on every update, whether or not a claim was handled.
      Scene.handleInput(this);
   }

   /**
    * Frame 1 is chosen and refreshSize called before width and height are copied, so the cell's
    * screen size matches the refreshed cursor; node 2 becomes the state toggled in draw.
    */
   public final void setRoom(AnimationCursor inRoom) {
      this.room = inRoom;
      inRoom.frameIndex = 1;
      inRoom.refreshSize();
      this.roomState = (AnchoredNode) inRoom.nodeAt(2);
      this.screenWidth = inRoom.width;
      this.screenHeight = inRoom.height;
   }

   @Override
   public final BaseState getItemData() {
      return this.data;
   }

   @Override
   public final void removeSprite(sprite.Sprite parent, Actor child) {
      Scene.removeSprite(this, parent, child);
   }
}
